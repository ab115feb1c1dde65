/*
 * Reports network state as a connection type and a connect or disconnect status.
 */
package com.evveto.android.event;

public class ConnectionEvent {

    public enum Status {
        CONNECT, DISCONNECT
    }

    public enum ConnectType {
        WIFI, MOBILE, NONE
    }

    /**
     * These defaults are always replaced by the constructor, even by null.
     */
    public ConnectType connectType = ConnectType.NONE;
    public Status status = Status.DISCONNECT;

    public ConnectionEvent(ConnectType connectType, Status status) {
        this.connectType = connectType;
        this.status = status;
    }
}

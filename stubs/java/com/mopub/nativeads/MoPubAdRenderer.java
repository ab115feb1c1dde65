// Stand-in for the MoPub SDK (not served by any registry): the common type of the native ad
// renderers, each made with the ViewBinder that maps ad assets to its layout's views.
package com.mopub.nativeads;

public interface MoPubAdRenderer {
}

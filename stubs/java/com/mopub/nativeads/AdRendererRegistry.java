// Stand-in for the MoPub SDK (not served by any registry): the renderers a native request may use;
// no ad arrives here to be rendered.
package com.mopub.nativeads;

public class AdRendererRegistry {

    public void registerAdRenderer(MoPubAdRenderer renderer) {
    }
}

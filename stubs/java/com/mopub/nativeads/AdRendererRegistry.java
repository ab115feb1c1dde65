// Stand-in for the MoPub SDK (not served by any registry): the renderers a native request may use.
package com.mopub.nativeads;

import java.util.ArrayList;
import java.util.List;

public class AdRendererRegistry {

    private final List<MoPubAdRenderer> renderers = new ArrayList<>();

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        renderers.add(renderer);
    }
}

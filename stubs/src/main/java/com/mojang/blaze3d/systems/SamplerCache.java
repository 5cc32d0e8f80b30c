// Stand-in for Blaze3D's SamplerCache.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

public final class SamplerCache {
    /**
     * Builds a new sampler on every call; the real cache reuses its samplers.
     */
    public GpuSampler getRepeat(FilterMode filter, boolean mipmap) {
        return new GpuSampler(filter, mipmap, true);
    }
}

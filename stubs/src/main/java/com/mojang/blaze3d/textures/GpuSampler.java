// Stand-in for Blaze3D's GpuSampler: a texture sampler's settings.
package com.mojang.blaze3d.textures;

public record GpuSampler(FilterMode filter, boolean mipmap, boolean repeat) {}

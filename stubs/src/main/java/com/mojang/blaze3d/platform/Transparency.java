// Stand-in for Blaze3D's Transparency: whether a texture has fully transparent texels.
package com.mojang.blaze3d.platform;

public record Transparency(boolean hasTransparent) {}

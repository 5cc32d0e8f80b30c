// Stand-in for Blaze3D's ColorTargetState: blending, or none (DEFAULT).
package com.mojang.blaze3d.pipeline;

public record ColorTargetState(BlendFunction blendFunction) {
    public static final ColorTargetState DEFAULT = new ColorTargetState(null);
}

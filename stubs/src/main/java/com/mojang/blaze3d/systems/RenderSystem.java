// Stand-in for Blaze3D's RenderSystem: the model-view matrix and the sampler cache.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;

public final class RenderSystem {
    private static final SamplerCache SAMPLERS = new SamplerCache();
    private static final Matrix4f MODEL_VIEW = new Matrix4f();

    private RenderSystem() {}

    public static SamplerCache getSamplerCache() { return SAMPLERS; }

    public static Matrix4f getModelViewMatrixCopy() { return new Matrix4f(MODEL_VIEW); }

    public static void setModelViewMatrix(Matrix4f matrix) { MODEL_VIEW.set(matrix); }
}

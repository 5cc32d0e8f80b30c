// Stand-in for Blaze3D's BufferBuilder: records each vertex's position and colour instead of filling a GPU buffer.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    public final List<float[]> positions = new ArrayList<>();
    public final List<Integer> colors = new ArrayList<>();

    public int vertexCount() { return positions.size(); }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        positions.add(new float[] {x, y, z});
        colors.add(0xFFFFFFFF);
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        colors.set(colors.size() - 1, a << 24 | r << 16 | g << 8 | b);
        return this;
    }

    /**
     * Drops UV, overlay, light and normal; the real builder writes them.
     */
    @Override
    public VertexConsumer setUv(float u, float v) { return this; }

    @Override
    public VertexConsumer setUv1(int u, int v) { return this; }

    @Override
    public VertexConsumer setUv2(int u, int v) { return this; }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) { return this; }
}

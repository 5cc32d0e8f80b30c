// Stand-in for Blaze3D's RenderPipeline: the settings a pipeline is built from, kept for reading.
package com.mojang.blaze3d.pipeline;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.vertex.VertexFormat;

public final class RenderPipeline {
    private final String location;
    private final ColorTargetState colorTargetState;
    private final DepthStencilState depthStencilState;
    private final PrimitiveTopology topology;
    private final List<String> defines;

    private RenderPipeline(Builder b) {
        this.location = b.location;
        this.colorTargetState = b.colorTargetState;
        this.depthStencilState = b.depthStencilState;
        this.topology = b.topology;
        this.defines = List.copyOf(b.defines);
    }

    public static Builder builder(Snippet... snippets) {
        Builder b = new Builder();
        for (Snippet s : snippets) b.defines.addAll(s.defines());
        return b;
    }

    public String getLocation() { return location; }

    public ColorTargetState getColorTargetState() { return colorTargetState; }

    public DepthStencilState getDepthStencilState() { return depthStencilState; }

    public PrimitiveTopology getPrimitiveTopology() { return topology; }

    public List<String> getShaderDefines() { return defines; }

    @Override
    public String toString() { return location; }

    /** Shared pipeline settings a builder starts from. */
    public record Snippet(List<String> defines) {}

    public static final class Builder {
        private String location;
        private ColorTargetState colorTargetState = ColorTargetState.DEFAULT;
        private DepthStencilState depthStencilState;
        private PrimitiveTopology topology = PrimitiveTopology.QUADS;
        private final List<String> defines = new ArrayList<>();

        public Builder withLocation(String location) { this.location = location; return this; }

        public Builder withVertexShader(String shader) { return this; }

        public Builder withFragmentShader(String shader) { return this; }

        public Builder withShaderDefine(String define) { defines.add(define); return this; }

        public Builder withBindGroupLayout(String layout) { return this; }

        public Builder withColorTargetState(ColorTargetState state) { this.colorTargetState = state; return this; }

        public Builder withDepthStencilState(DepthStencilState state) { this.depthStencilState = state; return this; }

        public Builder withCull(boolean cull) { return this; }

        public Builder withVertexBinding(int binding, VertexFormat format) { return this; }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) { this.topology = topology; return this; }

        public RenderPipeline build() { return new RenderPipeline(this); }
    }
}

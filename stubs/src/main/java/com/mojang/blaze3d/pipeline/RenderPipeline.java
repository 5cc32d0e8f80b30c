// Stand-in for Blaze3D's RenderPipeline: keeps its location and primitive topology.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.vertex.VertexFormat;

public final class RenderPipeline {
    private final String location;
    private final PrimitiveTopology topology;

    private RenderPipeline(Builder b) {
        this.location = b.location;
        this.topology = b.topology;
    }

    /**
     * This stub ignores the snippets and every shader, state and binding setting, and keeps only
     * location and topology; the real builder applies all of them to the pipeline it builds.
     */
    public static Builder builder(Snippet... snippets) {
        return new Builder();
    }

    public String getLocation() { return location; }

    public PrimitiveTopology getPrimitiveTopology() { return topology; }

    /** Shared pipeline settings a builder starts from. */
    public record Snippet(String name) {}

    public static final class Builder {
        private String location;
        private PrimitiveTopology topology = PrimitiveTopology.QUADS;

        public Builder withLocation(String location) { this.location = location; return this; }

        public Builder withVertexShader(String shader) { return this; }

        public Builder withFragmentShader(String shader) { return this; }

        public Builder withShaderDefine(String define) { return this; }

        public Builder withBindGroupLayout(String layout) { return this; }

        public Builder withColorTargetState(ColorTargetState state) { return this; }

        public Builder withDepthStencilState(DepthStencilState state) { return this; }

        public Builder withCull(boolean cull) { return this; }

        public Builder withVertexBinding(int binding, VertexFormat format) { return this; }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) { this.topology = topology; return this; }

        public RenderPipeline build() { return new RenderPipeline(this); }
    }
}

// Stand-in for Minecraft's RenderSetup: a pipeline with its textures.
package net.minecraft.client.renderer.rendertype;

import java.util.function.Supplier;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;

import net.minecraft.resources.Identifier;

public final class RenderSetup {
    final RenderPipeline pipeline;

    private RenderSetup(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public static Builder builder(RenderPipeline pipeline) { return new Builder(pipeline); }

    public static final class Builder {
        private final RenderPipeline pipeline;

        Builder(RenderPipeline pipeline) { this.pipeline = pipeline; }

        /**
         * Keeps none of its arguments, unlike the game, whose builder records each sampler's
         * texture.
         */
        public Builder withTexture(String sampler, Identifier texture, Supplier<GpuSampler> samplerSupplier) {
            return this;
        }

        public RenderSetup createRenderSetup() { return new RenderSetup(pipeline); }
    }
}

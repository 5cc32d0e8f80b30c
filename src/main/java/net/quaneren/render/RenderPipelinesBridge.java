/*
 * Thin pass-through to the game's RenderPipelines: it registers a pipeline and exposes the shared
 * matrices, fog and light-direction snippet that new pipeline builders start from.
 */
package net.quaneren.render;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;

/** Übergibt eigene Pipelines an die Registry des Spiels. */
public final class RenderPipelinesBridge {

    private RenderPipelinesBridge() {}

    public static RenderPipeline register(RenderPipeline pipeline) {
        return RenderPipelines.register(pipeline);
    }

    public static RenderPipeline.Snippet matricesFogLightDirSnippet() {
        return RenderPipelines.MATRICES_FOG_LIGHT_DIR_SNIPPET;
    }
}

// Stand-in for Minecraft's RenderPipelines: the registry of pipelines and the shared snippet the mod builds on.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    public static final RenderPipeline.Snippet MATRICES_FOG_LIGHT_DIR_SNIPPET =
            new RenderPipeline.Snippet("matrices_fog_light_dir");
    private static final List<RenderPipeline> PIPELINES = new ArrayList<>();

    private RenderPipelines() {}

    public static RenderPipeline register(RenderPipeline pipeline) {
        PIPELINES.add(pipeline);
        return pipeline;
    }
}

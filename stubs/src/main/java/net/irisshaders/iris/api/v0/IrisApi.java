// Stand-in for Iris's IrisApi: no shader pack unless a test turns one on; pipeline assignments are recorded.
package net.irisshaders.iris.api.v0;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    public boolean shaderPackInUse;
    public final Map<RenderPipeline, IrisProgram> assignments = new LinkedHashMap<>();

    public static IrisApi getInstance() { return INSTANCE; }

    public boolean isShaderPackInUse() { return shaderPackInUse; }

    public void assignPipeline(RenderPipeline pipeline, IrisProgram program) {
        assignments.put(pipeline, program);
    }
}

// Stand-in for Punchy's InHandBlockEntityRenderer: submits one particle quad of its own.
package punchy.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

public final class InHandBlockEntityRenderer {
    private static final RenderType PARTICLE = RenderType.named("punchy_block_particle");

    private InHandBlockEntityRenderer() {}

    public static void renderParticleQuad(PoseStack poseStack, SubmitNodeCollector buffer) {
        buffer.submitCustomGeometry(poseStack, PARTICLE, (pose, vc) -> {
            for (int i = 0; i < 4; i++) {
                vc.addVertex(pose, i == 1 || i == 2 ? 0.05F : -0.05F, i >= 2 ? 0.05F : -0.05F, 0.1F).setColor(-1);
            }
        });
    }
}

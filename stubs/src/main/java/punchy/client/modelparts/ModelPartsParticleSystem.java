// Stand-in for Punchy's ModelPartsParticleSystem: submits a particle quad beside the arm.
package punchy.client.modelparts;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.entity.HumanoidArm;

public final class ModelPartsParticleSystem {
    private static final RenderType PARTICLE = RenderType.named("punchy_particles");

    private ModelPartsParticleSystem() {}

    public static void renderForArm(HumanoidArm arm, PoseStack poseStack, SubmitNodeCollector buffer) {
        float side = arm == HumanoidArm.RIGHT ? 0.1F : -0.1F;
        buffer.submitCustomGeometry(poseStack, PARTICLE, (pose, vc) -> {
            for (int i = 0; i < 4; i++) {
                vc.addVertex(pose, side + (i == 1 || i == 2 ? 0.03F : -0.03F), i >= 2 ? 0.03F : -0.03F, 0F).setColor(-1);
            }
        });
    }
}

// Stand-in for Punchy's PunchyArmRenderer: draws the item of the given arm's hand through the game's
// item renderer, with Punchy's own particles inside.
package punchy.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;

import punchy.client.modelparts.ModelPartsParticleSystem;

public final class PunchyArmRenderer {
    private PunchyArmRenderer() {}

    public static void renderItemInHand(ItemInHandRenderer handRenderer, PlayerModel playerModel,
                                        AvatarRenderState renderState, LocalPlayer player, HumanoidArm arm,
                                        PoseStack poseStack, SubmitNodeCollector buffer, int combinedLight,
                                        Matrix4f rootWorld, ModelPart geoArm, ModelPart geoItem, ModelPart geoGrip,
                                        float partialTicks) {
        InteractionHand hand = arm == player.getMainArm() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        handRenderer.renderItem(player, player.getItemInHand(hand), arm == HumanoidArm.LEFT
                ? ItemDisplayContext.FIRST_PERSON_LEFT_HAND : ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                poseStack, buffer, combinedLight);
        ModelPartsParticleSystem.renderForArm(arm, poseStack, buffer);
        InHandBlockEntityRenderer.renderParticleQuad(poseStack, buffer);
    }
}

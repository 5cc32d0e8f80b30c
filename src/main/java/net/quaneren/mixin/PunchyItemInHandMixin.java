/*
 * Hooks Punchy's renderItemInHand at its head and its return to open and close an
 * ItemOutlineRenderer bracket around each call. These hooks keep no nesting counter, and they do
 * not compare the player with the client's own player. Every head is paired with exactly one end
 * at return. The item is looked up from the player instead of being taken from a parameter.
 */
package net.quaneren.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.quaneren.render.ItemOutlineRenderer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets Punchy's item-in-hand rendering with
 * {@link ItemOutlineRenderer#begin}/{@link ItemOutlineRenderer#end}, passing the
 * item held in the hand that belongs to the rendered arm.
 */
@Pseudo
@Mixin(targets = "punchy.client.render.PunchyArmRenderer", remap = false)
public abstract class PunchyItemInHandMixin {

    @Inject(method = "renderItemInHand", at = @At("HEAD"), remap = false)
    private static void quaneren$itemBegin(ItemInHandRenderer handRenderer, PlayerModel playerModel,
                                             AvatarRenderState renderState, LocalPlayer player,
                                             HumanoidArm arm, PoseStack poseStack,
                                             SubmitNodeCollector buffer, int combinedLight, Matrix4f rootWorld,
                                             ModelPart geoArm, ModelPart geoItem, ModelPart geoGrip,
                                             float partialTicks, CallbackInfo ci) {
        // The arm matching the player's main arm maps to the main hand, and the other arm maps to
        // the off hand. Example: with main arm LEFT and the LEFT arm being rendered, this picks
        // MAIN_HAND.
        InteractionHand hand = arm == player.getMainArm() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        // The left flag follows the side of the rendered arm, not the hand. A left-handed player's
        // main-hand item is therefore passed with left set to true.
        ItemOutlineRenderer.begin(player, arm == HumanoidArm.LEFT, player.getItemInHand(hand), buffer);
    }

    @Inject(method = "renderItemInHand", at = @At("RETURN"), remap = false)
    private static void quaneren$itemEnd(ItemInHandRenderer handRenderer, PlayerModel playerModel,
                                           AvatarRenderState renderState, LocalPlayer player,
                                           HumanoidArm arm, PoseStack poseStack,
                                           SubmitNodeCollector buffer, int combinedLight, Matrix4f rootWorld,
                                           ModelPart geoArm, ModelPart geoItem, ModelPart geoGrip,
                                           float partialTicks, CallbackInfo ci) {
        // Runs on every normal return, whether or not begin found anything to outline.
        ItemOutlineRenderer.end();
    }
}

/*
 * Mixin into the player renderer's first-person arm methods. After renderRightHand or
 * renderLeftHand returns, it passes the renderer's model, the local player, the drawn arm, the
 * pose stack, the collector and the light to QuaneRenRenderer.submit. Both injections share one
 * helper, so the two arms are handled the same way.
 */
package net.quaneren.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.quaneren.render.QuaneRenRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Submits the arm outline after the local player's first-person arm has been submitted. */
@Mixin(AvatarRenderer.class)
public abstract class AvatarRendererMixin {

    /**
     * TAIL runs after the vanilla arm has been submitted to the collector, so the outline is
     * queued after the arm.
     */
    @Inject(method = "renderRightHand", at = @At("TAIL"))
    private void quaneren$rightHand(PoseStack poseStack, SubmitNodeCollector collector, int light, Identifier skin,
                                      boolean sleeveVisible, CallbackInfo ci) {
        quaneren$submit(HumanoidArm.RIGHT, poseStack, collector, light);
    }

    @Inject(method = "renderLeftHand", at = @At("TAIL"))
    private void quaneren$leftHand(PoseStack poseStack, SubmitNodeCollector collector, int light, Identifier skin,
                                     boolean sleeveVisible, CallbackInfo ci) {
        quaneren$submit(HumanoidArm.LEFT, poseStack, collector, light);
    }

    @Unique
    private void quaneren$submit(HumanoidArm arm, PoseStack poseStack, SubmitNodeCollector collector, int light) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Minecraft.player is null while no world is loaded, and then nothing is submitted.
        if (player == null) return;
        // At run time the mixin instance is the AvatarRenderer itself, and the Object cast lets
        // the compiler accept the cast. The last argument says whether the skin uses the slim arm
        // model.
        QuaneRenRenderer.submit(((AvatarRenderer) (Object) this).getModel(), player, arm, poseStack, collector, light,
                player.getSkin().model() == PlayerModelType.SLIM);
    }
}

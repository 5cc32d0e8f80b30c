/*
 * Fires the hit flash when Punchy's spear impact runs while the client's current hit result
 * targets an entity.
 */
package net.quaneren.mixin;

import net.quaneren.config.QuaneRenConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Triggers the hit flash when Punchy's spear impact fires while the crosshair is on an entity.
@Pseudo
@Mixin(targets = "punchy.client.state.MovementStateMachine", remap = false)
public abstract class PunchySpearImpactMixin {

    /**
     * With require = 0, Mixin raises no error if no matching method is found.
     */
    @Inject(method = "triggerSpearImpact", at = @At("HEAD"), remap = false, require = 0)
    private void quaneren$spearImpact(HumanoidArm arm, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        // The null check comes first so getType is never called on a missing hit result. Block and
        // miss results are ignored.
        if (mc.hitResult != null && mc.hitResult.getType() == HitResult.Type.ENTITY) {
            QuaneRenConfig.triggerHitFlashAll(false);
        }
    }
}

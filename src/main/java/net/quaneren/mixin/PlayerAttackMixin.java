/*
 * Hooks the start of Player.attack and Player.crit, and only for the client's own player triggers
 * QuaneRenConfig's hit flash: attack passes false and crit passes true.
 */
package net.quaneren.mixin;

import net.quaneren.config.QuaneRenConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A melee hit by the local player flashes the outline; a critical hit flashes it red. */
@Mixin(Player.class)
public abstract class PlayerAttackMixin {

    @Inject(method = "attack", at = @At("HEAD"))
    private void quaneren$attack(Entity target, CallbackInfo ci) {
        // Other players' entities on the client are also Player instances, so the identity check
        // against Minecraft.player leaves them out.
        if ((Object) this == Minecraft.getInstance().player) QuaneRenConfig.triggerHitFlashAll(false);
    }

    @Inject(method = "crit", at = @At("HEAD"))
    private void quaneren$crit(Entity target, CallbackInfo ci) {
        if ((Object) this == Minecraft.getInstance().player) QuaneRenConfig.triggerHitFlashAll(true);
    }
}

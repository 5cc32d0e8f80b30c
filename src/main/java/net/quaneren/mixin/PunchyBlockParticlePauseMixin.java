package net.quaneren.mixin;

import net.quaneren.render.ItemOutlineRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pauses the outline pass while Punchy renders its in-hand block particle quads,
 * so those quads are not outlined.
 */
@Pseudo
@Mixin(targets = "punchy.client.render.InHandBlockEntityRenderer", remap = false)
public abstract class PunchyBlockParticlePauseMixin {

    @Inject(method = "renderParticleQuad", at = @At("HEAD"), remap = false, require = 0)
    private static void quaneren$pause(CallbackInfo ci) {
        ItemOutlineRenderer.pause();
    }

    /**
     * Pairs with the HEAD pause, so each normally returning call leaves the outline pass resumed.
     */
    @Inject(method = "renderParticleQuad", at = @At("RETURN"), remap = false, require = 0)
    private static void quaneren$resume(CallbackInfo ci) {
        ItemOutlineRenderer.resume();
    }
}

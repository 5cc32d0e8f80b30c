package net.quaneren.mixin;

import net.quaneren.render.ItemOutlineRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pauses the outline pass while Punchy renders its model-part particles for an arm,
 * so those particles are not outlined.
 */
@Pseudo
@Mixin(targets = "punchy.client.modelparts.ModelPartsParticleSystem", remap = false)
public abstract class PunchyParticlePauseMixin {
    @Inject(method = "renderForArm", at = @At("HEAD"), remap = false, require = 0)
    private static void quaneren$pause(CallbackInfo ci) { ItemOutlineRenderer.pause(); }

    /**
     * Resumes on each normal return, keeping pause and resume balanced per call.
     */
    @Inject(method = "renderForArm", at = @At("RETURN"), remap = false, require = 0)
    private static void quaneren$resume(CallbackInfo ci) { ItemOutlineRenderer.resume(); }
}

/*
 * Cancels Screen.extractBackground at its head when the runtime screen class is Punchy's config
 * screen and a slider on the outline page is being dragged.
 */
package net.quaneren.mixin;

import net.quaneren.config.OutlinePage;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the background of Punchy's config screen while a slider on the outline page
 * is being dragged.
 */
@Mixin(Screen.class)
public abstract class ScreenBackgroundMixin {

    /**
     * Matched against getClass().getName(), which is the exact runtime class. Subclasses of that
     * screen therefore do not match.
     */
    private static final String PUNCHY_SCREEN = "punchy.client.config.PunchyConfigScreen";

    @Inject(method = "extractBackground", at = @At("HEAD"), cancellable = true)
    private void quaneren$hideWhileDragging(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // The null field check comes before isDraggingSlider, so the method call is skipped when
        // no slider is set.
        if (OutlinePage.draggingSlider != null
                && PUNCHY_SCREEN.equals(getClass().getName())
                && OutlinePage.isDraggingSlider()) {
            // Cancelling at the head skips the whole method body, so no background is drawn for
            // this call.
            ci.cancel();
        }
    }
}

/*
 * Wraps each first-person renderItem call for the local player in an ItemOutlineRenderer begin/end
 * pair. Begin runs at the head of the outermost qualifying call and end runs at its return. Calls
 * that arrive while a pair is open are only counted, so they do not close it early. Once
 * submitHandsWithItems returns, both fields are cleared and the outline state is reset, so nothing
 * open from this hand pass carries into the next one.
 */
package net.quaneren.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.quaneren.render.ItemOutlineRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets first-person item rendering of the local player with
 * {@link ItemOutlineRenderer#begin}/{@link ItemOutlineRenderer#end}, and resets
 * the outline state once all hands have been submitted.
 */
@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandRendererMixin {

    /**
     * True from a begin call until its matching end. It is set only after the context and player
     * filters pass.
     */
    @Unique
    private boolean quaneren$began;

    /**
     * Number of renderItem calls entered while began was true that have not yet returned.
     */
    @Unique
    private int quaneren$nested;

    @Inject(method = "renderItem", at = @At("HEAD"))
    private void quaneren$renderItemHead(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext,
                                           PoseStack poseStack, SubmitNodeCollector collector, int light,
                                           CallbackInfo ci) {
        // This test comes before the context filter, so every inner call is counted whatever its
        // context. That keeps head and return counts balanced.
        if (quaneren$began) { quaneren$nested++; return; } // nested item render: keep the outer bracket
        boolean left = displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        boolean right = displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
        // Third-person, GUI and other contexts leave began false, so their return hook does
        // nothing.
        if (!(left || right)) return;
        if (!(entity instanceof AbstractClientPlayer player)) return;
        // Checks by reference, so other players rendered in a first-person context are skipped.
        if (entity != Minecraft.getInstance().player) return;
        quaneren$began = true;
        ItemOutlineRenderer.begin(player, left, stack, collector);
    }

    @Inject(method = "renderItem", at = @At("RETURN"))
    private void quaneren$renderItemReturn(LivingEntity entity, ItemStack stack,
                                             ItemDisplayContext displayContext, PoseStack poseStack,
                                             SubmitNodeCollector collector, int light, CallbackInfo ci) {
        // Example: the outer call sets began with nested 0, and an inner call raises nested to 1.
        // The inner return lowers it to 0, and the outer return then ends the bracket.
        if (quaneren$nested > 0) quaneren$nested--;
        else if (quaneren$began) {
            quaneren$began = false;
            ItemOutlineRenderer.end();
        }
    }

    @Inject(method = "submitHandsWithItems", at = @At("RETURN"))
    private void quaneren$handsDone(float partialTicks, PoseStack poseStack, SubmitNodeCollector collector,
                                      LocalPlayer player, int light, CallbackInfo ci) {
        // These are cleared without checking their values, so a bracket whose return hook never
        // ran is also dropped here.
        quaneren$began = false;
        quaneren$nested = 0;
        ItemOutlineRenderer.reset();
    }
}

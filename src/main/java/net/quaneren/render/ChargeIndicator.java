/*
 * Converts a bow, crossbow or trident draw into a charge fraction from 0 to 1, or -1 to hide the
 * indicator, and gives that fraction a colour. progress divides the elapsed use ticks by a
 * full-charge time for each weapon, and rgb runs from red to yellow and switches to green at 1.
 */
package net.quaneren.render;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;

/** Ladefortschritt für Bogen, Armbrust und Dreizack. */
public final class ChargeIndicator {

    private static final float BOW_FULL_TICKS     = 20F;
    private static final float TRIDENT_FULL_TICKS = 10F;
    private static final int FULL_RGB = 0x22FF22;

    private ChargeIndicator() {}

    /**
     * Ladefortschritt in 0..1 oder -1, wenn sich der Indikator verbergen soll.
     */
    public static float progress(AbstractClientPlayer player, boolean includeLoaded) {
        if (player.isUsingItem()) {
            ItemStack use = player.getUseItem();
            Item item = use.getItem();
            // Elapsed ticks are the use duration minus the remaining ticks, so 10 ticks into a bow
            // draw gives 10 / 20 = 0.5.
            float ticks = use.getUseDuration(player) - player.getUseItemRemainingTicks();
            if (item instanceof BowItem) {
                return clamp(ticks / BOW_FULL_TICKS);
            }
            if (item instanceof CrossbowItem) {
                // The floor of 1 keeps the division finite if the charge duration is 0.
                float need = Math.max(1, CrossbowItem.getChargeDuration(use, player));
                return clamp(ticks / need);
            }
            if (item instanceof TridentItem) {
                return clamp(ticks / TRIDENT_FULL_TICKS);
            }
        }
        // A loaded crossbow in either hand reads as full charge, even while some other item is in
        // use.
        if (includeLoaded
                && (CrossbowItem.isCharged(player.getMainHandItem())
                    || CrossbowItem.isCharged(player.getOffhandItem()))) {
            return 1F;
        }
        return -1F;
    }

    /** Rot → Gelb beim Laden, Grün bei voller Ladung. */
    public static int rgb(float progress) {
        if (progress >= 1F) return FULL_RGB;
        // Green scales with progress while red stays at 255, so 0.5 gives 0xFF8000.
        int g = Math.round(255F * Math.max(0F, Math.min(1F, progress)));
        return 0xFF0000 | (g << 8);
    }

    private static float clamp(float v) {
        return Math.max(0F, Math.min(1F, v));
    }
}

// Stand-in for Minecraft's CrossbowItem: charge time and the loaded state.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

public class CrossbowItem extends Item {
    /** Ticks to load, as in the game without Quick Charge. */
    public static int getChargeDuration(ItemStack stack, LivingEntity entity) {
        return 25;
    }

    public static boolean isCharged(ItemStack stack) {
        return stack.getItem() instanceof CrossbowItem && stack.charged;
    }
}

// Stand-in for Minecraft's LivingEntity: health, hurt time, two hands and item use.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public class LivingEntity extends Entity {
    public int hurtTime;
    private float health = 20F;
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
    private InteractionHand usedHand;
    private int useItemRemaining;
    private HumanoidArm mainArm = HumanoidArm.RIGHT;

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = health; }

    /**
     * Fixed at 20 here, where the game reads the max-health attribute.
     */
    public float getMaxHealth() { return 20F; }

    public ItemStack getItemInHand(InteractionHand hand) { return hands[hand.ordinal()]; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands[hand.ordinal()] = stack; }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    public HumanoidArm getMainArm() { return mainArm; }

    public void setMainArm(HumanoidArm arm) { mainArm = arm; }

    /** Starts using the item in the hand, as holding the use key does. */
    public void startUsingItem(InteractionHand hand) {
        usedHand = hand;
        useItemRemaining = getItemInHand(hand).getUseDuration(this);
    }

    /** One game tick of item use. */
    public void tick() {
        // Counts down to zero but never ends the use, unlike the game, which finishes the item and
        // clears the hand.
        if (usedHand != null && useItemRemaining > 0) useItemRemaining--;
    }

    public boolean isUsingItem() { return usedHand != null; }

    public ItemStack getUseItem() { return usedHand == null ? ItemStack.EMPTY : getItemInHand(usedHand); }

    public int getUseItemRemainingTicks() { return useItemRemaining; }
}

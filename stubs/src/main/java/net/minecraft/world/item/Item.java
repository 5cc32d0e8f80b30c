// Stand-in for Minecraft's Item: a registered kind of item.
package net.minecraft.world.item;

public class Item {
    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }
}

// Stand-in for Minecraft's BlockItem: an item held in hand as a block model.
package net.minecraft.world.item;

public class BlockItem extends Item {
}

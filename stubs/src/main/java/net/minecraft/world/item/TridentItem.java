// Stand-in for Minecraft's TridentItem: held in hand as an entity model.
package net.minecraft.world.item;

public class TridentItem extends Item {
}

// Stand-in for Minecraft's ItemStack: an item with the glint (enchanted) and loaded-crossbow state.
package net.minecraft.world.item;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;
    /** Enchantment glint; set by the host. */
    public boolean foil;
    /** A crossbow's loaded projectile; set by the host. */
    public boolean charged;

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean isEmpty() { return item == null || item == BuiltInRegistries.ITEM.getValue(null); }

    public Item getItem() { return isEmpty() ? BuiltInRegistries.ITEM.getValue(null) : item; }

    public boolean hasFoil() { return foil; }

    /** Use time of bows, crossbows and tridents, as in the game. */
    public int getUseDuration(LivingEntity entity) {
        return item instanceof BowItem || item instanceof TridentItem ? 72000
                : item instanceof CrossbowItem ? CrossbowItem.getChargeDuration(this, entity) + 3 : 0;
    }

    /** The path's words, capitalised ("diamond_sword" -> "Diamond Sword"). */
    public Component getHoverName() {
        StringBuilder sb = new StringBuilder();
        for (String word : BuiltInRegistries.ITEM.getKey(getItem()).getPath().split("_")) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return Component.literal(sb.toString());
    }
}

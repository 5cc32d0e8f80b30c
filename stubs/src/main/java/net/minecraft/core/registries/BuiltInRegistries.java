// Stand-in for Minecraft's BuiltInRegistries: an item registry with the tool tiers and a few others.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TridentItem;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Identifier.parse("air"));

    static {
        // Only these items are registered in this stub; the game's item registry holds every
        // vanilla item, and mods add their own.
        ITEM.register(Identifier.parse("air"), new Item());
        for (String material : new String[] {"wooden", "stone", "copper", "iron", "golden", "diamond", "netherite"}) {
            for (String tool : new String[] {"sword", "pickaxe", "axe", "shovel", "hoe", "spear"}) {
                ITEM.register(Identifier.parse(material + "_" + tool), new Item());
            }
        }
        ITEM.register(Identifier.parse("bow"), new BowItem());
        ITEM.register(Identifier.parse("crossbow"), new CrossbowItem());
        ITEM.register(Identifier.parse("trident"), new TridentItem());
        ITEM.register(Identifier.parse("stone"), new BlockItem());
        ITEM.register(Identifier.parse("stick"), new Item());
        ITEM.register(Identifier.parse("examplemod:ruby_sword"), new Item());
        ITEM.register(Identifier.parse("examplemod:ruby_block"), new BlockItem());
    }

    private BuiltInRegistries() {}
}

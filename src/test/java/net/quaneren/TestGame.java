package net.quaneren;

import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.quaneren.config.QuaneRenConfig;

/** Drives the stand-in game as the player would: start, hold items, render first-person frames. */
final class TestGame {
    private TestGame() {}

    /** The game, started once; its start runs the mod's client entrypoint through the loader. */
    static Minecraft start() {
        return Minecraft.getInstance();
    }

    /** Starts the client entrypoints again, as a new game start does. */
    static void restart() {
        // Makes sure the game exists first; a first call already runs the entrypoints there, so
        // they then run twice.
        start();
        FabricLoaderImpl.INSTANCE.invokeClientEntrypoints();
    }

    /** Both configs back to their defaults, not saved. */
    static void defaults() {
        QuaneRenConfig.get().resetToDefaults();
        QuaneRenConfig.items().resetToDefaults();
    }

    /** A fresh local player holding {@code main} (and {@code off}); null is an empty hand. */
    static LocalPlayer player(ItemStack main, ItemStack off) {
        LocalPlayer player = new LocalPlayer();
        if (main != null) player.setItemInHand(InteractionHand.MAIN_HAND, main);
        if (off != null) player.setItemInHand(InteractionHand.OFF_HAND, off);
        // Replaces the game's current player, so only the latest call to player() counts.
        start().player = player;
        return player;
    }

    /**
     * A default stack of the registered item; enchanted sets only its foil flag, not any
     * enchantment.
     */
    static ItemStack stack(String id, boolean enchanted) {
        ItemStack stack = BuiltInRegistries.ITEM.getValue(Identifier.parse(id)).getDefaultInstance();
        stack.foil = enchanted;
        return stack;
    }

    /** One first-person frame: what was drawn, by render type name. */
    static Map<String, BufferBuilder> frame() {
        return start().gameRenderer.renderItemInHand(0F);
    }

    /** Colours drawn under the type, as 0xAARRGGBB. */
    static java.util.Set<Integer> colours(Map<String, BufferBuilder> frame, String type) {
        BufferBuilder b = frame.get(type);
        // A type that was not drawn gives an empty set; repeated colours collapse into one entry.
        return b == null ? java.util.Set.of() : new java.util.HashSet<>(b.colors);
    }
}

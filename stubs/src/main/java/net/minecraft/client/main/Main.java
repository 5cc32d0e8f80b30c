// Stand-in for Minecraft's client main: starts the client (and so the mods), gives the local player the items
// named on the command line (main hand, then off hand; "-" for empty, a trailing "*" enchants), renders one
// first-person frame and prints what was drawn, by render type.
package net.minecraft.client.main;

import java.util.Map;
import java.util.TreeSet;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public final class Main {
    private Main() {}

    public static void main(String[] args) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = new LocalPlayer();
        for (int i = 0; i < Math.min(2, args.length); i++) {
            String name = args[i];
            if (name.equals("-")) continue;
            boolean enchanted = name.endsWith("*");
            ItemStack stack = BuiltInRegistries.ITEM.getValue(Identifier.parse(enchanted
                    ? name.substring(0, name.length() - 1) : name)).getDefaultInstance();
            stack.foil = enchanted;
            player.setItemInHand(i == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND, stack);
        }
        minecraft.player = player;
        Map<String, BufferBuilder> frame = minecraft.gameRenderer.renderItemInHand(0F);
        for (Map.Entry<String, BufferBuilder> e : frame.entrySet()) {
            TreeSet<String> colors = new TreeSet<>();
            for (int c : e.getValue().colors) colors.add(String.format("#%08X", c));
            System.out.println(e.getKey() + ": " + e.getValue().vertexCount() + " vertices, colours " + colors);
        }
    }
}

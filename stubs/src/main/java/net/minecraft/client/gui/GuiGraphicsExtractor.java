// Stand-in for Minecraft's GuiGraphicsExtractor: records every fill, text and item icon drawn, in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    public record Fill(int x0, int y0, int x1, int y1, int argb) {}
    public record Text(String text, int x, int y, int argb) {}
    public record ItemIcon(ItemStack stack, int x, int y) {}

    public final List<Fill> fills = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();
    public final List<ItemIcon> items = new ArrayList<>();

    /**
     * This stub only records each call in the lists above and draws nothing, unlike the game.
     */
    public void fill(int x0, int y0, int x1, int y1, int argb) {
        fills.add(new Fill(x0, y0, x1, y1, argb));
    }

    public void text(Font font, String text, int x, int y, int argb) {
        texts.add(new Text(text, x, y, argb));
    }

    public void item(ItemStack stack, int x, int y) {
        items.add(new ItemIcon(stack, x, y));
    }
}

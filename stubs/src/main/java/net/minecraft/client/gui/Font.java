// Stand-in for Minecraft's Font: fixed-width text metrics.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    /** Width in GUI pixels: 6 a character. */
    public int width(String text) {
        return text == null ? 0 : text.length() * 6;
    }
}

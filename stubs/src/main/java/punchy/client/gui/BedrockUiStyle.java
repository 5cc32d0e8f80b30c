// Stand-in for Punchy's BedrockUiStyle: draws its menu sliders and buttons as plain fills and text.
package punchy.client.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;

public final class BedrockUiStyle {
    private BedrockUiStyle() {}

    /** Track, filled part up to [value] (0..1), and "label: value" on top. */
    public static void drawSlider(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h,
            String label, String valueText, double value, boolean highlighted, boolean active) {
        g.fill(x, y, x + w, y + h, highlighted ? 0xFF5A5A5A : 0xFF3C3C3C);
        g.fill(x, y, x + (int) Math.round(w * Math.max(0.0, Math.min(1.0, value))), y + h, active ? 0xFF6CC349 : 0xFF555555);
        g.text(font, label + ": " + valueText, x + 6, y + (h - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    /** The button's box (coloured by its state) and its message, centred unless [alignLeft]. */
    public static void drawButton(GuiGraphicsExtractor g, Font font, Button b, int mouseX, int mouseY,
            boolean selected, boolean positive, boolean destructive, boolean alignLeft) {
        int fill = selected ? 0xFF6CC349 : positive ? 0xFF3C8527 : destructive ? 0xFFC33636
                : b.isMouseOver(mouseX, mouseY) ? 0xFF5A5A5A : 0xFF3C3C3C;
        g.fill(b.getX(), b.getY(), b.getX() + b.getWidth(), b.getY() + b.getHeight(), fill);
        String text = b.getMessage().getString();
        int x = alignLeft ? b.getX() + 6 : b.getX() + (b.getWidth() - font.width(text)) / 2;
        g.text(font, text, x, b.getY() + (b.getHeight() - 8) / 2, b.active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}

package net.quaneren.config;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The color picker behind every Pick button: a hex box with a live swatch
 * and red/green/blue sliders kept in step with it. Every valid color goes
 * live through the setter; Done keeps it, Cancel restores the original.
 */
public final class ColorPickerScreen extends Screen {
    private static final Pattern HEX = Pattern.compile("^#?[0-9A-Fa-f]{6}$");
    private static final int PANEL_W = 200;
    private static final int BOX_W = 120;

    private final Screen parent;
    private final String originalRaw;
    private final Consumer<String> setter;
    /** The color being edited, 0xRRGGBB. */
    private int rgb;
    /** The hex box's text, kept when the screen is laid out again. */
    private String typed;
    /** Set while the picker writes into its own box, so the box doesn't echo back. */
    private boolean syncing;

    private EditBox hexBox;
    private OutlinePage.ValueSlider red;
    private OutlinePage.ValueSlider green;
    private OutlinePage.ValueSlider blue;

    /** [current] is the live hex (null = white), [originalRaw] the hex Cancel
     * restores (null unsets an optional color); [setter] takes each new color. */
    public ColorPickerScreen(Screen parent, String current, String originalRaw, Consumer<String> setter) {
        super(Component.translatable("quaneren.picker.title"));
        this.parent = parent;
        this.originalRaw = originalRaw;
        this.setter = setter;
        String start = current != null && HEX.matcher(current.trim()).matches() ? current.trim() : "#FFFFFF";
        this.rgb = QuaneRenConfig.rgb(start);
        this.typed = hex(rgb);
    }

    @Override
    protected void init() {
        int x = (width - PANEL_W) / 2;
        int y = height / 2 - 80;

        hexBox = new EditBox(font, x, y + 20, BOX_W, 20, Component.translatable("quaneren.picker.hex"));
        hexBox.setMaxLength(7);
        hexBox.setValue(typed);
        hexBox.setResponder(this::onTyped);
        addRenderableWidget(hexBox);

        red = addRenderableWidget(new OutlinePage.ValueSlider(x, y + 48, PANEL_W, 20, "quaneren.picker.red",
                0, 255, 1, rgb >> 16 & 0xFF, v -> onSlid(16, v)));
        green = addRenderableWidget(new OutlinePage.ValueSlider(x, y + 72, PANEL_W, 20, "quaneren.picker.green",
                0, 255, 1, rgb >> 8 & 0xFF, v -> onSlid(8, v)));
        blue = addRenderableWidget(new OutlinePage.ValueSlider(x, y + 96, PANEL_W, 20, "quaneren.picker.blue",
                0, 255, 1, rgb & 0xFF, v -> onSlid(0, v)));

        int half = (PANEL_W - 4) / 2;
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .pos(x, y + 126).size(half, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> cancel())
                .pos(x + half + 4, y + 126).size(PANEL_W - half - 4, 20).build());

        setFocused(hexBox);
    }

    /** A complete hex in the box moves the sliders and goes live; partial input waits. */
    private void onTyped(String value) {
        typed = value;
        if (syncing) return;
        String v = value.trim();
        if (!HEX.matcher(v).matches()) return;
        rgb = QuaneRenConfig.rgb(v);
        red.setActual(rgb >> 16 & 0xFF);
        green.setActual(rgb >> 8 & 0xFF);
        blue.setActual(rgb & 0xFF);
        setter.accept(hex(rgb));
    }

    /** A slider moved one channel (at bit [shift]): the box shows the new hex and it goes live. */
    private void onSlid(int shift, double value) {
        int channel = Math.max(0, Math.min(255, (int) Math.round(value)));
        rgb = (rgb & ~(0xFF << shift)) | (channel << shift);
        syncing = true;
        hexBox.setValue(hex(rgb));
        syncing = false;
        setter.accept(hex(rgb));
    }

    private static String hex(int rgb) {
        return String.format(Locale.ROOT, "#%06X", rgb & 0xFFFFFF);
    }

    /** Restores the color from before editing and returns. */
    private void cancel() {
        setter.accept(originalRaw);
        if (minecraft != null) minecraft.gui.setScreen(parent);
    }

    /** Closing == Done: the live color stays; back to the parent. */
    @Override
    public void onClose() {
        if (minecraft != null) minecraft.gui.setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractRenderState(g, mouseX, mouseY, delta);
        int x = (width - PANEL_W) / 2;
        int y = height / 2 - 80;
        String t = title.getString();
        g.text(font, t, (width - font.width(t)) / 2, y, 0xFFFFFFFF);
        // the swatch beside the box; a red frame while the typed text isn't a full #RRGGBB
        boolean ok = HEX.matcher(hexBox.getValue().trim()).matches();
        int sx = x + BOX_W + 8;
        g.fill(sx, y + 20, x + PANEL_W, y + 40, ok ? 0xFFFFFFFF : 0xFFFF5555);
        g.fill(sx + 1, y + 21, x + PANEL_W - 1, y + 39, 0xFF000000 | rgb);
    }
}

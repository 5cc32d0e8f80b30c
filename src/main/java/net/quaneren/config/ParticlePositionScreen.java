/*
 * Lets the player move a config's particle offset along three axes with sliders that write
 * straight into the config object as they move. Closing saves the config and returns to the parent
 * screen. init places the sliders and the Reset and Done buttons around a vertical anchor, and the
 * background and render passes recompute that anchor with the same formula so the panel, title and
 * hint line up with the widgets. Reset writes zeros to the config first, then moves each slider
 * with setActual, which never fires the slider's setter.
 */
package net.quaneren.config;

import java.util.Locale;
import java.util.function.DoubleConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A small editor for the particle position offset.
 */
public final class ParticlePositionScreen extends Screen {
    /**
     * Each axis is clamped to -16..16.
     */
    private static final double LIMIT = 16.0;
    private static final int PANEL_W = 190;

    private final Screen parent;
    private final QuaneRenConfig cfg;
    private PosSlider sx;
    private PosSlider sy;
    private PosSlider sz;

    public ParticlePositionScreen(Screen parent) {
        this(parent, QuaneRenConfig.get());
    }

    public ParticlePositionScreen(Screen parent, QuaneRenConfig cfg) {
        super(Component.translatable(cfg.isItemMode()
                ? "quaneren.position.title_item" : "quaneren.position.title"));
        this.parent = parent;
        this.cfg = cfg;
    }

    @Override
    protected void init() {
        QuaneRenConfig cfg = this.cfg;
        // The suffix switches every slider label to its item-mode key, e.g. "quaneren.position.x"
        // becomes "quaneren.position.x_item".
        String sfx = cfg.isItemMode() ? "_item" : "";

        int x = 14;
        // The anchor sits 62 above mid-height but never above 34, so the title drawn 18 pixels
        // higher stays on screen; height 240 gives 58, height 160 gives 34.
        int y = Math.max(34, height / 2 - 62);
        int w = PANEL_W - 16;
        sx = addRenderableWidget(new PosSlider(x, y, w, "quaneren.position.x" + sfx, cfg.particleX, v -> cfg.particleX = (float) v));
        sy = addRenderableWidget(new PosSlider(x, y + 24, w, "quaneren.position.y" + sfx, cfg.particleY, v -> cfg.particleY = (float) v));
        sz = addRenderableWidget(new PosSlider(x, y + 48, w, "quaneren.position.z" + sfx, cfg.particleZ, v -> cfg.particleZ = (float) v));

        int half = (w - 4) / 2;
        addRenderableWidget(Button.builder(Component.translatable("quaneren.position.reset"), b -> {
            cfg.particleX = 0f;
            cfg.particleY = 0f;
            cfg.particleZ = 0f;
            sx.setActual(0);
            sy.setActual(0);
            sz.setActual(0);
        }).pos(x, y + 78).size(half, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .pos(x + half + 4, y + 78).size(w - half - 4, 20).build());
    }

    /** Closing == Done: saves and returns to the parent. */
    @Override
    public void onClose() {
        cfg.save();
        if (minecraft != null) minecraft.gui.setScreen(parent);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        int y = Math.max(34, height / 2 - 62);
        // The panel spans 28 above the anchor to 120 below it: the buttons end at y+98, and the
        // extra 22 pixels cover the hint line at y+104.
        g.fill(6, y - 28, 6 + PANEL_W, y + 78 + 20 + 22, 0xB0000000);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractRenderState(g, mouseX, mouseY, delta);
        int y = Math.max(34, height / 2 - 62);
        g.text(font, title.getString(), 14, y - 18, 0xFFFFFFFF);
        g.text(font, Component.translatable("quaneren.position.hint").getString(),
                14, y + 78 + 26, 0xFFAAAAAA);
    }

    /** X/Y/Z slider: 0.5 steps over ±16. */
    private static final class PosSlider extends AbstractSliderButton {
        private static final double STEP = 0.5;
        private final String labelKey;
        private final DoubleConsumer set;

        PosSlider(int x, int y, int w, String labelKey, double initial, DoubleConsumer set) {
            // Maps the stored value onto the 0..1 slider position after clamping, e.g. 4 becomes
            // (4+16)/32 = 0.625, and 40 clamps to 16, giving 1.0.
            super(x, y, w, 20, Component.empty(), (Math.max(-LIMIT, Math.min(LIMIT, initial)) + LIMIT) / (2 * LIMIT));
            this.labelKey = labelKey;
            this.set = set;
            updateMessage();
        }

        private double current() {
            // Converts the position back and snaps it to half steps, e.g. 0.6 gives -16+19.2 =
            // 3.2, then round(6.4) = 6, so 3.0.
            double raw = -LIMIT + value * (2 * LIMIT);
            return Math.max(-LIMIT, Math.min(LIMIT, Math.round(raw / STEP) * STEP));
        }

        /** Move to an actual stored value (Reset). */
        void setActual(double actual) {
            this.value = (Math.max(-LIMIT, Math.min(LIMIT, actual)) + LIMIT) / (2 * LIMIT);
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            if (labelKey == null) return; // super() calls this before labelKey is set
            setMessage(Component.literal(
                    Component.translatable(labelKey).getString() + ": "
                            + String.format(Locale.ROOT, "%.1f", current())));
        }

        @Override
        protected void applyValue() {
            // Passes the snapped value, not the raw position, so the config only ever holds
            // multiples of 0.5.
            set.accept(current());
        }
    }
}

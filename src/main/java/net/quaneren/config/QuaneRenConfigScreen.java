/*
 * A settings screen that edits the shared QuaneRenConfig in place and saves it when closed. Each
 * init builds a list of Entry rows, each with a height and a builder callback, then sums their
 * heights to clamp the static scroll offset. Only rows that fit wholly inside the viewport get
 * widgets. Any change that alters the layout (expanding a section, scrolling, adding or removing
 * an item, a new set of suggestions) calls refresh, which replaces the screen with a new instance,
 * so only the static fields and the config carry over. Hex text boxes are polled every frame in
 * extractRenderState, which writes normalized values back to the config.
 */
package net.quaneren.config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.IntConsumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import net.quaneren.render.PunchyUi;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Scrollable settings screen: effects controls, per-tier color editors, and a per-item color browser with hex pickers. */
public final class QuaneRenConfigScreen extends Screen {
    /**
     * Accepts exactly six hex digits with an optional leading '#', e.g. "ff8800" or "#FF8800";
     * three-digit shorthand and alpha forms fail.
     */
    private static final Pattern HEX = Pattern.compile("^#?[0-9A-Fa-f]{6}$");

    /**
     * Width of the centered content column; every row's widgets are sized against it.
     */
    private static final int W = 300;
    /**
     * Row pitches leave a gap under the 20px widgets: 4px for normal rows and 2px for item rows.
     */
    private static final int ROW = 24, ITEM_ROW = 22;

    private final Screen parent;
    // Scroll state is static so it survives the screen being rebuilt on edits.
    private static int scroll;

    private final List<ColorField> colorFields = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    private final List<Button> suggestButtons = new ArrayList<>();
    private final List<ItemStack> suggestStacks = new ArrayList<>();
    /**
     * Suggestion ids laid out by the current init; the input responder compares fresh suggestions
     * against this to decide whether a rebuild is needed.
     */
    private List<String> shownIds = new ArrayList<>();
    /**
     * Set just before a rebuild so the next instance's addCustomInput focuses the text box again;
     * cleared once it has been used.
     */
    private static boolean focusInput;
    /**
     * Static like scroll, so expanded sections stay open across refreshes.
     */
    private static boolean colorsOpen;
    /**
     * Holds tier ids plus the literal "custom" for the custom-items section.
     */
    private static final Set<String> OPEN_TIERS = new HashSet<>();

    /**
     * Filled in by init; maxScroll bounds both scrollBy and mouseScrolled.
     */
    private int viewTop, viewBottom, maxScroll;

    public QuaneRenConfigScreen(Screen parent) {
        super(Component.literal("Arm Outline"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Cleared so a repeated init on the same instance does not keep stale fields, notes or
        // suggestion icons.
        colorFields.clear();
        notes.clear();
        suggestButtons.clear();
        suggestStacks.clear();
        shownIds = new ArrayList<>();
        QuaneRenConfig cfg = QuaneRenConfig.get();
        int x0 = (this.width - W) / 2;

        // Lay out content top-down into an absolute list; only rows visible in the viewport get widgets.
        List<Entry> entries = new ArrayList<>();
        // The toggles and sliders write straight into the config object; nothing reaches disk
        // until onClose.
        entries.add(new Entry(ROW, y -> this.addRenderableWidget(toggle(x0, y, "Enabled", () -> cfg.enabled, v -> cfg.enabled = v))));
        entries.add(new Entry(ROW, y -> this.addRenderableWidget(toggle(x0, y, "Only enchanted", () -> cfg.onlyEnchanted, v -> cfg.onlyEnchanted = v))));
        // Slider arguments after the label are min, max and snap step.
        entries.add(new Entry(ROW, y -> this.addRenderableWidget(new ValueSlider(x0, y, W, 20, "Thickness", 0.0, 2.0, 0.01,
                () -> cfg.thickness, v -> cfg.thickness = (float) v))));
        entries.add(new Entry(ROW, y -> this.addRenderableWidget(new ValueSlider(x0, y, W, 20, "Opacity", 0.0, 1.0, 0.05,
                () -> cfg.alpha, v -> cfg.alpha = (float) v))));
        entries.add(new Entry(ROW, y -> this.addRenderableWidget(modeButton(x0, y, cfg))));
        entries.add(new Entry(ROW, y -> this.addRenderableWidget(new ValueSlider(x0, y, W, 20, "Color boost", 0.5, 3.0, 0.05,
                () -> cfg.irisBoost, v -> cfg.irisBoost = (float) v))));
        entries.add(new Entry(ROW, y -> this.addRenderableWidget(animationButton(x0, y, cfg))));
        entries.add(new Entry(ROW, y -> this.addRenderableWidget(new ValueSlider(x0, y, W, 20, "Animation speed", 0.1, 5.0, 0.05,
                () -> cfg.animSpeed, v -> cfg.animSpeed = (float) v))));

        // The entry list below depends on colorsOpen, so toggling it must rebuild rather than just
        // relabel the button.
        entries.add(new Entry(ROW, y -> this.addRenderableWidget(Button.builder(
                Component.literal((colorsOpen ? "v " : "> ") + "Colors"), b -> { colorsOpen = !colorsOpen; refresh(); })
                .pos(x0, y).size(W, 20).build())));
        if (colorsOpen) {
            entries.add(new Entry(14, y -> notes.add(new Note("Empty item field = uses the tier color", x0 + 10, y + 2))));
            boolean customOpen = OPEN_TIERS.contains("custom");
            entries.add(new Entry(ROW, y -> this.addRenderableWidget(Button.builder(
                    Component.literal((customOpen ? "v " : "> ") + "Custom"), b -> {
                        // remove returns false when the id was absent, so this one line flips
                        // membership.
                        if (!OPEN_TIERS.remove("custom")) OPEN_TIERS.add("custom");
                        refresh();
                    }).pos(x0 + 10, y).size(W - 10, 20).build())));
            if (customOpen) {
                // Iterates a copy of the keys, so this layout's id list is fixed even if the map
                // changes later.
                for (String id : new ArrayList<>(cfg.customItemColors.keySet())) {
                    entries.add(new Entry(ITEM_ROW, y -> addCustomItem(x0 + 20, y, id, cfg)));
                }
                entries.add(new Entry(ITEM_ROW, y -> addCustomInput(x0 + 20, y, cfg)));
                // Suggestions come from the text currently typed; their ids go into shownIds for
                // later comparison.
                for (OutlinePage.Suggestion s : OutlinePage.suggest(OutlinePage.customInput)) {
                    shownIds.add(s.id());
                    entries.add(new Entry(ITEM_ROW, y -> addSuggestion(x0 + 20, y, s)));
                }
                // Spacer entry: it reserves 4px of height and builds nothing.
                entries.add(new Entry(4, y -> {}));
            }
            for (OutlineTiers.Tier tier : OutlineTiers.ALL) {
                boolean open = OPEN_TIERS.contains(tier.id());
                entries.add(new Entry(ROW, y -> addTierHeader(x0 + 10, y, tier, open, cfg)));
                if (open) {
                    for (String path : tier.items()) {
                        entries.add(new Entry(ITEM_ROW, y -> addItemColor(x0 + 20, y, tier, path, cfg)));
                    }
                    entries.add(new Entry(4, y -> {}));
                }
            }
        }

        viewTop = 28;
        viewBottom = this.height - 40;
        int total = 0;
        for (Entry e : entries) total += e.height();
        // Example: with a screen height of 300 the view spans 28..260, which is 232px, so 500px of
        // content gives maxScroll 268.
        maxScroll = Math.max(0, total - (viewBottom - viewTop));
        // Re-clamped because collapsing a section can shrink the content below the previously
        // saved offset.
        scroll = Math.max(0, Math.min(maxScroll, scroll));

        int y = viewTop - scroll;
        for (Entry e : entries) {
            // A row is built only if its top is at or below viewTop and its bottom is within
            // viewBottom+4, which lets a row's trailing gap overhang. A partly scrolled-out row
            // gets no widgets at all. For example, with scroll 10 the first row sits at y=18 and
            // is skipped.
            if (y >= viewTop && y + e.height() <= viewBottom + 4) {
                e.build().accept(y);
            }
            // y advances for every entry, built or not, so each row keeps its absolute position.
            y += e.height();
        }

        if (maxScroll > 0) {
            // Scroll arrows sit right of the column but are pulled in so they stay at least 22px
            // from the screen edge.
            int sx = Math.min(this.width - 22, x0 + W + 6);
            // Arrow buttons move two ROWs (48px) at a time; the mouse wheel moves one (24px).
            this.addRenderableWidget(Button.builder(Component.literal("^"), b -> scrollBy(-48))
                    .pos(sx, viewTop).size(20, 20).build());
            this.addRenderableWidget(Button.builder(Component.literal("v"), b -> scrollBy(48))
                    .pos(sx, viewBottom - 20).size(20, 20).build());
        }

        int by = this.height - 32;
        // Reset also zeroes the scroll, since the reset content may be much shorter.
        this.addRenderableWidget(Button.builder(Component.literal("Reset"), b -> {
            QuaneRenConfig.get().resetToDefaults();
            scroll = 0;
            refresh();
        }).pos(this.width / 2 - 105, by).size(100, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .pos(this.width / 2 + 5, by).size(100, 20).build());
    }

    private void refresh() {
        // A whole new instance is built, so instance lists and widgets are discarded and only
        // static fields and the config survive.
        if (this.minecraft != null) this.minecraft.gui.setScreen(new QuaneRenConfigScreen(parent));
    }

    private void scrollBy(int delta) {
        // Clamped to 0..maxScroll; the rebuild is skipped when already at that edge.
        int next = Math.max(0, Math.min(maxScroll, scroll + delta));
        if (next != scroll) {
            scroll = next;
            refresh();
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (maxScroll > 0 && scrollY != 0) {
            // A positive scrollY (wheel up) moves toward the top; nothing is consumed when there
            // is nothing to scroll.
            scrollBy(scrollY > 0 ? -24 : 24);
            return true;
        }
        return false;
    }

    /**
     * Height reserved in the layout, plus a builder that receives the row's on-screen y.
     */
    private record Entry(int height, IntConsumer build) {}

    /**
     * Plain text drawn by extractRenderState, not a widget.
     */
    private record Note(String text, int x, int y) {}

    private void addTierHeader(int x, int y, OutlineTiers.Tier tier, boolean open, QuaneRenConfig cfg) {
        // The header button gets whatever remains after the box and the pick button:
        // 300-10-4-64-4-64 = 154px.
        int boxW = 64, btnW = W - 10 - 4 - boxW - 4 - boxW;
        this.addRenderableWidget(Button.builder(
                Component.literal((open ? "v " : "> ") + tier.label()),
                b -> {
                    if (!OPEN_TIERS.remove(tier.id())) OPEN_TIERS.add(tier.id());
                    refresh();
                }).pos(x, y).size(btnW, 20).build());
        EditBox box = new EditBox(this.font, x + btnW + 4, y, boxW, 20, Component.literal(tier.label()));
        box.setMaxLength(7);
        box.setValue(cfg.tierColor(tier.id()));
        this.addRenderableWidget(box);
        // A null label means no swatch or label is drawn, and optional=false means an empty box
        // never clears the tier color.
        colorFields.add(new ColorField(null, 0, 0, box,
                () -> cfg.tierColor(tier.id()), v -> cfg.setTierColor(tier.id(), v), false,
                () -> cfg.tierColor(tier.id())));
        addPick(x + btnW + 4 + boxW + 4, y, box,
                () -> cfg.tierColor(tier.id()),
                () -> cfg.tierColor(tier.id()),
                v -> cfg.setTierColor(tier.id(), v));
    }

    private void addItemColor(int x, int y, OutlineTiers.Tier tier, String path, QuaneRenConfig cfg) {
        int boxW = 64;
        // Label area is 300-20-4-64-4-64 = 144px; the swatch and label are drawn there by the
        // render loop.
        int labelW = W - 20 - 4 - boxW - 4 - boxW;
        int boxX = x + labelW + 4;
        EditBox box = new EditBox(this.font, boxX, y, boxW, 20, Component.literal(path));
        box.setMaxLength(7);
        String own = cfg.itemColors.get(path);
        box.setValue(own == null ? "" : own);
        this.addRenderableWidget(box);
        // optional=true: emptying the box removes the item's override, and effectiveHex then
        // supplies the swatch color from the tier.
        colorFields.add(new ColorField(OutlineTiers.label(tier, path), x, y, box,
                () -> cfg.itemColors.get(path),
                v -> { if (v == null) cfg.itemColors.remove(path); else cfg.itemColors.put(path, v); }, true,
                () -> cfg.effectiveHex(tier.id(), path)));
        addPick(boxX + boxW + 4, y, box,
                () -> cfg.effectiveHex(tier.id(), path),
                () -> cfg.itemColors.get(path),
                v -> { if (v == null) cfg.itemColors.remove(path); else cfg.itemColors.put(path, v); });
    }

    /** Pick button: applies the typed hex value first, then opens the color picker. */
    private void addPick(int px, int y, EditBox box, Supplier<String> current, Supplier<String> raw, Consumer<String> set) {
        this.addRenderableWidget(Button.builder(Component.literal("Pick Color"), b -> {
            // Valid typed text is stored first so the picker opens on what the user just entered;
            // invalid text is ignored.
            String typed = box.getValue().trim();
            if (HEX.matcher(typed).matches()) {
                set.accept((typed.startsWith("#") ? typed : "#" + typed).toUpperCase(Locale.ROOT));
            }
            // current is the color to show; raw is the stored value, which may be null for an item
            // without its own color.
            OutlinePage.openPicker(this, current.get(), raw.get(), set);
        }).pos(px, y).size(64, 20).build());
    }

    private void addCustomItem(int x, int y, String id, QuaneRenConfig cfg) {
        this.addRenderableWidget(Button.builder(Component.literal("x"), b -> {
            cfg.customItemColors.remove(id);
            refresh();
        }).pos(x, y).size(20, 20).build());

        int boxW = 64;
        int labelW = W - 20 - 4 - boxW - 4 - boxW;
        int boxX = x + labelW + 4;
        EditBox box = new EditBox(this.font, boxX, y, boxW, 20, Component.literal(id));
        box.setMaxLength(7);
        // Falls back to white when the id has no stored color.
        box.setValue(cfg.customItemColors.getOrDefault(id, "#FFFFFF"));
        this.addRenderableWidget(box);
        String shown = id.startsWith("minecraft:") ? id.substring("minecraft:".length()) : id;
        // Label width runs from the text start (swatch at x+24, text at x+38) to 4px before the
        // box; with boxX = x+148 that is 106px.
        String label = OutlinePage.fit(this.font, shown, boxX - 4 - (x + 24 + 14));
        colorFields.add(new ColorField(label, x + 24, y, box,
                () -> cfg.customItemColors.get(id), v -> { if (v != null) cfg.customItemColors.put(id, v); }, false,
                () -> cfg.customItemColors.getOrDefault(id, "#FFFFFF")));
        addPick(boxX + boxW + 4, y, box,
                () -> cfg.customItemColors.getOrDefault(id, "#FFFFFF"),
                () -> cfg.customItemColors.get(id),
                v -> { if (v != null) cfg.customItemColors.put(id, v); });
    }

    private void addCustomInput(int x, int y, QuaneRenConfig cfg) {
        int addW = 44;
        EditBox input = new EditBox(this.font, x, y, W - 20 - addW - 4, 20, Component.literal("modid:item_name"));
        input.setMaxLength(100);
        input.setHint(Component.literal("modid:item_name"));
        input.setValue(OutlinePage.customInput);
        // Rebuilds only when the suggestion ids change, since a rebuild replaces this box and
        // loses focus; focusInput restores it.
        input.setResponder(v -> {
            OutlinePage.customInput = v;
            List<String> now = new ArrayList<>();
            for (OutlinePage.Suggestion s : OutlinePage.suggest(v)) now.add(s.id());
            if (!now.equals(shownIds)) {
                focusInput = true;
                refresh();
            }
        });
        this.addRenderableWidget(input);
        if (focusInput) {
            focusInput = false;
            this.setFocused(input);
            input.setFocused(true);
        }
        this.addRenderableWidget(Button.builder(Component.literal("Add"), b -> {
            // A null result from normalizeId means nothing is added; putIfAbsent keeps the
            // existing color for an id that is already listed.
            String id = QuaneRenConfig.normalizeId(OutlinePage.customInput);
            if (id != null) {
                cfg.customItemColors.putIfAbsent(id, cfg.tierColor("default"));
                OutlinePage.customInput = "";
                refresh();
            }
        }).pos(x + W - 20 - addW, y).size(addW, 20).build());
    }

    private void addSuggestion(int x, int y, OutlinePage.Suggestion s) {
        // Leading spaces make room for the item icon drawn over the button at its x+4.
        String text = OutlinePage.fit(this.font, s.name() + "  (" + s.id() + ")", W - 48);
        Button pick = Button.builder(Component.literal("    " + text), b -> {
            OutlinePage.customInput = s.id();
            focusInput = true;
            refresh();
        }).pos(x, y).size(W - 20, 20).build();
        this.addRenderableWidget(pick);
        // suggestButtons and suggestStacks are index-aligned; the render loop pairs them by
        // position.
        suggestButtons.add(pick);
        suggestStacks.add(s.stack());
    }

    private static Button animationButton(int x, int y, QuaneRenConfig cfg) {
        return Button.builder(animationText(cfg), b -> {
            // Only the label changes here, so the button relabels itself instead of rebuilding the
            // screen.
            cfg.animation = QuaneRenConfig.nextAnimation(cfg.animation);
            b.setMessage(animationText(cfg));
        }).pos(x, y).size(W, 20).build();
    }

    private static Component animationText(QuaneRenConfig cfg) {
        // Any value not listed, including an unknown one, is shown as "Color".
        String label = switch (cfg.animation) {
            case "RAINBOW" -> "Rainbow";
            case "RAINBOW_OFFSET" -> "Rainbow Offset";
            case "FIRE" -> "Fire";
            case "PULSE" -> "Pulse";
            case "BLINK" -> "Blink";
            default -> "Color";
        };
        return Component.literal("Animation: " + label);
    }

    private static Button modeButton(int x, int y, QuaneRenConfig cfg) {
        return Button.builder(modeText(cfg), b -> {
            // GLOW switches to HAND, and any other value, including null, switches to GLOW.
            cfg.irisMode = "GLOW".equals(cfg.irisMode) ? "HAND" : "GLOW";
            b.setMessage(modeText(cfg));
        }).pos(x, y).size(W, 20).build();
    }

    private static Component modeText(QuaneRenConfig cfg) {
        return Component.literal("Shader mode: " + ("GLOW".equals(cfg.irisMode) ? "Glow (emissive)" : "Lit (hand shader)"));
    }

    private static Button toggle(int x, int y, String label, BooleanSupplier get, Consumer<Boolean> set) {
        return Button.builder(toggleText(label, get.getAsBoolean()), b -> {
            // Reads the live value on each press rather than a captured one, so it stays correct
            // after other edits.
            boolean next = !get.getAsBoolean();
            set.accept(next);
            b.setMessage(toggleText(label, next));
        }).pos(x, y).size(W, 20).build();
    }

    private static Component toggleText(String label, boolean on) {
        return Component.literal(label + ": " + (on ? "On" : "Off"));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Each frame, blank optional fields clear their stored value, and valid hex is normalized
        // to "#" plus uppercase, e.g. "ff8800" becomes "#FF8800". The result is written only when
        // it differs from the stored value. Invalid text is left unsaved.
        for (ColorField cf : colorFields) {
            String typed = cf.box.getValue().trim();
            if (typed.isEmpty()) {
                if (cf.optional && cf.raw.get() != null) cf.set.accept(null);
                continue;
            }
            if (HEX.matcher(typed).matches()) {
                String norm = (typed.startsWith("#") ? typed : "#" + typed).toUpperCase(Locale.ROOT);
                if (!norm.equals(cf.raw.get())) cf.set.accept(norm);
            }
        }

        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.text(this.font, this.title.getString(), this.width / 2 - this.font.width(this.title.getString()) / 2, 12, 0xFFFFFFFF);

        // Icons are drawn only for visible suggestion buttons.
        for (int i = 0; i < suggestButtons.size(); i++) {
            Button b = suggestButtons.get(i);
            if (b.visible) PunchyUi.drawItem(graphics, suggestStacks.get(i), b.getX() + 4, b.getY() + 2);
        }
        for (Note n : notes) {
            graphics.text(this.font, n.text, n.x, n.y, 0xFFAAAAAA);
        }
        for (ColorField cf : colorFields) {
            if (cf.label == null) continue;
            String typed = cf.box.getValue().trim();
            // Blank or valid text keeps a white label and anything else turns it red; the swatch
            // always shows the effective stored color, not the typed text.
            boolean ok = typed.isEmpty() || HEX.matcher(typed).matches();
            int rgb = QuaneRenConfig.rgb(cf.effective.get());
            // OR with 0xFF000000 forces the swatch fully opaque.
            graphics.fill(cf.x, cf.y + 5, cf.x + 10, cf.y + 15, 0xFF000000 | rgb);
            graphics.text(this.font, cf.label, cf.x + 14, cf.y + 6, ok ? 0xFFFFFFFF : 0xFFFF5555);
        }
    }

    @Override
    public void onClose() {
        // Saves before returning, so every edit made on this screen is persisted.
        QuaneRenConfig.get().save();
        if (this.minecraft != null) this.minecraft.gui.setScreen(parent);
    }

    /**
     * Links an edit box to its stored value (raw/set), to the color shown in the swatch
     * (effective) and to whether emptying it clears the value (optional).
     */
    private record ColorField(String label, int x, int y, EditBox box,
                              Supplier<String> raw, Consumer<String> set, boolean optional,
                              Supplier<String> effective) {}

    private static final class ValueSlider extends AbstractSliderButton {
        private final String label;
        private final double min, max, step;
        private final DoubleConsumer set;

        ValueSlider(int x, int y, int w, int h, String label, double min, double max, double step,
                    DoubleSupplier get, DoubleConsumer set) {
            // Initial position clamps the config value into range and maps it to 0..1; thickness
            // 0.5 on 0..2 gives 0.25.
            super(x, y, w, h, Component.empty(), (Math.max(min, Math.min(max, get.getAsDouble())) - min) / (max - min));
            this.label = label;
            this.min = min;
            this.max = max;
            this.step = step;
            this.set = set;
            updateMessage();
        }

        private double current() {
            // Maps 0..1 back to the range and snaps to step: opacity at 0.333 gives round(6.66)=7,
            // so 0.35, then it is clamped to min..max.
            double v = min + this.value * (max - min);
            return Math.max(min, Math.min(max, Math.round(v / step) * step));
        }

        @Override
        protected void updateMessage() {
            // label is null until the constructor body has run, so an earlier call is skipped; the
            // constructor calls this itself once fields are set.
            if (label == null) return;
            this.setMessage(Component.literal(label + ": " + String.format(Locale.ROOT, "%.2f", current())));
        }

        @Override
        protected void applyValue() {
            // The config always receives the snapped value, matching the shown text.
            set.accept(current());
        }
    }
}

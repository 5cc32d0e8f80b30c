package net.quaneren.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Shared state and helpers for the config menu's pages: collapsible groups,
 * color fields, value sliders and item suggestions.
 */
public final class OutlinePage {

    private OutlinePage() {}

    /** A named color with a live swatch + change callback. */
    public record ColorField(String label, int labelX, boolean tierHeader, EditBox box,
                             Supplier<String> raw, Consumer<String> set, boolean optional,
                             Supplier<String> effective) {}

    /** Live-applies typed colors: a complete #RRGGBB (the # is optional)
     * becomes the live color; partial input leaves it untouched. Optional
     * fields treat empty as "unset". */
    public static void applyLive(List<ColorField> fields) {
        // Trimmed first, so surrounding spaces neither block a match nor end up in the stored
        // color.
        for (ColorField f : fields) {
            String v = f.box().getValue().trim();
            if (v.isEmpty()) {
                if (f.optional() && f.raw().get() != null) f.set().accept(null);  // clearing an optional color = unset
                continue;  // empty required color: keep the previous value live
            }
            // Partial or malformed input is skipped, leaving the last applied color live until six
            // hex digits are present.
            if (!HEX.matcher(v).matches()) continue;
            // Normalized to a leading # and upper case, so "ff8800" and "#FF8800" both store
            // "#FF8800".
            String norm = (v.startsWith("#") ? v : "#" + v).toUpperCase(Locale.ROOT);
            // Only fires the setter on a real change, so typing the same color in another case
            // does nothing.
            if (!norm.equals(f.raw().get())) f.set().accept(norm);
        }
    }

    /**
     * Exactly six hex digits with an optional leading #; three-digit shorthand does not match.
     */
    private static final Pattern HEX = Pattern.compile("^#?[0-9A-Fa-f]{6}$");

    /** Draws each visible color field's small color swatch; normal-color rows
     * add the label too (tier headers don't). Red label = the typed value
     * isn't a full #RRGGBB yet and won't apply until it is. */
    public static void drawColorLabels(GuiGraphicsExtractor g, Font font, List<ColorField> fields) {
        // Resolved once per call, not once per field.
        String placeholder = Component.translatable("quaneren.color.placeholder").getString();
        for (ColorField f : fields) {
            EditBox box = f.box();
            if (!box.visible) continue;
            int y = box.getY();
            String v = box.getValue().trim();
            // An empty box counts as valid, so the label is not red while nothing is typed.
            boolean ok = v.isEmpty() || HEX.matcher(v).matches();
            // Swatch is 10x10 at y+5; the fill ORs in full alpha so the color always draws opaque.
            int swatchX = f.tierHeader() ? box.getX() - 14 : f.labelX();
            // the effective color, drawn live: on tier headers the swatch sits
            // just left of the box; everywhere else it takes the label's slot
            g.fill(swatchX, y + 5, swatchX + 10, y + 15, 0xFF000000 | QuaneRenConfig.rgb(f.effective().get()));
            if (!f.tierHeader()) {
                g.text(font, f.label(), swatchX + 14, y + 6, ok ? 0xFFFFFFFF : 0xFFFF5555);
            }
            // a light hint inside the empty optional box, gone once focused or
            // typed in (it's a placeholder, not a value)
            if (v.isEmpty() && f.optional() && !box.isFocused()) {
                g.text(font, placeholder, box.getX() + 4, y + 6, 0xFFAAAAAA);
            }
        }
    }

    /** Whichever [ValueSlider] the mouse last pressed; it keeps receiving the
     * drag after the cursor leaves its box. */
    public static ValueSlider draggingSlider;

    /** Stops a live drag, if any. */
    public static void stopDragging() {
        draggingSlider = null;
    }

    /** @return whether a drag is live and its owning slider is still visible. */
    public static boolean isDraggingSlider() {
        ValueSlider s = draggingSlider;
        if (s == null) return false;
        // A hidden slider loses the drag here, so it cannot keep taking drag input while
        // invisible.
        if (!s.visible) { draggingSlider = null; return false; }
        return true;
    }

    /** A value slider that shows "Label: 3.20" and maps its 0..1 position onto
     * min..max snapped to [step]; [set] fires on every change. */
    public static final class ValueSlider extends AbstractSliderButton {
        private final String labelKey;
        private final double min, max, step;
        private final DoubleConsumer set;
        /** The visibility the slider had before it was hidden. */
        public boolean stashedVisible = true;

        public ValueSlider(int x, int y, int w, int h, String labelKey, double min, double max, double step, double initial, DoubleConsumer set) {
            // Clamps initial into min..max, then maps it to 0..1. With min 0, max 4 and initial
            // 3.2, the position is 0.8. max must exceed min.
            super(x, y, w, h, Component.empty(), (Math.max(min, Math.min(max, initial)) - min) / (max - min));
            this.labelKey = labelKey;
            this.min = min; this.max = max; this.step = step;
            this.set = set;
            updateMessage();
        }

        /** The displayed value: the position mapped onto min..max and snapped to [step]. */
        private double current() {
            // Snaps after mapping, then clamps, because rounding can overshoot. With min 0, max 1
            // and step 0.4, position 1 gives raw 1, which rounds to 3 steps (1.2) and is clamped
            // to 1. step must be nonzero.
            double raw = min + this.value * (max - min);
            return Math.max(min, Math.min(max, Math.round(raw / step) * step));
        }

        public String labelText() { return Component.translatable(labelKey).getString(); }
        /**
         * Locale.ROOT keeps "." as the decimal point in every locale.
         */
        public String valueText() { return String.format(java.util.Locale.ROOT, "%.2f", current()); }
        public double progress() { return this.value; }
        /** Moves the slider to an actual value without firing [set]. */
        public void setActual(double actual) {
            // Sets the position directly and skips applyValue, so the setter does not fire.
            this.value = (Math.max(min, Math.min(max, actual)) - min) / (max - min);
            updateMessage();
        }

        @Override protected void updateMessage() {
            if (labelKey == null) return;  // super() calls this before labelKey is set
            setMessage(Component.literal(labelText() + ": " + valueText()));
        }
        @Override protected void applyValue() { set.accept(current()); }

        /** Note the grabbed slider so the drag stays with it after the cursor
         * leaves its box. */
        @Override public void onClick(MouseButtonEvent event, boolean doubleClick) {
            super.onClick(event, doubleClick);
            draggingSlider = this;
        }

        /** Releasing the shared drag point clears it, so the grabbed slider
         * doesn't keep taking other sliders' drags. */
        @Override public void onRelease(MouseButtonEvent event) {
            super.onRelease(event);
            // Cleared only if this slider holds the drag, so releasing one slider never cancels
            // another's.
            if (draggingSlider == this) draggingSlider = null;
        }
    }

    /** Opens the hex-code color picker. [current] is the live hex (or null),
     * [originalRaw] the hex before editing. */
    public static void openPicker(Screen parent, String current, String originalRaw, Consumer<String> setter) {
        Minecraft mc = Minecraft.getInstance();
        mc.gui.setScreen(new ColorPickerScreen(parent, current, originalRaw, setter));
    }

    /** Opens the particle position editor for the global config. */
    public static void openPosition(Screen parent) {
        openPosition(parent, QuaneRenConfig.get());
    }

    /** Opens the position editor for [cfg]. */
    public static void openPosition(Screen parent, QuaneRenConfig cfg) {
        Minecraft mc = Minecraft.getInstance();
        mc.gui.setScreen(new ParticlePositionScreen(parent, cfg));
    }

    /** Closes every collapsible group and clears the custom input. */
    public static void resetOpenState() {
        colorsOpen = false;
        effectsOpen = false;
        particlesOpen = false;
        OPEN_TIERS.clear();
        customInput = "";
    }

    // ---- per-target open state ----
    //
    // The open-state globals are shared, but each config target remembers its
    // own: save the groups that were open for the target you left, and restore
    // the ones for the target you return to.
    /** Remembered open state for ONE config target. */
    private static final class OpenState {
        boolean colors, effects, particles;
        final Set<String> tiers = new HashSet<>();
        String input = "";
    }
    private static final Map<Integer, OpenState> OPEN_STATES = new HashMap<>();
    /**
     * 0 means no owner. A target of 0 is never parked, so its open state is not remembered.
     */
    private static int openStateOwner;

    /** Moves to [target]'s open state, parking the current vars under the old
     * owner and pulling the new owner's back. First entry starts everything closed. */
    public static void switchOpenState(int target) {
        // Switching to the current owner is a no-op, so its open groups are not reset.
        if (target == openStateOwner) return;
        if (openStateOwner != 0) {
            OpenState st = OPEN_STATES.computeIfAbsent(openStateOwner, k -> new OpenState());
            st.colors = colorsOpen;
            st.effects = effectsOpen;
            st.particles = particlesOpen;
            // Copies into the stored set instead of sharing it, because OPEN_TIERS is cleared and
            // refilled in place.
            st.tiers.clear();
            st.tiers.addAll(OPEN_TIERS);
            st.input = customInput;
        }
        OpenState next = OPEN_STATES.get(target);
        // A target seen for the first time starts with every group closed and an empty input.
        if (next == null) {
            resetOpenState();
        } else {
            colorsOpen = next.colors;
            effectsOpen = next.effects;
            particlesOpen = next.particles;
            OPEN_TIERS.clear();
            OPEN_TIERS.addAll(next.tiers);
            customInput = next.input;
        }
        openStateOwner = target;
    }

    /** Open states of the collapsible groups. */
    public static boolean colorsOpen;
    public static boolean effectsOpen;
    public static boolean particlesOpen;
    /** The tiers currently open, by name. */
    public static final java.util.Set<String> OPEN_TIERS = new java.util.HashSet<>();
    public static int savedScroll;
    public static final String CUSTOM_ID = "custom";

    /** Text of the custom entry box. */
    public static String customInput = "";

    /** Pixel widths shared by the page layout. */
    public static final int PICK_W = 64;
    public static final int BOX_W = 64;

    // ---- whitelist item suggestions ----

    public static final int MAX_SUGGESTIONS = 25;

    /** One suggested item: its id, display name and icon stack. */
    public record Suggestion(String id, String name, ItemStack stack) {}

    /** Item ids matching [input] (at least two characters; "ns:path" filters
     * by namespace prefix and path). Namespace matches rank first, then path
     * matches, each sorted by id. An exact id match yields nothing. */
    public static List<Suggestion> suggest(String input) {
        // Null counts as empty, and matching ignores case.
        String q = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
        // Fewer than two characters gives no suggestions, so a single keystroke never lists the
        // whole registry.
        if (q.length() < 2) return List.of();
        String ns = null;
        String pathQuery = q;
        // Splits at the first colon. "min:sto" filters namespaces starting with "min" and paths
        // containing "sto". "minecraft:" has an empty path query, which every path contains.
        int colon = q.indexOf(':');
        if (colon >= 0) {
            ns = q.substring(0, colon);
            pathQuery = q.substring(colon + 1);
        }
        record Hit(int rank, String id, Item item) {}
        List<Hit> hits = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            Identifier key = BuiltInRegistries.ITEM.getKey(item);
            String id = key.toString();
            if (id.equals("minecraft:air")) continue;
            // Once the input equals a full id, the whole result is empty, even if earlier items
            // already matched.
            if (id.equals(q)) return List.of();
            String kns = key.getNamespace();
            String kp = key.getPath();
            int rank;
            if (ns != null) {
                if (!kns.startsWith(ns) || !kp.contains(pathQuery)) continue;
                // An exact namespace ranks above a namespace prefix.
                rank = kns.equals(ns) ? 0 : 1;
            } else if (kns.equals(q)) {
                rank = 0;
            } else if (kns.startsWith(q)) {
                rank = 1;
            } else {
                if (!kp.contains(q)) continue;
                rank = 2;
            }
            hits.add(new Hit(rank, id, item));
        }
        // Ties within a rank sort by id string order.
        hits.sort((a, b) -> a.rank() != b.rank() ? Integer.compare(a.rank(), b.rank()) : a.id().compareTo(b.id()));
        List<Suggestion> out = new ArrayList<>();
        for (Hit h : hits) {
            // Capped after sorting, so the best-ranked 25 are kept and stacks are built only for
            // those.
            if (out.size() >= MAX_SUGGESTIONS) break;
            ItemStack stack = h.item().getDefaultInstance();
            out.add(new Suggestion(h.id(), stack.getHoverName().getString(), stack));
        }
        return out;
    }

    /** Cuts [text] down to [maxWidth] pixels, ending in "..." when shortened. */
    public static String fit(Font font, String text, int maxWidth) {
        // A width of zero or less gives an empty string, not "...".
        if (maxWidth <= 0) return "";
        if (font.width(text) <= maxWidth) return text;
        String s = text;
        // Drops one trailing character at a time. If even "..." alone is too wide, s empties and
        // the result is "..." by itself.
        while (!s.isEmpty() && font.width(s + "...") > maxWidth) {
            s = s.substring(0, s.length() - 1);
        }
        return s + "...";
    }

    public static boolean lastOnPage;
    public static int lastTarget, lastScroll;
}

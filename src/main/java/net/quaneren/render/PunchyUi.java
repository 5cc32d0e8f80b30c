/*
 * Draws menu sliders, buttons and item icons through methods looked up by reflection, so rendering
 * goes on when a lookup fails. Slider and button handles are resolved together on the first call
 * to either draw method, while the item-icon method is resolved separately on the first drawItem.
 * Each lookup runs only once, and a failed lookup leaves its handle null, so later calls return
 * without drawing. Any exception thrown while drawing is ignored.
 */
package net.quaneren.render;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.Locale;

import net.quaneren.QuaneRenClient;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.world.item.ItemStack;

/**
 * Reflektiver Zugriff auf Punchys Menue-Stil
 * (punchy.client.gui.BedrockUiStyle). Fehlt die Mod oder passt die
 * Signatur nicht, wird still nichts gezeichnet.
 */
public final class PunchyUi {

    private static boolean resolved;
    private static MethodHandle slider;
    private static MethodHandle button;

    private PunchyUi() {}

    private static void resolve() {
        if (resolved) return;
        // Set before the lookup, so a failing lookup is not retried on every frame.
        resolved = true;
        try {
            Class<?> style = Class.forName("punchy.client.gui.BedrockUiStyle");
            // publicLookup only finds public members of public classes.
            MethodHandles.Lookup lk = MethodHandles.publicLookup();
            // Exact signatures are required. If drawSlider is found but drawButton is not, slider
            // stays usable and button stays null.
            slider = lk.findStatic(style, "drawSlider", MethodType.methodType(
                    void.class, GuiGraphicsExtractor.class, Font.class,
                    int.class, int.class, int.class, int.class,
                    String.class, String.class, double.class,
                    boolean.class, boolean.class));
            button = lk.findStatic(style, "drawButton", MethodType.methodType(
                    void.class, GuiGraphicsExtractor.class, Font.class, Button.class,
                    int.class, int.class, boolean.class, boolean.class,
                    boolean.class, boolean.class));
        } catch (Throwable t) {
            // Logged once, since resolved blocks any retry.
            QuaneRenClient.LOGGER.warn("Punchy BedrockUiStyle nicht gefunden, "
                    + "Menue-Stil nicht verfuegbar", t);
        }
    }

    /** Einmal per Reflexion gesuchte Methode zum Zeichnen eines Item-Icons (null = nicht gefunden). */
    private static Method itemMethod;
    private static boolean itemResolved;

    public static void drawItem(GuiGraphicsExtractor g, ItemStack stack, int x, int y) {
        if (!itemResolved) {
            itemResolved = true;
            // Names are tried in order for an exact (ItemStack, int, int) signature, and the first
            // match wins.
            String[] names = new String[] {"item", "fakeItem", "renderItem", "renderFakeItem"};
            for (String n : names) {
                try {
                    itemMethod = GuiGraphicsExtractor.class.getMethod(n, ItemStack.class, int.class, int.class);
                    break;
                } catch (NoSuchMethodException ignored) {
                }
            }
            if (itemMethod == null) {
                // Fallback: erste void-Methode (ItemStack, int, int) mit "item" im Namen.
                for (Method m : GuiGraphicsExtractor.class.getMethods()) {
                    Class<?>[] pt = m.getParameterTypes();
                    if (m.getReturnType() == void.class && pt.length == 3
                            && pt[0] == ItemStack.class && pt[1] == int.class && pt[2] == int.class
                            && m.getName().toLowerCase(Locale.ROOT).contains("item")) {
                        itemMethod = m;
                        break;
                    }
                }
            }
            if (itemMethod == null) {
                QuaneRenClient.LOGGER.warn("Item-Icon-Methode in GuiGraphicsExtractor nicht gefunden, Vorschau ohne Icons");
            }
        }
        if (itemMethod == null) {
            return;
        }
        try {
            // Failures are ignored on each call, so a method that throws simply draws nothing
            // every time.
            itemMethod.invoke(g, stack, x, y);
        } catch (Throwable ignored) {
        }
    }

    public static void drawSlider(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h,
            String label, String valueText, double value, boolean highlighted, boolean active) {
        resolve();
        if (slider == null) return;
        try {
            // invoke adapts the arguments to the handle's type; any error leaves the slider
            // undrawn.
            slider.invoke(g, font, x, y, w, h, label, valueText, value, highlighted, active);
        } catch (Throwable ignored) {
        }
    }

    public static void drawButton(GuiGraphicsExtractor g, Font font, Button b,
            int mouseX, int mouseY, boolean selected, boolean positive,
            boolean destructive, boolean alignLeft) {
        resolve();
        if (button == null) return;
        try {
            // Same pattern as drawSlider: a missing handle or a failing call draws nothing.
            button.invoke(g, font, b, mouseX, mouseY, selected, positive,
                    destructive, alignLeft);
        } catch (Throwable ignored) {
        }
    }
}

/*
 * Drives the config screens through Screen input methods as a user would. Helpers find widgets by
 * label, scroll them into view, click at a widget's centre or right end, and type or erase
 * characters. Tests reach the outline pages through Punchy's config screen and its Outline tab, or
 * through the Mod Menu entrypoint. They check fields of the arm and item configs and the JSON
 * written to the config directory. Setup and teardown reset OutlinePage's static open-group, drag
 * and last-page state, and teardown saves both configs so the files on disk hold defaults.
 */
package net.quaneren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.quaneren.config.ColorPickerScreen;
import net.quaneren.config.OutlinePage;
import net.quaneren.config.ParticlePositionScreen;
import net.quaneren.config.QuaneRenConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import punchy.client.config.PunchyConfigScreen;

/** The config screens, driven as a user clicks, drags and types. */
class ScreensTest {
    /**
     * Fill colour of Punchy's screen background; the drag test checks that it vanishes while a
     * slider is held.
     */
    private static final int BACKGROUND = 0xC0101010;

    @BeforeEach
    void setUp() {
        TestGame.start();
        TestGame.defaults();
        OutlinePage.resetOpenState();
        OutlinePage.lastOnPage = false;
    }

    @AfterEach
    void tearDown() {
        Minecraft.getInstance().gui.setScreen(null);
        OutlinePage.resetOpenState();
        OutlinePage.stopDragging();
        OutlinePage.lastOnPage = false;
        TestGame.defaults();
        QuaneRenConfig.get().save();
        QuaneRenConfig.items().save();
    }

    // ---- helpers: what a user sees and does ----

    private static Screen screen() {
        // Null once Done has closed the screen.
        return Minecraft.getInstance().gui.screen();
    }

    private static List<AbstractWidget> widgets() {
        // Casts every child, so any child that isn't an AbstractWidget would throw here.
        return screen().children().stream().map(AbstractWidget.class::cast).toList();
    }

    private static boolean named(AbstractWidget w, String label) {
        String t = w.getMessage().getString();
        // Matches "Label" exactly or "Label: value": "Thickness" finds "Thickness: 0.02" but not
        // "Outline Thickness".
        return t.equals(label) || t.startsWith(label + ":");
    }

    private static AbstractWidget visible(String label) {
        AbstractWidget hit = null;
        // Keeps the last match, so the footer Reset, added after the rows' reset buttons, is the
        // one found.
        for (AbstractWidget w : widgets()) if (w.visible && named(w, label)) hit = w;
        return hit;
    }

    /** The last visible widget labelled [label] ("Label" or "Label: value"), scrolling it into view. */
    private static AbstractWidget find(String label) {
        AbstractWidget w = visible(label);
        if (w != null) return w;
        // Scrolls 40 steps up to the top, then down one step at a time for up to 80 steps, looking
        // again after each.
        for (int i = 0; i < 40; i++) screen().mouseScrolled(320, 180, 0, 1);
        for (int i = 0; i < 80 && w == null; i++) {
            w = visible(label);
            if (w == null) screen().mouseScrolled(320, 180, 0, -1);
        }
        assertTrue(w != null, "no widget " + label);
        return w;
    }

    private static void clickAt(double x, double y) {
        MouseButtonEvent e = new MouseButtonEvent(x, y, 0);
        screen().mouseClicked(e, false);
        // The release is skipped when the click closed the screen, as Done does.
        if (screen() != null) screen().mouseReleased(e);
    }

    private static void click(AbstractWidget w) {
        clickAt(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0);
    }

    private static void clickRightEnd(AbstractWidget w) {
        // One pixel in from the right edge, which puts a slider at its maximum, for example
        // thickness 2.0 or position 16.
        clickAt(w.getX() + w.getWidth() - 1, w.getY() + w.getHeight() / 2.0);
    }

    private static void type(String s) {
        for (char c : s.toCharArray()) screen().charTyped(c, 0);
    }

    private static void erase(int n) {
        // Sends key code 259, GLFW's Backspace, n times.
        for (int i = 0; i < n; i++) screen().keyPressed(259, 0, 0);
    }

    private static GuiGraphicsExtractor render() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        // Records the texts, fills and item icons of one render pass for the assertions to search.
        screen().extractRenderStateWithTooltipAndSubtitles(g, 0, 0, 0F);
        return g;
    }

    /** Opens a collapsible group ("> name") unless it is open already. */
    private static void open(String name) {
        // An open group shows "v name"; clicking "> name" while it is open would close it again.
        if (visible("v " + name) == null) click(find("> " + name));
    }

    /** Punchy's screen, the Outline tab, then a hub entry. */
    private static void openPage(String hubEntry) {
        Minecraft.getInstance().gui.setScreen(new PunchyConfigScreen(null));
        click(find("Outline"));
        click(find(hubEntry));
    }

    private static Button pickFor(AbstractWidget box) {
        // The Pick button sits on the same row as its box, found by equal y.
        return (Button) widgets().stream()
                .filter(w -> w.visible && named(w, "Pick") && w.getY() == box.getY()).findFirst().orElseThrow();
    }

    private static Path file(String name) {
        return FabricLoader.getInstance().getConfigDir().resolve(name);
    }

    private static JsonObject json(String name) throws Exception {
        return JsonParser.parseString(Files.readString(file(name))).getAsJsonObject();
    }

    // ---- tests ----

    @Test
    void outlineTabHubItemPageBackResetDoneAndReopen() throws Exception {
        Minecraft.getInstance().gui.setScreen(new PunchyConfigScreen(null));
        // Checks the tab order, with Outline right after Profiles.
        int[] ys = {find("General").getY(), find("Profiles").getY(), find("Outline").getY(), find("Compat").getY()};
        assertTrue(ys[0] < ys[1] && ys[1] < ys[2] && ys[2] < ys[3], "Outline right after Profiles");

        click(find("Outline"));
        assertTrue(find("Arm Settings").active);
        assertFalse(find("Player Settings (coming soon)").active);

        click(find("Item Settings"));
        QuaneRenConfig items = QuaneRenConfig.items(), arm = QuaneRenConfig.get();
        click(find("Item Outline"));
        // The item page's thickness goes to its 2.0 maximum while the arm config stays at 0.02.
        clickRightEnd(find("Outline Thickness"));
        assertFalse(items.enabled);
        assertEquals(2.0F, items.thickness);
        assertTrue(arm.enabled);
        assertEquals(0.02F, arm.thickness);

        click(find("Back"));
        click(find("Item Settings"));
        click(find("Reset"));  // the footer's, added after the rows' reset buttons
        assertTrue(items.enabled);
        assertEquals(QuaneRenConfig.ITEM_DEFAULT_THICKNESS, items.thickness);

        click(find("Item Outline"));
        // Deleting the files first means their contents can only come from the save that Done
        // performs.
        Files.deleteIfExists(file("quaneren.json"));
        Files.deleteIfExists(file("quaneren_items.json"));
        click(find("Done"));
        assertNull(screen());
        assertFalse(json("quaneren_items.json").get("enabled").getAsBoolean());
        assertTrue(json("quaneren.json").get("enabled").getAsBoolean());

        Minecraft.getInstance().gui.setScreen(new PunchyConfigScreen(null));
        // Reopening shows the Item Outline toggle without clicking through the tab and hub again.
        assertEquals("Item Outline: Off", find("Item Outline").getMessage().getString());
    }

    @Test
    void colorsGroupCustomItemsTiersAndItemBoxes() {
        openPage("Arm Settings");
        QuaneRenConfig cfg = QuaneRenConfig.get();
        open("Colors");
        open("Custom Items");

        click(find("modid:item_name"));
        type("ruby");
        // Typing "ruby" lists matching registry items as rows, each with its icon drawn 2 px below
        // the row's top.
        find("    Ruby Block  (examplemod:ruby_block)");
        AbstractWidget ruby = find("    Ruby Sword  (examplemod:ruby_sword)");
        assertTrue(render().items.stream().anyMatch(i -> i.y() == ruby.getY() + 2
                && BuiltInRegistries.ITEM.getKey(i.stack().getItem()).toString().equals("examplemod:ruby_sword")));
        click(ruby);
        assertEquals("examplemod:ruby_sword", ((EditBox) find("modid:item_name")).getValue());
        click(find("Add"));
        // Add stores the typed id with the default colour #7FD4FF.
        assertEquals(Map.of("examplemod:ruby_sword", "#7FD4FF"), cfg.customItemColors);

        click(find("modid:item_name"));
        type("bad id!");
        click(find("Add"));
        // An invalid id is not added, so the map keeps its single entry; "x" then removes that
        // entry.
        assertEquals(1, cfg.customItemColors.size());
        click(find("x"));
        assertTrue(cfg.customItemColors.isEmpty());

        open("Wood");
        // Six hex boxes, one per tool kind in OutlineTiers.TOOLS.
        assertEquals(6, widgets().stream().filter(w -> w instanceof EditBox
                && w.getMessage().getString().startsWith("wooden_")).count());

        click(find("wooden_sword"));
        type("#112233");
        render();
        assertEquals("#112233", cfg.itemColors.get("wooden_sword"));

        // Erasing two characters leaves "#1122": the stored colour stays and the row label "Sword"
        // turns red.
        erase(2);
        GuiGraphicsExtractor g = render();
        assertEquals("#112233", cfg.itemColors.get("wooden_sword"));
        assertTrue(g.texts.stream().anyMatch(t -> t.text().equals("Sword") && t.argb() == 0xFFFF5555));

        // Erasing the remaining five empties the box, which removes the override completely.
        erase(5);
        render();
        assertFalse(cfg.itemColors.containsKey("wooden_sword"));
    }

    @Test
    void colourPickerGoesLiveCancelRestoresDoneKeeps() {
        openPage("Arm Settings");
        QuaneRenConfig cfg = QuaneRenConfig.get();
        open("Colors");
        open("Wood");

        click(pickFor(find("wooden_sword")));
        assertInstanceOf(ColorPickerScreen.class, screen());
        // The hex box is the first child because ColorPickerScreen.init adds it first.
        EditBox hex = (EditBox) widgets().get(0);
        // With no override set, the picker starts from the Wood tier colour.
        assertEquals("#A67C52", hex.getValue());
        erase(7);
        // Typed without '#', which HEX accepts; hex() stores it back as "#112233".
        type("112233");
        assertEquals("#112233", cfg.itemColors.get("wooden_sword"));
        // Moving Red to 255 replaces only the red byte, 0x112233 becoming 0xFF2233, and the box
        // follows.
        clickRightEnd(find("Red"));
        assertEquals("#FF2233", cfg.itemColors.get("wooden_sword"));
        assertEquals("#FF2233", hex.getValue());
        // Cancel passes the original raw value, null for an unset override, so the entry is
        // removed rather than recoloured.
        click(find("Cancel"));
        assertInstanceOf(PunchyConfigScreen.class, screen());
        assertFalse(cfg.itemColors.containsKey("wooden_sword"));

        // Pick beside the Wood tier box edits cfg.woodColor, and Done keeps the live value.
        click(pickFor(find("Wood")));
        erase(7);
        type("#445566");
        click(find("Done"));
        assertInstanceOf(PunchyConfigScreen.class, screen());
        assertEquals("#445566", cfg.woodColor);
        assertEquals("#445566", ((EditBox) find("Wood")).getValue());
    }

    @Test
    void positionEditorStepsClampsResetsAndSaves() throws Exception {
        openPage("Item Settings");
        QuaneRenConfig items = QuaneRenConfig.items();
        open("Effects");
        open("Particle Effects");
        // The button label shows the current position.
        click(find("Particle Position  (X 0.0, Y 0.0, Z 0.0)"));
        assertInstanceOf(ParticlePositionScreen.class, screen());

        AbstractWidget x = find("Item X");
        // 1.3 blocks under the cursor snaps to 1.5
        clickAt(x.getX() + 4 + (1.3 + 16) / 32 * (x.getWidth() - 8), x.getY() + 10);
        // Item Y's left edge sets it to the minimum of -16.
        clickAt(find("Item Y").getX(), x.getY() + 34);
        clickRightEnd(find("Item Z"));
        assertEquals(List.of(1.5F, -16F, 16F), List.of(items.particleX, items.particleY, items.particleZ));
        // The arm config's position stays untouched.
        assertEquals(0F, QuaneRenConfig.get().particleX);

        click(find("Reset"));
        assertEquals(List.of(0F, 0F, 0F), List.of(items.particleX, items.particleY, items.particleZ));
        // Reset zeroes all three axes and the slider labels.
        assertEquals("Item X: 0.0", find("Item X").getMessage().getString());

        clickRightEnd(find("Item X"));
        Files.deleteIfExists(file("quaneren_items.json"));
        click(find("Done"));
        assertEquals(16F, json("quaneren_items.json").get("particleX").getAsFloat());
        assertInstanceOf(PunchyConfigScreen.class, screen());
        // Back on Punchy's screen, the button label shows the saved X.
        find("Particle Position  (X 16.0, Y 0.0, Z 0.0)");
    }

    @Test
    void armOutlineScreenFromModMenu() throws Exception {
        // The first "modmenu" entrypoint; create(null) gives the Arm Outline screen no parent, so
        // Done leaves no screen open.
        ModMenuApi api = FabricLoaderImpl.INSTANCE.getEntrypoints("modmenu", ModMenuApi.class).get(0);
        Minecraft.getInstance().gui.setScreen(api.getModConfigScreenFactory().create(null));
        QuaneRenConfig cfg = QuaneRenConfig.get();
        click(find("Enabled"));
        click(find("Only enchanted"));
        clickRightEnd(find("Thickness"));
        clickAt(find("Opacity").getX(), find("Opacity").getY() + 10);
        click(find("Shader mode"));
        // Single clicks cycle Shader mode from HAND to GLOW and Animation from COLOR to RAINBOW;
        // Opacity's left edge sets alpha to 0.
        click(find("Animation"));
        assertFalse(cfg.enabled);
        assertFalse(cfg.onlyEnchanted);
        assertEquals(2.0F, cfg.thickness);
        assertEquals(0F, cfg.alpha);
        assertEquals("GLOW", cfg.irisMode);
        assertEquals("RAINBOW", cfg.animation);
        assertEquals("Shader mode: Glow (emissive)", find("Shader mode").getMessage().getString());
        assertTrue(QuaneRenConfig.items().enabled);

        // This page's Reset restores only the arm config's defaults.
        click(find("Reset"));
        assertTrue(cfg.enabled);
        assertEquals(0.02F, cfg.thickness);
        assertEquals("HAND", cfg.irisMode);
        assertEquals("COLOR", cfg.animation);
        assertEquals("Thickness: 0.02", find("Thickness").getMessage().getString());

        click(find("Enabled"));
        Files.deleteIfExists(file("quaneren.json"));
        click(find("Done"));
        assertNull(screen());
        assertFalse(json("quaneren.json").get("enabled").getAsBoolean());
    }

    @Test
    void draggingAPageSliderHidesPunchysBackgroundUntilRelease() {
        openPage("Arm Settings");
        AbstractWidget slider = find("Thickness");
        double y = slider.getY() + slider.getHeight() / 2.0;
        screen().mouseClicked(new MouseButtonEvent(slider.getX() + slider.getWidth() - 1, y, 0), false);
        // Drags 300 px to the left, past the slider's left edge, which clamps thickness to 0.
        screen().mouseDragged(new MouseButtonEvent(slider.getX(), y, 0), -300, 0);
        assertEquals(0F, QuaneRenConfig.get().thickness);
        GuiGraphicsExtractor g = render();
        // While the slider is held, no fill in the background colour is drawn, and the label shows
        // the live value.
        assertTrue(g.fills.stream().noneMatch(f -> f.argb() == BACKGROUND));
        assertTrue(g.texts.stream().anyMatch(t -> t.text().equals("Thickness: 0.00")));

        screen().mouseReleased(new MouseButtonEvent(slider.getX(), y, 0));
        // Releasing the mouse brings the background back.
        assertTrue(render().fills.stream().anyMatch(f -> f.argb() == BACKGROUND));
    }
}

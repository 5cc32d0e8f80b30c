// Stand-in for Punchy's PunchyConfigScreen: a window with a sidebar of equal-width tab buttons at its left edge
// (General, Profiles, Compat) and the chosen tab's rows beside it, rebuilt on every tab change. Rows scroll by a
// whole row per wheel notch and are hidden outside the content area.
package punchy.client.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class PunchyConfigScreen extends Screen {
    private static final String[] TABS = {"general", "profiles", "compat"};
    private static final int ROW_HEIGHT = 46;

    private final Screen parent;
    private String selectedTab = TABS[0];

    // Punchy's own settings shown on the tabs (not saved anywhere).
    private boolean enabled = true;
    private boolean armSway = true;
    private boolean compatParticles = false;

    private final List<AbstractWidget> animationWidgets = new ArrayList<>();
    private final List<Integer> animationWidgetBaseY = new ArrayList<>();
    private final Map<Button, String> toggleLabelKeys = new HashMap<>();
    private final Map<Button, BooleanSupplier> toggleStates = new HashMap<>();
    private final Map<Button, Button> toggleResetButtons = new HashMap<>();
    private final Map<AbstractSliderButton, Button> sliderResetButtons = new HashMap<>();
    private final List<Button> profileRowButtons = new ArrayList<>();
    private EditBox profileNameInput;
    private int profileListW;
    private int profileListH;
    private List<String> blacklistHelpLines;
    private int blacklistHelpHeight;
    private boolean blacklistModalOpen;
    private int sidebarWidth;
    private int contentPanelWidth;
    private int animationScrollOffset;
    private boolean draggingAnimationScrollbar;

    private int scrollTop;
    private int scrollBottom;
    private int maxScroll;

    public PunchyConfigScreen(Screen parent) {
        super(Component.translatable("punchy.config.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        rebuild();
    }

    protected void rebuild() {
        clearWidgets();
        animationWidgets.clear();
        animationWidgetBaseY.clear();
        toggleLabelKeys.clear();
        toggleStates.clear();
        toggleResetButtons.clear();
        sliderResetButtons.clear();
        profileRowButtons.clear();
        profileNameInput = null;
        profileListW = 0;
        profileListH = 0;

        int layoutWidth = Math.min(560, width - 12);
        int layoutX = (width - layoutWidth) / 2 + 10;
        int windowHeight = Math.min(310, height - 12);
        int windowTop = (height - windowHeight) / 2;
        int menuTop = windowTop + 40;
        int menuBottom = windowTop + windowHeight - 10;
        sidebarWidth = 110;
        contentPanelWidth = layoutWidth - 20 - sidebarWidth - 16;

        for (int i = 0; i < TABS.length; i++) {
            String tab = TABS[i];
            addRenderableWidget(Button.builder(Component.translatable("punchy.config.tab." + tab), btn -> {
                selectedTab = tab;
                animationScrollOffset = 0;
                rebuild();
            }).pos(layoutX, menuTop + i * 24).size(sidebarWidth, 22).build());
        }

        int startX = layoutX + sidebarWidth + 16;
        int startY = menuTop;
        int doneY = menuBottom - 20;
        int optionWidth = contentPanelWidth - 44 - 8 - 14;
        int row = 0;
        switch (selectedTab) {
            case "general" -> {
                row = addToggleWithReset(row, startX, startY, optionWidth, "punchy.config.option.enabled",
                        () -> enabled, v -> enabled = v, true);
                row = addToggleWithReset(row, startX, startY, optionWidth, "punchy.config.option.arm_sway",
                        () -> armSway, v -> armSway = v, true);
            }
            case "profiles" -> {
                int y = startY + optionRowOffset(row) + 8;
                profileNameInput = registerAnimationWidget(new EditBox(font, startX, y, optionWidth, 20,
                        Component.translatable("punchy.config.profile.name")), y);
                row++;
                y = startY + optionRowOffset(row) + 8;
                profileListW = optionWidth;
                profileListH = 26;
                profileRowButtons.add(registerAnimationWidget(Button.builder(
                        Component.translatable("punchy.config.profile.default"), btn -> { })
                        .pos(startX, y).size(profileListW, profileListH).build(), y));
                row++;
            }
            default -> row = addToggleWithReset(row, startX, startY, optionWidth,
                    "punchy.config.option.compat_particles", () -> compatParticles, v -> compatParticles = v, false);
        }
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), btn -> saveAndClose())
                .pos(startX, doneY).size(contentPanelWidth, 20).build());
        configureCenterScroll(row, startY, doneY);
    }

    protected void saveAndClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void onClose() {
        saveAndClose();
    }

    /** Distance of a content row from the top of the content area. */
    protected int optionRowOffset(int index) {
        return index * ROW_HEIGHT;
    }

    /** Takes the content's extent, clamps the scroll offset to it and places the rows. */
    protected void configureCenterScroll(int contentRows, int startY, int viewportBottom) {
        scrollTop = startY;
        scrollBottom = viewportBottom;
        maxScroll = Math.max(0, optionRowOffset(contentRows) - (viewportBottom - startY));
        placeRows();
    }

    /** Moves every content row up by the scroll offset; rows outside the content area are hidden. */
    private void placeRows() {
        animationScrollOffset = Math.max(0, Math.min(maxScroll, animationScrollOffset));
        for (int i = 0; i < animationWidgets.size(); i++) {
            AbstractWidget w = animationWidgets.get(i);
            int y = animationWidgetBaseY.get(i) - animationScrollOffset;
            w.setY(y);
            w.visible = y >= scrollTop && y + w.getHeight() <= scrollBottom;
        }
    }

    /** Adds a content row widget at its unscrolled y. */
    protected <T extends AbstractWidget> T registerAnimationWidget(T widget, int baseY) {
        animationWidgets.add(widget);
        animationWidgetBaseY.add(baseY);
        return addRenderableWidget(widget);
    }

    /** A toggle row with its reset button; returns the next row. */
    protected int addToggleWithReset(int row, int startX, int startY, int width, String labelKey,
            BooleanSupplier getter, Consumer<Boolean> setter, boolean defaultValue) {
        int y = startY + optionRowOffset(row) + 8;
        Button toggle = Button.builder(toggleLabel(labelKey, getter.getAsBoolean()), btn -> {
            setter.accept(!getter.getAsBoolean());
            btn.setMessage(toggleLabel(labelKey, getter.getAsBoolean()));
        }).pos(startX, y).size(width, 26).build();
        Button reset = Button.builder(Component.translatable("punchy.config.reset.option"), btn -> {
            setter.accept(defaultValue);
            toggle.setMessage(toggleLabel(labelKey, getter.getAsBoolean()));
        }).pos(startX + width + 8, y).size(44, 26).build();
        registerAnimationWidget(toggle, y);
        registerAnimationWidget(reset, y);
        toggleLabelKeys.put(toggle, labelKey);
        toggleStates.put(toggle, getter);
        toggleResetButtons.put(toggle, reset);
        return row + 1;
    }

    private static Component toggleLabel(String labelKey, boolean on) {
        return Component.literal(Component.translatable(labelKey).getString() + ": "
                + Component.translatable(on ? "punchy.config.on" : "punchy.config.off").getString());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (maxScroll <= 0 || scrollY == 0) return false;
        animationScrollOffset -= (int) Math.signum(scrollY) * ROW_HEIGHT;
        placeRows();
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        draggingAnimationScrollbar = false;
        return super.mouseReleased(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.text(font, title.getString(), (width - font.width(title.getString())) / 2, 12, 0xFFFFFFFF);
    }
}

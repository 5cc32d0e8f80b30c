package net.quaneren.mixin;

import java.util.Map;
import java.util.function.BooleanSupplier;

import net.quaneren.config.QuaneRenConfig;
import net.quaneren.config.OutlinePage;
import net.quaneren.config.OutlineTiers;
import net.quaneren.render.PunchyUi;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds an outline settings tab to Punchy's config sidebar.
 *
 * {@code @Pseudo}: Punchy's {@code PunchyConfigScreen} may not be present, so the target is named
 * by string and its members are shadowed.
 *
 * Detection is structural: Punchy's sidebar tabs are the equal-width buttons at the panel's left
 * edge. They are re-located on every {@code rebuild()}.
 */
@Pseudo
@Mixin(targets = "punchy.client.config.PunchyConfigScreen", remap = false)
public abstract class PunchyConfigScreenMixin extends Screen {

    /**
     * Host collections that hold the current content page's widgets and their per-widget data;
     * buildPage clears all of them together with the screen's widget list, so no row from the
     * host's previous page survives once the outline rows are registered.
     */
    @Shadow @Final private java.util.List<AbstractWidget> animationWidgets;
    @Shadow @Final private java.util.List<Integer> animationWidgetBaseY;
    @Shadow @Final private java.util.Map<Button, String> toggleLabelKeys;
    @Shadow @Final private java.util.Map<Button, BooleanSupplier> toggleStates;
    @Shadow @Final private java.util.Map<Button, Button> toggleResetButtons;
    @Shadow @Final private java.util.Map<?, ?> sliderResetButtons;
    @Shadow @Final private java.util.List<Button> profileRowButtons;
    /**
     * Host profile-page state, reset to null or zero by buildPage because the outline page
     * replaces the profile page's widgets.
     */
    @Shadow private net.minecraft.client.gui.components.EditBox profileNameInput;
    @Shadow private int profileListW;
    @Shadow private int profileListH;
    @Shadow private java.util.List<?> blacklistHelpLines;
    @Shadow private int blacklistHelpHeight;
    /**
     * While true, the outline page is not built, the outline tab is hidden and disabled, and
     * neither rebuild hook changes the page state that is remembered across screens.
     */
    @Shadow private boolean blacklistModalOpen;
    /**
     * Width of the host's sidebar buttons; quaneren$sidebarButtons uses it to recognize them, and
     * the outline tab is given the same width so it is recognized as well.
     */
    @Shadow private int sidebarWidth;
    @Shadow private int contentPanelWidth;
    /**
     * Scroll position of the host's content area; refresh and the picker and position buttons copy
     * it into OutlinePage.savedScroll before rebuilding, and buildPage writes it back afterwards.
     */
    @Shadow private int animationScrollOffset;
    @Shadow private boolean draggingAnimationScrollbar;

    /**
     * Host method that lays out the whole screen; both rebuild hooks run around it, and every page
     * change in this class ends by calling it.
     */
    @Shadow protected abstract void rebuild();
    @Shadow protected abstract void saveAndClose();
    /**
     * Gives the vertical offset of a row index within the scroll area; every row builder adds it
     * to startY, so rows need consecutive indexes.
     */
    @Shadow protected abstract int optionRowOffset(int index);
    /**
     * Receives the final row count and the scroll viewport bounds; buildPage calls it only after
     * all rows are registered.
     */
    @Shadow protected abstract void configureCenterScroll(int contentRows, int startY, int viewportBottom);
    @Shadow protected abstract <T extends AbstractWidget> T registerAnimationWidget(T widget, int baseY);
    /**
     * Its return value is used as the next free row index, the same contract the quaneren$ row
     * builders follow.
     */
    @Shadow protected abstract int addToggleWithReset(int row, int startX, int startY, int width, String labelKey,
            BooleanSupplier getter, java.util.function.Consumer<Boolean> setter, boolean defaultValue);

    protected PunchyConfigScreenMixin(Component title) {
        super(title);
    }

    /**
     * Whether the current rebuild should show the outline page instead of the host's own content.
     */
    private boolean quaneren$page;
    /**
     * One-shot flag set just before this class calls rebuild(); rebuildHead consumes it to keep
     * the page, and any other rebuild outside init and outside the modal turns the page off.
     */
    private boolean quaneren$request;
    /**
     * True only between the HEAD and RETURN of init, which lets rebuildHead treat the first layout
     * of a new screen differently from later rebuilds.
     */
    private boolean quaneren$inInit;
    /**
     * Set once a settings page (not the hub) has been built; saveAndClose writes the configs only
     * then.
     */
    private boolean quaneren$visited;
    /**
     * Limits the restore from the static OutlinePage state to at most once per screen instance.
     */
    private boolean quaneren$restoreChecked;
    /**
     * Which page buildPage shows: PAGE_HUB, PAGE_ARM (the QuaneRenConfig.get() config) or
     * PAGE_ITEM (the QuaneRenConfig.items() config).
     */
    private int quaneren$target;
    private static final int PAGE_HUB = 0;
    private static final int PAGE_ARM = 1;
    private static final int PAGE_ITEM = 2;

    // ---- item-settings navigation -------------------------------------------------

    private java.util.List<net.minecraft.client.gui.components.Button> quaneren$hubButtons =
            new java.util.ArrayList<>();

    /**
     * Kept parallel to quaneren$suggestStacks: entry i of one belongs to entry i of the other, and
     * renderTail draws stack i as the icon on button i.
     */
    private java.util.List<net.minecraft.client.gui.components.Button> quaneren$suggestButtons =
            new java.util.ArrayList<>();
    private java.util.List<net.minecraft.world.item.ItemStack> quaneren$suggestStacks =
            new java.util.ArrayList<>();
    /**
     * Ids of the suggestion rows currently built; the input responder compares new suggestions
     * against it and rebuilds only when the list changes.
     */
    private java.util.List<String> quaneren$shownIds = new java.util.ArrayList<>();
    /**
     * Carries keyboard focus across a rebuild: the old input box is discarded, so the flag tells
     * customSection to focus the new one.
     */
    private boolean quaneren$focusInput;
    /**
     * Null until quaneren$addSidebarButton finds the sidebar; a null value stops the page from
     * being built and marks it as not showing.
     */
    private Button quaneren$tabButton;

    /**
     * Color rows of the current page, recreated on every build; applyLive pushes their box text
     * into the config, and drawColorLabels draws their labels.
     */
    private java.util.List<OutlinePage.ColorField> quaneren$colorFields;
    /**
     * Identity map from each slider to its reset button, recreated on every build; it stays null
     * until the first build, and quaneren$active treats that as "page not ready".
     */
    private java.util.Map<OutlinePage.ValueSlider, Button> quaneren$sliders;

    @Inject(method = "init", at = @At("HEAD"), remap = false)
    private void quaneren$initHead(CallbackInfo ci) {
        quaneren$inInit = true;
    }

    @Inject(method = "init", at = @At("RETURN"), remap = false)
    private void quaneren$initReturn(CallbackInfo ci) {
        quaneren$inInit = false;
    }

    @Inject(method = "rebuild", at = @At("HEAD"), remap = false)
    private void quaneren$rebuildHead(CallbackInfo ci) {
        // Any slider drag ends here, because the rebuild discards the slider being dragged.
        OutlinePage.stopDragging();
        // On the first rebuild inside init, reopen the page the previous screen was left on. For
        // example, a screen closed on the item page at scroll 120 stores lastOnPage=true,
        // lastTarget=2 and lastScroll=120, and the new screen rebuilds on the item page at 120.
        if (!quaneren$restoreChecked && quaneren$inInit) {
            quaneren$restoreChecked = true;
            if (OutlinePage.lastOnPage) {
                quaneren$page = true;
                quaneren$target = OutlinePage.lastTarget;
                // Same section switch that quaneren$openSettings performs when a hub button is
                // clicked; the hub has no sections.
                if (quaneren$target != PAGE_HUB) OutlinePage.switchOpenState(quaneren$target);
                OutlinePage.savedScroll = OutlinePage.lastScroll;
            }
        }
        // A request from this class keeps the page. Otherwise, a rebuild outside init with the
        // modal closed shows the host's content. During init or while the modal is open, the page
        // flag is left as it was.
        if (quaneren$request) {
            quaneren$page = true;
            quaneren$request = false;
        } else if (!quaneren$inInit && !blacklistModalOpen) {
            quaneren$page = false;
        }
    }

    @Inject(method = "rebuild", at = @At("TAIL"), remap = false)
    private void quaneren$rebuildTail(CallbackInfo ci) {
        // Cleared first so that, if no sidebar is found this time, the tab reads as absent and the
        // page is skipped.
        quaneren$tabButton = null;
        quaneren$addSidebarButton();
        if (quaneren$page && !blacklistModalOpen && quaneren$tabButton != null) quaneren$buildPage();
        // The remembered state is only updated when the modal is closed; a page that could not be
        // shown is stored as not on page, with its scroll reset to 0.
        if (!blacklistModalOpen) {
            OutlinePage.lastOnPage = quaneren$page && quaneren$tabButton != null;
            OutlinePage.lastTarget = quaneren$target;
            if (!OutlinePage.lastOnPage) OutlinePage.lastScroll = 0;
        }
    }

    @Inject(method = "mouseReleased", at = @At("HEAD"), remap = false)
    private void quaneren$mouseReleased(net.minecraft.client.input.MouseButtonEvent event,
            CallbackInfoReturnable<Boolean> cir) {
        // Button 0 (the primary button) ends any slider drag, whether or not the release lands on
        // a slider.
        if (event.button() == 0) OutlinePage.stopDragging();
    }

    @Inject(method = "saveAndClose", at = @At("HEAD"), remap = false)
    private void quaneren$save(CallbackInfo ci) {
        OutlinePage.stopDragging();
        // Both configs are saved, even when only one of the two settings pages was opened.
        if (quaneren$visited) {
            QuaneRenConfig.get().save();
            QuaneRenConfig.items().save();
        }
    }

    /**
     * Left edge of the host's layout, which must match the host's own sizing because sidebar
     * detection compares button x exactly. Example: width 400 gives min(560, 388) = 388 and (400 −
     * 388) / 2 + 10 = 16; width 1000 gives (1000 − 560) / 2 + 10 = 230.
     */
    private int quaneren$layoutX() {
        int layoutWidth = Math.min(560, width - 12);
        return (width - layoutWidth) / 2 + 10;
    }

    /**
     * Top of the sidebar and content rows. Example: height 300 gives window height min(310, 288) =
     * 288, window top 6 and menu top 46.
     */
    private int quaneren$menuTop() {
        int windowHeight = Math.min(310, height - 12);
        int windowTop = (height - windowHeight) / 2;
        return windowTop + 40;
    }

    /**
     * Same window math as menuTop; for height 300 this gives 6 + 288 − 10 = 284.
     */
    private int quaneren$menuBottom() {
        int windowHeight = Math.min(310, height - 12);
        int windowTop = (height - windowHeight) / 2;
        return windowTop + windowHeight - 10;
    }

    /** Punchy's sidebar tabs: the equal-width buttons stacked at the panel's left edge. */
    private java.util.List<Button> quaneren$sidebarButtons() {
        // Only buttons with exactly that x and width count, so the outline tab is included once it
        // has been added, while content buttons are not. Sorting by y puts the list in on-screen
        // order.
        int layoutX = quaneren$layoutX();
        java.util.List<Button> list = new java.util.ArrayList<>();
        for (net.minecraft.client.gui.components.events.GuiEventListener child : this.children()) {
            if (child instanceof Button button
                    && button.getX() == layoutX && button.getWidth() == sidebarWidth) {
                list.add(button);
            }
        }
        list.sort((a, b) -> Integer.compare(a.getY(), b.getY()));
        return list;
    }

    /**
     * Inserts the outline tab after Punchy's profiles tab (else after the compat tab, else at the
     * end) and re-flows the sidebar.
     */
    private void quaneren$addSidebarButton() {
        // No matching buttons means the host layout was not recognized; the method returns without
        // a tab, so the page stays hidden.
        java.util.List<Button> side = quaneren$sidebarButtons();
        if (side.isEmpty()) return;
        int layoutX = quaneren$layoutX();
        int menuTop = quaneren$menuTop();
        int menuBottom = quaneren$menuBottom();

        // Stops at the first button whose text equals either profiles-tab translation in the
        // current language or contains "profile" in any case, and inserts after it.
        int insertAt = -1;
        String[] profileKeys = {"punchy.config.tab.profiles", "punchy.config.tab.profile"};
        for (int i = 0; i < side.size() && insertAt < 0; i++) {
            String text = side.get(i).getMessage().getString();
            for (String key : profileKeys) {
                if (text.equals(Component.translatable(key).getString())) {
                    insertAt = i + 1;
                    break;
                }
            }
            if (insertAt < 0 && text.toLowerCase(java.util.Locale.ROOT).contains("profile")) {
                insertAt = i + 1;
            }
        }
        // Fallback when no profiles tab exists: insert after the button whose text equals the
        // compat tab's translation; with neither, the tab goes last.
        if (insertAt < 0) {
            String compatLabel = Component.translatable("punchy.config.tab.compat").getString();
            for (int i = 0; i < side.size(); i++) {
                if (side.get(i).getMessage().getString().equals(compatLabel)) {
                    insertAt = i + 1;
                    break;
                }
            }
        }
        if (insertAt < 0) insertAt = side.size();

        // Opening the tab always lands on the hub at the top of the scroll area.
        Button tab = Button.builder(Component.translatable("quaneren.tab.outline"), btn -> {
            quaneren$request = true;
            quaneren$target = PAGE_HUB;
            OutlinePage.savedScroll = 0;
            rebuild();
        }).pos(layoutX, menuTop).size(sidebarWidth, 20).build();
        quaneren$tabButton = tab;
        addRenderableWidget(tab);
        // Inserting into the local list only sets the position used by the re-flow; the widget
        // itself is appended to the screen.
        side.add(insertAt, tab);

        // Re-flow all tabs to fit between the menu top and bottom.
        int n = side.size();
        // Each tab gets an equal share of the menu height minus the 2-pixel gaps, clamped to
        // 14..22. Example: menu 46..284 with 6 tabs gives (238 − 10) / 6 = 38, clamped to 22; menu
        // 46..184 gives (138 − 10) / 6 = 21.
        int h = Math.max(14, Math.min(22, (menuBottom - menuTop - (n - 1) * 2) / n));
        for (int i = 0; i < n; i++) {
            Button b = side.get(i);
            b.setY(menuTop + i * (h + 2));
            b.setHeight(h);
        }
        if (blacklistModalOpen) {
            // Hide the tab while the blacklist modal is open.
            tab.active = false;
            tab.visible = false;
        }
    }

    /**
     * Rebuilds while staying on the same page and scroll position; the section toggles and
     * custom-color rows use it.
     */
    private void quaneren$refresh() {
        OutlinePage.savedScroll = animationScrollOffset;
        quaneren$request = true;
        rebuild();
    }

    private void quaneren$buildPage() {
        int layoutX = quaneren$layoutX();
        int menuTop = quaneren$menuTop();
        int menuBottom = quaneren$menuBottom();
        // The content column starts 16 pixels right of the sidebar, and the footer row sits 20
        // pixels above the menu bottom.
        int startX = layoutX + sidebarWidth + 16;
        int startY = menuTop;
        int doneY = menuBottom - 20;
        // Leaves room to the right of each option for the 8-pixel gap and the 44-pixel reset
        // button used by sliders, plus 14 more pixels.
        int optionWidth = contentPanelWidth - 44 - 8 - 14;

        // The sidebar buttons are collected before clearWidgets removes them and are then added
        // back, so the sidebar and outline tab survive the wipe of the host's content.
        java.util.List<Button> side = quaneren$sidebarButtons();
        clearWidgets();
        for (Button b : side) addRenderableWidget(b);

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
        blacklistHelpLines = null;
        blacklistHelpHeight = 0;
        draggingAnimationScrollbar = false;
        // New collections each build, so widgets from the previous layout are no longer drawn or
        // updated by this class.
        quaneren$colorFields = new java.util.ArrayList<>();
        quaneren$sliders = new java.util.IdentityHashMap<>();
        quaneren$hubButtons = new java.util.ArrayList<>();
        quaneren$suggestButtons = new java.util.ArrayList<>();
        quaneren$suggestStacks = new java.util.ArrayList<>();
        quaneren$shownIds = new java.util.ArrayList<>();

        // The hub reads no config, so quaneren$visited is not set and closing from the hub saves
        // nothing.
        if (quaneren$target == PAGE_HUB) {
            quaneren$buildHub(startX, startY, doneY, optionWidth, side);
            return;
        }

        quaneren$visited = true;
        boolean itemPage = quaneren$target == PAGE_ITEM;
        QuaneRenConfig cfg = itemPage ? QuaneRenConfig.items() : QuaneRenConfig.get();
        // The defaults supply each reset button's value and each toggle's default.
        QuaneRenConfig def = cfg.defaults();

        // Row counter threaded through every builder; its final value is the row count given to
        // configureCenterScroll.
        int row = 0;
        row = addToggleWithReset(row, startX, startY, optionWidth,
                itemPage ? "quaneren.option.enabled_item" : "quaneren.option.enabled",
                () -> cfg.enabled, v -> cfg.enabled = v, def.enabled);
        row = addToggleWithReset(row, startX, startY, optionWidth,
                itemPage ? "quaneren.option.only_enchanted_item" : "quaneren.option.only_enchanted",
                () -> cfg.onlyEnchanted, v -> cfg.onlyEnchanted = v, def.onlyEnchanted);
        row = quaneren$slider(row, startX, startY, optionWidth,
                itemPage ? "quaneren.option.thickness_item" : "quaneren.option.thickness",
                0.0, 2.0, 0.01, cfg.thickness, v -> cfg.thickness = (float) v, def.thickness);
        row = quaneren$slider(row, startX, startY, optionWidth, "quaneren.option.opacity",
                0.0, 1.0, 0.05, cfg.alpha, v -> cfg.alpha = (float) v, def.alpha);
        // The boolean toggle is stored in the string mode: on writes "GLOW", off writes "HAND",
        // and the default is on only when the default mode is "GLOW".
        row = addToggleWithReset(row, startX, startY, optionWidth, "quaneren.option.shader_glow",
                () -> "GLOW".equals(cfg.irisMode), v -> cfg.irisMode = v ? "GLOW" : "HAND",
                "GLOW".equals(def.irisMode));
        row = quaneren$slider(row, startX, startY, optionWidth, "quaneren.option.halo_strength", 0.0, 3.0, 0.05,
                cfg.haloStrength, v -> cfg.haloStrength = (float) v, def.haloStrength);
        row = quaneren$slider(row, startX, startY, optionWidth, "quaneren.option.halo_width", 0.1, 4.0, 0.05,
                cfg.haloWidth, v -> cfg.haloWidth = (float) v, def.haloWidth);
        row = quaneren$slider(row, startX, startY, optionWidth, "quaneren.option.shader_boost", 0.5, 3.0, 0.05,
                cfg.irisBoost, v -> cfg.irisBoost = (float) v, def.irisBoost);
        row = quaneren$animButton(row, startX, startY, optionWidth, cfg);
        row = quaneren$slider(row, startX, startY, optionWidth, "quaneren.option.anim_speed", 0.1, 5.0, 0.05,
                cfg.animSpeed, v -> cfg.animSpeed = (float) v, def.animSpeed);
        row = quaneren$colorsHeader(row, startX, startY, optionWidth);
        // Collapsible sections read static OutlinePage flags, so their open state also survives
        // rebuilds and new screens.
        if (OutlinePage.colorsOpen) {
            row = quaneren$customSection(row, startX, startY, optionWidth, cfg);
            // Each tier always gets a header row; its item rows follow only when the tier's id is
            // in OPEN_TIERS.
            for (OutlineTiers.Tier tier : OutlineTiers.ALL) {
                boolean open = OutlinePage.OPEN_TIERS.contains(tier.id());
                row = quaneren$tierHeader(row, startX, startY, optionWidth, tier, open, cfg);
                if (open) for (String path : tier.items()) {
                    row = quaneren$itemRow(row, startX, startY, optionWidth, tier, path, cfg);
                }
            }
        }
        row = quaneren$effectsHeader(row, startX, startY, optionWidth);
        if (OutlinePage.effectsOpen) {
            row = addToggleWithReset(row, startX, startY, optionWidth, "quaneren.option.hit_flash",
                    () -> cfg.hitFlash, v -> cfg.hitFlash = v, def.hitFlash);
            row = quaneren$slider(row, startX, startY, optionWidth, "quaneren.option.hit_flash_speed", 0.25, 4.0, 0.05,
                    cfg.hitFlashSpeed, v -> cfg.hitFlashSpeed = (float) v, def.hitFlashSpeed);
            row = addToggleWithReset(row, startX, startY, optionWidth, "quaneren.option.damage_flash",
                    () -> cfg.damageFlash, v -> cfg.damageFlash = v, def.damageFlash);
            row = quaneren$slider(row, startX, startY, optionWidth, "quaneren.option.damage_flash_speed", 0.25, 4.0, 0.05,
                    cfg.damageFlashSpeed, v -> cfg.damageFlashSpeed = (float) v, def.damageFlashSpeed);
            row = addToggleWithReset(row, startX, startY, optionWidth, "quaneren.option.charge_indicator",
                    () -> cfg.chargeIndicator, v -> cfg.chargeIndicator = v, def.chargeIndicator);
            row = addToggleWithReset(row, startX, startY, optionWidth, "quaneren.option.health_indicator",
                    () -> cfg.healthIndicator, v -> cfg.healthIndicator = v, def.healthIndicator);
            row = quaneren$particlesHeader(row, startX, startY, optionWidth);
            // The particle rows are nested, so they appear only when both the effects and the
            // particles sections are open.
            if (OutlinePage.particlesOpen) {
                row = addToggleWithReset(row, startX, startY, optionWidth,
                        itemPage ? "quaneren.option.particles_item" : "quaneren.option.particles",
                        () -> cfg.particles, v -> cfg.particles = v, def.particles);
                row = quaneren$particleTypeButton(row, startX, startY, optionWidth, cfg);
                row = quaneren$slider(row, startX, startY, optionWidth, "quaneren.option.particle_amount",
                        0.1, 4.0, 0.05, cfg.particleAmount, v -> cfg.particleAmount = (float) v, def.particleAmount);
                row = quaneren$slider(row, startX, startY, optionWidth, "quaneren.option.particle_size",
                        0.25, 3.0, 0.05, cfg.particleSize, v -> cfg.particleSize = (float) v, def.particleSize);
                row = quaneren$slider(row, startX, startY, optionWidth, "quaneren.option.particle_speed",
                        0.1, 4.0, 0.05, cfg.particleSpeed, v -> cfg.particleSpeed = (float) v, def.particleSpeed);
                row = quaneren$positionButton(row, startX, startY, optionWidth, cfg);
            }
        }

        // Footer: Back (hub) | Reset | Done.
        int bottomW = (contentPanelWidth - 12) / 3;
        // Back saves this page's config at once, then rebuilds onto the hub at the top.
        addRenderableWidget(Button.builder(Component.translatable("quaneren.back"), btn -> {
            cfg.save();
            quaneren$target = PAGE_HUB;
            OutlinePage.savedScroll = 0;
            quaneren$request = true;
            rebuild();
        }).pos(startX, doneY).size(bottomW, 20).build());
        // Reset only changes values in memory and rebuilds, so the new widgets show the defaults;
        // they are written to disk on close because quaneren$visited is set.
        addRenderableWidget(Button.builder(Component.translatable("quaneren.reset"), btn -> {
            cfg.resetToDefaults();
            OutlinePage.savedScroll = 0;
            quaneren$request = true;
            rebuild();
        }).pos(startX + bottomW + 6, doneY).size(bottomW, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), btn -> saveAndClose())
                .pos(startX + 2 * (bottomW + 6), doneY).size(contentPanelWidth - 2 * (bottomW + 6), 20).build());

        // Restore the saved scroll after all rows exist and before the scroll area is configured.
        animationScrollOffset = OutlinePage.savedScroll;
        // Cleared after use, so a later build that does not set it starts at the top.
        OutlinePage.savedScroll = 0;
        configureCenterScroll(row, startY, doneY);

        // The outline tab is disabled to mark it as the current tab; every other sidebar button
        // stays clickable.
        for (Button b : side) b.active = (b != quaneren$tabButton);
    }

    private static Component quaneren$animLabel(QuaneRenConfig cfg) {
        // The label is built as "<option>: <mode>" from two translations; the click handler
        // rebuilds it after each change.
        String mode = "quaneren.animation." + QuaneRenConfig.animationKey(cfg.animation);
        return Component.literal(Component.translatable("quaneren.option.animation").getString()
                + ": " + Component.translatable(mode).getString());
    }

    // ---- animation selector ---------------------------------------------------------

    private int quaneren$animButton(int row, int startX, int startY, int optionWidth, QuaneRenConfig cfg) {
        // Buttons are 26 pixels high and sliders 42, so 8 pixels down centers the button in the
        // slider-height row: (42 − 26) / 2 = 8.
        int y = startY + optionRowOffset(row) + 8;
        net.minecraft.client.gui.components.Button button = net.minecraft.client.gui.components.Button
                .builder(quaneren$animLabel(cfg), btn -> {
                    // Cycles the value and updates only this button's text; no rebuild is needed.
                    cfg.animation = QuaneRenConfig.nextAnimation(cfg.animation);
                    btn.setMessage(quaneren$animLabel(cfg));
                }).pos(startX, y).size(optionWidth, 26).build();
        registerAnimationWidget(button, y);
        // Listed with the hub buttons so renderTail redraws it in the host's button style.
        quaneren$hubButtons.add(button);
        return row + 1;
    }

    private static Component quaneren$particleTypeLabel(QuaneRenConfig cfg) {
        return Component.literal(Component.translatable("quaneren.option.particle_type").getString()
                + ": " + Component.translatable("quaneren.particle." + QuaneRenConfig.particleTypeKey(cfg.particleType)).getString());
    }

    private int quaneren$particleTypeButton(int row, int startX, int startY, int optionWidth, QuaneRenConfig cfg) {
        int y = startY + optionRowOffset(row) + 8;
        net.minecraft.client.gui.components.Button button = net.minecraft.client.gui.components.Button
                .builder(quaneren$particleTypeLabel(cfg), btn -> {
                    // Cycles the particle type in place, exactly as the animation button does.
                    cfg.particleType = QuaneRenConfig.nextParticleType(cfg.particleType);
                    btn.setMessage(quaneren$particleTypeLabel(cfg));
                }).pos(startX, y).size(optionWidth, 26).build();
        registerAnimationWidget(button, y);
        quaneren$hubButtons.add(button);
        return row + 1;
    }

    private static Component quaneren$positionLabel(QuaneRenConfig cfg) {
        // Locale.ROOT keeps the decimal point a period in every language; each axis shows one
        // decimal.
        return Component.literal(Component.translatable("quaneren.option.particle_position").getString()
                + String.format(java.util.Locale.ROOT, "  (X %.1f, Y %.1f, Z %.1f)",
                cfg.particleX, cfg.particleY, cfg.particleZ));
    }

    /** "Particle position" row opening the particle position editor. */
    private int quaneren$positionButton(int row, int startX, int startY, int optionWidth, QuaneRenConfig cfg) {
        int y = startY + optionRowOffset(row) + 8;
        net.minecraft.client.gui.components.Button button = net.minecraft.client.gui.components.Button
                .builder(quaneren$positionLabel(cfg), btn -> {
                        // Pending color-box edits are applied, and the scroll position is stored,
                        // before control moves to the position editor.
                        OutlinePage.applyLive(quaneren$colorFields);
                        OutlinePage.savedScroll = animationScrollOffset;
                        OutlinePage.openPosition(this, cfg);
                    })
                .pos(startX, y).size(optionWidth, 26).build();
        registerAnimationWidget(button, y);
        quaneren$hubButtons.add(button);
        return row + 1;
    }

    /** Header row of the collapsible "Particle effects" group (particle settings nest under it). */
    private int quaneren$particlesHeader(int row, int startX, int startY, int optionWidth) {
        int y = startY + optionRowOffset(row) + 8;
        // The "v " or "> " prefix shows whether the section is open; clicking flips the static
        // flag and rebuilds at the same scroll position.
        String label = (OutlinePage.particlesOpen ? "v " : "> ")
                + Component.translatable("quaneren.option.particle_effects").getString();
        net.minecraft.client.gui.components.Button header = net.minecraft.client.gui.components.Button
                .builder(Component.literal(label), btn -> {
                    OutlinePage.particlesOpen = !OutlinePage.particlesOpen;
                    quaneren$refresh();
                })
                .pos(startX, y).size(optionWidth, 26).build();
        registerAnimationWidget(header, y);
        return row + 1;
    }

    // ---- hub ------------------------------------------------------------------------

    private void quaneren$buildHub(int startX, int startY, int doneY, int optionWidth, java.util.List<Button> side) {
        int row = 0;
        // Three hub rows; the player row is given no action, so quaneren$hubButton builds it
        // disabled.
        row = quaneren$hubButton(row, startX, startY, optionWidth, "quaneren.hub.item",
                btn -> quaneren$openSettings(PAGE_ITEM));
        row = quaneren$hubButton(row, startX, startY, optionWidth, "quaneren.hub.arm",
                btn -> quaneren$openSettings(PAGE_ARM));
        row = quaneren$hubButton(row, startX, startY, optionWidth, "quaneren.hub.player", null);

        // On the hub, Done spans the whole content width because there are no Back or Reset
        // buttons.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), btn -> saveAndClose())
                .pos(startX, doneY).size(contentPanelWidth, 20).build());

        // The hub always starts at the top and discards any pending saved scroll.
        animationScrollOffset = 0;
        OutlinePage.savedScroll = 0;
        configureCenterScroll(row, startY, doneY);
        for (Button b : side) b.active = (b != quaneren$tabButton);
    }

    private void quaneren$openSettings(int target) {
        // The section switch happens before the target changes, and the page opens at the top.
        OutlinePage.switchOpenState(target);
        quaneren$target = target;
        OutlinePage.savedScroll = 0;
        quaneren$request = true;
        rebuild();
    }

    /** A hub row; the button is disabled when it has no action. */
    private int quaneren$hubButton(int row, int startX, int startY, int optionWidth, String key,
            net.minecraft.client.gui.components.Button.OnPress action) {
        int y = startY + optionRowOffset(row) + 8;
        net.minecraft.client.gui.components.Button button = net.minecraft.client.gui.components.Button
                .builder(Component.translatable(key), action != null ? action : btn -> { })
                .pos(startX, y).size(optionWidth + 52, 26).build();
        // A row without an action keeps a no-op handler but is inactive; renderTail draws a
        // translucent fill over it.
        button.active = action != null;
        registerAnimationWidget(button, y);
        quaneren$hubButtons.add(button);
        return row + 1;
    }

    // ---- row builders -------------------------------------------------------------

    private void quaneren$pickButton(OutlinePage.ColorField f, int startX, int optionWidth) {
        net.minecraft.client.gui.components.EditBox box = f.box();
        // Placed at the row's right edge at the box's y; boxes end 4 pixels before it. The picker
        // writes its result through the field's setter.
        net.minecraft.client.gui.components.Button pick = net.minecraft.client.gui.components.Button
                .builder(Component.translatable("quaneren.pick"), btn -> {
                    OutlinePage.applyLive(quaneren$colorFields);
                    OutlinePage.savedScroll = animationScrollOffset;
                    OutlinePage.openPicker(this, f.effective().get(), f.raw().get(), hex -> f.set().accept(hex));
                })
                .pos(startX + optionWidth - 64, box.getY()).size(64, 20).build();
        registerAnimationWidget(pick, box.getY());
    }

    private int quaneren$customSection(int row, int startX, int startY, int optionWidth,
            QuaneRenConfig cfg) {
        // The custom section's open state shares OPEN_TIERS under the id "custom".
        boolean open = OutlinePage.OPEN_TIERS.contains("custom");
        int y = startY + optionRowOffset(row) + 8;
        net.minecraft.client.gui.components.Button header = net.minecraft.client.gui.components.Button
                .builder(Component.literal((open ? "v " : "> ") + Component.translatable("quaneren.custom").getString()), btn -> {
                    // Toggle idiom: remove returns false when the id was absent, and only then is
                    // it added.
                    if (!OutlinePage.OPEN_TIERS.remove("custom")) OutlinePage.OPEN_TIERS.add("custom");
                    quaneren$refresh();
                })
                .pos(startX, y).size(optionWidth, 26).build();
        registerAnimationWidget(header, y);
        row++;
        if (!open) return row;

        // Existing user-added items: removable, id truncated to the row width, with a color box.
        for (Map.Entry<String, String> e : new java.util.ArrayList<>(cfg.customItemColors.entrySet())) {
            String id = e.getKey();
            // 11 pixels down centers the 20-pixel controls in the 42-pixel row: (42 − 20) / 2 =
            // 11.
            y = startY + optionRowOffset(row) + 11;
            Button remove = Button.builder(Component.literal("x"), btn -> {
                cfg.customItemColors.remove(id);
                quaneren$refresh();
            }).pos(startX + 14, y).size(20, 20).build();
            registerAnimationWidget(remove, y);

            int boxW = 64;
            EditBox box = new EditBox(font, startX + optionWidth - 64 - 4 - boxW, y, boxW, 20,
                    Component.literal(id));
            // Seven characters fit a "#" plus six hex digits, the same shape as the "#FFFFFF"
            // fallback below.
            box.setMaxLength(7);
            box.setValue(e.getValue());
            registerAnimationWidget(box, y);
            // Keep a gap between the label and the box.
            int labelX = startX + 14 + 24;
            // Only the displayed text drops the "minecraft:" namespace; the map key keeps the full
            // id.
            String shown = id.startsWith("minecraft:") ? id.substring("minecraft:".length()) : id;
            // The label is truncated to the space between its start and the box, minus margins, so
            // long ids never run under the box.
            String label = OutlinePage.fit(font, shown, box.getX() - 4 - (labelX + 14));
            // The setter ignores null, so clearing the box never deletes the entry; only the x
            // button removes it. Until a color is stored, the effective color falls back to
            // "#FFFFFF".
            OutlinePage.ColorField field = new OutlinePage.ColorField(label, labelX, false,
                    box, () -> cfg.customItemColors.get(id),
                    v -> { if (v != null) cfg.customItemColors.put(id, v); },
                    false, () -> cfg.customItemColors.getOrDefault(id, "#FFFFFF"));
            quaneren$colorFields.add(field);
            quaneren$pickButton(field, startX, optionWidth);
            row++;
        }

        // Add row: item-id input + Add button.
        y = startY + optionRowOffset(row) + 11;
        int addW = 44;
        EditBox input = new EditBox(font, startX + 14, y, optionWidth - 14 - addW - 4, 20,
                Component.translatable("quaneren.custom.hint"));
        input.setMaxLength(100);
        input.setHint(Component.translatable("quaneren.custom.hint"));
        input.setValue(OutlinePage.customInput);
        // Every keystroke stores the text statically and recomputes the suggestions; a rebuild
        // happens only when the suggested ids differ from those shown, and focusInput makes the
        // new input box take focus again.
        input.setResponder(v -> {
            OutlinePage.customInput = v;
            java.util.List<String> now = new java.util.ArrayList<>();
            for (OutlinePage.Suggestion s : OutlinePage.suggest(v)) now.add(s.id());
            if (!now.equals(quaneren$shownIds)) {
                quaneren$focusInput = true;
                quaneren$refresh();
            }
        });
        registerAnimationWidget(input, y);
        // Consumed here so that only the build right after a rebuild triggered by typing or by a
        // suggestion takes focus.
        if (quaneren$focusInput) {
            quaneren$focusInput = false;
            setFocused(input);
            input.setFocused(true);
        }

        Button add = Button.builder(Component.translatable("quaneren.custom.add"), btn -> {
            // An id that normalizeId rejects (null) does nothing. putIfAbsent keeps an existing
            // entry's color, and a new entry starts with the "default" tier color.
            String id = QuaneRenConfig.normalizeId(OutlinePage.customInput);
            if (id != null) {
                cfg.customItemColors.putIfAbsent(id, cfg.tierColor("default"));
                OutlinePage.customInput = "";
                quaneren$refresh();
            }
        }).pos(startX + optionWidth - addW, y).size(addW, 20).build();
        registerAnimationWidget(add, y);
        row++;

        // Live autocomplete: matching items as clickable rows; click fills the input.
        for (OutlinePage.Suggestion s : OutlinePage.suggest(OutlinePage.customInput)) {
            quaneren$shownIds.add(s.id());
            int sy = startY + optionRowOffset(row) + 11;
            // The leading spaces leave room for the item icon that renderTail draws 4 pixels
            // inside the button.
            String text = OutlinePage.fit(font, s.name() + "  (" + s.id() + ")", optionWidth - 14 - 28);
            net.minecraft.client.gui.components.Button pick = net.minecraft.client.gui.components.Button
                    .builder(Component.literal("    " + text), btn -> {
                    // Clicking a suggestion fills the input with the full id and keeps typing
                    // focus; adding still needs the Add button.
                    OutlinePage.customInput = s.id();
                    quaneren$focusInput = true;
                    quaneren$refresh();
                }).pos(startX + 14, sy).size(optionWidth - 14, 20).build();
            registerAnimationWidget(pick, sy);
            quaneren$suggestButtons.add(pick);
            quaneren$suggestStacks.add(s.stack());
            row++;
        }
        return row;
    }

    private int quaneren$slider(int row, int startX, int startY, int optionWidth, String key,
            double min, double max, double step, double current,
            java.util.function.DoubleConsumer set, double defaultValue) {
        // Sliders use the raw row offset because they are 42 pixels high, the height the other
        // rows center against.
        int y = startY + optionRowOffset(row);
        OutlinePage.ValueSlider slider = new OutlinePage.ValueSlider(startX, y, optionWidth, 42,
                key, min, max, step, current, set);
        registerAnimationWidget(slider, y);
        net.minecraft.client.gui.components.Button reset = net.minecraft.client.gui.components.Button
                .builder(Component.translatable("punchy.config.reset.option"), btn -> {
                    // Reset writes the default through the setter and moves the slider to match,
                    // without a rebuild.
                    set.accept(defaultValue);
                    slider.setActual(defaultValue);
                })
                .pos(startX + optionWidth + 8, y + 8).size(44, 26).build();
        registerAnimationWidget(reset, y + 8);
        // The map lets the render hooks find every slider on the page and check whether the one
        // being dragged belongs to it.
        quaneren$sliders.put(slider, reset);
        return row + 1;
    }

    private int quaneren$colorsHeader(int row, int startX, int startY, int optionWidth) {
        int y = startY + optionRowOffset(row) + 8;
        String label = (OutlinePage.colorsOpen ? "v " : "> ")
                + Component.translatable("quaneren.option.colors").getString();
        net.minecraft.client.gui.components.Button header = net.minecraft.client.gui.components.Button
                .builder(Component.literal(label), btn -> {
                    // Flips the static flag and rebuilds at the current scroll position, so the
                    // rows below shift without jumping to the top.
                    OutlinePage.colorsOpen = !OutlinePage.colorsOpen;
                    quaneren$refresh();
                })
                .pos(startX, y).size(optionWidth, 26).build();
        registerAnimationWidget(header, y);
        return row + 1;
    }

    /** Header row of the collapsible "Effects" group (dynamic effects nest under it). */
    private int quaneren$effectsHeader(int row, int startX, int startY, int optionWidth) {
        int y = startY + optionRowOffset(row) + 8;
        String label = (OutlinePage.effectsOpen ? "v " : "> ")
                + Component.translatable("quaneren.option.effects").getString();
        net.minecraft.client.gui.components.Button header = net.minecraft.client.gui.components.Button
                .builder(Component.literal(label), btn -> {
                    // Same toggle-and-refresh as the colors header.
                    OutlinePage.effectsOpen = !OutlinePage.effectsOpen;
                    quaneren$refresh();
                })
                .pos(startX, y).size(optionWidth, 26).build();
        registerAnimationWidget(header, y);
        return row + 1;
    }

    private int quaneren$tierHeader(int row, int startX, int startY, int optionWidth,
            OutlineTiers.Tier tier, boolean open, QuaneRenConfig cfg) {
        int y = startY + optionRowOffset(row) + 8;
        int boxW = 64;
        // The header leaves room for the color box and the pick button. Example: optionWidth 300
        // gives 300 − 64 − 64 − 4 − 6 − 14 = 148, while the box starts at startX + 168, leaving a
        // 20-pixel gap.
        int btnW = optionWidth - boxW - 64 - 4 - 6 - 14;
        Button header = Button.builder(Component.literal((open ? "v " : "> ") + tier.label()), btn -> {
            if (!OutlinePage.OPEN_TIERS.remove(tier.id())) OutlinePage.OPEN_TIERS.add(tier.id());
            quaneren$refresh();
        }).pos(startX, y).size(btnW, 26).build();
        registerAnimationWidget(header, y);

        // 3 pixels down centers the 20-pixel box against the 26-pixel header.
        EditBox box = new EditBox(font, startX + optionWidth - 64 - 4 - boxW, y + 3, boxW, 20,
                Component.literal(tier.label()));
        box.setMaxLength(7);
        box.setValue(cfg.tierColor(tier.id()));
        registerAnimationWidget(box, y + 3);
        // No label, because the header button already shows the tier name; edits go through
        // setTierColor.
        OutlinePage.ColorField field = new OutlinePage.ColorField(null, 0, true,
                box, () -> cfg.tierColor(tier.id()), v -> cfg.setTierColor(tier.id(), v),
                false, () -> cfg.tierColor(tier.id()));
        quaneren$colorFields.add(field);
        quaneren$pickButton(field, startX, optionWidth);
        return row + 1;
    }

    private int quaneren$itemRow(int row, int startX, int startY, int optionWidth,
            OutlineTiers.Tier tier, String path, QuaneRenConfig cfg) {
        int y = startY + optionRowOffset(row) + 11;
        int boxW = 64;
        EditBox box = new EditBox(font, startX + optionWidth - 64 - 4 - boxW, y, boxW, 20,
                Component.literal(path));
        box.setMaxLength(7);
        // An empty box means the item has no color of its own; the setter removes the override on
        // null, and the effective color comes from effectiveHex with the tier.
        String own = cfg.itemColors.get(path);
        box.setValue(own == null ? "" : own);
        registerAnimationWidget(box, y);
        OutlinePage.ColorField field = new OutlinePage.ColorField(OutlineTiers.label(tier, path),
                startX + 14, false, box, () -> cfg.itemColors.get(path),
                v -> { if (v == null) cfg.itemColors.remove(path); else cfg.itemColors.put(path, v); },
                true, () -> cfg.effectiveHex(tier.id(), path));
        quaneren$colorFields.add(field);
        quaneren$pickButton(field, startX, optionWidth);
        return row + 1;
    }

    // ---- render takeover -----------------------------------------------------------

    private boolean quaneren$active() {
        // True only when the page is showing, the modal is closed and a build has created the
        // slider map.
        return quaneren$page && !blacklistModalOpen && quaneren$sliders != null;
    }

    @Inject(method = "extractRenderState", at = @At("HEAD"), remap = false, cancellable = true)
    private void quaneren$renderHead(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
            float delta, CallbackInfo ci) {
        if (!quaneren$active()) return;
        // While one of this page's sliders is dragged, only that slider is drawn and the host's
        // render is cancelled for the frame.
        OutlinePage.ValueSlider dragging = OutlinePage.draggingSlider;
        if (dragging != null && quaneren$sliders.containsKey(dragging)
                && OutlinePage.isDraggingSlider()) {
            PunchyUi.drawSlider(graphics, font, dragging.getX(), dragging.getY(), dragging.getWidth(),
                    dragging.getHeight(), dragging.labelText(), dragging.valueText(),
                    dragging.progress(), true, dragging.active);
            ci.cancel();
            return;
        }
        // Sliders are hidden during the host's pass so it does not draw them; renderTail restores
        // their visibility and draws them in the host's style.
        for (OutlinePage.ValueSlider s : quaneren$sliders.keySet()) {
            s.stashedVisible = s.visible;
            s.visible = false;
        }
    }

    @Inject(method = "extractRenderState", at = @At("TAIL"), remap = false)
    private void quaneren$renderTail(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
            float delta, CallbackInfo ci) {
        if (!quaneren$active()) return;
        // Recorded every frame, so a reopened screen can return to the last scroll position.
        OutlinePage.lastScroll = animationScrollOffset;
        for (OutlinePage.ValueSlider s : quaneren$sliders.keySet()) {
            s.visible = s.stashedVisible;
            if (s.visible) {
                boolean highlighted = s.isFocused() || s.isMouseOver(mouseX, mouseY);
                PunchyUi.drawSlider(graphics, font, s.getX(), s.getY(), s.getWidth(), s.getHeight(),
                        s.labelText(), s.valueText(), s.progress(), highlighted, s.active);
            }
        }

        // Hub and selector buttons are redrawn in the host's button style; inactive ones get a
        // translucent fill on top.
        for (Button b : quaneren$hubButtons) {
            if (b.visible) {
                PunchyUi.drawButton(graphics, font, b, mouseX, mouseY, false, false, false, false);
                if (!b.active) { // dimming scrim over disabled buttons
                    graphics.fill(b.getX(), b.getY(), b.getX() + b.getWidth(), b.getY() + b.getHeight(), 0x88101010);
                }
            }
        }
        // Suggestion rows are drawn with their item icon at entry i of the parallel stack list.
        for (int i = 0; i < quaneren$suggestButtons.size(); i++) {
            Button b = quaneren$suggestButtons.get(i);
            if (b.visible) {
                PunchyUi.drawButton(graphics, font, b, mouseX, mouseY, false, false, false, true);
                PunchyUi.drawItem(graphics, quaneren$suggestStacks.get(i), b.getX() + 4, b.getY() + 2);
            }
        }

        // Color boxes are pushed into the config every frame before their labels are drawn, so
        // labels reflect the current text.
        OutlinePage.applyLive(quaneren$colorFields);
        OutlinePage.drawColorLabels(graphics, font, quaneren$colorFields);
        // The sidebar is drawn last so it sits above the content; the fifth argument is true only
        // for the outline tab.
        for (Button b : quaneren$sidebarButtons()) {
            PunchyUi.drawButton(graphics, font, b, mouseX, mouseY, b == quaneren$tabButton, false, false, false);
        }
    }
}

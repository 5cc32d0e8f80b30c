/*
 * Renders first-person frames through TestGame and reads the buffers back by render type name. The
 * two names are the arm hull "quaneren_hull" and the item shell "quaneren_item_shell", plus their
 * translucent, halo, glow and particle variants. Tests set fields on the arm config
 * (QuaneRenConfig.get()) and the item config (QuaneRenConfig.items()) directly. They then check
 * vertex counts, vertex positions and ARGB colours, where 0xFF7FD4FF is both the default and the
 * diamond colour. Teardown clears the shader-pack flag, restores defaults, empties the player and
 * renders once more so particle state doesn't leak into the next test.
 */
package net.quaneren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.BufferBuilder;

import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.api.v0.IrisProgram;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.quaneren.config.QuaneRenConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** First-person frames as the game renders them, read back by render type. */
class RenderTest {
    /**
     * Arm hull type; its halo and glow variants add suffixes to this name.
     */
    private static final String HULL = "quaneren_hull";
    private static final String SHELL = "quaneren_item_shell";
    /**
     * Arm and item settings, changed field by field in each test; defaults() in setup and teardown
     * undoes the changes.
     */
    private QuaneRenConfig arm;
    private QuaneRenConfig items;

    @BeforeEach
    void start() {
        TestGame.start();
        TestGame.defaults();
        arm = QuaneRenConfig.get();
        items = QuaneRenConfig.items();
    }

    @AfterEach
    void reset() {
        IrisApi.getInstance().shaderPackInUse = false;
        TestGame.defaults();
        TestGame.player(null, null);
        TestGame.frame(); // particles off: emitters cleared
    }

    /**
     * Turns InterruptedException into an AssertionError, so timing loops can sleep without a
     * throws clause.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static int shellColour(Map<String, BufferBuilder> frame) {
        Set<Integer> colours = TestGame.colours(frame, SHELL);
        // One colour means the whole shell was coloured alike in that frame.
        assertEquals(1, colours.size(), "one outline colour");
        return colours.iterator().next();
    }

    @Test
    void armHullInTheDefaultColourWithOpacity() {
        TestGame.player(null, null);
        // With onlyEnchanted at its default, an empty hand gets no hull, and the buffer is absent
        // (null) rather than empty.
        assertNull(TestGame.frame().get(HULL), "only enchanted: a bare hand has no hull");
        arm.onlyEnchanted = false;
        arm.alpha = 0.5f;
        Map<String, BufferBuilder> frame = TestGame.frame();
        // Same 24 vertices as the arm in entity_translucent below: the hull follows the arm's
        // geometry.
        assertEquals(24, frame.get(HULL).vertexCount());
        // Opacity 0.5 shows as alpha 0x80 on the default RGB 7FD4FF.
        assertEquals(Set.of(0x807FD4FF), TestGame.colours(frame, HULL));
        assertEquals(24, frame.get("entity_translucent").vertexCount(), "the arm itself");
    }

    @Test
    void glowModeAddsHaloLayersWithoutAPackAndUsesTheGlowTypeWithOne() {
        TestGame.player(null, null);
        arm.onlyEnchanted = false;
        arm.irisMode = "GLOW";
        Map<String, BufferBuilder> frame = TestGame.frame();
        assertEquals(24, frame.get(HULL).vertexCount());
        // Without a shader pack, GLOW adds three halo copies of the hull: 3 × 24 = 72 vertices.
        assertEquals(3 * 24, frame.get("quaneren_hull_halo").vertexCount());

        // With a pack in use, the hull and halo vanish and the arm goes out as
        // "quaneren_hull_glow" instead. Its colour is brightened by irisBoost, and the check
        // recomputes that colour with argbHex.
        IrisApi.getInstance().shaderPackInUse = true;
        frame = TestGame.frame();
        assertNull(frame.get(HULL));
        assertNull(frame.get("quaneren_hull_halo"));
        int boosted = TestGame.colours(frame, "quaneren_hull_glow").iterator().next();
        assertNotEquals(0xFF7FD4FF, boosted);
        assertEquals(arm.argbHex("#7FD4FF", arm.irisBoost), boosted);
        // Keys each pipeline's Iris program by location: the glow pipeline must render as emissive
        // entities, the plain hull as the hand.
        Map<String, IrisProgram> programs = new java.util.HashMap<>();
        for (Map.Entry<RenderPipeline, IrisProgram> e : IrisApi.getInstance().assignments.entrySet()) {
            programs.put(e.getKey().getLocation(), e.getValue());
        }
        assertEquals(IrisProgram.EMISSIVE_ENTITIES, programs.get("pipeline/quaneren_hull_glow"));
        assertEquals(IrisProgram.HAND, programs.get("pipeline/quaneren_hull"));
    }

    @Test
    void enchantedSwordGetsAShellInTheTierItemOrCustomColour() {
        // A base item colour that no assertion expects: the diamond tier colour wins over it.
        // Per-path itemColors beat the tier, and customItemColors keyed by full id beat both.
        items.color = "#000001";
        TestGame.player(TestGame.stack("diamond_sword", true), null);
        assertEquals(0xFF7FD4FF, shellColour(TestGame.frame()));
        items.itemColors.put("diamond_sword", "#112233");
        assertEquals(0xFF112233, shellColour(TestGame.frame()));
        items.customItemColors.put("minecraft:diamond_sword", "#445566");
        assertEquals(0xFF445566, shellColour(TestGame.frame()));

        // The same sword unenchanted gets no shell buffer at all.
        TestGame.player(TestGame.stack("diamond_sword", false), null);
        assertNull(TestGame.frame().get(SHELL), "not enchanted");
    }

    @Test
    void transparentTexelsAreLeftOutOfTheShell() {
        // the flat sword sprite is opaque only along the diagonal from bottom-left to top-right
        TestGame.player(TestGame.stack("iron_sword", true), null);
        // Bounding box of the shell's x/y positions, split into quarters below to find the
        // corners.
        BufferBuilder shell = TestGame.frame().get(SHELL);
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (float[] p : shell.positions) {
            minX = Math.min(minX, p[0]);
            maxX = Math.max(maxX, p[0]);
            minY = Math.min(minY, p[1]);
            maxY = Math.max(maxY, p[1]);
        }
        float w = maxX - minX, h = maxY - minY;
        boolean bottomLeft = false;
        for (float[] p : shell.positions) {
            // A vertex in the left quarter and top quarter would mean transparent texels were
            // outlined; the next line checks the opposite corner.
            assertFalse(p[0] < minX + w / 4 && p[1] > maxY - h / 4, "top-left corner is transparent");
            assertFalse(p[0] > maxX - w / 4 && p[1] < minY + h / 4, "bottom-right corner is transparent");
            bottomLeft |= p[0] < minX + w / 4 && p[1] < minY + h / 4;
        }
        // At least one vertex in the bottom-left corner shows the shell is present along the
        // opaque diagonal.
        assertTrue(bottomLeft);
    }

    @Test
    void blockAndEntityModelItemsGetAShellTranslucentBelowFullOpacity() {
        // A block item and the trident both get shell geometry, not only flat sprite items.
        TestGame.player(TestGame.stack("stone", true), null);
        assertTrue(TestGame.frame().get(SHELL).vertexCount() > 0);
        TestGame.player(TestGame.stack("trident", true), null);
        assertTrue(TestGame.frame().get(SHELL).vertexCount() > 0);
        // Below full opacity the shell moves entirely to the "_translucent" type: the opaque
        // buffer is absent and the alpha reads 0x80.
        items.alpha = 0.5f;
        Map<String, BufferBuilder> frame = TestGame.frame();
        assertNull(frame.get(SHELL));
        assertEquals(0x80, TestGame.colours(frame, SHELL + "_translucent").iterator().next() >>> 24);
    }

    @Test
    void particlesAroundArmAndItemInTheirOwnTypes() {
        arm.particles = true;
        arm.particleAmount = 4f;
        items.particles = true;
        items.particleAmount = 4f;
        items.particleType = "SPARKLES";
        TestGame.player(null, TestGame.stack("golden_axe", false));
        Set<String> types = new HashSet<>();
        // Particles spawn over time, so type names from six frames 60 ms apart are pooled before
        // checking.
        for (int i = 0; i < 6; i++) {
            types.addAll(TestGame.frame().keySet());
            sleep(60);
        }
        assertTrue(types.contains("quaneren_embers_0"), "embers around the arm: " + types);
        // Sparkle type names carry further suffixes, so only the prefix is matched.
        assertTrue(types.stream().anyMatch(t -> t.startsWith("quaneren_sparkle_0_")), "sparkles around the item: " + types);

        arm.particles = false;
        items.particles = false;
        // Turning both off drops every quaneren_ type from the very next frame.
        assertTrue(TestGame.frame().keySet().stream().noneMatch(t -> t.startsWith("quaneren_")));
        arm.particles = true;
        items.particles = true;
        // Turning them back on brings no old particles back: the frame rendered while off cleared
        // them.
        assertTrue(TestGame.frame().keySet().stream().noneMatch(t -> t.startsWith("quaneren_")), "cleared");
    }

    @Test
    void chargeIndicatorGoesFromRedTowardGreen() {
        items.chargeIndicator = true;
        LocalPlayer player = TestGame.player(TestGame.stack("bow", false), null);
        // An unenchanted bow that isn't being drawn has nothing to show, so no shell.
        assertNull(TestGame.frame().get(SHELL), "not drawing: no indicator");
        player.startUsingItem(InteractionHand.MAIN_HAND);
        // Starts red, reaches 0xFFFF8000 after 10 ticks (green half up) and 0xFF22FF22 after 20
        // ticks. Full charge is 22FF22, not pure green.
        assertEquals(0xFFFF0000, shellColour(TestGame.frame()));
        for (int i = 0; i < 10; i++) player.tick();
        assertEquals(0xFFFF8000, shellColour(TestGame.frame()));
        for (int i = 0; i < 10; i++) player.tick();
        assertEquals(0xFF22FF22, shellColour(TestGame.frame()));

        ItemStack crossbow = TestGame.stack("crossbow", false);
        // A charged crossbow reads as full without being drawn.
        crossbow.charged = true;
        TestGame.player(crossbow, null);
        assertEquals(0xFF22FF22, shellColour(TestGame.frame()), "a loaded crossbow is full");
        items.healthIndicator = true;
        // The health indicator wins over the loaded colour; full health is pure 0xFF00FF00,
        // distinct from full charge.
        assertEquals(0xFF00FF00, shellColour(TestGame.frame()), "with the health indicator: health, not loaded");
    }

    @Test
    void healthIndicatorIsRedAtTwoHealthOrLess() {
        items.healthIndicator = true;
        LocalPlayer player = TestGame.player(TestGame.stack("stick", false), null);
        assertEquals(0xFF00FF00, shellColour(TestGame.frame()));
        // At 2 health, 12 frames 40 ms apart must include frames with no shell, and every drawn
        // frame must be pure red.
        player.setHealth(2f);
        Set<Integer> seen = new HashSet<>();
        boolean hidden = false;
        for (int i = 0; i < 12; i++) {
            Map<String, BufferBuilder> frame = TestGame.frame();
            if (frame.get(SHELL) == null) hidden = true;
            else seen.addAll(TestGame.colours(frame, SHELL));
            sleep(40);
        }
        assertEquals(Set.of(0xFFFF0000), seen);
        assertTrue(hidden, "blinks");
    }

    @Test
    void damageFlashPullsTowardRedWhenHurtTimeRises() {
        items.damageFlash = true;
        LocalPlayer player = TestGame.player(TestGame.stack("diamond_sword", true), null);
        assertEquals(0xFF7FD4FF, shellColour(TestGame.frame()));
        // hurtTime rising from 0 to 10 starts the flash. Red above 0xC0 and blue below 0x90 show
        // the colour has moved from 7FD4FF toward red.
        player.hurtTime = 10;
        int flashed = shellColour(TestGame.frame());
        assertTrue((flashed >> 16 & 0xFF) > 0xC0 && (flashed & 0xFF) < 0x90, Integer.toHexString(flashed));
        player.hurtTime = 9; // falling hurtTime: no new flash
        items.damageFlash = false;
        // With damageFlash off, the plain diamond colour returns.
        assertEquals(0xFF7FD4FF, shellColour(TestGame.frame()));
    }

    @Test
    void animationsChangeColourOrVisibility() {
        TestGame.player(TestGame.stack("diamond_sword", true), null);
        // High speed, so each mode visibly changes within 10 frames 23 ms apart.
        items.animSpeed = 5f;
        for (String mode : new String[] {"RAINBOW", "FIRE", "PULSE", "BLINK"}) {
            items.animation = mode;
            Set<Integer> colours = new HashSet<>();
            int hidden = 0;
            for (int i = 0; i < 10; i++) {
                Map<String, BufferBuilder> frame = TestGame.frame();
                colours.addAll(TestGame.colours(frame, SHELL));
                colours.addAll(TestGame.colours(frame, SHELL + "_translucent")); // faded
                // A frame counts as hidden only when neither the opaque nor the translucent shell
                // exists.
                if (!frame.containsKey(SHELL) && !frame.containsKey(SHELL + "_translucent")) hidden++;
                sleep(23);
            }
            switch (mode) {
                case "BLINK" -> {
                    // BLINK hides some frames but not all and never changes colour. PULSE varies
                    // alpha. FIRE keeps alpha and red at FF and blue at 0 while green varies.
                    // RAINBOW shows several colours, none of them the base.
                    assertTrue(hidden > 0 && hidden < 10, "blink: " + hidden);
                    assertEquals(Set.of(0xFF7FD4FF), colours);
                }
                case "PULSE" -> assertTrue(colours.stream().map(c -> c >>> 24).distinct().count() > 2, "pulse");
                case "FIRE" -> assertTrue(colours.size() > 1 && colours.stream().allMatch(c -> (c & 0xFFFF00FF) == 0xFFFF0000), "fire");
                default -> assertTrue(colours.size() > 2 && !colours.contains(0xFF7FD4FF), "rainbow");
            }
        }
    }
}

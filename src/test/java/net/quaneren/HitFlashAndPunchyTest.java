/*
 * Checks the item outline's hit flash and how Punchy's arm renderer draws the item shell. Each
 * test starts from defaults with an enchanted diamond sword in hand. It reads the single colour of
 * the "quaneren_item_shell" buffer from a rendered frame and compares it with the diamond colour
 * or a flash colour. Setup waits for any earlier flash to fade. Teardown restores defaults and
 * clears the crosshair target, so no test inherits another's hit state.
 */
package net.quaneren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.HitResult;
import net.quaneren.config.QuaneRenConfig;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import punchy.client.render.PunchyArmRenderer;
import punchy.client.state.MovementStateMachine;

class HitFlashAndPunchyTest {
    /**
     * Render type name of the outline around the held item; its vertex colours are what every
     * assertion reads.
     */
    private static final String SHELL = "quaneren_item_shell";
    /**
     * Diamond tier outline colour as ARGB, which the shell shows whenever no flash is active.
     */
    private static final int DIAMOND = 0xFF7FD4FF;
    private LocalPlayer player;

    @BeforeEach
    void holdEnchantedSword() throws InterruptedException {
        TestGame.start();
        TestGame.defaults();
        Thread.sleep(350); // any earlier flash has faded
        // Enchanted (second argument true), so the shell is drawn from the first frame on.
        player = TestGame.player(TestGame.stack("diamond_sword", true), null);
    }

    @AfterEach
    void reset() {
        TestGame.defaults();
        // The Punchy test sets a block or entity hit result; clearing it keeps later tests from
        // starting with a target.
        Minecraft.getInstance().hitResult = null;
    }

    private static int shellColour() {
        Set<Integer> colours = TestGame.colours(TestGame.frame(), SHELL);
        // Exactly one colour across all shell vertices, so the returned value stands for the whole
        // outline in that frame.
        assertEquals(1, colours.size());
        return colours.iterator().next();
    }

    /** Near the flash colour: right after the hit the flash is at full strength. */
    private static void assertNear(int expected, int actual) {
        // Compares the four bytes (shifts 0, 8, 16, 24) one at a time, each allowed to differ by
        // at most 47: 0xFF against 0xD0 passes, 0xFF against 0xCF fails.
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(Math.abs((expected >>> shift & 0xFF) - (actual >>> shift & 0xFF)) < 48,
                    Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual));
        }
    }

    @Test
    void meleeHitsFlashWhiteAndCriticalHitsRed() throws InterruptedException {
        // With hitFlash still at its default, an attack leaves the shell in the plain diamond
        // colour.
        player.attack(new Entity());
        assertEquals(DIAMOND, shellColour(), "hit flash off");

        QuaneRenConfig.items().hitFlash = true;
        player.attack(new Entity());
        // The flash constant is ORed with full alpha so it compares as an opaque ARGB colour.
        assertNear(QuaneRenConfig.HIT_FLASH_RGB | 0xFF000000, shellColour());

        // Waits out the white flash, so the check below sees the plain colour again before the
        // critical hit.
        Thread.sleep(350);
        assertEquals(DIAMOND, shellColour(), "faded");
        // Off the ground with a positive fall distance is how this test makes the next attack a
        // critical one, which should flash CRIT_FLASH_RGB instead.
        player.onGround = false;
        player.fallDistance = 1;
        player.attack(new Entity());
        assertNear(QuaneRenConfig.CRIT_FLASH_RGB | 0xFF000000, shellColour());
    }

    @Test
    void punchySpearImpactFlashesOnlyOnAnEntity() {
        QuaneRenConfig.items().hitFlash = true;
        MovementStateMachine punchy = new MovementStateMachine();
        // A block under the crosshair: the spear impact must leave the colour unchanged.
        Minecraft.getInstance().hitResult = new HitResult(HitResult.Type.BLOCK);
        punchy.triggerSpearImpact(HumanoidArm.RIGHT);
        assertEquals(DIAMOND, shellColour());
        // The same impact with an entity targeted does flash, close to opaque white.
        Minecraft.getInstance().hitResult = new HitResult(HitResult.Type.ENTITY);
        punchy.triggerSpearImpact(HumanoidArm.RIGHT);
        assertNear(0xFFFFFFFF, shellColour());
    }

    @Test
    void punchyArmRendererBracketsTheItemOnceAndSkipsItsParticles() {
        // Shell vertex count from an ordinary frame; an equal count from the Punchy path means the
        // item was outlined exactly once.
        int vanilla = TestGame.frame().get(SHELL).vertexCount();
        ItemInHandRenderer hands = Minecraft.getInstance().gameRenderer.itemInHandRenderer;
        SubmitNodeStorage storage = new SubmitNodeStorage();
        PoseStack hand = new PoseStack();
        hand.translate(0.56F, -0.52F, -0.72F); // where the game holds the right hand's item
        // Renders straight into a fresh SubmitNodeStorage, so only what this one call submits ends
        // up in the frame read below.
        PunchyArmRenderer.renderItemInHand(hands, hands.getAvatarRenderer(player).getModel(), new AvatarRenderState(),
                player, HumanoidArm.RIGHT, hand, storage, 0xF000F0, new Matrix4f(), null, null, null, 0F);
        Map<String, BufferBuilder> frame = storage.renderAllFeatures();
        // Punchy's own particle types each still get 4 vertices.
        assertEquals(4, frame.get("punchy_particles").vertexCount());
        assertEquals(4, frame.get("punchy_block_particle").vertexCount());
        assertEquals(vanilla, frame.get(SHELL).vertexCount());
    }
}

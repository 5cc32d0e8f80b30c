package net.quaneren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;
import net.quaneren.config.OutlineTiers;
import net.quaneren.config.QuaneRenConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StartTest {
    private static Path file(String name) {
        return FabricLoader.getInstance().getConfigDir().resolve(name);
    }

    private static JsonObject json(String name) throws Exception {
        // Fails the test if the file is missing or its top level is not a JSON object.
        return JsonParser.parseString(Files.readString(file(name))).getAsJsonObject();
    }

    @AfterEach
    void defaults() {
        // Resets memory only, so files a test wrote are still there for the next test.
        TestGame.defaults();
    }

    @Test
    void startCreatesBothConfigFilesWithDefaults() throws Exception {
        // The first start may itself run the entrypoint and write the files, so they are deleted
        // only after it; the restart must then recreate both.
        TestGame.start();
        Files.deleteIfExists(file("quaneren.json"));
        Files.deleteIfExists(file("quaneren_items.json"));
        TestGame.restart();
        JsonObject arm = json("quaneren.json");
        JsonObject items = json("quaneren_items.json");
        assertEquals(0.5f, arm.get("haloStrength").getAsFloat());
        assertTrue(arm.get("onlyEnchanted").getAsBoolean());
        assertEquals(0.02f, items.get("thickness").getAsFloat());
        assertEquals(1.0f, items.get("haloStrength").getAsFloat());
        assertEquals(0.25f, items.get("haloWidth").getAsFloat());
        assertTrue(QuaneRenConfig.items().isItemMode());
        assertFalse(QuaneRenConfig.get().isItemMode());
    }

    @Test
    void unreadableJsonGivesDefaultsAndIsKept() throws Exception {
        // Unquoted key and unclosed array, so the file cannot be parsed at all.
        Files.writeString(file("quaneren_items.json"), "{ thickness: [");
        TestGame.restart();
        assertEquals(QuaneRenConfig.ITEM_DEFAULT_HALO_WIDTH, QuaneRenConfig.items().haloWidth);
        // the user's file stays for them to mend, not overwritten by the defaults
        assertEquals("{ thickness: [", Files.readString(file("quaneren_items.json")));
        // Deleted so that later restarts do not load the broken file again.
        Files.delete(file("quaneren_items.json"));
    }

    @Test
    void outOfRangeValuesAreClampedAndWrittenBack() throws Exception {
        // Each key tests one rule: 9 and -40 fall outside their ranges, animSpeed 0 comes back as
        // 1, and unknown names fall back. In the colour maps, "#12" is dropped, "Stick" becomes
        // "minecraft:stick" and "bad id!" is dropped.
        Files.writeString(file("quaneren.json"), "{\"thickness\": 9, \"particleX\": -40, \"animSpeed\": 0,"
                + " \"animation\": \"WOBBLE\", \"irisMode\": \"X\", \"particleThickness\": 7,"
                + " \"itemColors\": {\"iron_sword\": \"#12\", \"iron_axe\": \"#123456\"},"
                + " \"customItemColors\": {\"Stick\": \"#ABCDEF\", \"bad id!\": \"#ABCDEF\"}}");
        Files.writeString(file("quaneren_items.json"), "{\"haloStrength\": 2}");
        TestGame.restart();
        QuaneRenConfig cfg = QuaneRenConfig.get();
        assertEquals(4f, cfg.thickness);
        assertEquals(-16f, cfg.particleX);
        assertEquals(1f, cfg.animSpeed);
        assertEquals("COLOR", cfg.animation);
        assertEquals("HAND", cfg.irisMode);
        assertEquals(4f, cfg.particleAmount);
        assertEquals(java.util.Map.of("iron_axe", "#123456"), cfg.itemColors);
        assertEquals(java.util.Map.of("minecraft:stick", "#ABCDEF"), cfg.customItemColors);
        // The clamped values are saved back, so the file on disk now holds 4 rather than 9.
        assertEquals(4f, json("quaneren.json").get("thickness").getAsFloat());
        // the item file keeps its own defaults for fields it lacks
        assertEquals(2f, QuaneRenConfig.items().haloStrength);
        assertEquals(0.02f, QuaneRenConfig.items().thickness);
    }

    @Test
    void tierRules() {
        assertEquals("diamond", OutlineTiers.tierOf("diamond_sword"));
        assertEquals("wood", OutlineTiers.tierOf("wooden_spear"));
        assertEquals("gold", OutlineTiers.tierOf("golden_hoe"));
        assertEquals("default", OutlineTiers.tierOf("stick"));
        assertEquals("default", OutlineTiers.tierOf("empty_hand"));
        assertTrue(OutlineTiers.isColorable("netherite_axe"));
        assertFalse(OutlineTiers.isColorable("empty_hand"));
        assertFalse(OutlineTiers.isColorable("stick"));
        OutlineTiers.Tier wood = OutlineTiers.ALL.stream().filter(t -> t.id().equals("wood")).findFirst().orElseThrow();
        assertEquals("Pickaxe", OutlineTiers.label(wood, "wooden_pickaxe"));
        QuaneRenConfig cfg = new QuaneRenConfig();
        for (OutlineTiers.Tier tier : OutlineTiers.ALL) {
            // every material tier shown under Colors has its own colour field
            cfg.setTierColor(tier.id(), "#010203");
            // Only the default tier writes the shared color field. For the first non-default tier,
            // this also expects a new config's color to be #7FD4FF.
            assertEquals(tier.id().equals("default") ? "#010203" : "#7FD4FF", cfg.color);
            // Restores color so each iteration, including the one after the default tier, checks
            // against #7FD4FF.
            cfg.color = "#7FD4FF";
        }
    }
}

package net.quaneren.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The tool tiers whose items share an outline color: each tier lists the
 * item paths it colors. The "default" tier holds the base color and the
 * bare hand.
 */
public final class OutlineTiers {

    private OutlineTiers() {}

    /** A tier: its config id, the name shown under Colors and the item paths it colors. */
    public record Tier(String id, String label, List<String> items) {}

    /** The tool kinds every material tier has. */
    private static final String[] TOOLS = {"sword", "pickaxe", "axe", "shovel", "hoe", "spear"};

    /** The tiers in the order the Colors group shows them. */
    public static final List<Tier> ALL = List.of(
            new Tier("default", "Default", List.of("empty_hand")),
            material("wood", "Wood"),
            material("stone", "Stone"),
            material("copper", "Copper"),
            material("iron", "Iron"),
            material("gold", "Gold"),
            material("diamond", "Diamond"),
            material("netherite", "Netherite"));

    private static final Map<String, String> TIER_OF_PATH = new HashMap<>();
    static {
        for (Tier tier : ALL) {
            for (String path : tier.items()) TIER_OF_PATH.put(path, tier.id());
        }
    }

    /** A material tier: its tools are named "<prefix>_<tool>". */
    private static Tier material(String id, String label) {
        List<String> items = new ArrayList<>();
        for (String tool : TOOLS) items.add(prefix(id) + "_" + tool);
        return new Tier(id, label, List.copyOf(items));
    }

    /** The material word of a tier's item paths: "wooden"/"golden" for wood/gold, else the id. */
    private static String prefix(String tierId) {
        return switch (tierId) {
            case "wood" -> "wooden";
            case "gold" -> "golden";
            default -> tierId;
        };
    }

    /** @return the id of the tier that lists [path], else "default". */
    public static String tierOf(String path) {
        return TIER_OF_PATH.getOrDefault(path, "default");
    }

    /** @return whether a material tier (not "default") lists [path]. */
    public static boolean isColorable(String path) {
        String tier = TIER_OF_PATH.get(path);
        return tier != null && !tier.equals("default");
    }

    /** An item row's label: the path's words capitalised, without the
     * tier's material word ("wooden_pickaxe" in Wood -> "Pickaxe"). */
    public static String label(Tier tier, String path) {
        String material = prefix(tier.id());
        StringBuilder sb = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty() || word.equals(material)) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return sb.length() > 0 ? sb.toString() : path;
    }
}

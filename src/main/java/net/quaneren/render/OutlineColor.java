package net.quaneren.render;

import net.quaneren.config.QuaneRenConfig;
import net.quaneren.config.OutlineTiers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Farbauflösung der Umrandung: Grundfarbe → Ladefortschritt →
 * Lebensenergie, dann Sichtbarkeit, Trefferblitz und Schadensblitz.
 */
public final class OutlineColor {

    private OutlineColor() {}

    /**
     * Grundfarbe der Umrandung als 0xAARRGGBB. Die Animationsmodi
     * Regenbogen/Feuer haben Vorrang vor eigenen Gegenstandsfarben und
     * Stufenfarben.
     */
    public static int base(QuaneRenConfig cfg, AbstractClientPlayer player,
                           ItemStack stack, boolean left, boolean pack, float charge) {
        // The boost applies only with a shader pack; otherwise colors are unscaled.
        float boost = pack ? cfg.irisBoost : 1F;
        // An empty hand maps to "empty_hand" so the tier and item-color lookups still see it;
        // custom colors are keyed by the full id and never apply to it.
        Identifier key = stack.isEmpty() ? null : BuiltInRegistries.ITEM.getKey(stack.getItem());
        String path = key == null ? "empty_hand" : key.getPath();
        String customHex = key == null ? null : cfg.customItemColors.get(key.toString());
        int argb;
        if ("RAINBOW".equals(cfg.animation)) {
            argb = cfg.argbRgb(cfg.rainbowRgb(), boost);
        } else if ("RAINBOW_OFFSET".equals(cfg.animation)) {
            // rechter Arm um ein Sechstel des Farbkreises versetzt
            argb = cfg.argbRgb(cfg.rainbowRgb(
                    left ? 0F : 0.16666667F), boost);
        } else if ("FIRE".equals(cfg.animation)) {
            // The right arm's fire phase is offset by 13.7 from the left arm's.
            argb = cfg.argbRgb(cfg.fireRgb(
                    left ? 0F : 13.7F), boost);
        } else if (customHex != null) {
            argb = cfg.argbHex(customHex, boost);
        } else {
            argb = cfg.argb(OutlineTiers.tierOf(path), path, boost);
        }
        // Ladefortschritt überschreibt die Farbe, sonst die Lebensenergie.
        if (charge >= 0F) {
            // Any charge of 0 or more replaces the base color, animation modes included; the
            // health color does so only when no charge shows.
            argb = cfg.argbRgb(ChargeIndicator.rgb(charge), boost);
        } else if (cfg.healthIndicator) {
            argb = cfg.argbRgb(HealthIndicator.rgb(player), boost);
        }
        return argb;
    }

    /**
     * Wendet die Sichtbarkeit auf den Alphawert an und legt Trefferblitz
     * ({@code flash}) und Schadensblitz ({@code damage}) darüber.
     */
    public static int finish(QuaneRenConfig cfg, AbstractClientPlayer player, int argb,
                             float charge, float flash, float damage) {
        // charge stays fully visible; otherwise health blink or animation visibility
        boolean healthColor = cfg.healthIndicator && charge < 0F;
        float vis = charge >= 0F ? 1F : healthColor
                ? HealthIndicator.visibility(player) : cfg.animVisibility();
        if (vis < 1F) {
            // Alpha is scaled by visibility: 200 at 0.5 becomes 100. A visibility of 0 gives alpha
            // 0, which visible() then rejects.
            int a = Math.round((argb >>> 24 & 0xFF) * vis);
            argb = (a << 24) | (argb & 0xFFFFFF);
        }
        if (flash > 0F) {
            argb = QuaneRenConfig.flashColor(argb, flash, cfg.hitFlashRgb());
        }
        // Schadensblitz in Rot
        if (damage > 0F) {
            argb = QuaneRenConfig.flashColor(argb, damage,
                    0xFF1A1A);
        }
        return argb;
    }

    /** Umrandung nur zeichnen, wenn die Deckkraft überhaupt vorhanden ist. */
    public static boolean visible(int argb) {
        return (argb >>> 24 & 0xFF) > 0;
    }
}

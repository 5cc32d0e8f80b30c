/*
 * Colours the outline by health and blinks it at low health. rgb interpolates a hue between the
 * KEYS stops and converts it to a fully saturated RGB value. At or below BLINK_HEALTH it returns
 * plain red instead, and visibility then switches alpha on and off from the system clock.
 */
package net.quaneren.render;

import net.minecraft.client.player.AbstractClientPlayer;

/**
 * Lebensenergie-Indikator: Grün -> Gelb -> Orange -> Rot.
 * Bei höchstens 2 Lebenspunkten blinkt er rot.
 */
public final class HealthIndicator {

    // health fraction -> hue in degrees (green -> yellow -> orange -> red)
    private static final float[][] KEYS = {
            {1.00F, 120F}, {0.60F, 60F}, {0.35F, 30F}, {0.15F, 0F}
    };
    private static final float BLINK_HEALTH = 2F;
    private static final double BLINK_HZ = 2.5;

    private HealthIndicator() {}

    private static float fraction(AbstractClientPlayer player) {
        // Max health is floored at 1 to avoid dividing by zero.
        float max = Math.max(1F, player.getMaxHealth());
        return Math.max(0F, Math.min(1F, player.getHealth() / max));
    }

    public static int rgb(AbstractClientPlayer player) {
        if (player.getHealth() <= BLINK_HEALTH) return 0xFF0000;
        float frac = fraction(player);
        float hue = KEYS[KEYS.length - 1][1];
        if (frac >= KEYS[0][0]) {
            hue = KEYS[0][1];
        } else {
            // Walks adjacent stop pairs from high to low. A fraction of 0.8 lies in 1.00..0.60, so
            // t = 0.5 and hue = 60 + 60 * 0.5 = 90. Fractions below 0.15 match no pair and keep
            // the final red hue.
            for (int i = 0; i < KEYS.length - 1; i++) {
                float hi = KEYS[i][0];
                float lo = KEYS[i + 1][0];
                if (frac <= hi && frac >= lo) {
                    float t = (frac - lo) / (hi - lo);
                    hue = KEYS[i + 1][1] + (KEYS[i][1] - KEYS[i + 1][1]) * t;
                    break;
                }
            }
        }
        return hsv(hue / 360F);
    }

    /** Blinksichtbarkeit; über {@link #BLINK_HEALTH} immer vollständig sichtbar. */
    public static float visibility(AbstractClientPlayer player) {
        if (player.getHealth() > BLINK_HEALTH) return 1F;
        // Elapsed seconds times 2.5 cycles per second: the outline is visible for the first half
        // of each 0.4 s cycle and hidden for the second.
        double t = (System.nanoTime() / 1.0e9) * BLINK_HZ;
        return (t % 1.0) < 0.5 ? 1F : 0F;
    }

    private static int hsv(float hue) {
        float h6 = (hue % 1F) * 6F;              // full 6-sector wheel red->grn->blu
        int i = (int) Math.floor(h6);
        float f = h6 - i;
        float q = 1F - f;
        float r, g, b;
        switch (i % 6) {
            case 0 -> { r = 1F; g = f;  b = 0F; }
            case 1 -> { r = q;  g = 1F; b = 0F; }
            case 2 -> { r = 0F; g = 1F; b = f; }
            case 3 -> { r = 0F; g = q;  b = 1F; }
            case 4 -> { r = f;  g = 0F; b = 1F; }
            default -> { r = 1F; g = 0F; b = q; }
        }
        return (Math.round(r * 255F) << 16) | (Math.round(g * 255F) << 8)
                | Math.round(b * 255F);
    }
}

/*
 * Holds the outline rendering settings as two JSON-backed instances, one for the arm and one for
 * items, which are read from the Fabric config directory, clamped by sanitize and written back.
 * Besides the persisted fields, each instance keeps transient timing state for hit and damage
 * flashes. Time-based colours (rainbow, fire, pulse and blink visibility) are computed from
 * System.nanoTime scaled by animSpeed. Colour helpers turn hex strings into ARGB using the global
 * alpha and an optional HSV-based brightening. Until load runs, get() and items() return in-memory
 * defaults.
 */
package net.quaneren.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.quaneren.QuaneRenClient;
import net.fabricmc.loader.api.FabricLoader;

public final class QuaneRenConfig {
    /**
     * Gson skips transient fields by default, so itemMode and the flash timing state never reach
     * the JSON files.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static QuaneRenConfig instance = new QuaneRenConfig();
    /**
     * newItemDefaults reads the ITEM_DEFAULT_* constants declared further down; this works because
     * they are compile-time constants and are inlined.
     */
    private static QuaneRenConfig items = newItemDefaults();
    public static final float ITEM_DEFAULT_THICKNESS = 0.02f;

    public boolean enabled = true;
    public boolean onlyEnchanted = true;
    public float thickness = 0.02f;
    public float alpha = 1f;
    public String color = "#7FD4FF";
    public String diamondColor = "#7FD4FF";
    public String ironColor = "#FFFFFF";
    public String goldColor = "#FFE14D";
    public String netheriteColor = "#C0B2A8";
    public String woodColor = "#A67C52";
    public String stoneColor = "#9AA0A6";
    public String copperColor = "#E77C56";
    /**
     * Keyed by the item path as passed to effectiveHex; sanitize drops entries whose value is not
     * a six-digit hex colour.
     */
    public Map<String, String> itemColors = new LinkedHashMap<>();
    /**
     * Keyed by full "namespace:path" IDs; sanitize rebuilds it with keys passed through
     * normalizeId.
     */
    public Map<String, String> customItemColors = new LinkedHashMap<>();
    public String irisMode = "HAND";
    /** Kantenlicht (Halo): Stärke und Breite. */
    public float haloStrength = 0.5f;
    public float haloWidth = 0.1f;
    public static final float ITEM_DEFAULT_HALO_STRENGTH = 1.0f;
    public static final float ITEM_DEFAULT_HALO_WIDTH = 0.25f;
    public float irisBoost = 1.25f;
    public String animation = "COLOR";
    public float animSpeed = 1f;
    public boolean hitFlash = false;
    public float hitFlashSpeed = 1f;
    /** Dauer des Fade-outs eines Hit-Flashes in Sekunden (bei hitFlashSpeed = 1). */
    private static final float HIT_FLASH_SECONDS = 0.3f;
    /**
     * volatile makes the writes in triggerHitFlash visible to a thread calling hitFlashAmount; the
     * flag stays true after the fade ends, and the elapsed time alone then yields 0.
     */
    private transient volatile boolean hitFlashSet;
    private transient volatile long hitFlashNanos;
    private transient volatile boolean hitFlashCrit;

    /** Feste Blitz-Farben: Weiß für normale, Rot für kritische Treffer. */
    public static final int HIT_FLASH_RGB = 0xFFFFFF;
    public static final int CRIT_FLASH_RGB = 0xFF1A1A;

    public void triggerHitFlash() {
        triggerHitFlash(false);
    }

    /** Startet den Blitz (nur wenn Hit-Flash an). */
    public void triggerHitFlash(boolean crit) {
        // The crit flag and the timestamp are written before the flag is set, so a reader that
        // sees the flag also sees the new time.
        if (hitFlash) { hitFlashCrit = crit; hitFlashNanos = System.nanoTime(); hitFlashSet = true; }
    }

    /** Blitz-Farbe des letzten Treffers: Weiß, bei kritisch Rot. */
    public int hitFlashRgb() {
        return hitFlashCrit ? CRIT_FLASH_RGB : HIT_FLASH_RGB;
    }

    /** 1 direkt nach dem Treffer, quadratisch auf 0 gefadet. */
    public float hitFlashAmount() {
        if (!hitFlash || !hitFlashSet) return 0f;
        // At speed 1 the fade lasts 0.3 s and at speed 2 it lasts 0.15 s; the 0.1 floor prevents
        // division by zero when the public field is set to 0 or below.
        float duration = HIT_FLASH_SECONDS / Math.max(0.1f, hitFlashSpeed);
        float dt = (System.nanoTime() - hitFlashNanos) / 1_000_000_000f;
        if (dt < 0f || dt >= duration) return 0f;
        // Example: halfway through, dt/duration = 0.5, so f = 0.5 and the result is 0.25.
        float f = 1f - dt / duration;
        return f * f;
    }

    /** Mischt eine Flash-Farbe über eine ARGB-Outline-Farbe (amount 0..1). */
    public static int flashColor(int argb, float amount, int flashRgb) {
        // Each channel moves linearly toward its target, and alpha moves toward 255. Example:
        // 0x80000000 with amount 0.5 and white gives a = 128 + 64, r = g = b = 128, which is
        // 0xC0808080.
        int a = argb >>> 24 & 0xFF;
        int r = argb >>> 16 & 0xFF;
        int g = argb >>> 8 & 0xFF;
        int b = argb & 0xFF;
        a += Math.round((255 - a) * amount);
        r += Math.round(((flashRgb >>> 16 & 0xFF) - r) * amount);
        g += Math.round(((flashRgb >>> 8 & 0xFF) - g) * amount);
        b += Math.round(((flashRgb & 0xFF) - b) * amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    public boolean damageFlash = false;
    public float damageFlashSpeed = 1f;
    private static final float DAMAGE_FLASH_SECONDS = 0.5f;
    private transient volatile boolean damageFlashSet;
    private transient volatile long damageFlashNanos;
    /**
     * Not volatile, and it is compared against the next hurtTime passed in.
     */
    private transient int lastHurtTime;

    /** Startet den Blitz, sobald hurtTime steigt (neuer Schaden). */
    public void updateDamageFlash(int hurtTime) {
        // Only a rise counts, so a counting-down hurtTime such as 10, 9, 8 fires once at 10.
        // lastHurtTime is updated even while damageFlash is off, so turning the flash on later
        // does not react to a stale value.
        if (damageFlash && hurtTime > lastHurtTime) {
            damageFlashNanos = System.nanoTime();
            damageFlashSet = true;
        }
        lastHurtTime = hurtTime;
    }

    /** 1 direkt nach Treffern, quadratisch auf 0 gefadet. */
    public float damageFlashAmount() {
        if (!damageFlash || !damageFlashSet) return 0f;
        // Lasts 0.5 s at speed 1, with the same squared fade as hitFlashAmount.
        float duration = DAMAGE_FLASH_SECONDS / Math.max(0.1f, damageFlashSpeed);
        float dt = (System.nanoTime() - damageFlashNanos) / 1_000_000_000f;
        if (dt < 0f || dt >= duration) return 0f;
        float f = 1f - dt / duration;
        return f * f;
    }
    public boolean chargeIndicator = false;
    public boolean healthIndicator = false;
    public boolean particles = false;
    /** Partikeltyp: EMBERS (Glut) oder SPARKLES (Funkeln). */
    public String particleType = "EMBERS";
    /** Partikeldichte — JSON-Feld heißt "particleThickness". */
    @SerializedName("particleThickness")
    public float particleAmount = 1f;
    public float particleSize = 1f;
    public float particleSpeed = 1f;
    /** Partikel-Versatz relativ zur Spawn-Position, in Blöcken. */
    public float particleX = 0f, particleY = 0f, particleZ = 0f;

    /** Schaltet den Partikeltyp um. */
    public static String nextParticleType(String current) {
        // Anything other than EMBERS, including null or an unknown value, switches to EMBERS.
        return "EMBERS".equals(current) ? "SPARKLES" : "EMBERS";
    }

    /** Sprachschlüssel-Suffix für den Partikeltyp. */
    public static String particleTypeKey(String type) {
        return type == null ? "embers" : type.toLowerCase(Locale.ROOT);
    }

    /**
     * Differs from the arm defaults in the itemMode flag and in halo strength and width (1.0 and
     * 0.25 instead of 0.5 and 0.1); thickness is set to the same 0.02.
     */
    public static QuaneRenConfig newItemDefaults() {
        QuaneRenConfig c = new QuaneRenConfig();
        c.itemMode = true;
        c.thickness = ITEM_DEFAULT_THICKNESS;
        c.haloStrength = ITEM_DEFAULT_HALO_STRENGTH;
        c.haloWidth = ITEM_DEFAULT_HALO_WIDTH;
        return c;
    }

    /** Frische Standardwerte für diese Variante (Arm oder Item). */
    public QuaneRenConfig defaults() {
        // Picks the variant from itemMode, which is why loadOne sets that flag before sanitize and
        // resetToDefaults rely on it.
        return itemMode ? newItemDefaults() : new QuaneRenConfig();
    }

    /**
     * Always false after Gson construction, so loadOne assigns it explicitly after parsing.
     */
    private transient boolean itemMode;

    public boolean isItemMode() { return itemMode; }

    /** Setzt alle Werte auf Standard (nicht gespeichert). */
    public void resetToDefaults() {
        // Both colour maps get fresh empty maps rather than the defaults' instances; itemMode and
        // the transient flash state are left untouched, and nothing is written to disk until save
        // is called.
        QuaneRenConfig d = defaults();
        enabled = d.enabled;
        onlyEnchanted = d.onlyEnchanted;
        thickness = d.thickness;
        alpha = d.alpha;
        color = d.color;
        diamondColor = d.diamondColor;
        ironColor = d.ironColor;
        goldColor = d.goldColor;
        netheriteColor = d.netheriteColor;
        woodColor = d.woodColor;
        stoneColor = d.stoneColor;
        copperColor = d.copperColor;
        itemColors = new LinkedHashMap<>();
        customItemColors = new LinkedHashMap<>();
        irisMode = d.irisMode;
        irisBoost = d.irisBoost;
        haloStrength = d.haloStrength;
        haloWidth = d.haloWidth;
        animation = d.animation;
        animSpeed = d.animSpeed;
        hitFlash = d.hitFlash;
        hitFlashSpeed = d.hitFlashSpeed;
        chargeIndicator = d.chargeIndicator;
        healthIndicator = d.healthIndicator;
        damageFlash = d.damageFlash;
        damageFlashSpeed = d.damageFlashSpeed;
        particles = d.particles;
        particleType = d.particleType;
        particleAmount = d.particleAmount;
        particleSize = d.particleSize;
        particleSpeed = d.particleSpeed;
        particleX = d.particleX;
        particleY = d.particleY;
        particleZ = d.particleZ;
    }

    public static QuaneRenConfig get() {
        return instance;
    }

    public static QuaneRenConfig items() {
        return items;
    }

    /** Treffer-Blitz auf beiden Konfigurationen. */
    public static void triggerHitFlashAll(boolean crit) {
        // Each instance fires only if its own hitFlash setting is on.
        instance.triggerHitFlash(crit);
        items.triggerHitFlash(crit);
    }

    /** Schadens-Blitz auf beiden Konfigurationen. */
    public static void updateDamageFlashAll(int hurtTime) {
        // Each instance tracks its own lastHurtTime, so both see the same rise in hurtTime.
        instance.updateDamageFlash(hurtTime);
        items.updateDamageFlash(hurtTime);
    }

    /**
     * Unknown tier IDs fall back to the general colour; a null tierId throws NullPointerException,
     * as any switch on a String does.
     */
    public String tierColor(String tierId) {
        return switch (tierId) {
            case "diamond" -> diamondColor;
            case "iron" -> ironColor;
            case "gold" -> goldColor;
            case "netherite" -> netheriteColor;
            case "wood" -> woodColor;
            case "stone" -> stoneColor;
            case "copper" -> copperColor;
            default -> color;
        };
    }

    /**
     * An unknown tier ID overwrites the general colour.
     */
    public void setTierColor(String tierId, String hex) {
        switch (tierId) {
            case "diamond" -> diamondColor = hex;
            case "iron" -> ironColor = hex;
            case "gold" -> goldColor = hex;
            case "netherite" -> netheriteColor = hex;
            case "wood" -> woodColor = hex;
            case "stone" -> stoneColor = hex;
            case "copper" -> copperColor = hex;
            default -> color = hex;
        }
    }

    /** Einzelfarbe eines Items schlägt die Tier-Farbe, falls gesetzt. */
    public String effectiveHex(String tierId, String itemPath) {
        // Only itemColors is consulted here; customItemColors plays no part in this lookup.
        String own = itemColors.get(itemPath);
        return own != null ? own : tierColor(tierId);
    }

    /** Eingabe → normalisierte Item-ID ("namensraum:pfad", ohne Namensraum "minecraft") oder null. */
    public static String normalizeId(String input) {
        if (input == null) return null;
        // Example: " Diamond_Sword " becomes "minecraft:diamond_sword"; "a:b:c" fails the pattern
        // because the path part allows no colon, and whitespace-only input returns null.
        String s = input.trim().toLowerCase(Locale.ROOT);
        if (s.isEmpty()) return null;
        if (!s.contains(":")) s = "minecraft:" + s;
        return s.matches("^[a-z0-9_.-]+:[a-z0-9_./-]+$") ? s : null;
    }

    /** Heftiges, überlagertes Flackern, mit der Anim-Geschwindigkeit skaliert. */
    public int fireRgb(float phase) {
        // phase offsets the time, so several callers can flicker out of step with each other.
        double t = (System.nanoTime() / 1_000_000_000.0) * Math.max(0f, animSpeed) + phase;
        // The amplitudes add up to 1, so v stays within -1..1 and f within 0..1 before the clamp.
        double v = 0.4 * Math.sin(t * 7.3) + 0.3 * Math.sin(t * 11.9 + 1.7)
                + 0.2 * Math.sin(t * 19.1 + 4.2) + 0.1 * Math.sin(t * 31.7 + 0.6);
        float f = (float) Math.max(0.0, Math.min(1.0, 0.5 + 0.5 * v));
        // warmes Glühen statt nacktem Gelb: Gelb bleibt in Spitzen, sonst Gelblich-Orange bis tiefes Rot
        float g = f < 0.5f ? (f / 0.5f) * 0.5f : 0.5f + ((f - 0.5f) / 0.5f) * 0.4f;
        return pack(1f, g, 0f);
    }

    /** Nächste Animation in der Klickfolge COLOR → RAINBOW → RAINBOW_OFFSET → FIRE → PULSE → BLINK. */
    public static String nextAnimation(String current) {
        // null is treated as COLOR and so advances to RAINBOW; BLINK and any unknown value wrap
        // back to COLOR.
        return switch (current == null ? "COLOR" : current) {
            case "COLOR" -> "RAINBOW";
            case "RAINBOW" -> "RAINBOW_OFFSET";
            case "RAINBOW_OFFSET" -> "FIRE";
            case "FIRE" -> "PULSE";
            case "PULSE" -> "BLINK";
            default -> "COLOR";
        };
    }

    /** Sprachschlüssel-Suffix der Animation. */
    public static String animationKey(String mode) {
        return mode == null ? "color" : mode.toLowerCase(Locale.ROOT);
    }

    /** Sichtbarkeitsfaktor 0..1 der aktuellen Animation (1 = statisch / Farb-Rainbow). */
    public float animVisibility() {
        // At speed 1, PULSE completes one cycle every 2 s and BLINK every 1 s; with animSpeed 0, t
        // stays 0, so PULSE sits at 0 and BLINK at 1.
        double t = (System.nanoTime() / 1_000_000_000.0) * Math.max(0f, animSpeed);
        if ("PULSE".equals(animation)) {
            return (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * t * 0.5)); // ~2 s Puls
        }
        if ("BLINK".equals(animation)) {
            return (t % 1.0) < 0.5 ? 1f : 0f; // 0,5 s an / 0,5 s aus
        }
        return 1f;
    }

    /** Zeitbasierter Regenbogen über den HSV-Farbkreis, 0xRRGGBB, ~5 s pro Umlauf. */
    public int rainbowRgb() {
        return rainbowRgb(0f);
    }

    /** Regenbogen mit Farbton-Versatz 0..1. */
    public int rainbowRgb(float hueOffset) {
        double seconds = System.nanoTime() / 1_000_000_000.0;
        // The hue advances by 0.2 per second at speed 1; Java's % keeps the sign, so a negative
        // hueOffset can leave the hue below 0, and the next line brings it back into 0..1.
        float hue = (float) ((seconds * 0.2 * Math.max(0f, animSpeed) + hueOffset) % 1.0);
        if (hue < 0f) hue += 1f;
        float h6 = hue * 6f;
        int i = (int) Math.floor(h6);
        float f = h6 - i;
        float q = 1f - f;
        float r, g, b;
        // If the float cast rounds the hue up to 1.0, h6 becomes 6 and i % 6 maps it back to
        // sector 0, which is red.
        switch (i % 6) {
            case 0 -> { r = 1f; g = f; b = 0f; }
            case 1 -> { r = q; g = 1f; b = 0f; }
            case 2 -> { r = 0f; g = 1f; b = f; }
            case 3 -> { r = 0f; g = q; b = 1f; }
            case 4 -> { r = f; g = 0f; b = 1f; }
            default -> { r = 1f; g = 0f; b = q; }
        }
        return pack(r, g, b);
    }

    /** "#rrggbb" als ARGB mit der konfigurierten Gesamt-Alpha und optionaler Aufhellung. */
    public int argbHex(String hex, float boost) {
        return argbRgb(rgb(hex), boost);
    }

    /** Ungeboostetes 0xRRGGBB → ARGB mit Gesamt-Alpha und Aufhellung. */
    public int argbRgb(int rgb, float boost) {
        if (boost != 1f) rgb = boostRgb(rgb, boost);
        // Alpha is clamped to 0..1 first; for example, alpha 0.5 gives round(127.5) = 128, or
        // 0x80.
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f);
        return (a << 24) | rgb;
    }

    /** Farbe für Tier mit Item-Override, als ARGB inkl. Gesamt-Alpha und Aufhellung. */
    public int argb(String tierId, String itemPath, float boost) {
        // Same steps as argbRgb, but the hex value comes from the item override or the tier
        // colour.
        int rgb = rgb(effectiveHex(tierId, itemPath));
        if (boost != 1f) rgb = boostRgb(rgb, boost);
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f);
        return (a << 24) | rgb;
    }

    /**
     * Aufhellung via HSV-Wert (nicht per reiner RGB-Multiplikation): über dem Helligkeitsanschlag
     * wird die Farbe Richtung Weiß aufgefüllt, die Sättigung aber mitgenommen.
     */
    static int boostRgb(int rgb, float boost) {
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        if (max <= 0f) return rgb; // Schwarz bleibt Schwarz
        // Example below the limit: 0x804000 with boost 1.5 gives max 0.502 and v 0.753, so every
        // channel is scaled, giving 0xC06000.
        float v = max * boost;
        if (v <= 1f) {
            // Helligkeitsteil passt: reine RGB-Skalierung behält Farbton und Sättigung exakt bei
            return pack(r * boost, g * boost, b * boost);
        }
        float extra = v;
        float s = (max - min) / max;
        // Above the limit, value is fixed at 1 and saturation is multiplied by v, capped at 1.
        // Example: 0xFF8080 with boost 2 has s 0.498, so s2 is 0.996 and the result is 0xFF0101;
        // fully saturated 0xFF8000 stays unchanged.
        float s2 = Math.min(1f, s * extra); // Sättigung mitnehmen statt weiß zu laufen
        float range = max - min;
        if (range <= 0f) return pack(1f, 1f, 1f); // Grau → reines Weiß
        // HSV(h, s2, 1) neu aufbauen
        float rr = 1f - s2 * (1f - (r - min) / range);
        float gg = 1f - s2 * (1f - (g - min) / range);
        float bb = 1f - s2 * (1f - (b - min) / range);
        return pack(rr, gg, bb);
    }

    private static int pack(float r, float g, float b) {
        // Each channel is clamped to 0..255 so that values above 1 from boosting cannot spill into
        // the neighbouring channel's bits.
        int ri = Math.max(0, Math.min(255, Math.round(r * 255f)));
        int gi = Math.max(0, Math.min(255, Math.round(g * 255f)));
        int bi = Math.max(0, Math.min(255, Math.round(b * 255f)));
        return (ri << 16) | (gi << 8) | bi;
    }

    public static int rgb(String hex) {
        // Only the low 24 bits are kept, so any alpha bits in the parsed value are dropped.
        return parse(hex) & 0xFFFFFF;
    }

    private static int parse(String hex) {
        try {
            String s = hex.startsWith("#") ? hex.substring(1) : hex;
            return Integer.parseInt(s, 16);
        } catch (RuntimeException e) {
            return 0x7FD4FF;
        }
    }

    private Path path() {
        // The file name depends on itemMode, so each variant reads and writes its own file.
        return FabricLoader.getInstance().getConfigDir()
                .resolve(itemMode ? "quaneren_items.json" : "quaneren.json");
    }

    public static void load() {
        instance = loadOne(false);
        items = loadOne(true);
    }

    private static QuaneRenConfig loadOne(boolean itemMode) {
        // fresh already carries the correct itemMode (newItemDefaults sets it), so path() resolves
        // the correct file before anything is parsed.
        QuaneRenConfig fresh = itemMode ? newItemDefaults() : new QuaneRenConfig();
        QuaneRenConfig cfg = fresh;
        Path file = fresh.path();
        boolean unreadable = false;
        try {
            if (Files.exists(file)) {
                String json = Files.readString(file);
                QuaneRenConfig loaded =
                        GSON.fromJson(json, QuaneRenConfig.class);
                // Gson returns null for empty JSON text; in that case the defaults are kept and
                // saved.
                if (loaded != null) {
                    cfg = loaded;
                    if (itemMode) {
                        // Gson füllt fehlende Felder mit den Arm-Standardwerten;
                        // im Item-Modus stattdessen die Item-Standardwerte setzen.
                        JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
                        // Only these three keys have item-specific defaults, so only their absence
                        // needs to be patched.
                        if (!obj.has("thickness")) cfg.thickness = ITEM_DEFAULT_THICKNESS;
                        if (!obj.has("haloStrength")) cfg.haloStrength = ITEM_DEFAULT_HALO_STRENGTH;
                        if (!obj.has("haloWidth")) cfg.haloWidth = ITEM_DEFAULT_HALO_WIDTH;
                    }
                }
            }
        } catch (Exception e) {
            QuaneRenClient.LOGGER.warn("Config {} konnte nicht gelesen werden, Standardwerte aktiv", file.getFileName(), e);
            // Parse and read errors both end here; the file name goes to the log.
            cfg = itemMode ? newItemDefaults() : new QuaneRenConfig();
            unreadable = true;
        }
        // itemMode must be set before sanitize, whose haloWidth fallback calls defaults(), and
        // before save, whose path() depends on it.
        cfg.itemMode = itemMode;
        cfg.sanitize();
        // eine unlesbare Datei nicht mit Standardwerten überschreiben
        if (!unreadable) cfg.save();
        return cfg;
    }

    private void sanitize() {
        thickness = Math.max(0f, Math.min(4f, thickness));
        if (woodColor == null) woodColor = "#A67C52";
        if (stoneColor == null) stoneColor = "#9AA0A6";
        if (copperColor == null) copperColor = "#E77C56";
        if (itemColors == null) itemColors = new LinkedHashMap<>();
        // Accepts "#RRGGBB" or "RRGGBB"; removing through the values() view deletes the whole
        // entry.
        itemColors.values().removeIf(v -> v == null || !v.matches("^#?[0-9A-Fa-f]{6}$"));
        Map<String, String> custom = new LinkedHashMap<>();
        if (customItemColors != null) {
            for (Map.Entry<String, String> e : customItemColors.entrySet()) {
                String id = normalizeId(e.getKey());
                // If two keys normalise to the same ID, the later value wins and the entry keeps
                // the position of the first.
                if (id != null && e.getValue() != null && e.getValue().matches("^#?[0-9A-Fa-f]{6}$")) custom.put(id, e.getValue());
            }
        }
        customItemColors = custom;
        if (!"HAND".equals(irisMode) && !"GLOW".equals(irisMode)) irisMode = "HAND";
        if (!Set.of("COLOR", "RAINBOW", "RAINBOW_OFFSET", "FIRE", "PULSE", "BLINK").contains(animation)) {
            animation = "COLOR";
        }
        // The speeds, sizes and amounts share one pattern: a non-positive value becomes 1, then
        // the value is clamped. For example, animSpeed 0 becomes 1 and 7 becomes 5.
        animSpeed = Math.max(0.1f, Math.min(5f, animSpeed <= 0f ? 1f : animSpeed));
        damageFlashSpeed = Math.max(0.25f, Math.min(4f, damageFlashSpeed <= 0f ? 1f : damageFlashSpeed));
        hitFlashSpeed = Math.max(0.25f, Math.min(4f, hitFlashSpeed <= 0f ? 1f : hitFlashSpeed));
        haloStrength = Math.max(0f, Math.min(3f, haloStrength));
        // A non-positive width falls back to the variant's own default, 0.1 for the arm or 0.25
        // for items.
        haloWidth = Math.max(0.1f, Math.min(4f, haloWidth <= 0f ? defaults().haloWidth : haloWidth));
        irisBoost = Math.max(0.5f, Math.min(3f, irisBoost <= 0f ? 1.25f : irisBoost));
        if (!"EMBERS".equals(particleType) && !"SPARKLES".equals(particleType)) particleType = "EMBERS";
        particleAmount = Math.max(0.1f, Math.min(4f, particleAmount <= 0f ? 1f : particleAmount));
        particleSize = Math.max(0.25f, Math.min(3f, particleSize <= 0f ? 1f : particleSize));
        particleSpeed = Math.max(0.1f, Math.min(4f, particleSpeed <= 0f ? 1f : particleSpeed));
        // Particle offsets are limited to 16 blocks in either direction.
        particleX = Math.max(-16f, Math.min(16f, particleX));
        particleY = Math.max(-16f, Math.min(16f, particleY));
        particleZ = Math.max(-16f, Math.min(16f, particleZ));
    }

    public void save() {
        try {
            // Writes the whole instance as pretty-printed JSON; an IOException is logged, and the
            // in-memory values stay as they are.
            Files.writeString(path(), GSON.toJson(this));
        } catch (IOException e) {
            QuaneRenClient.LOGGER.warn("Config konnte nicht gespeichert werden", e);
        }
    }
}

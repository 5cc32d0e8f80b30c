/*
 * Draws a solid-colour hull, and optionally a layered halo, around whatever a first-person arm is
 * holding, and collects that item's surface quads as the area particles spawn from. begin opens a
 * pass and stores its settings in current. onItem, onBlockModel, onModel and onCustomGeometry each
 * turn incoming geometry into 21-float records, and handle both keeps those records as particle
 * samples and submits hull quads under OUTLINE_ORDER. end passes the samples to
 * ParticleRenderer.submitItem through sampler. The pass context, the depth nesting counter, the
 * paused counter and the emitting flag are plain static fields with no synchronization, so each
 * begin needs a matching end.
 */
package net.quaneren.render;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.platform.Transparency;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.quaneren.QuaneRenClient;
import net.quaneren.config.QuaneRenConfig;
import net.quaneren.mixin.ModelPartAccessor;
import net.quaneren.mixin.RenderTypeAccessor;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Zeichnet eine Kontur um alles, was ein Arm in der First-Person-Ansicht hält,
 * und liefert die Oberfläche des Items zusätzlich als Quelle für Partikel.
 *
 * <p>Die Geometrie wird aus gebackenen Quads, Block-Modellen, Entity-Modellen oder
 * eigener Geometrie abgegriffen, pro Quad in einen Eintrag aus Ecken, Kantenrichtungen
 * und Normalen-Versatz umgerechnet und anschließend als versetzte Hülle in einer
 * eigenen Render-Reihenfolge ausgegeben. Transparente Texel der Sprite-Textur werden
 * über {@link #silhouette} ausgespart.
 */
public final class ItemOutlineRenderer {

    private ItemOutlineRenderer() {}

    /**
     * Packed light value with block light 240 in the low 16 bits and sky light 240 in the high 16
     * bits, which is full brightness in both channels, so the hull colour does not depend on world
     * lighting.
     */
    private static final int LIGHT = 240 | (240 << 16);
    private static final Identifier WHITE =
            Identifier.fromNamespaceAndPath("quaneren", "textures/misc/white.png");
    /** Floats pro Quad-Eintrag: 4×Position, Kantenrichtungen u und v, Normalen-Versatz. */
    private static final int STRIDE = 21;
    /** Zusätzlicher Versatz entlang der Normale, damit die Hülle nicht mit dem Item z-fightet. */
    private static final float NUDGE = 0.0001f;
    /**
     * 1/√2, so each diagonal entry in SHIFTS, such as (DIAG, DIAG), has length 1 like the cardinal
     * ones.
     */
    private static final float DIAG = 0.70710677f;
    /** Versatz-Richtungen (kardinal + diagonal) für dünne Konturen. */
    private static final float[] SHIFTS = {
            1, 0, -1, 0,                 // E W
            0, 1, 0, -1,                 // N S
            DIAG, DIAG, DIAG, -DIAG, -DIAG, DIAG, -DIAG, -DIAG  // diagonals
    };
    /** Gleichmäßiger Ring mit 16 Richtungen für dicke Konturen. */
    private static final float[] SHIFTS16 = buildShifts(16);
    /** Gleichmäßiger Ring mit 12 Richtungen für die Halo-Ebenen. */
    private static final float[] SHIFTS12 = buildShifts(12);

    /** Einheitskreis mit {@code count} gleich verteilten Richtungen als (x, y)-Paare. */
    private static float[] buildShifts(int count) {
        // Holds count (x, y) pairs laid out flat, so SHIFTS16 has 32 floats and SHIFTS12 has 24.
        float[] out = new float[count * 2];
        for (int i = 0; i < count; i++) {
            // Angles are spaced evenly from 0. With count 4 they are 0, π/2, π and 3π/2, giving
            // roughly (1,0), (0,1), (-1,0) and (0,-1).
            double a = 2 * Math.PI * i / count;
            out[i * 2] = (float) Math.cos(a);
            out[i * 2 + 1] = (float) Math.sin(a);
        }
        return out;
    }

    /** Ab dieser Dicke (in Modellpixeln) wird der 16er-Ring statt {@link #SHIFTS} verwendet. */
    private static final float ROUND_THRESHOLD_PX = 0.25f;

    /** Voll-Quad als Konturmaske, wenn die Textur nicht ausgewertet werden kann. */
    private static final float[] FULL = { 0,0, 1,0, 1,1, 0,1 };
    /** Konturmaske eines komplett unsichtbaren Quads: nichts zeichnen. */
    private static final float[] NONE = new float[0];
    /**
     * Quad → Konturmaske (Rechtecke in Quad-Parametern). Wird bei Erreichen von
     * {@link #SILHOUETTE_CACHE_MAX} Einträgen komplett geleert.
     */
    private static final Map<BakedQuad, float[]> SILHOUETTES = new IdentityHashMap<>();
    /**
     * Size cap for SILHOUETTES. When it is reached, silhouette clears the whole map before
     * inserting the next mask, rather than evicting single entries.
     */
    private static final int SILHOUETTE_CACHE_MAX = 40000;
    /**
     * Cached once because Direction.values() returns a new array on every call, and onBlockModel
     * loops over it for every model part.
     */
    private static final Direction[] DIRECTIONS = Direction.values();
    /** Nur für das Partikel-Sampling. */
    private static final Random RNG = new Random();

    /** [glow][translucent] → RenderType; null bis zum ersten Gebrauch. */
    private static final RenderType[][] TYPES = new RenderType[2][2];
    /**
     * Order key passed to c.buffer.order in handle. The core hull and every halo layer of a pass
     * are submitted under this same key.
     */
    private static final int OUTLINE_ORDER = -9124650;
    /** Nach einem Fehler dauerhaft aus. */
    private static boolean failed;
    /** Zustand des laufenden Arm-Passes, von {@link #begin} bis {@link #end}. */
    private static Ctx current;
    /** Verschachtelungstiefe der {@link #begin}/{@link #end}-Aufrufe. */
    private static int depth;

    /** Frame-Zustand, von {@link #begin} bis {@link #end}. */
    private static final class Ctx {
        /**
         * Settings copied once in begin. The on* methods and handle read them for every submission
         * of the pass.
         */
        QuaneRenConfig cfg;
        SubmitNodeCollector buffer;
        /**
         * draw means a visible hull is emitted. particles means records are also kept as samples.
         * glow and halo are never both true, because glow needs an active shader pack and halo
         * needs none.
         */
        boolean left, draw, particles, glow, halo;
        float haloStrength, haloWidth;
        /**
         * argb is the final hull colour including alpha. baseRgb is the base colour with its alpha
         * byte dropped, used for the particles.
         */
        int argb, baseRgb;
        /** Dicke in Blockeinheiten (Konfigwert in Modellpixeln / 16). */
        float thickness;
        /** View-Space: kleinstes z aller Ecken und größter Normalen-Versatz. */
        final float[] depth = { Float.POSITIVE_INFINITY, 0 };
        /** Gesammelte Quad-Ecken (12 Floats pro Quad) für Partikel. */
        float[] samples = new float[192];
        /**
         * Counts floats, not quads. Every stored quad adds 12, so quads = sampleCount / 12.
         */
        int sampleCount;

        /**
         * Copies only the first 12 floats of each record, the four corner positions, and drops the
         * edge and normal data.
         */
        void addSamples(float[] records, int floats) {
            for (int r = 0; r + STRIDE <= floats; r += STRIDE) {
                int need = sampleCount + 3 * 4;
                // Caps the samples at 4096 quads (49152 floats). Once the cap is hit, the
                // remaining records of this call are dropped, and every later call stops at its
                // first record.
                if (need > 12 * 4096) {
                    return; // Obergrenze erreicht
                }
                // Grows by at least doubling. Starting at 192 floats (16 quads), the seventeenth
                // quad grows the array to 384.
                if (need > samples.length) {
                    float[] n = new float[Math.max(need, samples.length * 2)];
                    System.arraycopy(samples, 0, n, 0, sampleCount);
                    samples = n;
                }
                System.arraycopy(records, r, samples, sampleCount, 3 * 4);
                sampleCount = need;
            }
        }
    }

    /** Wachsender Puffer für Quad-Einträge zu je {@link #STRIDE} Floats. */
    private static final class Buf {
        /**
         * Starts with room for 64 records. n is the number of floats used, always a multiple of
         * STRIDE.
         */
        float[] a = new float[64 * STRIDE];
        int n;

        /**
         * Must be called before writing more floats past n. It grows to the larger of the exact
         * need and twice the current size, and keeps the first n floats.
         */
        void ensure(int more) {
            if (n + more > a.length) {
                float[] b = new float[Math.max(n + more, a.length * 2)];
                System.arraycopy(a, 0, b, 0, n);
                a = b;
            }
        }
    }

    // ---------------------------------------------------------------- Lebenszyklus

    /**
     * Beginnt einen Item-Pass: wertet Konfiguration und Farbe aus und legt den
     * Frame-Zustand an, wenn Kontur oder Partikel gebraucht werden.
     */
    public static void begin(AbstractClientPlayer player, boolean left,
                             ItemStack stack, SubmitNodeCollector buffer) {
        // The post-increment counts every call, but only the outermost begin (depth was 0) sets up
        // a pass. Nested calls just raise the counter so the matching end calls can balance it.
        if (depth++ > 0) return; // verschachtelte Aufrufe ignorieren
        // Cleared before any early return, so a pass that bails out never reuses the previous
        // pass's context.
        current = null;
        if (player == null || stack == null || buffer == null) return;

        try {
            QuaneRenConfig cfg = QuaneRenConfig.items();
            // Refreshes the damage flash from the player's hurtTime before cfg.damageFlashAmount()
            // reads it below.
            QuaneRenConfig.updateDamageFlashAll(player.hurtTime);

            boolean particlesOn = cfg.particles;
            // Runs before the empty-stack check, so an empty hand also clears this hand's
            // particles when they are turned off.
            if (!particlesOn) ParticleRenderer.clearItem(left);

            if (stack.isEmpty()) return;
            // Once fail has set failed, the outline stays off. Particles are still decided by
            // cfg.particles alone.
            boolean outlineOn = !failed && cfg.enabled
                    && cfg.thickness > 0 && cfg.alpha > 0;
            if (!outlineOn && !particlesOn) return;

            // -1 means no charge indicator. Any value ≥ 0 on its own is enough to show the outline
            // below.
            float charge = cfg.chargeIndicator
                    ? ChargeIndicator.progress(player, !cfg.healthIndicator) : -1;
            float damage = cfg.damageFlashAmount();
            float flash = cfg.hitFlashAmount();
            // With onlyEnchanted set, only items with the foil glint qualify by themselves.
            // Indicators, health mode and flashes can still show the outline on plain items.
            boolean byItem = !cfg.onlyEnchanted || stack.hasFoil();
            boolean show = outlineOn && (charge >= 0 || cfg.healthIndicator
                    || damage > 0 || flash > 0 || byItem);
            boolean pack = IrisCompat.shaderPackActive();
            int base = OutlineColor.base(cfg, player, stack, left, pack, charge);
            // The colour is only computed when the outline is shown. Otherwise argb stays 0, and
            // draw below ends up false.
            int argb = show
                    ? OutlineColor.finish(cfg, player, base, charge, flash, damage) : 0;

            Ctx c = new Ctx();
            c.cfg = cfg;
            c.buffer = buffer;
            c.left = left;
            c.draw = show && OutlineColor.visible(argb);
            c.particles = particlesOn;
            // The same "GLOW" mode means glow pipelines while a shader pack is active, and the
            // drawn halo layers when none is.
            c.glow = pack && "GLOW".equals(cfg.irisMode);
            c.halo = !pack && "GLOW".equals(cfg.irisMode)
                    && cfg.haloStrength > 0;
            c.haloStrength = cfg.haloStrength;
            c.haloWidth = cfg.haloWidth;
            c.argb = argb;
            c.baseRgb = base & 0xFFFFFF;
            // Converts model pixels to block units. A configured 1 pixel becomes 0.0625.
            c.thickness = cfg.thickness / 16f;
            // current stays null when there is neither a visible hull nor particles, so every on*
            // hook returns early for this pass.
            if (c.draw || c.particles) current = c;
        } catch (RuntimeException | LinkageError e) {
            fail(e);
        }
    }

    /** Beendet den Item-Pass und reicht die gesammelte Oberfläche an die Partikel weiter. */
    public static void end() {
        // An end without a matching begin resets the counter to 0 and drops any context, instead
        // of letting depth go negative.
        if (depth <= 0) {
            depth = 0; // defensiv gegen unbalancierte Aufrufe
            current = null;
            return;
        }
        // Only the end that brings depth back to 0 finishes the pass. Inner ends only decrement.
        if (--depth > 0) return;
        Ctx c = current;
        current = null;
        if (c == null || !c.particles) return;
        try {
            // Passes null as the source when no quad was collected. sampler itself can still
            // return null if all collected quads have zero area.
            ParticleRenderer.submitItem(c.cfg, c.left, c.baseRgb, c.glow, c.buffer,
                    c.sampleCount > 0 ? sampler(c) : null);
        } catch (RuntimeException | LinkageError e) {
            fail(e);
        }
    }

    /** Setzt den gesamten Frame-Zustand zurück. */
    public static void reset() {
        // Also clears paused and emitting, so a frame that broke off between pause/resume or
        // inside handle does not block capture later. failed is not cleared.
        depth = 0;
        current = null;
        emitting = false;
        paused = 0;
    }

    /**
     * Sets failed, which disables the outline in every later begin. It also drops the running pass
     * so the remaining hooks of this frame return early.
     */
    private static void fail(Throwable e) {
        failed = true;
        current = null;
        QuaneRenClient.LOGGER.error("Item-Outline deaktiviert wegen Renderfehler", e);
    }

    // ---------------------------------------------------------------- Items

    /** Solange größer 0, wird keine Geometrie als Quelle aufgenommen. */
    private static int paused;

    /**
     * A counter rather than a flag, so pause/resume pairs can nest. Every pause needs its own
     * resume.
     */
    public static void pause() {
        paused++;
    }

    public static void resume() {
        // Never goes below 0, so an extra resume has no effect.
        if (paused > 0) paused--;
    }

    /** Gebackene Item-Quads → Kontur + Sampling. */
    public static void onItem(OrderedSubmitNodeCollector collector, PoseStack poseStack,
                              List<BakedQuad> quads) {
        final Ctx c = current;
        // emitting is true while handle submits hull geometry. The check keeps this class's own
        // submissions from being taken in again as item geometry.
        if (c == null || emitting || paused > 0 || quads == null || quads.isEmpty()) return;

        try {
            Buf buf = new Buf();
            // Passes the unscaled thickness because addQuads runs its offsets through the pose
            // matrix, which already applies the pose's scale.
            addQuads(buf, poseStack.last().pose(), quads, c.thickness);
            handle(c, collector, buf);
        } catch (RuntimeException | LinkageError e) {
            fail(e);
        }
    }

    /** Block-Modell-Teile (alle Seiten plus ungerichtete Quads) → Kontur + Sampling. */
    public static void onBlockModel(OrderedSubmitNodeCollector collector, PoseStack poseStack,
                                    List<BlockStateModelPart> parts) {
        final Ctx c = current;
        if (c == null || emitting || paused > 0 || parts == null || parts.isEmpty()) return;

        try {
            Matrix4f m = poseStack.last().pose();
            Buf buf = new Buf();
            for (BlockStateModelPart part : parts) {
                // Collects the quads of all six faces plus the unculled list fetched with a null
                // direction, so every quad of each part is covered.
                for (Direction d : DIRECTIONS) {
                    addQuads(buf, m, part.getQuads(d), c.thickness);
                }
                addQuads(buf, m, part.getQuads(null), c.thickness);
            }
            handle(c, collector, buf);
        } catch (RuntimeException | LinkageError e) {
            fail(e);
        }
    }

    /** Entity-Modell: Teilbaum ablaufen, Würfelflächen sammeln → Kontur + Sampling. */
    public static void onModel(
            OrderedSubmitNodeCollector collector, Model<?> model, Object state,
            PoseStack poseStack) {
        final Ctx c = current;
        if (c == null || emitting || paused > 0 || model == null) return;

        try {
            Matrix4f m = poseStack.last().pose();
            ModelPart root = model.root();
            if (root == null) return;
            Capture cap = new Capture();
            // Passes a copy so walk can build child matrices without changing the pose stack's own
            // matrix.
            walk(root, new Matrix4f(m), cap, 0);
            Buf buf = new Buf();
            // Captured positions are already transformed, and addCaptured normalizes edges in that
            // space. Multiplying by poseScale gives the thickness the same scale that addQuads
            // gets by transforming its offsets.
            addCaptured(buf, cap, c.thickness * poseScale(m));

            handle(c, collector, buf);
        } catch (RuntimeException | LinkageError e) {
            fail(e);
        }
    }

    /**
     * Läuft rekursiv durch den Modellteil-Baum und schreibt die Ecken aller
     * Vierecks-Polygone transformiert in {@code cap}.
     */
    private static void walk(ModelPart part, Matrix4f parent, Capture cap, int depth) {
        // The depth parameter here is the recursion level, not the static depth field. Trees
        // deeper than 64 levels are cut off, and invisible parts are skipped together with their
        // children.
        if (part == null || !part.visible || depth > 64) return;
        ModelPartAccessor acc = (ModelPartAccessor) part;
        List<ModelPart.Cube> cubes = acc.quaneren$cubes();
        Map<String, ModelPart> children = acc.quaneren$children();
        boolean hasCubes = cubes != null && !cubes.isEmpty();
        boolean hasChildren = children != null && !children.isEmpty();
        if (!hasCubes && !hasChildren) return;

        // Moves to the part's pivot (model pixels divided by 16), then rotates in Z, Y, X order
        // and scales. Each child starts from the resulting matrix.
        Matrix4f m = new Matrix4f(parent)
                .translate(part.x / 16f, part.y / 16f, part.z / 16f);
        if (part.xRot != 0 || part.yRot != 0 || part.zRot != 0) {
            m.rotate(new Quaternionf().rotationZYX(part.zRot, part.yRot, part.xRot));
        }
        if (part.xScale != 1 || part.yScale != 1 || part.zScale != 1) {
            m.scale(part.xScale, part.yScale, part.zScale);
        }

        // skipDraw only skips this part's own cubes. Its children are still walked below with the
        // same matrix.
        if (hasCubes && !part.skipDraw) {
            Vector3f t = new Vector3f();
            for (ModelPart.Cube cube : cubes) {
                if (cube == null || cube.polygons == null) continue;
                for (ModelPart.Polygon poly : cube.polygons) {
                    // Only four-vertex polygons are kept, so the capture always holds whole quads
                    // of 12 floats, as addCaptured expects.
                    if (poly == null || poly.vertices() == null
                            || poly.vertices().length != 4) continue;
                    for (ModelPart.Vertex v : poly.vertices()) {
                        m.transformPosition(v.worldX(), v.worldY(), v.worldZ(), t);
                        cap.addVertex(t.x, t.y, t.z);
                    }
                }
            }
        }

        if (hasChildren) {
            for (ModelPart child : children.values()) {
                walk(child, m, cap, depth + 1);
            }
        }
    }

    /** Eigene Quad-Geometrie → Kontur + Sampling; eigene RenderTypes werden übergangen. */
    public static void onCustomGeometry(OrderedSubmitNodeCollector collector, PoseStack poseStack,
                                        RenderType renderType,
                                        SubmitNodeCollector.CustomGeometryRenderer renderer) {
        final Ctx c = current;
        if (c == null || emitting || paused > 0 || renderer == null || renderType == null
                || isOwnType(renderType)) return;

        try {
            // Non-quad topologies are skipped because addCaptured reads the captured vertices
            // strictly in groups of four.
            if (renderType.primitiveTopology() != PrimitiveTopology.QUADS) return;
            Capture cap = new Capture();
            try {
                // An exception thrown by the given renderer only drops this geometry. It does not
                // go through fail, so the outline stays on.
                renderer.render(poseStack.last().copy(), cap);
            } catch (RuntimeException e) {
                return; // fremder Renderer gescheitert: diese Geometrie auslassen
            }
            Buf buf = new Buf();
            addCaptured(buf, cap, c.thickness * poseScale(poseStack.last().pose()));
            handle(c, collector, buf);
        } catch (RuntimeException | LinkageError e) {
            fail(e);
        }
    }

    /** Nimmt nur Positionen und Normalen auf; alle übrigen Attribute werden verworfen. */
    private static final class Capture implements VertexConsumer {
        /**
         * pos and nrm run in parallel, 3 floats per vertex. The first 384 floats hold 128
         * vertices, which is 32 quads.
         */
        float[] pos = new float[384];
        float[] nrm = new float[384];
        int count;

        public VertexConsumer addVertex(float x, float y, float z) {
            if (count + 3 > pos.length) {
                // Doubling from 384 reaches 98304 after eight steps, so this is the last size. It
                // holds 32768 vertices, a multiple of four, so the vertices kept still form whole
                // quads.
                if (pos.length >= 98304) {
                    return this; // Obergrenze erreicht
                }
                float[] p = new float[pos.length * 2];
                float[] q = new float[pos.length * 2];
                System.arraycopy(pos, 0, p, 0, count);
                System.arraycopy(nrm, 0, q, 0, count);
                pos = p;
                nrm = q;
            }
            pos[count] = x;
            pos[count + 1] = y;
            pos[count + 2] = z;
            // The normal starts at zero, so a vertex that never gets setNormal makes addCaptured
            // fall back to the edge cross product.
            nrm[count] = 0;
            nrm[count + 1] = 0;
            nrm[count + 2] = 0;
            count += 3;
            return this;
        }

        public VertexConsumer setNormal(float x, float y, float z) {
            // Applies to the most recently added vertex. A call before any vertex is ignored.
            if (count >= 3) {
                nrm[count - 3] = x;
                nrm[count - 2] = y;
                nrm[count - 1] = z;
            }
            return this;
        }

        /**
         * Colour, UV, overlay, light and line width are accepted and dropped, because only
         * position and normal feed the hull and the samples.
         */
        public VertexConsumer setColor(int r, int g, int b, int a) {
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        public VertexConsumer setLineWidth(float width) {
            return this;
        }
    }

    /** Mittlerer Skalierungsfaktor der Matrix (Kubikwurzel der 3×3-Determinante). */
    private static float poseScale(Matrix4f m) {
        // For a uniform scale of 2, the determinant is 8 and the cube root is 2. A zero, tiny or
        // non-finite result falls back to 1.
        float det = Math.abs(m.determinant3x3());
        float s = (float) Math.cbrt(det);
        return Float.isFinite(s) && s > 1e-6f ? s : 1;
    }

    /** Schreibt pro sichtbarem Silhouetten-Rechteck jedes Quads einen Eintrag in {@code buf}. */
    private static void addQuads(Buf buf, Matrix4f m, List<BakedQuad> quads, float s) {
        // s is the thickness in block units. Each record's edge and normal offsets are s-long
        // directions run through m.
        if (quads == null || quads.isEmpty()) return;
        Vector3f t = new Vector3f();
        Vector3f e1 = new Vector3f();
        Vector3f e2 = new Vector3f();
        Vector3f nn = new Vector3f();
        for (BakedQuad q : quads) {
            // An empty mask (NONE) means the sprite is fully transparent over this quad, so it
            // adds neither hull nor samples.
            float[] sil = silhouette(q);
            if (sil.length == 0) continue; // unsichtbar
            // The quad is treated as a parallelogram spanned from p0 by E = p1 − p0 and F = p3 −
            // p0. p2 is never read.
            Vector3fc p0 = q.position0(), p1 = q.position1(), p3 = q.position3();
            float ex = p1.x() - p0.x(), ey = p1.y() - p0.y(), ez = p1.z() - p0.z();
            float fx = p3.x() - p0.x(), fy = p3.y() - p0.y(), fz = p3.z() - p0.z();
            e1.set(ex, ey, ez);
            e2.set(fx, fy, fz);
            // Skips quads with a collapsed edge, since those directions could not be normalized.
            if (e1.lengthSquared() < 1e-12f || e2.lengthSquared() < 1e-12f) continue;
            e1.normalize();
            e2.normalize();

            // Uses the baked face direction when it exists, and otherwise the cross product of the
            // two edges.
            Direction dir = q.direction();
            if (dir != null) {
                nn.set(dir.getStepX(), dir.getStepY(), dir.getStepZ());
            } else {
                nn.set(e1).cross(e2);
            }
            if (nn.lengthSquared() < 1e-12f) continue;
            nn.normalize();

            // Kantenrichtungen und Normalen-Versatz, auf die Dicke skaliert
            float[] dirs = new float[9];
            // transformDirection ignores translation, so these offsets pick up only the pose's
            // rotation and scale. Offsets 0–2 hold the E direction, 3–5 the F direction, and 6–8
            // the normal push.
            m.transformDirection(e1.x * s, e1.y * s, e1.z * s, t);
            dirs[0] = t.x;
            dirs[1] = t.y;
            dirs[2] = t.z;
            m.transformDirection(e2.x * s, e2.y * s, e2.z * s, t);
            dirs[3] = t.x;
            dirs[4] = t.y;
            dirs[5] = t.z;
            // The normal push is the thickness plus NUDGE, so the hull sits slightly off the face
            // even at minimal thickness.
            float push = s + NUDGE;
            m.transformDirection(nn.x * push, nn.y * push, nn.z * push, t);
            dirs[6] = t.x;
            dirs[7] = t.y;
            dirs[8] = t.z;

            // Each mask rectangle takes 8 floats: four (a, b) corners in quad parameters.
            int rects = sil.length / 8;
            buf.ensure(rects * STRIDE);
            for (int r = 0; r < rects; r++) {
                int o = buf.n;
                // Every corner is rebuilt as p0 + a·E + b·F and transformed. The full mask
                // (0,0),(1,0),(1,1),(0,1) yields p0, p1, p0+E+F and p3.
                for (int k = 0; k < 4; k++) {
                    float a = sil[r * 8 + k * 2], b = sil[r * 8 + k * 2 + 1];
                    m.transformPosition(
                            p0.x() + a * ex + b * fx,
                            p0.y() + a * ey + b * fy,
                            p0.z() + a * ez + b * fz, t);
                    buf.a[o + k * 3] = t.x;
                    buf.a[o + k * 3 + 1] = t.y;
                    buf.a[o + k * 3 + 2] = t.z;
                }
                // Record layout: floats 0–11 are the four corner positions and 12–20 are the
                // shared offset directions. STRIDE 21 is 12 + 9.
                System.arraycopy(dirs, 0, buf.a, o + 12, 9);
                buf.n += STRIDE;
            }
        }
    }

    /** Wandelt aufgenommene Vierecke (bereits transformiert) in Einträge für {@code buf} um. */
    private static void addCaptured(Buf buf, Capture cap, float s) {
        // Reserves room for every captured quad up front. Quads skipped below just leave that room
        // unused, since n only advances for quads that are written.
        int quads = cap.count / 12;
        buf.ensure(quads * STRIDE);
        Vector3f e1 = new Vector3f();
        Vector3f e2 = new Vector3f();
        Vector3f nn = new Vector3f();
        float[] p = cap.pos;
        for (int q = 0; q < quads; q++) {
            int i = q * 12;
            e1.set(p[i + 3] - p[i], p[i + 4] - p[i + 1], p[i + 5] - p[i + 2]);
            e2.set(p[i + 9] - p[i], p[i + 10] - p[i + 1], p[i + 11] - p[i + 2]);
            if (e1.lengthSquared() < 1e-12f || e2.lengthSquared() < 1e-12f) continue;
            e1.normalize();
            e2.normalize();
            // Normale des ersten Vertex, sonst aus den Kanten
            nn.set(cap.nrm[i], cap.nrm[i + 1], cap.nrm[i + 2]);
            // Only the first vertex's normal is consulted. If it is zero, the edge cross product
            // is used, and if that is zero too the quad is dropped.
            if (nn.lengthSquared() < 1e-12f) {
                nn.set(e1).cross(e2);
                if (nn.lengthSquared() < 1e-12f) continue;
            }
            nn.normalize();

            int o = buf.n;
            // The corners are copied unchanged because the capture already transformed them,
            // unlike addQuads, which transforms them here.
            System.arraycopy(p, i, buf.a, o, 12);
            buf.a[o + 12] = e1.x * s;
            buf.a[o + 13] = e1.y * s;
            buf.a[o + 14] = e1.z * s;
            buf.a[o + 15] = e2.x * s;
            buf.a[o + 16] = e2.y * s;
            buf.a[o + 17] = e2.z * s;
            float push = s + NUDGE;
            buf.a[o + 18] = nn.x * push;
            buf.a[o + 19] = nn.y * push;
            buf.a[o + 20] = nn.z * push;
            buf.n += STRIDE;
        }
    }

    /**
     * Nimmt die Einträge für Partikel auf und gibt, falls gezeichnet wird, die Hülle
     * und gegebenenfalls die Halo-Ebenen in der Kontur-Reihenfolge aus.
     */
    private static void handle(Ctx c, OrderedSubmitNodeCollector collector, Buf buf) {
        // buf holds n floats of complete records from one on* call. An empty buffer submits
        // nothing.
        int n = buf.n;
        if (n <= 0) return;
        final float[] rec = buf.a;
        // Samples are kept even when the hull is not drawn, so particles still work with the
        // outline turned off or invisible.
        if (c.particles) c.addSamples(rec, n);
        if (!c.draw) return;

        final int argb = c.argb;
        // Any alpha below 255 selects the translucent pipeline. Full alpha uses default blending.
        RenderType type = type(c.glow, ((argb >>> 24) & 0xFF) < 255);
        OrderedSubmitNodeCollector target = c.buffer.order(OUTLINE_ORDER);

        final boolean halo = c.halo;
        // Factors increase from the inner to the outer layer, so the last one is the outermost
        // halo. It is used to push the plane behind the widest geometry.
        final float[] haloK = halo ? haloFactors(c.thickness, c.haloWidth) : null;
        // A null Flatten (no usable model-view matrix, or nothing in front of the camera) makes
        // both passes fall back to shell in model space.
        final Flatten flat = Flatten.of(rec, n, c.depth,
                halo ? haloK[haloK.length - 1] : 1f);
        final Vector3f cam = flat != null ? flat.cameraNormal() : null;
        // Converts the thickness back to model pixels. Anything above 0.25 pixels uses the
        // 16-direction ring, and thinner outlines use the 8 directions in SHIFTS.
        final float[] coreShifts = c.thickness * 16f > ROUND_THRESHOLD_PX
                ? SHIFTS16 : SHIFTS;

        // The finally block below resets the flag even when a submit throws, so capture is not
        // blocked for the rest of the session.
        emitting = true;
        try {
        target.submitCustomGeometry(new PoseStack(), type, (pose, vc) -> {
            // Each on* call creates a new Buf, so the rec array captured by these lambdas is not
            // overwritten by later calls of the same pass.
            Vector3f t = new Vector3f(); // Transform-Scratch, für beide Pfade geteilt
            for (int o = 0; o + STRIDE <= n; o += STRIDE) {
                if (flat != null) {
                    // The core hull uses factor 1 and no plane offset, so it sits on the
                    // projection plane itself.
                    screenShell(vc, pose, rec, o, argb, flat, t, 1f, cam, coreShifts, 0f);
                } else {
                    shell(vc, pose, rec, o, argb, null, t, 1f, cam, coreShifts, 0f);
                }
            }
        });
        if (halo) {
            RenderType haloType = haloType();
            // Each layer is a separate submission with its own colour and a plane pushed
            // HALO_LAYER_DEPTH further back than the one before, so outer, wider layers lie behind
            // inner ones.
            for (int i = 0; i < haloK.length; i++) {
                float k = haloK[i];
                // Alpha fades from the inner to the outer layer according to haloAlpha, scaled by
                // haloStrength.
                int col = withAlpha(argb, haloAlpha(i, haloK.length, c.haloStrength));
                float offset = (i + 1) * HALO_LAYER_DEPTH;
                target.submitCustomGeometry(new PoseStack(), haloType, (pose, vc) -> {
                    Vector3f t = new Vector3f();
                    for (int o = 0; o + STRIDE <= n; o += STRIDE) {
                        if (flat != null) {
                            screenShell(vc, pose, rec, o, col, flat, t, k, cam, SHIFTS12, offset);
                        } else {
                            shell(vc, pose, rec, o, col, null, t, k, cam, SHIFTS12, offset);
                        }
                    }
                });
            }
        }
        } finally {
            emitting = false;
        }
    }

    /** Tiefenabstand zwischen aufeinanderfolgenden Halo-Ebenen im View-Space. */
    private static final float HALO_LAYER_DEPTH = 0.0006f;
    /**
     * Created lazily by haloType and also checked by isOwnType. Until first use it is null.
     */
    private static RenderType haloType;

    /**
     * Projiziert Geometrie auf eine Ebene hinter dem Item im View-Space, damit die
     * Kontur als flacher Umriss hinter dem Item liegt.
     */
    private static final class Flatten {
        /**
         * toView maps record coordinates into view space and fromView maps back. depth is the
         * pass's shared array from Ctx, not a copy.
         */
        final Matrix4f toView;
        final Matrix4f fromView;
        final float[] depth;
        private Flatten(Matrix4f toView, Matrix4f fromView, float[] depth) {
            this.toView = toView;
            this.fromView = fromView;
            this.depth = depth;
        }

        /** View-Space-+z zurück in den Modellraum, normiert; null bei entarteter Matrix. */
        Vector3f cameraNormal() {
            // In view space the camera looks down −z, so +z points toward the viewer. The result
            // is a lighting normal that faces the camera.
            Vector3f n = fromView.transformDirection(0, 0, 1, new Vector3f());
            if (n.lengthSquared() < 1e-12f) return null;
            return n.normalize();
        }

        /** z der Projektionsebene: hinter der entferntesten Ecke, um den doppelten Versatz. */
        float planeZ() {
            // depth[0] is the most negative z seen, which is the farthest corner. Example: far
            // −0.5 and max push 0.01 give −0.5 − 0.02 = −0.52. The minimum gap is 0.002.
            return depth[0] - Math.max(0.002f, depth[1] * 2f);
        }

        static Flatten of(float[] rec, int n, float[] depth, float pushScale) {
            try {
                // Treats the record coordinates as input to the current model-view matrix. An
                // inversion that yields non-finite values makes this return null.
                Matrix4f toView = RenderSystem.getModelViewMatrixCopy();
                Matrix4f fromView = new Matrix4f(toView).invert();
                if (!toView.isFinite() || !fromView.isFinite()) return null;
                Vector3f t = new Vector3f();
                float far = Float.POSITIVE_INFINITY, push = 0;
                for (int o = 0; o + STRIDE <= n; o += STRIDE) {
                    for (int k = 0; k < 4; k++) {
                        toView.transformPosition(
                                rec[o + k * 3], rec[o + k * 3 + 1], rec[o + k * 3 + 2], t);
                        // far ends as the smallest view-space z over all corners of this buffer.
                        far = Math.min(far, t.z);
                    }
                    toView.transformDirection(rec[o + 18], rec[o + 19], rec[o + 20], t);
                    // push is the longest normal offset after transforming into view space.
                    push = Math.max(push, t.length());
                }
                // Returns null if the geometry is not clearly in front of the camera (far above
                // −0.01) or if there were no records.
                if (!Float.isFinite(far) || far > -0.01f) return null;
                // Both values are only ever widened. Because depth lives in the pass context,
                // later handle calls in the same pass can only move the plane further back.
                depth[0] = Math.min(depth[0], far);
                // With halos, the push is scaled by the outermost halo factor so the plane also
                // clears the widest layer.
                depth[1] = Math.max(depth[1], push * pushScale);
                return new Flatten(toView, fromView, depth);
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** Projiziert einen Punkt entlang des Sichtstrahls auf die Ebene (abzüglich {@code offset}). */
        void apply(float x, float y, float z, Vector3f t, float offset) {
            // Scales the view-space point along the ray from the eye so its z matches the plane.
            // Example: (0.1, 0, −0.5) with plane −1 becomes (0.2, 0, −1).
            toView.transformPosition(x, y, z, t);
            float plane = planeZ() - offset;
            // Points at or behind the eye (z ≥ −1e−4) are left unprojected rather than flipped
            // through the origin.
            if (t.z < -1e-4f && Float.isFinite(plane)) {
                t.mul(plane / t.z);
            }
            fromView.transformPosition(t);
        }
    }

    /**
     * Zeichnet die Hülle eines Eintrags direkt in der Projektionsebene: das Quad wird
     * auf die Ebene projiziert und in alle {@code shifts}-Richtungen versetzt.
     */
    private static void screenShell(VertexConsumer vc, PoseStack.Pose pose, float[] r, int o,
                                    int argb, Flatten flat, Vector3f t, float k, Vector3f cam,
                                    float[] shifts, float planeOffset) {
        float plane = flat.planeZ() - planeOffset;
        // Skips the record if the shifted plane is not in front of the eye.
        if (!Float.isFinite(plane) || plane > -1e-4f) return;

        float[] px = new float[4];
        float[] py = new float[4];
        float zc = 0;
        for (int c = 0; c < 4; c++) {
            flat.toView.transformPosition(
                    r[o + c * 3], r[o + c * 3 + 1], r[o + c * 3 + 2], t);
            // If any corner is not in front of the eye, the whole record is skipped, since
            // dividing by its z would be invalid.
            if (t.z > -1e-4f) return;
            zc += t.z;
            // Perspective projection onto the plane: each corner is scaled by plane / z, keeping
            // its position on screen.
            float f = plane / t.z;
            px[c] = t.x * f;
            py[c] = t.y * f;
        }
        zc *= 0.25f;

        // Versatzradius auf der Ebene, aus der ersten Kantenrichtung und der mittleren Tiefe
        flat.toView.transformDirection(r[o + 12], r[o + 13], r[o + 14], t);
        // The shift radius on the plane comes from the first edge offset's view length only. It is
        // scaled by k and by plane / mean z so it looks the same size after projection. Example:
        // length 0.01, k 1, plane −1, mean z −0.5 give 0.02.
        float rr = t.length() * k * (plane / zc);
        if (rr <= 0f || !Float.isFinite(rr)) return;

        // Without a camera normal, the lighting normal defaults to +z.
        float lx = cam != null ? cam.x : 0, ly = cam != null ? cam.y : 0;
        float lz = cam != null ? cam.z : 1;
        // Each (x, y) pair in shifts emits one shifted copy of the projected quad. The
        // 16-direction ring gives 16 quads per record, and the halo ring gives 12.
        for (int s = 0; s < shifts.length; s += 2) {
            float dx = shifts[s] * rr, dy = shifts[s + 1] * rr;
            for (int c = 0; c < 4; c++) {
                // The shift is applied in view-space x/y on the plane, then the point is mapped
                // back with fromView before it is emitted.
                t.set(px[c] + dx, py[c] + dy, plane);
                flat.fromView.transformPosition(t);
                // Every vertex samples the texture at its centre (0.5, 0.5), so the colour comes
                // from argb.
                vc.addVertex(pose, t.x, t.y, t.z)
                        .setColor(argb)
                        .setUv(0.5f, 0.5f)
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(LIGHT)
                        .setNormal(pose, lx, ly, lz);
            }
        }
    }

    /**
     * Zeichnet die Hülle eines Eintrags im Modellraum: das Quad wird in alle
     * {@code shifts}-Richtungen versetzt, auf beiden Seiten entlang der Normale.
     */
    private static void shell(VertexConsumer vc, PoseStack.Pose pose, float[] r, int o, int argb,
                              Flatten flat, Vector3f t, float k, Vector3f cam, float[] shifts,
                              float planeOffset) {
        // a and b are the record's edge offsets scaled by k. u and w are the quad's actual corner
        // edges, and g is their cross product, the face's geometric normal.
        float ax = r[o + 12] * k, ay = r[o + 13] * k, az = r[o + 14] * k;
        float bx = r[o + 15] * k, by = r[o + 16] * k, bz = r[o + 17] * k;
        float ux = r[o + 3] - r[o + 0], uy = r[o + 4] - r[o + 1], uz = r[o + 5] - r[o + 2];
        float wx = r[o + 9] - r[o + 0], wy = r[o + 10] - r[o + 1], wz = r[o + 11] - r[o + 2];
        float gx = uy * wz - uz * wy, gy = uz * wx - ux * wz, gz = ux * wy - uy * wx;

        // Two passes: side 1 pushes the copy out along the normal, and side −1 pushes it out on
        // the opposite side.
        for (int side = 1; side >= -1; side -= 2) {
            float nx = r[o + 18] * side * k;
            float ny = r[o + 19] * side * k;
            float nz = r[o + 20] * side * k;
            // Windungsreihenfolge so wählen, dass die Fläche zur Versatzseite zeigt
            boolean reverse = gx * nx + gy * ny + gz * nz > 0;
            // The lighting normal points against the push and falls back to +z when the push is
            // zero. A camera normal replaces both.
            float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            float lx = len > 0 ? -nx / len : 0, ly = len > 0 ? -ny / len : 0;
            float lz = len > 0 ? -nz / len : 1;
            if (cam != null) {
                lx = cam.x;
                ly = cam.y;
                lz = cam.z;
            }
            for (int s = 0; s < shifts.length; s += 2) {
                // The offset is a shift-weighted sum of the two edge directions plus the side's
                // normal push. For the cardinal shift (1, 0) it is a + n.
                float dx = ax * shifts[s] + bx * shifts[s + 1] + nx;
                float dy = ay * shifts[s] + by * shifts[s + 1] + ny;
                float dz = az * shifts[s] + bz * shifts[s + 1] + nz;
                for (int q = 0; q < 4; q++) {
                    // reverse emits corners 3, 2, 1, 0 instead of 0, 1, 2, 3.
                    int v = o + (reverse ? 3 - q : q) * 3;
                    float px = r[v] + dx, py = r[v + 1] + dy, pz = r[v + 2] + dz;
                    // When a Flatten is given, every shifted vertex is projected onto its plane,
                    // moved back by planeOffset.
                    if (flat != null) {
                        flat.apply(px, py, pz, t, planeOffset);
                        px = t.x;
                        py = t.y;
                        pz = t.z;
                    }
                    vc.addVertex(pose, px, py, pz)
                            .setColor(argb)
                            .setUv(0.5f, 0.5f)
                            .setOverlay(OverlayTexture.NO_OVERLAY)
                            .setLight(LIGHT)
                            .setNormal(pose, lx, ly, lz);
                }
            }
        }
    }

    /** Konturmaske eines Quads aus dem Cache, bei Bedarf berechnet; bei Fehlern das Voll-Quad. */
    private static float[] silhouette(BakedQuad q) {
        // The map is an IdentityHashMap, so a mask is reused only for the same BakedQuad instance,
        // not for an equal one.
        float[] cached = SILHOUETTES.get(q);
        if (cached != null) return cached;
        float[] s;
        try {
            s = computeSilhouette(q);
        } catch (RuntimeException e) {
            s = FULL;
        }
        // When the cap is reached the whole cache is dropped, so masks are recomputed on demand
        // afterwards.
        if (SILHOUETTES.size() >= SILHOUETTE_CACHE_MAX) SILHOUETTES.clear();
        SILHOUETTES.put(q, s);
        return s;
    }

    /**
     * Schneidet das Quad gegen das Alpha der Sprite-Textur: deckende Texel-Läufe je
     * Zeile werden als Rechtecke in Quad-Parametern (a, b) zurückgegeben.
     */
    private static float[] computeSilhouette(BakedQuad q) {
        // Without material info or a sprite, the quad cannot be checked for transparency and
        // counts as fully opaque.
        if (q.materialInfo() == null) return FULL;
        TextureAtlasSprite sprite = q.materialInfo().sprite();
        if (sprite == null) return FULL;
        SpriteContents sc = sprite.contents();
        Transparency tr = sc.transparency();
        if (tr != null && !tr.hasTransparent()) return FULL; // voll deckend
        int w = sc.width(), h = sc.height();
        float du = sprite.getU1() - sprite.getU0(), dv = sprite.getV1() - sprite.getV0();
        // Zero-sized sprites or sprites whose UV span is nearly zero cannot be mapped to texels
        // and fall back to the full quad.
        if (w <= 0 || h <= 0 || Math.abs(du) < 1e-9f || Math.abs(dv) < 1e-9f) return FULL;

        // Ecken in Texel-Koordinaten des Sprites
        float[] px = new float[4], py = new float[4];
        for (int i = 0; i < 4; i++) {
            long uv = q.packedUV(i);
            // Maps atlas UVs to texel positions in the sprite. Example: U0 0.25, U1 0.5, width 16
            // and u 0.375 give (0.125 / 0.25) · 16 = 8.
            px[i] = (UVPair.unpackU(uv) - sprite.getU0()) / du * w;
            py[i] = (UVPair.unpackV(uv) - sprite.getV0()) / dv * h;
        }
        float ex = px[1] - px[0], ey = py[1] - py[0];
        float fx = px[3] - px[0], fy = py[3] - py[0];
        // The determinant of the texel-space edges. Near zero, the UVs are collinear and (a, b)
        // cannot be solved for.
        float det = ex * fy - ey * fx;
        if (Math.abs(det) < 1e-6f) { // entartetes UV-Mapping: Mittelpunkt-Texel entscheidet
            // Uses frame 0 and the texel under the mean of the four corners, clamped into the
            // sprite, to decide between all and nothing.
            int cx = clamp((int) Math.floor((px[0] + px[1] + px[2] + px[3]) / 4f), 0, w - 1);
            int cy = clamp((int) Math.floor((py[0] + py[1] + py[2] + py[3]) / 4f), 0, h - 1);
            return sc.isTransparent(0, cx, cy) ? NONE : FULL;
        }

        float minX = Math.min(Math.min(px[0], px[1]), Math.min(px[2], px[3]));
        float maxX = Math.max(Math.max(px[0], px[1]), Math.max(px[2], px[3]));
        float minY = Math.min(Math.min(py[0], py[1]), Math.min(py[2], py[3]));
        float maxY = Math.max(Math.max(py[0], py[1]), Math.max(py[2], py[3]));
        // Texel range of the UV bounding box. The 1e−4 margins stop a corner lying exactly on a
        // texel border from adding an extra row or column: maxX 8.00001 still ends at column 8.
        int x0 = clamp((int) Math.floor(minX + 1e-4f), 0, w);
        int x1 = clamp((int) Math.ceil(maxX - 1e-4f), 0, w);
        int y0 = clamp((int) Math.floor(minY + 1e-4f), 0, h);
        int y1 = clamp((int) Math.ceil(maxY - 1e-4f), 0, h);
        // An empty texel range falls back to the full quad.
        if (x1 <= x0 || y1 <= y0) return FULL;

        // Eight floats per opaque run, growing by doubling.
        float[] out = new float[64];
        int used = 0;
        boolean anyTransparent = false;
        // Each row is split into runs of opaque texels, and every run becomes one rectangle of
        // height one texel.
        for (int y = y0; y < y1; y++) {
            int x = x0;
            while (x < x1) {
                if (sc.isTransparent(0, x, y)) { // transparenter Texel: überspringen
                    anyTransparent = true;
                    x++;
                    continue;
                }
                int start = x;
                while (x < x1 && !sc.isTransparent(0, x, y)) x++;
                // The run stopped before the row end, which means a transparent texel follows.
                if (x < x1) {
                    anyTransparent = true;
                }
                // deckender Lauf, auf die Quad-Ausdehnung begrenzt
                float rx0 = Math.max(start, minX), rx1 = Math.min(x, maxX);
                // The run is clipped to the UV bounding box before conversion. param then clamps
                // the resulting a and b into [0, 1].
                float ry0 = Math.max(y, minY), ry1 = Math.min(y + 1, maxY);
                if (rx1 <= rx0 || ry1 <= ry0) continue;
                if (used + 8 > out.length) {
                    float[] n = new float[out.length * 2];
                    System.arraycopy(out, 0, n, 0, used);
                    out = n;
                }
                // Corners are written in the order (x0,y0), (x1,y0), (x1,y1), (x0,y1), matching
                // the order addQuads uses for the hull corners.
                used = param(out, used, rx0, ry0, px[0], py[0], ex, ey, fx, fy, det);
                used = param(out, used, rx1, ry0, px[0], py[0], ex, ey, fx, fy, det);
                used = param(out, used, rx1, ry1, px[0], py[0], ex, ey, fx, fy, det);
                used = param(out, used, rx0, ry1, px[0], py[0], ex, ey, fx, fy, det);
            }
        }
        // If no transparent texel was found inside this quad's texel range, the full quad is used
        // even though the sprite has transparency elsewhere.
        if (!anyTransparent) return FULL; // vollständig deckend
        // Every texel in range was transparent, so the quad has no outline.
        if (used == 0) return NONE;
        float[] r = new float[used];
        System.arraycopy(out, 0, r, 0, used);
        return r;
    }

    /**
     * Löst (x, y) = P0 + a·E + b·F nach (a, b) auf, begrenzt beide auf [0, 1] und
     * schreibt sie ab {@code i} in {@code out}.
     */
    private static int param(float[] out, int i, float x, float y,
                             float ox, float oy, float ex, float ey, float fx, float fy, float det) {
        // Cramer's rule on the 2×2 edge system. Example: E (16,0), F (0,16), det 256 and point
        // (8,4) relative to P0 give a 0.5 and b 0.25.
        float dx = x - ox, dy = y - oy;
        float a = (dx * fy - dy * fx) / det;
        float b = (ex * dy - ey * dx) / det;
        out[i] = Math.max(0, Math.min(1, a));
        out[i + 1] = Math.max(0, Math.min(1, b));
        return i + 2;
    }

    /**
     * Clamps v into [lo, hi]. lo must not be larger than hi.
     */
    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    // ---------------------------------------------------------------- Sampling

    /**
     * Flächengewichtete Zufallspunkte auf den gesammelten Quads; die Richtung zeigt
     * vom Flächenschwerpunkt nach außen. {@code null}, wenn keine Fläche vorhanden ist.
     */
    private static ParticleRenderer.Source sampler(Ctx c) {
        // s holds 12 floats per quad: corners 0 to 3 from addSamples.
        float[] s = c.samples;
        int quads = c.sampleCount / 12;
        float[] cumulative = new float[quads];
        float total = 0, cx = 0, cy = 0, cz = 0;
        for (int q = 0; q < quads; q++) {
            int o = q * 12;
            float ax = s[o + 3] - s[o + 0], ay = s[o + 4] - s[o + 1], az = s[o + 5] - s[o + 2];
            float bx = s[o + 9] - s[o + 0], by = s[o + 10] - s[o + 1], bz = s[o + 11] - s[o + 2];
            // The length of the edge cross product is the parallelogram's area. It is the weight
            // for both the quad choice and the centroid.
            float crx = ay * bz - az * by, cry = az * bx - ax * bz, crz = ax * by - ay * bx;
            float area = (float) Math.sqrt(crx * crx + cry * cry + crz * crz);
            total += area;
            cumulative[q] = total;
            // Sums the four corners weighted by area. Dividing by 4·total below turns this into
            // the area-weighted mean of the quad centres.
            cx += (s[o + 0] + s[o + 3] + s[o + 6] + s[o + 9]) * area;
            cy += (s[o + 1] + s[o + 4] + s[o + 7] + s[o + 10]) * area;
            cz += (s[o + 2] + s[o + 5] + s[o + 8] + s[o + 11]) * area;
        }
        if (quads == 0 || total <= 1e-9f) return null;
        float sum = total;
        float mx = cx / (4 * total), my = cy / (4 * total), mz = cz / (4 * total);
        return (pos, dir) -> {
            // Finds the first quad whose cumulative area is at least r. With areas 1 and 3,
            // cumulative is 1, 4, and r 2.5 picks quad 1.
            float r = RNG.nextFloat() * sum; // binäre Suche nach dem Quad
            int lo = 0, hi = quads - 1;
            while (lo < hi) {
                int mid = (lo + hi) >>> 1;
                if (cumulative[mid] < r) lo = mid + 1;
                else hi = mid;
            }
            int o = lo * 12;
            float u = RNG.nextFloat(), v = RNG.nextFloat();
            // Picks a point in the parallelogram p0 + u·(p1 − p0) + v·(p3 − p0), matching how the
            // records were built from p0, p1 and p3.
            float x = s[o] + u * (s[o + 3] - s[o]) + v * (s[o + 9] - s[o]);
            float y = s[o + 1] + u * (s[o + 4] - s[o + 1]) + v * (s[o + 10] - s[o + 1]);
            float z = s[o + 2] + u * (s[o + 5] - s[o + 2]) + v * (s[o + 11] - s[o + 2]);
            dir.set(x - mx, y - my, z - mz);
            // A point exactly at the centroid has no outward direction, so it falls back to
            // straight up.
            if (dir.lengthSquared() > 1e-10f) dir.normalize();
            else dir.set(0, 1, 0);
            float margin = 0.025f;
            // Moves the spawn point 0.025 units outward so particles start just off the surface.
            pos.set(x + dir.x * margin, y + dir.y * margin, z + dir.z * margin);
            // Returns false when the point is not finite. The point is written to pos either way.
            return Float.isFinite(pos.x) && Float.isFinite(pos.y) && Float.isFinite(pos.z);
        };
    }

    /** Anzahl der Halo-Ebenen, abhängig von der Halo-Breite (6 bis 16). */
    private static int haloLayers(float width) {
        // Width 0 gives 6 layers, width 1 gives 10, and width 2.5 or more gives the maximum of 16.
        return Math.max(6, Math.min(16, Math.round(6f + 4f * width)));
    }

    /** Skalierungsfaktoren der Halo-Ebenen relativ zur Konturdicke, von innen nach außen. */
    private static float[] haloFactors(float s, float width) {
        float base = Math.max(s, 1e-5f);
        // h is the total halo reach beyond the hull: a fixed 0.35 model pixels plus 1.5 times the
        // thickness, scaled by width (at least 0.05).
        float h = (0.35f / 16f + 1.5f * s) * Math.max(0.05f, width);
        int layers = haloLayers(width);
        float[] k = new float[layers];
        for (int i = 0; i < layers; i++) {
            // Each factor is a radius divided by the thickness. Example: s 0.0625 and width 1 give
            // h 0.115625 and 10 layers, with k from 1.185 up to 2.85.
            k[i] = (s + h * (i + 1) / layers) / base;
        }
        return k;
    }

    private static float haloAlpha(int layer, int layers, float strength) {
        // Samples each layer's centre and fades with smoothstep of 1 − x. With 10 layers and
        // strength 1, layer 0 gets about 0.695 and layer 9 about 0.005. The result is clamped to
        // [0, 1].
        float x = (layer + 0.5f) / layers;
        float f = 1f - x;
        float smooth = f * f * (3f - 2f * f);
        return Math.max(0f, Math.min(1f, 0.7f * smooth * strength));
    }

    private static int withAlpha(int argb, float factor) {
        // Scales only the alpha byte and keeps the RGB bits. Alpha 200 with factor 0.5 becomes
        // 100.
        int a = Math.round(((argb >>> 24) & 0xFF) * factor);
        return (Math.max(0, Math.min(255, a)) << 24) | (argb & 0xFFFFFF);
    }

    private static RenderType haloType() {
        // Built once on first use. Unlike the hull pipelines, the halo uses the LIGHTNING blend
        // function and a strict GREATER_THAN depth compare.
        if (haloType == null) {
            RenderPipeline pipeline = RenderPipelinesBridge.register(
                    RenderPipeline.builder(RenderPipelinesBridge.matricesFogLightDirSnippet())
                            .withLocation("pipeline/quaneren_item_halo")
                            .withVertexShader("core/entity")
                            .withFragmentShader("core/entity")
                            .withShaderDefine("NO_OVERLAY")
                            .withShaderDefine("NO_CARDINAL_LIGHTING")
                            .withShaderDefine("EMISSIVE")
                            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
                            .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
                            .withDepthStencilState(
                                    new DepthStencilState(CompareOp.GREATER_THAN, true))
                            .withCull(false)
                            .withVertexBinding(0, DefaultVertexFormat.ENTITY)
                            .withPrimitiveTopology(PrimitiveTopology.QUADS)
                            .build());
            haloType = typeFor("quaneren_item_halo", pipeline);
        }
        return haloType;
    }

    // ---------------------------------------------------------------- RenderTypes

    private static RenderPipeline buildPipeline(String location, boolean translucent) {
        // Translucent hulls use the TRANSLUCENT blend function and opaque ones the default colour
        // target. Culling is off, so quads of either winding are drawn.
        return RenderPipelinesBridge.register(
                RenderPipeline.builder(RenderPipelinesBridge.matricesFogLightDirSnippet())
                        .withLocation(location)
                        .withVertexShader("core/entity")
                        .withFragmentShader("core/entity")
                        .withShaderDefine("NO_OVERLAY")
                        .withShaderDefine("NO_CARDINAL_LIGHTING")
                        .withShaderDefine("EMISSIVE")
                        .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
                        .withColorTargetState(translucent
                                ? new ColorTargetState(BlendFunction.TRANSLUCENT) : ColorTargetState.DEFAULT)
                        .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, true))
                        .withCull(false)
                        .withVertexBinding(0, DefaultVertexFormat.ENTITY)
                        .withPrimitiveTopology(PrimitiveTopology.QUADS)
                        .build());
    }

    private static RenderType typeFor(String name, RenderPipeline pipeline) {
        // Binds the WHITE texture as Sampler0 with nearest filtering and repeat addressing. Every
        // emitted vertex samples it at (0.5, 0.5).
        RenderSetup setup = RenderSetup.builder(pipeline)
                .withTexture("Sampler0", WHITE,
                        () -> RenderSystem.getSamplerCache().getRepeat(FilterMode.NEAREST, false))
                .createRenderSetup();
        return RenderTypeAccessor.quaneren$create(name, setup);
    }

    private static RenderType type(boolean glow, boolean translucent) {
        // The two flags index a 2×2 cache. Each combination builds its pipeline and RenderType
        // only once.
        int g = glow ? 1 : 0, t = translucent ? 1 : 0;
        if (TYPES[g][t] == null) {
            // Names follow the flags, so glow plus translucent gives
            // "quaneren_item_shell_glow_translucent".
            String name = "quaneren_item_shell"
                    + (glow ? "_glow" : "") + (translucent ? "_translucent" : "");
            RenderPipeline pipeline = buildPipeline("pipeline/" + name, translucent);
            // Glow hulls are assigned to the "EMISSIVE_ENTITIES" group and the others to "HAND".
            IrisCompat.assign(pipeline, glow ? "EMISSIVE_ENTITIES" : "HAND");
            TYPES[g][t] = typeFor(name, pipeline);
        }
        return TYPES[g][t];
    }

    /**
     * Compares by identity against haloType and every cached hull type. Slots that are still null
     * never match a non-null t.
     */
    private static boolean isOwnType(RenderType t) {
        if (t == null) return false;
        if (t == haloType) return true;
        for (RenderType[] row : TYPES) {
            for (RenderType own : row) {
                if (own == t) return true;
            }
        }
        return false;
    }

    /** Während eigene Geometrie ausgegeben wird: keine Aufnahme als Quelle. */
    private static boolean emitting;
}

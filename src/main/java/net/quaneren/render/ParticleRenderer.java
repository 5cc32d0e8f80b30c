/*
 * Simulates and draws up to four independent particle clouds in view space, one per hand and one
 * per held item. submit and submitItem pick an emitter slot and a spawn source, then hand off to
 * run. run advances live particles by the elapsed time, spawns new ones from the source at a rate
 * carried over between frames, and submits camera-facing quads through render types that are built
 * lazily and cached. Emitter state sits in static arrays, so a slot keeps its particles until they
 * expire, it is cleared, or a pause of over half a second resets it. A runtime or linkage error
 * sets a static flag that stops all further particle work.
 */
package net.quaneren.render;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.quaneren.QuaneRenClient;
import net.quaneren.config.QuaneRenConfig;
import net.quaneren.mixin.RenderTypeAccessor;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Partikel rund um Arm bzw. gehaltenes Item:
 *
 * <ul>
 *   <li>EMBERS: aufsteigende, warme Funken mit Flammen-Textur.</li>
 *   <li>SPARKLES: Glitzer in der Grundfarbe, Textur je Altersstufe
 *       (glitter_0..7).</li>
 * </ul>
 *
 * Partikel werden im View-Raum simuliert und als kameraausgerichtete Quads
 * gezeichnet. Die Spawnflaeche kommt ueber {@link Source} von aussen.
 * Bei einem Renderfehler werden die Partikel dauerhaft deaktiviert.
 */
public final class ParticleRenderer {

    /** Namespace der Partikeltexturen. */
    private static final String NS = "minecraft";
    /** Volle Helligkeit, unabhaengig von der Weltbeleuchtung. */
    private static final int LIGHT = 0x00F000F0;
    /**
     * Per-emitter capacity: emit is only called while count is below this, so the parallel arrays
     * never overflow.
     */
    private static final int MAX = 400;
    /** Anzahl der Glitzer-Texturen glitter_N.png. */
    private static final int SPARKLE_FRAMES = 8;

    /**
     * One generator serves spawn sampling in armPoint and emit for all four emitters.
     */
    private static final Random RNG = new Random();

    /**
     * Je Slot (0=R, 1=L, 2=Item R, 3=Item L) ein eigener Emitter.
     */
    private static final Emitter[] EMITTERS = {
        new Emitter(), new Emitter(), new Emitter(), new Emitter()     // Slots 0..3 (Rechte Hand, Linke Hand, Rechts-Item, Links-Item)
    };

    /**
     * Set on the first render error in run and never reset in this class, so it disables every
     * emitter from then on.
     */
    private static boolean failed;

    /**
     * Pool laid out as parallel arrays: index i across all arrays is one particle, and only
     * indices below count are live.
     */
    private static final class Emitter {
        final float[] x = new float[MAX];
        final float[] y = new float[MAX];
        final float[] z = new float[MAX];
        final float[] vx = new float[MAX];
        final float[] vy = new float[MAX];
        final float[] vz = new float[MAX];
        final float[] age = new float[MAX];
        final float[] life = new float[MAX];
        final float[] size = new float[MAX];
        final float[] seed = new float[MAX];
        int count;
        /** Spawn-Ueberhang zwischen zwei Frames. */
        float carry;
        /** 0 = erster Frame (kein dt). */
        long last;
        boolean haveCam;
        double camX;
        double camY;
        double camZ;

        /** Partikel i durch den letzten aktiven ersetzen (O(1), Reihenfolge egal). */
        void remove(int i) {
            // count is decremented first, so l is the last live index; when i is already last,
            // dropping it needs no copy.
            int l = --count;             // l = letzter Aktiver
            if (i != l) {
                x[i] = x[l]; y[i] = y[l]; z[i] = z[l];
                vx[i] = vx[l]; vy[i] = vy[l]; vz[i] = vz[l];
                age[i] = age[l];
                life[i] = life[l];
                size[i] = size[l];
                seed[i] = seed[l];
            }
        }
    }

    /** Spawnflaeche: liefert Punkt und Richtung. */
    public interface Source {
        /** true, wenn ein Sample gelungen ist. */
        boolean sample(Vector3f pos, Vector3f normal);
    }

    // ---------- Steuerung (jeweils pro Hand) ----------------------------

    public static void clear(boolean left) { clearSlot(left ? 1 : 0); }

    public static void clearItem(boolean left) { clearSlot(left ? 3 : 2); }

    /**
     * Zeroing last makes the next run behave like a first frame with dt 0, which advances and
     * spawns nothing that frame.
     */
    private static void clearSlot(int slot) {
        Emitter e = EMITTERS[slot];
        e.count = 0;
        e.carry = 0;
        e.last = 0L;
        e.haveCam = false;
    }

    public static void submit(QuaneRenConfig cfg, boolean left, boolean slim,
            int baseRgb, boolean glow, PoseStack ms, SubmitNodeCollector oc) {
        // Copy of the current arm pose that armPoint uses to place spawn points; hand emitters
        // pass zero offsets because armPoint applies the config offsets itself, in pixel units.
        Matrix4f arm = new Matrix4f(ms.last().pose()); // Armpose fuer die Spawnpunkte
        run(cfg, EMITTERS[left ? 1 : 0], baseRgb, glow, oc,
                (p, n) -> armPoint(cfg, left, slim, arm, p, n), 0f, 0f, 0f);
    }

    public static void submitItem(QuaneRenConfig cfg, boolean left,
            int baseRgb, boolean glow, SubmitNodeCollector oc, Source source) {
        // Config offsets are divided by 16, and X is mirrored for the left hand, so particleX 4
        // gives 0.25 on the right and -0.25 on the left.
        float ox = (left ? -cfg.particleX : cfg.particleX) / 16f;
        run(cfg, EMITTERS[left ? 3 : 2], baseRgb, glow, oc,
                source, ox, cfg.particleY / 16f, cfg.particleZ / 16f);
    }

    private static void run(QuaneRenConfig cfg, Emitter e, int baseRgb, boolean glow,
            SubmitNodeCollector oc, Source source, float offX, float offY, float offZ) {
        // Once failed is set, every later call returns here without touching camera or emitter.
        if (failed) return;
        try {
        Camera cam = Minecraft.getInstance().gameRenderer.mainCamera();
        Vec3 c = cam.position();
        if (c == null) return;               // noch keine Kamera

        Quaternionf rot = cam.rotation();
        // Spawnpunkte werden in View-Koordinaten umgerechnet; gezeichnet wird mit der Inversen.
        Matrix4f toView = RenderSystem.getModelViewMatrixCopy();
        Matrix4f fromView = new Matrix4f(toView).invert();
        // A non-invertible model-view yields non-finite entries; using identity for both keeps the
        // particle maths finite.
        if (!toView.isFinite() || !fromView.isFinite()) {
            toView = new Matrix4f();
            fromView = new Matrix4f();
        }

        // Any value other than exactly SPARKLES, including null, selects embers.
        boolean embers = !"SPARKLES".equals(cfg.particleType);

        long now = System.nanoTime();
        // Seconds since this emitter's last frame; zero on its first frame or after clearSlot.
        float dt = e.last == 0L ? 0f : (now - e.last) / 1_000_000_000f;
        e.last = now;
        // After a gap longer than half a second, old particles are dropped rather than jumped
        // forward in one large step.
        if (dt > 0.5f) { e.count = 0; e.carry = 0; dt = 0f; }   // lange Pause -> frisch starten
        // The step is capped at 0.1 s and scaled by particleSpeed; a negative speed becomes 0,
        // which freezes motion and spawning. For example, a 0.3 s frame becomes 0.1, and with
        // speed 2 it becomes 0.2.
        dt = Math.min(dt, 0.1f) * Math.max(0f, cfg.particleSpeed);

        // Welt-"oben" (0,1,0) durch die inverse Kamera-Drehung.
        Vector3f up = rot.transformInverse(new Vector3f(0f, 1f, 0f));

        float cdx = 0, cdy = 0, cdz = 0;

        // Shared time in seconds, used as the phase for sway and flicker, so particles animate
        // together but are offset by their seed.
        float t = (float) (now / 1_000_000_000.0);

        // The loop runs backward because remove moves the last live particle into slot i, and that
        // particle has already been visited.
        for (int i = e.count - 1; i >= 0; i--) {
            e.age[i] += dt;
            // Expired particles are dropped before integration, so every particle left has age
            // below life.
            if (e.age[i] >= e.life[i]) { e.remove(i); continue; }
            if (embers) {
                // Lift follows world up as seen from the camera, so embers rise in the world even
                // when the view is tilted.
                e.vx[i] += up.x * 0.55f * dt;
                e.vy[i] += up.y * 0.55f * dt;
                e.vz[i] += up.z * 0.55f * dt; // Auftrieb
                // Seeded sine and cosine give each ember its own sway along view x and z.
                e.vx[i] += (float) Math.sin(t * 5.0f + e.seed[i]) * 0.35f * dt; // Verwirbelung
                e.vz[i] += (float) Math.cos(t * 4.3f + e.seed[i]) * 0.35f * dt;
                // Drag is linear in dt and clamped at 0, so it can never reverse velocity; dt 0.05
                // keeps 96.5 percent of the speed.
                float drag = Math.max(0f, 1f - 0.7f * dt);
                e.vx[i] *= drag;
                e.vy[i] *= drag;
                e.vz[i] *= drag;                          // leichte Drag
            } else {
                e.vx[i] += up.x * 0.12f * dt;          // kaum Auftrieb
                e.vy[i] += up.y * 0.12f * dt;
                e.vz[i] += up.z * 0.12f * dt;
                // Sparkles get stronger drag: dt 0.05 keeps 94 percent.
                float drag = Math.max(0f, 1f - 1.2f * dt);
                e.vx[i] *= drag;
                e.vy[i] *= drag;
                e.vz[i] *= drag;
            }
                // Explicit Euler step that uses the velocity just updated.
                e.x[i] += e.vx[i] * dt - cdx;
                e.y[i] += e.vy[i] * dt - cdy;
                e.z[i] += e.vz[i] * dt - cdz;
        }

        // ---------- Spawnen ----------
        float rate = (embers ? 38f : 26f) * Math.max(0f, cfg.particleAmount);
        // The fractional part of rate times dt carries to the next frame, so low rates still
        // average out right. For example, embers at amount 1 and dt 0.016 add 0.608 per frame;
        // after two frames the total is 1.216, so one particle spawns and 0.216 is kept.
        e.carry += rate * dt;
        int n = (int) e.carry;
        e.carry -= n;

        Vector3f pv = new Vector3f();
        Vector3f nv = new Vector3f();
        // Spawning stops at MAX and excess spawns are not queued; a failed sample just skips that
        // spawn without a retry.
        for (int i = 0; i < n && e.count < MAX && source != null; i++) {
            if (source.sample(pv, nv)) {
                toView.transformPosition(pv);
                // transformDirection applies any scale in the matrix, so the normal is
                // renormalised unless it is nearly zero.
                toView.transformDirection(nv);
                if (nv.lengthSquared() > 1e-8f) nv.normalize();
                // Versatz zur Mitte (0,0,0 fuer die Hand).
                pv.add(offX, offY, offZ);
                // pv is now in view space plus the item offset, and nv is a unit or zero
                // direction.
                emit(e, embers, pv, nv);
            }
        }

        // Nothing is submitted for an empty emitter.
        if (e.count == 0) return;

        // ---------- Geometrie bauen --------------------
        int count = e.count;
        // Positions, half sizes, colours and frames are copied into fresh arrays, so the draw
        // callbacks read fixed values rather than the live emitter arrays.
        float[] geo = new float[count * 4];   // x, y, z, halfSize (View Coords, -Z = vor uns)
        int[] col = new int[count];
        int[] frame = new int[count];         // Glitzer-Textur je Partikel
        float sizeMul = Math.max(0.05f, cfg.particleSize);
        Vector3f p = new Vector3f();
        for (int i = 0; i < count; i++) {
            // Normalised age, in the range 0 up to but not including 1, because expired particles
            // were removed above.
            float f = e.age[i] / e.life[i];
            p.set(e.x[i], e.y[i], e.z[i]);
            geo[i * 4] = p.x; geo[i * 4 + 1] = p.y; geo[i * 4 + 2] = p.z;
            // Flicker factor between 0.6 and 1.0.
            float bunt = 0.80f + 0.20f * (float) Math.sin(t * 22f + e.seed[i] * 3f);
            if (embers) {
                geo[i * 4 + 3] = e.size[i] * sizeMul * (1f - 0.6f * f);            // schrumpft mit dem Alter
                col[i] = emberColor(f, bunt);
            } else {
                // sin(pi f) rises from 0 to 1 at mid-life and falls back, so a sparkle is largest
                // and brightest halfway. Its size factor is 0.6 at birth and 1.0 at f 0.5.
                float sh = (float) Math.sin(Math.PI * f);
                geo[i * 4 + 3] = e.size[i] * sizeMul * (0.6f + 0.4f * sh);
                col[i] = sparkleColor(baseRgb, (float) Math.pow(sh, 0.5) * bunt);
                // Age is split into eight buckets and clamped to the last one; f 0.49 gives 3.92,
                // so frame 3.
                frame[i] = Math.min(SPARKLE_FRAMES - 1, (int) (f * SPARKLE_FRAMES));
            }
        }

        // Variant 1 selects the glow pipeline and its own cached render types.
        int variant = glow ? 1 : 0;
        OrderedSubmitNodeCollector ord = oc.order(1);
        if (embers) {
            // All embers share one texture, so a single submission draws them all.
            ord.submitCustomGeometry(viewPose(fromView),
                    emberType(variant), (pose, vc) -> {
                        for (int i = 0; i < count; i++) {
                            quad(vc, pose,
                                    geo[i * 4], geo[i * 4 + 1], geo[i * 4 + 2],
                                    geo[i * 4 + 3], col[i]);
                        }
                    });
        } else {
            // ein Draw je Glitzer-Textur, die gerade benutzt wird
            for (int fr = 0; fr < SPARKLE_FRAMES; fr++) {
                // Texture binding is per render type, so sparkles are grouped by frame; frames
                // with no particle are skipped to avoid empty submissions.
                final int want = fr;
                boolean any = false;
                for (int i = 0; i < count; i++) {
                    if (frame[i] == want) {
                        any = true;
                        break;
                    }
                }
                if (!any) {
                    continue;
                }
                ord.submitCustomGeometry(viewPose(fromView), sparkleType(variant, want),
                        (pose, vc) -> {
                            for (int i = 0; i < count; i++) {
                                if (frame[i] == want) {
                                    quad(vc, pose, geo[i * 4], geo[i * 4 + 1], geo[i * 4 + 2],
                                            geo[i * 4 + 3], col[i]);
                                }
                            }
                        });
            }
        }
        } catch (RuntimeException | LinkageError ex) {
            // Partikel dauerhaft abschalten statt jeden Frame erneut zu scheitern.
            failed = true;
            // Logged only once, since the flag stops every later call before any work is done.
            QuaneRenClient.LOGGER.error(
                    "Partikel deaktiviert wegen Renderfehler", ex);
        }
    }

    // ---------- Emitter --------------------------------------------------

    /** Zufaelliger Punkt auf dem Umfang des Arms, mit nach aussen zeigender Richtung. */
    private static boolean armPoint(QuaneRenConfig cfg, boolean left, boolean slim,
            Matrix4f arm, Vector3f p, Vector3f n) {
        // (a, b) = horizontale Ausdehnung des Arms je Hand
        float a, b;
        // (a, b) is the arm's x extent in model pixels, mirrored between hands and one pixel
        // narrower for slim arms. For the right standard arm it runs from -3 to 1, with centre -1
        // and half width 2.
        if (left) {
            a = -1.0F;
            b = slim ? 2.0F : 3.0F;
        } else {
            a = slim ? -2.0F : -3.0F;
            b = 1.0F;
        }
        float h = (b - a) * 0.5F;
        // Half depth of the arm's cross-section in pixels.
        float d = 2.0F;
        float ax = (left ? cfg.particleX : -cfg.particleX);
        float t = (a + b) * 0.5F;
        float px = t + ax;
        // Spawn height centres 4 pixels up, plus the configured Y offset.
        float py = 4.0f + cfg.particleY;
        float pz = cfg.particleZ;

        float w2 = 2 * h, d2 = 2 * d;
        // Perimeter of the w2-by-d2 rectangle around the arm. A uniform s along it picks each side
        // in proportion to its length. For the right standard arm, w2 and d2 are 4 and L is 16; s
        // 6 falls on the +x side at z 0.
        float L = 2 * w2 + 2 * d2;            // Umfang
        float s = RNG.nextFloat() * L;
        float x, z, nx, nz;
        // Each branch subtracts the sides already passed, so s becomes the distance along the
        // current side, and the normal points straight out of that side.
        if (s < w2) {
            x = -h + s; z = -d; nx = 0; nz = -1;
        } else if ((s -= w2) < d2) {
            x = h; z = -d + s; nx = 1; nz = 0;
        } else if ((s -= d2) < w2) {
            x = h - s; z = d; nx = 0; nz = 1;
        } else { s -= w2; x = -h; z = d - s; nx = -1; nz = 0; }

        // etwas Abstand nach aussen
        float giebel = 0.6f;
        // Moves the point 0.6 pixels outward along the side normal.
        px = px + x + nx * giebel;
        pz = pz + z + nz * giebel;

        // Random height within plus or minus 6 pixels of py.
        float py2 = py + (RNG.nextFloat() - 0.5f) * 12.0f;
        // Pixel values are divided by 16 before the arm pose turns them into model-space
        // coordinates.
        arm.transformPosition(px / 16f, py2 / 16f, pz / 16f, p);
        arm.transformDirection(nx, 0, nz, n);
        float nl = n.lengthSquared();
        // A degenerate normal becomes zero, so emit then adds no outward push.
        if (nl > 1e-8f) n.normalize(); else n.set(0, 0, 0);
        // The sample counts as successful only if the point is finite.
        return Float.isFinite(p.x) && Float.isFinite(p.y) && Float.isFinite(p.z);
    }

    private static void emit(Emitter e, boolean embers, Vector3f p, Vector3f n) {
        // Callers ensure count is below MAX; the new particle takes the next free index.
        int i = e.count++;
        e.x[i] = p.x; e.y[i] = p.y; e.z[i] = p.z;
        // Random phase between 0 and 2 pi for sway and flicker.
        e.age[i] = 0; e.seed[i] = RNG.nextFloat() * (float) (Math.PI * 2);
        if (embers) {
            float out = 0.15f + RNG.nextFloat() * 0.35f;
            e.vx[i] = n.x * out + (RNG.nextFloat() - 0.5f) * 0.3f;
            // Embers start with an upward view-y speed of 0.5 to 1.3 on top of the outward push.
            e.vy[i] = n.y * out + 0.5f + RNG.nextFloat() * 0.8f;
            e.vz[i] = n.z * out + (RNG.nextFloat() - 0.5f) * 0.3f;
            // Life of 1.0 to 2.2 seconds and base half size of 0.035 to 0.065.
            e.life[i] = 1.0f + RNG.nextFloat() * 1.2f;
            e.size[i] = 0.035f + RNG.nextFloat() * 0.03f;
        } else {
            float out = 0.1f + RNG.nextFloat() * 0.3f;
            // Sparkles scatter evenly in all three axes instead of rising.
            e.vx[i] = n.x * out + (RNG.nextFloat() - 0.5f) * 0.5f;
            e.vy[i] = n.y * out + (RNG.nextFloat() - 0.5f) * 0.5f;
            e.vz[i] = n.z * out + (RNG.nextFloat() - 0.5f) * 0.5f;
            // Life of 0.8 to 1.8 seconds and base half size of 0.05 to 0.09.
            e.life[i] = 0.8f + RNG.nextFloat() * 1.0f;
            e.size[i] = 0.05f + RNG.nextFloat() * 0.04f;
        }
    }

    // ---------- Farben --------------------------

    /**
     * Funkenfarbe nach Alter f (0..1): von hellgelb ueber orange zu dunkelrot,
     * dabei ausblendend.
     */
    private static int emberColor(float f, float flicker) {
        float r, g, b;
        // Two linear segments that meet at f 0.4: from (1, 0.95, 0.55) to (1, 0.6, 0.2), then on
        // to (0.7, 0.15, 0.08) at f 1.
        if (f < 0.4f) {
            float t = f / 0.4f;
            r = 1.0f; g = 0.95f - 0.35f * t; b = 0.55f - 0.35f * t;
        } else {
            float t = (f - 0.4f) / 0.6f;
            r = 1.0f - 0.3f * t; g = 0.6f - 0.45f * t; b = 0.2f - 0.12f * t;
        }
        // Alpha falls faster late in life; f 0.5 gives about 0.66.
        float fade = (float) Math.pow(1f - f, 0.6f);
        return pack(fade * flicker, r, g, b);
    }

    /** Grundfarbe, leicht zu Weiss aufgehellt. */
    private static int sparkleColor(int argb, float alpha) {
        // Only the RGB bytes are read. Each channel moves 15 percent toward white, so 0 becomes
        // 0.15 and 1 stays 1.
        float r = ((argb >> 16) & 0xFF) / 255f;
        float g = ((argb >> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;
        return pack(alpha,
                r + (1 - r) * 0.15f,
                g + (1 - g) * 0.15f,
                b + (1 - b) * 0.15f);
    }

    private static int pack(float a, float r, float g, float b) {
        // Each channel is rounded and clamped to 0..255, then packed as ARGB with alpha in the top
        // byte.
        int ai = Math.max(0, Math.min(255, Math.round(a * 255f)));
        int ri = Math.max(0, Math.min(255, Math.round(r * 255f)));
        int gi = Math.max(0, Math.min(255, Math.round(g * 255f)));
        int bi = Math.max(0, Math.min(255, Math.round(b * 255f)));
        return (ai << 24) | (ri << 16) | (gi << 8) | bi;
    }

    // ---------- Rendern --------------------------------------------------

    /** Pose, die View-Koordinaten zurueck in den Modell-Raum bringt. */
    private static PoseStack viewPose(Matrix4f fromView) {
        // A fresh stack holding only the inverse model-view, so view-space vertices are drawn in
        // model space.
        PoseStack ms = new PoseStack();
        ms.mulPose(fromView);
        return ms;
    }

    /**
     * Kameraausgerichtetes Quad um das Zentrum im View-Raum. Unsichtbare
     * Partikel und solche nicht vor der Kamera werden uebersprungen.
     */
    private static void quad(VertexConsumer vc, PoseStack.Pose pose, float cx, float cy,
            float cz, float h, int argb) {
        // Skips fully transparent particles and any not at least 0.05 in front, since view space
        // looks down -Z. The corners vary only in x and y at the particle's z, so the quad always
        // faces the camera.
        if ((argb >>> 24) == 0 || cz > -0.05f) return;
        corner(vc, pose, cx - h, cy - h, cz, 0, 1, argb);
        corner(vc, pose, cx + h, cy - h, cz, 1, 1, argb);
        corner(vc, pose, cx + h, cy + h, cz, 1, 0, argb);
        corner(vc, pose, cx - h, cy + h, cz, 0, 0, argb);
    }

    private static void corner(VertexConsumer vc, PoseStack.Pose pose,
            float x, float y, float z, float u, float v, int argb) {
        // Each vertex gets fixed full-bright light and a +Z normal, so shading does not depend on
        // world lighting or orientation.
        vc.addVertex(pose, x, y, z)
                .setColor(argb)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LIGHT)
                .setNormal(pose, 0f, 0f, 1f);
    }

    // ---------- Render-Typen --------

    /**
     * Eigene Render-Pipeline je Variante; Variante 1 (Leuchten) wird Iris als
     * EMISSIVE_ENTITIES zugeordnet, sonst HAND.
     */
    private static RenderPipeline pipeline;
    /**
     * Cached alongside pipeline and built on the first request for variant 1.
     */
    private static RenderPipeline glowPipeline;

    /**
     * Blending is translucent and culling is off, so the quads show from either side; vertices use
     * the entity format drawn as quads.
     */
    private static RenderPipeline buildPipeline(String location, String irisProgram) {
        RenderPipeline p = RenderPipelinesBridge.register(RenderPipeline.builder(
                        RenderPipelinesBridge.matricesFogLightDirSnippet())
                .withLocation(location)
                .withVertexShader("core/entity")
                .withFragmentShader("core/entity")
                .withShaderDefine("NO_OVERLAY")
                .withShaderDefine("NO_CARDINAL_LIGHTING")
                .withShaderDefine("EMISSIVE")
                .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
                .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                .withCull(false)
                .withVertexBinding(0, DefaultVertexFormat.ENTITY)
                .withPrimitiveTopology(PrimitiveTopology.QUADS)
                .build());
        IrisCompat.assign(p, irisProgram);
        return p;
    }

    /**
     * Each pipeline is built once and cached in its static field; any variant other than 1 uses
     * the plain one.
     */
    private static RenderPipeline pipeline(int variant) {
        if (variant == 1) {
            if (glowPipeline == null) {
                glowPipeline = buildPipeline("pipeline/quaneren_particles_glow", "EMISSIVE_ENTITIES");
            }
            return glowPipeline;
        }
        if (pipeline == null) {
            pipeline = buildPipeline("pipeline/quaneren_particles", "HAND");
        }
        return pipeline;
    }

    private static RenderType typeFor(String name, int variant, String texturePath) {
        // Textures resolve in the minecraft namespace and are sampled with a nearest-filter repeat
        // sampler fetched lazily from the cache.
        Identifier id = Identifier.fromNamespaceAndPath(NS, texturePath);
        RenderSetup setup = RenderSetup.builder(pipeline(variant))
                .withTexture("Sampler0", id,
                        () -> RenderSystem.getSamplerCache()
                                .getRepeat(FilterMode.NEAREST, false))
                .createRenderSetup();
        return RenderTypeAccessor.quaneren$create(name, setup);
    }

    // Flammen-Typ je Variante, einmal erzeugt.
    private static final RenderType[] EMBER_TYPES = new RenderType[2];
    // Glitzer-Typ je Variante und Textur-Frame.
    private static final RenderType[][] SPARKLE_TYPES = new RenderType[2][SPARKLE_FRAMES];

    /**
     * variant must be 0 or 1, since the cache holds only two entries.
     */
    private static RenderType emberType(int variant) {
        if (EMBER_TYPES[variant] == null) {
            EMBER_TYPES[variant] = typeFor("quaneren_embers_" + variant, variant,
                    "textures/particle/flame.png");
        }
        return EMBER_TYPES[variant];
    }

    /**
     * frame must lie between 0 and SPARKLE_FRAMES minus 1, and variant must be 0 or 1.
     */
    private static RenderType sparkleType(int variant, int frame) {
        if (SPARKLE_TYPES[variant][frame] == null) {
            SPARKLE_TYPES[variant][frame] = typeFor(
                    "quaneren_sparkle_" + variant + "_" + frame, variant,
                    "textures/particle/glitter_" + frame + ".png");
        }
        return SPARKLE_TYPES[variant][frame];
    }

    /**
     * All members are static, so there are no instances.
     */
    private ParticleRenderer() {}
}

/*
 * Draws an inflated box around a first-person arm, tinted by the held item, charge or health, and
 * can also submit arm particles and additive halo layers. submit runs once per arm: it reads the
 * config, returns early when neither the outline nor particles are wanted, picks the stack that
 * sets the colour, gets the base colour from OutlineColor, and submits particles. It then finishes
 * the colour and submits the hull and any halo layers. Hull parts are cached in HULLS, and the
 * three render types are built lazily on first use. A runtime or linkage error unwinds the pose
 * stack and sets failed, which nothing here resets.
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

import java.util.HashMap;
import java.util.Map;

import net.quaneren.QuaneRenClient;
import net.quaneren.config.QuaneRenConfig;
import net.quaneren.config.OutlineTiers;
import net.quaneren.mixin.RenderTypeAccessor;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

/** Zeichnet Hülle, Partikel und Halo am Arm. */
public final class QuaneRenRenderer {

    private static final Identifier WHITE = Identifier.fromNamespaceAndPath("quaneren", "textures/misc/white.png");
    /**
     * Holds baked hull parts under the string key that hull builds; the map is cleared wholesale
     * once it grows past 48 entries.
     */
    private static final Map<String, ModelPart> HULLS = new HashMap<>();
    private static RenderType hullType;
    private static RenderType glowType;
    /**
     * Set after a render error; it turns off the outline but not particles.
     */
    private static boolean failed;

    private static final float BASE_INFLATE = 0.15F;

    private QuaneRenRenderer() {}

    public static void submit(PlayerModel model, AbstractClientPlayer player, HumanoidArm arm,
                              PoseStack poseStack, SubmitNodeCollector buffer, int light, boolean slim) {
        QuaneRenConfig cfgNow = QuaneRenConfig.get();
        // After a failure, rendering continues only so that particles can still draw.
        if (failed && !cfgNow.particles) return;
        PoseStack.Pose outer = poseStack.last();
        try {
        QuaneRenConfig cfg = cfgNow;
        // Damage flash state receives the hurt time before the remaining early returns, so it
        // follows hits even on frames that draw nothing.
        QuaneRenConfig.updateDamageFlashAll(player.hurtTime);
        boolean left = arm == HumanoidArm.LEFT;
        // particles off: clear their state for this arm
        boolean particlesOn = cfg.particles;
        if (!particlesOn) ParticleRenderer.clear(left);
        boolean outlineOn = !failed && cfg.enabled && cfg.thickness > 0F && cfg.alpha > 0F;
        if (!outlineOn && !particlesOn) return;
        // Loaded crossbows count as full charge only when the health indicator is off; otherwise
        // progress returns -1 for them and the health colour applies.
        float charge = cfg.chargeIndicator ? ChargeIndicator.progress(player, !cfg.healthIndicator) : -1F;
        float damage = cfg.damageFlashAmount();
        float flash = cfg.hitFlashAmount();
        // resolveStack returns null only when onlyEnchanted is set and neither hand holds a foil
        // item. That is the one case where the outline hides when there is no charge, health
        // indicator or flash.
        boolean showOutline = outlineOn && (charge >= 0F || cfg.healthIndicator || damage > 0F || flash > 0F
                || resolveStack(player, cfg) != null);
        if (!showOutline && !particlesOn) return;
        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        // on the off arm, tint by the off-hand item if it has a custom color,
        // a tier or a configured item color
        if (arm != player.getMainArm()) {
            ItemStack off = player.getItemInHand(InteractionHand.OFF_HAND);
            if (!off.isEmpty()) {
                String offPath = BuiltInRegistries.ITEM.getKey(off.getItem()).getPath();
                String offId = BuiltInRegistries.ITEM.getKey(off.getItem()).toString();
                if (cfg.customItemColors.containsKey(offId)
                        || OutlineTiers.isColorable(offPath) || cfg.itemColors.containsKey(offPath)) {
                    stack = off;
                }
            }
        }

        ModelPart armPart = left ? model.leftArm : model.rightArm;
        // shader pack active: colors get the Iris boost
        boolean pack = IrisCompat.shaderPackActive();
        // The base colour uses left only for the animation offsets. Particles below take just its
        // RGB part, before blink and flashes are applied.
        int argb = OutlineColor.base(cfg, player, stack, left, pack, charge);
        // Partikel am Arm
        if (particlesOn) {
            poseStack.pushPose();
            armPart.translateAndRotate(poseStack);
            ParticleRenderer.submit(cfg, left, slim, argb & 0xFFFFFF,
                    pack && "GLOW".equals(cfg.irisMode), poseStack, buffer);
            poseStack.popPose();
        }
        if (!showOutline) return;
        ModelPart hull = hull(left, slim, cfg.thickness, BASE_INFLATE);
        argb = OutlineColor.finish(cfg, player, argb, charge, flash, damage);
        // A zero alpha, such as the off phase of the health blink, skips both the hull and the
        // halo.
        if (!OutlineColor.visible(argb)) return;
        // The glow type applies only when a shader pack is active in GLOW mode; GLOW mode without
        // a pack adds the halo layers instead.
        RenderType type = (pack && "GLOW".equals(cfg.irisMode)) ? glowType() : hullType();
        poseStack.pushPose();
        armPart.translateAndRotate(poseStack);
        // mirror on x so the hull matches the arm
        poseStack.scale(-1F, 1F, 1F);
        buffer.submitModelPart(hull, poseStack, type, 15728880,
                OverlayTexture.NO_OVERLAY, (TextureAtlasSprite) null, argb, null, 0);
        if (!pack && "GLOW".equals(cfg.irisMode) && cfg.haloStrength > 0F) {
            // additive halo layers around the hull
            float haloExtra = (0.35F + 1.5F * cfg.thickness) * Math.max(0.05F, cfg.haloWidth);
            for (int layer = 0; layer < HALO_ALPHA.length; layer++) {
                ModelPart haloHull = hull(left, slim,
                        cfg.thickness + haloExtra * HALO_WIDTH[layer], BASE_INFLATE);
                // Each layer's alpha is the hull alpha times its HALO_ALPHA share scaled by
                // haloStrength, capped at the hull alpha. Alpha 255 at strength 1 gives 140, 77
                // and 36.
                int alpha = Math.round((argb >>> 24 & 0xFF)
                        * Math.min(1F, HALO_ALPHA[layer] * cfg.haloStrength));
                int col = (Math.max(0, Math.min(255, alpha)) << 24) | (argb & 0xFFFFFF);
                buffer.submitModelPart(haloHull, poseStack, haloType(), 15728880,
                        OverlayTexture.NO_OVERLAY,
                        (TextureAtlasSprite) null, col, null, 0);
            }
        }
        poseStack.popPose();
        } catch (RuntimeException | LinkageError e) {
            while (poseStack.last() != outer) poseStack.popPose();
            failed = true;
            QuaneRenClient.LOGGER.error(
                    "Arm-Outline deaktiviert wegen Renderfehler", e);
        }
    }

    /**
     * With onlyEnchanted set, only a foil stack qualifies, checking the main hand first. Otherwise
     * it returns the main hand, then the off hand, then EMPTY, and never null.
     */
    private static ItemStack resolveStack(AbstractClientPlayer player, QuaneRenConfig cfg) {
        ItemStack main = player.getItemInHand(InteractionHand.MAIN_HAND);
        ItemStack off = player.getItemInHand(InteractionHand.OFF_HAND);
        if (cfg.onlyEnchanted) {
            if (!main.isEmpty() && main.hasFoil()) return main;
            if (!off.isEmpty() && off.hasFoil()) return off;
            return null;
        }
        if (!main.isEmpty()) return main;
        return !off.isEmpty() ? off : ItemStack.EMPTY;
    }

    private static ModelPart hull(boolean left, boolean slim, float thickness, float base) {
        // Exact float bit patterns form the key, so each distinct thickness, including each halo
        // layer's, gets its own entry.
        String key = left + ":" + slim + ":" + Float.floatToIntBits(thickness)
                + ":" + Float.floatToIntBits(base);
        ModelPart cached = HULLS.get(key);
        if (cached != null) return cached;
        float start;
        float end;
        // The width end - start is 4, or 3 for slim arms. The box spans -end..-start, so a normal
        // left arm covers x -3..1 and a right arm covers -1..3 before the scale(-1, 1, 1) mirror.
        if (left) {
            start = -1F;
            end = slim ? 2F : 3F;
        } else {
            start = slim ? -2F : -3F;
            end = 1F;
        }
        // Clearing before the insert caps the cache at 49 parts; evicted parts are rebuilt on
        // their next request.
        if (HULLS.size() > 48) HULLS.clear();
        MeshDefinition mesh = new MeshDefinition();
        // The box is 12 units tall and 4 deep, inflated on every side by base + thickness, for
        // example 0.15 + 0.1 = 0.25.
        mesh.getRoot().addOrReplaceChild("arm", CubeListBuilder.create().addBox(
                -end, -2F, -2F, end - start, 12F, 4F,
                new CubeDeformation(base + thickness)), PartPose.ZERO);
        ModelPart part = LayerDefinition.create(mesh, 64, 64).bakeRoot().getChild("arm");
        HULLS.put(key, part);
        return part;
    }

    private static final float[] HALO_ALPHA = {0.55F, 0.30F, 0.14F};
    private static final float[] HALO_WIDTH = {0.45F, 0.90F, 1.50F};
    private static RenderType haloType;

    /**
     * Same pipeline settings as buildPipeline except for LIGHTNING blending in place of
     * TRANSLUCENT, and it is not passed to IrisCompat.
     */
    private static RenderType haloType() {
        if (haloType == null) {
            RenderPipeline pipeline = RenderPipelinesBridge.register(
                    RenderPipeline.builder(RenderPipelinesBridge.matricesFogLightDirSnippet())
                    .withLocation("pipeline/quaneren_hull_halo")
                    .withVertexShader("core/entity").withFragmentShader("core/entity")
                    .withShaderDefine("NO_OVERLAY")
                    .withShaderDefine("NO_CARDINAL_LIGHTING")
                    .withShaderDefine("EMISSIVE") // full brightness, no lightmap
                    .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
                    .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .withCull(true)
                    .withVertexBinding(0, DefaultVertexFormat.ENTITY)
                    .withPrimitiveTopology(PrimitiveTopology.QUADS)
                    .build());
            haloType = typeFor("quaneren_hull_halo", pipeline);
        }
        return haloType;
    }

    /**
     * Shared by the hull and glow types: entity shaders with the NO_OVERLAY, NO_CARDINAL_LIGHTING
     * and EMISSIVE defines, translucent blending, no depth writes, a greater-or-equal depth test
     * and culling.
     */
    private static RenderPipeline buildPipeline(String location) {
        return RenderPipelinesBridge.register(
                RenderPipeline.builder(RenderPipelinesBridge.matricesFogLightDirSnippet())
                .withLocation(location)
                .withVertexShader("core/entity").withFragmentShader("core/entity")
                .withShaderDefine("NO_OVERLAY")
                .withShaderDefine("NO_CARDINAL_LIGHTING")
                .withShaderDefine("EMISSIVE")
                .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
                .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                .withCull(true)
                .withVertexBinding(0, DefaultVertexFormat.ENTITY)
                .withPrimitiveTopology(PrimitiveTopology.QUADS)
                .build());
    }

    /**
     * Binds the WHITE texture to Sampler0 with a nearest-filtered repeating sampler, then wraps
     * the setup in a named RenderType through the accessor.
     */
    private static RenderType typeFor(String name, RenderPipeline pipeline) {
        RenderSetup setup =
                RenderSetup.builder(pipeline)
                        .withTexture("Sampler0", WHITE,
                                () -> RenderSystem.getSamplerCache().getRepeat(
                                        FilterMode.NEAREST, false))
                        .createRenderSetup();
        return RenderTypeAccessor.quaneren$create(name, setup);
    }

    private static RenderType hullType() {
        if (hullType == null) {
            RenderPipeline pipeline = buildPipeline("pipeline/quaneren_hull");
            // Passes the pipeline to IrisCompat under HAND, where glowType uses EMISSIVE_ENTITIES.
            IrisCompat.assign(pipeline, "HAND");
            hullType = typeFor("quaneren_hull", pipeline);
        }
        return hullType;
    }

    private static RenderType glowType() {
        if (glowType == null) {
            RenderPipeline pipeline = buildPipeline("pipeline/quaneren_hull_glow");
            IrisCompat.assign(pipeline, "EMISSIVE_ENTITIES");
            glowType = typeFor("quaneren_hull_glow", pipeline);
        }
        return glowType;
    }
}

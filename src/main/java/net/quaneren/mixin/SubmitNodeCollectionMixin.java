/*
 * Adds a head hook to four submit methods so that ItemOutlineRenderer sees each item, model,
 * custom-geometry and block-model submission before the collection stores it. Each hook passes the
 * collection as an OrderedSubmitNodeCollector along with a subset of the call's arguments. The
 * handler can then queue outline geometry into the same collection. The pose stack is passed as
 * the live object at the moment of submission.
 */
package net.quaneren.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.quaneren.render.ItemOutlineRenderer;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.item.ItemDisplayContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Forwards item / model / custom-geometry / block-model submissions entering the
 * collection to {@link ItemOutlineRenderer}, together with the collection itself
 * so outline geometry can be submitted into the same queue.
 */
@Mixin(SubmitNodeCollection.class)
public abstract class SubmitNodeCollectionMixin {

    @Inject(method = "submitItem", at = @At("HEAD"))
    private void quaneren$item(PoseStack poseStack, ItemDisplayContext displayContext, int lightCoords,
                                 int overlayCoords, int outlineColor, int[] tintLayers, List<BakedQuad> quads,
                                 ItemStackRenderState.FoilType foilType, CallbackInfo ci) {
        // The cast through Object is the Mixin idiom for treating this as the target instance. It
        // succeeds only if SubmitNodeCollection implements OrderedSubmitNodeCollector. Only the
        // pose and quads go on; light, overlay, tint and foil are dropped.
        ItemOutlineRenderer.onItem((OrderedSubmitNodeCollector) (Object) this, poseStack, quads);
    }

    @Inject(method = "submitModel", at = @At("HEAD"))
    private void quaneren$model(Model<?> model, Object renderState, PoseStack poseStack,
                                  RenderType renderType, int lightCoords, int overlayCoords, int color,
                                  TextureAtlasSprite blockSpriteOrNull,
                                  int outlineColor, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay,
                                  CallbackInfo ci) {
        // The render state is forwarded untyped, and the render type, colours, sprite and
        // crumbling overlay are not passed.
        ItemOutlineRenderer.onModel((OrderedSubmitNodeCollector) (Object) this, model, renderState, poseStack);
    }

    @Inject(method = "submitCustomGeometry", at = @At("HEAD"))
    private void quaneren$custom(PoseStack poseStack, RenderType renderType,
                                   SubmitNodeCollector.CustomGeometryRenderer customGeometryRenderer,
                                   CallbackInfo ci) {
        // The render type and the renderer callback are forwarded as given, so the handler can
        // reuse them for outline geometry.
        ItemOutlineRenderer.onCustomGeometry((OrderedSubmitNodeCollector) (Object) this, poseStack, renderType,
                customGeometryRenderer);
    }

    @Inject(method = "submitBlockModel", at = @At("HEAD"))
    private void quaneren$block(PoseStack poseStack, RenderType renderType,
                                  List<BlockStateModelPart> parts,
                                  int[] tintLayers, int lightCoords, int overlayCoords, int outlineColor,
                                  CallbackInfo ci) {
        // Only the pose and the block model parts are forwarded; tint layers, light and overlay
        // are not.
        ItemOutlineRenderer.onBlockModel((OrderedSubmitNodeCollector) (Object) this, poseStack, parts);
    }
}

// Stand-in for Minecraft's SubmitNodeStorage: one collection per render order; the feature pass runs every
// submission, lowest order first, into a recording BufferBuilder per render type name.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.item.ItemDisplayContext;

public class SubmitNodeStorage implements SubmitNodeCollector {
    private final Map<Integer, SubmitNodeCollection> orders = new TreeMap<>();

    @Override
    public SubmitNodeCollection order(int order) {
        return orders.computeIfAbsent(order, o -> new SubmitNodeCollection());
    }

    /** Runs every submission; returns the vertices written, by render type name. */
    public Map<String, BufferBuilder> renderAllFeatures() {
        // Unlike the game, which draws into its own buffers, each render type here gets a new
        // recording BufferBuilder keyed by the type's toString, so types with equal strings share
        // one buffer.
        Map<String, BufferBuilder> buffers = new LinkedHashMap<>();
        for (SubmitNodeCollection collection : orders.values()) {
            for (SubmitNodeCollection.Submission s : collection.submissions) {
                s.renderer().render(s.pose(), buffers.computeIfAbsent(s.type().toString(), k -> new BufferBuilder()));
            }
        }
        orders.clear();
        return buffers;
    }

    @Override
    public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int lightCoords,
                                int overlayCoords, TextureAtlasSprite sprite, int color,
                                ModelFeatureRenderer.CrumblingOverlay crumblingOverlay, int outlineColor) {
        order(0).submitModelPart(part, poseStack, renderType, lightCoords, overlayCoords, sprite, color,
                crumblingOverlay, outlineColor);
    }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        order(0).submitCustomGeometry(poseStack, renderType, renderer);
    }

    @Override
    public void submitItem(PoseStack poseStack, ItemDisplayContext displayContext, int lightCoords, int overlayCoords,
                           int outlineColor, int[] tintLayers, List<BakedQuad> quads,
                           ItemStackRenderState.FoilType foilType) {
        order(0).submitItem(poseStack, displayContext, lightCoords, overlayCoords, outlineColor, tintLayers, quads,
                foilType);
    }

    @Override
    public <S> void submitModel(Model<? super S> model, S renderState, PoseStack poseStack, RenderType renderType,
                                int lightCoords, int overlayCoords, int color, TextureAtlasSprite sprite,
                                int outlineColor, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        order(0).submitModel(model, renderState, poseStack, renderType, lightCoords, overlayCoords, color, sprite,
                outlineColor, crumblingOverlay);
    }

    @Override
    public void submitBlockModel(PoseStack poseStack, RenderType renderType, List<BlockStateModelPart> parts,
                                 int[] tintLayers, int lightCoords, int overlayCoords, int outlineColor) {
        order(0).submitBlockModel(poseStack, renderType, parts, tintLayers, lightCoords, overlayCoords, outlineColor);
    }
}

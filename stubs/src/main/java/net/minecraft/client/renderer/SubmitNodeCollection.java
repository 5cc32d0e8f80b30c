// Stand-in for Minecraft's SubmitNodeCollection: the submissions of one render order, each kept as a
// callback that the feature pass (SubmitNodeStorage.renderAllFeatures) runs into a vertex consumer.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;

public class SubmitNodeCollection implements OrderedSubmitNodeCollector {
    private static final RenderType ITEM = RenderType.named("item");

    record Submission(RenderType type, PoseStack.Pose pose, SubmitNodeCollector.CustomGeometryRenderer renderer) {}

    final List<Submission> submissions = new ArrayList<>();

    @Override
    public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int lightCoords,
                                int overlayCoords, TextureAtlasSprite sprite, int color,
                                ModelFeatureRenderer.CrumblingOverlay crumblingOverlay, int outlineColor) {
        add(renderType, poseStack, (pose, vc) -> part.render(stackOf(pose), vc, lightCoords, overlayCoords, color));
    }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType,
                                     SubmitNodeCollector.CustomGeometryRenderer customGeometryRenderer) {
        add(renderType, poseStack, customGeometryRenderer);
    }

    @Override
    public void submitItem(PoseStack poseStack, ItemDisplayContext displayContext, int lightCoords, int overlayCoords,
                           int outlineColor, int[] tintLayers, List<BakedQuad> quads,
                           ItemStackRenderState.FoilType foilType) {
        // Display context, tint layers, foil and outline are dropped, and every item goes under
        // one "item" type, unlike the game, whose item feature uses them.
        add(ITEM, poseStack, (pose, vc) -> quads(pose, vc, quads));
    }

    @Override
    public <S> void submitModel(Model<? super S> model, S renderState, PoseStack poseStack, RenderType renderType,
                                int lightCoords, int overlayCoords, int color, TextureAtlasSprite sprite,
                                int outlineColor, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        add(renderType, poseStack, (pose, vc) -> model.root().render(stackOf(pose), vc, lightCoords, overlayCoords, color));
    }

    @Override
    public void submitBlockModel(PoseStack poseStack, RenderType renderType, List<BlockStateModelPart> parts,
                                 int[] tintLayers, int lightCoords, int overlayCoords, int outlineColor) {
        add(renderType, poseStack, (pose, vc) -> {
            for (BlockStateModelPart part : parts) {
                for (Direction d : Direction.values()) quads(pose, vc, part.getQuads(d));
                quads(pose, vc, part.getQuads(null));
            }
        });
    }

    private void add(RenderType type, PoseStack poseStack, SubmitNodeCollector.CustomGeometryRenderer renderer) {
        submissions.add(new Submission(type, poseStack.last().copy(), renderer));
    }

    private static PoseStack stackOf(PoseStack.Pose pose) {
        PoseStack stack = new PoseStack();
        stack.last().pose().set(pose.pose());
        stack.last().normal().set(pose.normal());
        return stack;
    }

    /**
     * Writes only the position and a white colour for each corner, where the game's quad output
     * also carries UV, normal, light and overlay.
     */
    private static void quads(PoseStack.Pose pose, VertexConsumer vc, List<BakedQuad> quads) {
        for (BakedQuad q : quads) {
            for (int i = 0; i < 4; i++) {
                vc.addVertex(pose, q.position(i).x(), q.position(i).y(), q.position(i).z()).setColor(0xFFFFFFFF);
            }
        }
    }
}

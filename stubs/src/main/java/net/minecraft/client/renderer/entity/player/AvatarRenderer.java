// Stand-in for Minecraft's AvatarRenderer: draws the player's first-person arm from its model.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

public class AvatarRenderer {
    private final PlayerModel model;

    public AvatarRenderer(boolean slim) {
        this.model = new PlayerModel(slim);
    }

    public PlayerModel getModel() { return model; }

    public void renderRightHand(PoseStack poseStack, SubmitNodeCollector collector, int light, Identifier skin,
                                boolean sleeveVisible) {
        renderHand(poseStack, collector, light, skin, model.rightArm);
    }

    public void renderLeftHand(PoseStack poseStack, SubmitNodeCollector collector, int light, Identifier skin,
                               boolean sleeveVisible) {
        renderHand(poseStack, collector, light, skin, model.leftArm);
    }

    private void renderHand(PoseStack poseStack, SubmitNodeCollector collector, int light, Identifier skin,
                            ModelPart arm) {
        // Skin and sleeveVisible are ignored, so only the bare arm part is submitted without a
        // texture, where the game binds the skin and can draw the sleeve layer too.
        collector.submitModelPart(arm, poseStack, RenderType.named("entity_translucent"), light,
                OverlayTexture.NO_OVERLAY, (TextureAtlasSprite) null, -1, null, 0);
    }
}

// Stand-in for Minecraft's ItemInHandRenderer: the first-person hands. An empty main hand shows the arm; a held
// item is submitted by kind: a block item as a block model, a trident as an entity model, anything else as flat
// quads whose sprite is transparent outside a diagonal blade.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Vector3f;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;

public class ItemInHandRenderer {
    private static final Identifier SKIN = Identifier.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png");
    private final AvatarRenderer wide = new AvatarRenderer(false);
    private final AvatarRenderer slim = new AvatarRenderer(true);
    private final TextureAtlasSprite blade = new TextureAtlasSprite(bladeMask(), 0.25F, 0.5F, 0F, 0.25F);
    private final TextureAtlasSprite solid = new TextureAtlasSprite(new SpriteContents(16, 16, new boolean[256]), 0F, 0.25F, 0F, 0.25F);
    private final Model<Object> trident = new Model<>(tridentRoot()) {};

    public AvatarRenderer getAvatarRenderer(LocalPlayer player) {
        return player.getSkin().model() == PlayerModelType.SLIM ? slim : wide;
    }

    /**
     * partialTicks is ignored, so each hand sits at a fixed offset with no equip, swing or use
     * animation, unlike the game, which animates the hands from it.
     */
    public void submitHandsWithItems(float partialTicks, PoseStack poseStack, SubmitNodeCollector collector,
                                     LocalPlayer player, int light) {
        for (InteractionHand hand : InteractionHand.values()) {
            HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
            ItemStack stack = player.getItemInHand(hand);
            float side = arm == HumanoidArm.RIGHT ? 1F : -1F;
            poseStack.pushPose();
            if (stack.isEmpty()) {
                if (hand == InteractionHand.MAIN_HAND) {
                    poseStack.translate(side * 0.64F, -0.6F, -0.72F);
                    if (arm == HumanoidArm.RIGHT) getAvatarRenderer(player).renderRightHand(poseStack, collector, light, SKIN, true);
                    else getAvatarRenderer(player).renderLeftHand(poseStack, collector, light, SKIN, true);
                }
            } else {
                poseStack.translate(side * 0.56F, -0.52F, -0.72F);
                renderItem(player, stack, arm == HumanoidArm.RIGHT ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                        : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, poseStack, collector, light);
            }
            poseStack.popPose();
        }
    }

    /**
     * The geometry here depends only on the item's class: a fixed cube, a one-box pole, or two
     * bladed quads. The game draws the item's own resolved model instead.
     */
    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                           SubmitNodeCollector collector, int light) {
        if (stack.isEmpty()) return;
        if (stack.getItem() instanceof BlockItem) {
            List<BakedQuad> cube = new ArrayList<>();
            for (Direction d : Direction.values()) cube.add(face(d, 0.2F, 0.2F, solid));
            collector.submitBlockModel(poseStack, RenderType.named("solid"),
                    List.of(d -> d == null ? List.of() : List.of(cube.get(d.ordinal()))), new int[0], light,
                    OverlayTexture.NO_OVERLAY, 0);
        } else if (stack.getItem() instanceof TridentItem) {
            collector.submitModel(trident, null, poseStack, RenderType.named("entity_solid"), light,
                    OverlayTexture.NO_OVERLAY, -1, null, 0, null);
        } else {
            collector.submitItem(poseStack, displayContext, light, OverlayTexture.NO_OVERLAY, 0, new int[0],
                    List.of(face(Direction.SOUTH, 0.25F, 1F / 32F, blade), face(Direction.NORTH, 0.25F, 1F / 32F, blade)),
                    stack.hasFoil() ? ItemStackRenderState.FoilType.STANDARD : ItemStackRenderState.FoilType.NONE);
        }
    }

    /** 16x16 texels, opaque only on the band around the diagonal from bottom-left to top-right. */
    private static SpriteContents bladeMask() {
        boolean[] transparent = new boolean[256];
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) transparent[y * 16 + x] = Math.abs(x + y - 15) > 1;
        }
        return new SpriteContents(16, 16, transparent);
    }

    /** A square of half-size {@code h} facing {@code d} at {@code depth} from the centre, mapped onto the sprite. */
    private static BakedQuad face(Direction d, float h, float depth, TextureAtlasSprite sprite) {
        Vector3f n = new Vector3f(d.getStepX(), d.getStepY(), d.getStepZ());
        Vector3f u = Math.abs(n.y) > 0 ? new Vector3f(1, 0, 0) : new Vector3f(n.z, 0, -n.x);
        Vector3f v = new Vector3f(n).cross(u);
        Vector3f c = new Vector3f(n).mul(depth);
        Vector3f[] p = new Vector3f[4];
        long[] uv = new long[4];
        for (int i = 0; i < 4; i++) {
            float a = i == 1 || i == 2 ? 1 : -1, b = i >= 2 ? 1 : -1;
            p[i] = new Vector3f(c).add(new Vector3f(u).mul(a * h)).add(new Vector3f(v).mul(b * h));
            // texture seen from the front on both sides of a flat item: u follows x, v runs down y
            uv[i] = UVPair.pack(p[i].x < c.x ? sprite.getU0() : sprite.getU1(), p[i].y < c.y ? sprite.getV1() : sprite.getV0());
        }
        return new BakedQuad(p[0], p[1], p[2], p[3], uv, d, new BakedQuad.MaterialInfo(sprite));
    }

    /**
     * Only the pole box is built, where the game's trident model also has a base and three spikes.
     */
    private static net.minecraft.client.model.geom.ModelPart tridentRoot() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("pole", CubeListBuilder.create()
                .addBox(-0.5F, 2F, -0.5F, 1F, 25F, 1F, CubeDeformation.NONE), PartPose.ZERO);
        return LayerDefinition.create(mesh, 32, 32).bakeRoot();
    }
}

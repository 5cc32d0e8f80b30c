// Stand-in for Minecraft's PlayerModel: the two arms, four pixels wide or three when slim.
package net.minecraft.client.model.player;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerModel extends Model<AvatarRenderState> {
    public final ModelPart rightArm;
    public final ModelPart leftArm;

    /**
     * Only the two arms are built, unlike Minecraft's PlayerModel, which also has the head, body,
     * legs and their overlay layers.
     */
    public PlayerModel(boolean slim) {
        super(createArms(slim));
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
    }

    private static ModelPart createArms(boolean slim) {
        float w = slim ? 3F : 4F;
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("right_arm", CubeListBuilder.create()
                .addBox(1F - w, -2F, -2F, w, 12F, 4F, CubeDeformation.NONE), PartPose.offset(-5F, 2F, 0F));
        mesh.getRoot().addOrReplaceChild("left_arm", CubeListBuilder.create()
                .addBox(-1F, -2F, -2F, w, 12F, 4F, CubeDeformation.NONE), PartPose.offset(5F, 2F, 0F));
        return LayerDefinition.create(mesh, 64, 64).bakeRoot();
    }
}

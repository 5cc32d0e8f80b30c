package net.quaneren.mixin;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes ModelPart's private cubes and children so the outline pass can walk the part tree. */
@Mixin(ModelPart.class)
public interface ModelPartAccessor {

    /**
     * The accessor strings must equal ModelPart's private field names, or this mixin fails to
     * apply.
     */
    @Accessor("cubes")
    List<ModelPart.Cube> quaneren$cubes();

    @Accessor("children")
    Map<String, ModelPart> quaneren$children();
}

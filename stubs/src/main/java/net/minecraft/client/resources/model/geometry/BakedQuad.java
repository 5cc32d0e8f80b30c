// Stand-in for Minecraft's BakedQuad: four corners, packed UVs, a face direction and the sprite.
package net.minecraft.client.resources.model.geometry;

import org.joml.Vector3fc;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public record BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
                        long[] packedUVs, Direction direction, MaterialInfo materialInfo) {
    public long packedUV(int vertex) { return packedUVs[vertex]; }

    public Vector3fc position(int vertex) {
        return switch (vertex) {
            case 0 -> position0;
            case 1 -> position1;
            case 2 -> position2;
            default -> position3;
        };
    }

    public record MaterialInfo(TextureAtlasSprite sprite) {}
}

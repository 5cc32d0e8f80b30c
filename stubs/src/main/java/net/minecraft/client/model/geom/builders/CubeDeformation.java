// Stand-in for Minecraft's CubeDeformation: growth on every side, in model pixels.
package net.minecraft.client.model.geom.builders;

public record CubeDeformation(float grow) {
    public static final CubeDeformation NONE = new CubeDeformation(0);
}

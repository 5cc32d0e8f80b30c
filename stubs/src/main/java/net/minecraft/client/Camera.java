// Stand-in for Minecraft's Camera: a position and a rotation.
package net.minecraft.client;

import org.joml.Quaternionf;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private final Vec3 position = new Vec3(0, 64, 0);
    private final Quaternionf rotation = new Quaternionf();

    public Vec3 position() { return position; }

    public Quaternionf rotation() { return rotation; }
}

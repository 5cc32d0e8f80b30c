// Stand-in for Minecraft's Entity: ground and fall state, used by the critical-hit rule.
package net.minecraft.world.entity;

public class Entity {
    public boolean onGround = true;
    public double fallDistance;

    public boolean onGround() { return onGround; }
}

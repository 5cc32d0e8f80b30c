// Stand-in for Minecraft's PlayerSkin: only the arm model (wide or slim).
package net.minecraft.world.entity.player;

public record PlayerSkin(PlayerModelType model) {}

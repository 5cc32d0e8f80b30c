// Stand-in for Minecraft's LocalPlayer: the player this client controls.
package net.minecraft.client.player;

public class LocalPlayer extends AbstractClientPlayer {
}

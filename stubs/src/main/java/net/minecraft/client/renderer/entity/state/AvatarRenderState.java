// Stand-in for Minecraft's AvatarRenderState (a player's render state).
package net.minecraft.client.renderer.entity.state;

/**
 * Empty here, unlike the game's class, which carries the player's render fields.
 */
public class AvatarRenderState {
}

// Stand-in for Minecraft's ItemStackRenderState: only its foil type.
package net.minecraft.client.renderer.item;

public final class ItemStackRenderState {
    private ItemStackRenderState() {}

    /**
     * The game's FoilType also has SPECIAL.
     */
    public enum FoilType { NONE, STANDARD }
}

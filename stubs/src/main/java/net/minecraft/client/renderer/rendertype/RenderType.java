// Stand-in for Minecraft's RenderType: a named render setup; made through the private factory, as in the game.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.PrimitiveTopology;

public class RenderType {
    private final String name;
    private final RenderSetup setup;

    private RenderType(String name, RenderSetup setup) {
        this.name = name;
        this.setup = setup;
    }

    private static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
    }

    /** A game render type of the given name. */
    public static RenderType named(String name) {
        return new RenderType(name, null);
    }

    public PrimitiveTopology primitiveTopology() {
        return setup == null ? PrimitiveTopology.QUADS : setup.pipeline.getPrimitiveTopology();
    }

    @Override
    public String toString() { return name; }
}

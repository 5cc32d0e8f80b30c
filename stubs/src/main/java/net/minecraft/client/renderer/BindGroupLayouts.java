// Stand-in for Minecraft's BindGroupLayouts: layouts named by their sampler.
package net.minecraft.client.renderer;

public final class BindGroupLayouts {
    public static final String SAMPLER0 = "Sampler0";

    private BindGroupLayouts() {}
}

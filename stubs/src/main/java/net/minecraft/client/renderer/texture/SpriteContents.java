// Stand-in for Minecraft's SpriteContents: a sprite's size and which texels are fully transparent.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.Transparency;

public final class SpriteContents {
    private final int width, height;
    private final boolean[] transparent;

    /** {@code transparent[y * width + x]} marks a fully transparent texel. */
    public SpriteContents(int width, int height, boolean[] transparent) {
        this.width = width;
        this.height = height;
        this.transparent = transparent;
    }

    public int width() { return width; }

    public int height() { return height; }

    public boolean isTransparent(int frame, int x, int y) { return transparent[y * width + x]; }

    public Transparency transparency() {
        for (boolean t : transparent) if (t) return new Transparency(true);
        return new Transparency(false);
    }
}

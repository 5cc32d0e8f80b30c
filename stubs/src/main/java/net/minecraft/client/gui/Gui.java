// Stand-in for the game's screen holder (Minecraft.setScreen): opens, re-inits and closes screens.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    /** The fixed GUI size every screen is laid out for. */
    public static final int WIDTH = 640;
    public static final int HEIGHT = 360;

    private Screen screen;

    /** Shows [screen] (null closes): it is initialised for the fixed GUI size, also when it was open before. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(Minecraft.getInstance(), WIDTH, HEIGHT);
    }

    /** The open screen, or null. */
    public Screen screen() {
        return screen;
    }
}

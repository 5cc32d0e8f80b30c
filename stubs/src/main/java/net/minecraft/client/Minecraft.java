// Stand-in for Minecraft's client: its construction starts the mods' client entrypoints, as Fabric does.
package net.minecraft.client;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;

    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public LocalPlayer player;
    public HitResult hitResult;

    private Minecraft() {
    }

    /** The client, started on first use. */
    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
            FabricLoaderImpl.INSTANCE.invokeClientEntrypoints();
        }
        return instance;
    }
}

// Stand-in for Minecraft's GameRenderer: the camera and the first-person hand pass of one frame.
package net.minecraft.client.renderer;

import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    public final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera mainCamera() { return mainCamera; }

    /** Submits the hands of the local player and runs the feature pass; returns what was drawn, by render type. */
    public Map<String, BufferBuilder> renderItemInHand(float partialTicks) {
        SubmitNodeStorage storage = new SubmitNodeStorage();
        itemInHandRenderer.submitHandsWithItems(partialTicks, new PoseStack(), storage, minecraft.player, 0xF000F0);
        return storage.renderAllFeatures();
    }
}

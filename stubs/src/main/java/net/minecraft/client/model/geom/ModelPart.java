// Stand-in for Minecraft's ModelPart: a pose, cubes of quad polygons and named children.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1, yScale = 1, zScale = 1;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new java.util.NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16F, y / 16F, z / 16F);
        if (xRot != 0 || yRot != 0 || zRot != 0) poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        if (xScale != 1 || yScale != 1 || zScale != 1) poseStack.scale(xScale, yScale, zScale);
    }

    /** Writes every polygon of this part and its children, in the given colour. */
    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        if (!visible) return;
        poseStack.pushPose();
        translateAndRotate(poseStack);
        if (!skipDraw) {
            for (Cube cube : cubes) {
                for (Polygon polygon : cube.polygons) {
                    for (Vertex v : polygon.vertices()) {
                        consumer.addVertex(poseStack.last(), v.worldX(), v.worldY(), v.worldZ()).setColor(color)
                                .setUv(v.u(), v.v()).setOverlay(overlay).setLight(light)
                                .setNormal(poseStack.last(), polygon.normal().x, polygon.normal().y, polygon.normal().z);
                    }
                }
            }
        }
        for (ModelPart child : children.values()) child.render(poseStack, consumer, light, overlay, color);
        poseStack.popPose();
    }

    /** A box, in model pixels, grown on every side by {@code grow}. */
    public static final class Cube {
        public final Polygon[] polygons;

        public Cube(float minX, float minY, float minZ, float w, float h, float d, float grow) {
            float x0 = minX - grow, y0 = minY - grow, z0 = minZ - grow;
            float x1 = minX + w + grow, y1 = minY + h + grow, z1 = minZ + d + grow;
            polygons = new Polygon[] {
                quad(0, -1, 0, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1),
                quad(0, 1, 0, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0),
                quad(0, 0, -1, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0),
                quad(0, 0, 1, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1),
                quad(-1, 0, 0, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0),
                quad(1, 0, 0, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1)
            };
        }

        private static Polygon quad(float nx, float ny, float nz, float... c) {
            Vertex[] v = new Vertex[4];
            for (int i = 0; i < 4; i++) {
                // Each face gets the whole 0–1 UV square, with corners at (0,0), (1,0), (1,1) and
                // (0,1) in order, unlike the game, which maps each face onto its own region of the
                // layer's texture from the box's texture offset.
                v[i] = new Vertex(c[i * 3], c[i * 3 + 1], c[i * 3 + 2], i == 1 || i == 2 ? 1 : 0, i >= 2 ? 1 : 0);
            }
            return new Polygon(v, new Vector3f(nx, ny, nz));
        }
    }

    public record Polygon(Vertex[] vertices, Vector3f normal) {}

    /** A corner in model pixels; the world* getters give block units. */
    public record Vertex(float x, float y, float z, float u, float v) {
        public float worldX() { return x / 16F; }

        public float worldY() { return y / 16F; }

        public float worldZ() { return z / 16F; }
    }
}

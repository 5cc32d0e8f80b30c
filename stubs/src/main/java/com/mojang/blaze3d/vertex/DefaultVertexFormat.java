// Stand-in for Blaze3D's DefaultVertexFormat.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /**
     * Only a name here; the real format also lists its vertex elements.
     */
    public static final VertexFormat ENTITY = new VertexFormat("entity");

    private DefaultVertexFormat() {}
}

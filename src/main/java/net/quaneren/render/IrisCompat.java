/*
 * Looks up the Iris API by reflection on first use, so the mod also runs without Iris. resolve
 * caches the API instance and its two methods. shaderPackActive and assign call through that cache
 * and do nothing, or return false, when the lookup failed or the call throws.
 */
package net.quaneren.render;

import java.lang.reflect.Method;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.quaneren.QuaneRenClient;

/**
 * Reflektiver Zugriff auf Iris' API (net.irisshaders.iris.api.v0.IrisApi).
 * Ohne Iris: kein Shaderpack und keine Pipeline-Zuordnung.
 */
public final class IrisCompat {

    private static boolean resolved;
    private static Object api;
    private static Method inUse;
    private static Method assign;
    /**
     * Raw enum type, so Enum.valueOf can turn a program name into a constant of a class that is
     * only known at run time.
     */
    private static Class<? extends Enum> program;

    private IrisCompat() {}

    @SuppressWarnings("unchecked")
    private static void resolve() {
        if (resolved) return;
        // Set before the lookup, so a failed lookup is never retried; later calls see api == null
        // and skip the work.
        resolved = true;
        try {
            Class<?> apiClass = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            program = (Class<? extends Enum>) Class.forName("net.irisshaders.iris.api.v0.IrisProgram");
            api = apiClass.getMethod("getInstance").invoke(null);
            inUse = apiClass.getMethod("isShaderPackInUse");
            assign = apiClass.getMethod("assignPipeline", RenderPipeline.class, program);
        } catch (ClassNotFoundException e) {
            // A missing Iris is expected and stays silent; any other failure is logged once.
            api = null; // Iris nicht installiert
        } catch (Throwable t) {
            api = null;
            QuaneRenClient.LOGGER.warn("Iris-API nicht nutzbar, Shaderpack-Erkennung aus", t);
        }
    }

    /** Ob gerade ein Iris-Shaderpack aktiv ist. */
    public static boolean shaderPackActive() {
        resolve();
        if (api == null) return false;
        try {
            return (Boolean) inUse.invoke(api);
        } catch (Throwable t) {
            return false;
        }
    }

    /** Ordnet die Pipeline dem Iris-Programm {@code programName} zu (z. B. HAND). */
    @SuppressWarnings("unchecked")
    public static void assign(RenderPipeline pipeline, String programName) {
        resolve();
        if (api == null) return;
        try {
            assign.invoke(api, pipeline, Enum.valueOf(program, programName));
        } catch (Throwable t) {
            QuaneRenClient.LOGGER.warn("Iris-Programm {} nicht zuordenbar", programName, t);
        }
    }
}

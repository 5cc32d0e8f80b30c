// Stand-in for Mod Menu's ModMenuApi: the "modmenu" entrypoint that offers a mod's config screen.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /** The factory of the mod's config screen; by default one that gives none. */
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}

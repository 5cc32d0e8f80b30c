// Stand-in for Fabric Loader's public FabricLoader API: only what the mod uses.
package net.fabricmc.loader.api;

import java.nio.file.Path;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    /** The folder for config files (system property "fabric.configDir", default ./config). */
    Path getConfigDir();
}

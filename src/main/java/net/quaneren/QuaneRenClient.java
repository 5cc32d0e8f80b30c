/*
 * Fabric client entrypoint: when the client starts, it loads the mod's configuration through
 * QuaneRenConfig.load.
 */
package net.quaneren;

import net.fabricmc.api.ClientModInitializer;
import net.quaneren.config.QuaneRenConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Client-Einstieg: lädt beide Konfigurationen. */
public final class QuaneRenClient implements ClientModInitializer {
    /**
     * Logger named quaneren, which IrisCompat also uses for its warnings.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("quaneren");

    @Override
    public void onInitializeClient() {
        QuaneRenConfig.load();
    }
}

package net.quaneren;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.quaneren.config.QuaneRenConfigScreen;

/** Mod Menu entrypoint: the mod's config button opens the "Arm Outline" screen. */
public final class QuaneRenModMenu implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return QuaneRenConfigScreen::new;
    }
}

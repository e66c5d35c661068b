package user.apocalypsenight;

import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * Mod-bus listener for the mod's load phase. The mod defines no config values and reads none, so
 * there is nothing to load here.
 */
public final class Config {

    /**
     * No instances; the class only carries the static listener.
     */
    private Config() {}

    /**
     * Does nothing with the event; there are no values to read.
     */
    public static void onLoad(FMLCommonSetupEvent event) {
    }
}

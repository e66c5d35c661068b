/*
 * Registers the ten mod key mappings with Forge during RegisterKeyMappingsEvent, so the game
 * tracks their presses for ClientInputHandler.
 */
package user.apocalypsenight.client;

import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ClientModEvents {

    /**
     * The class has no bus annotation; ClientModBusRegistrations adds this method to the mod bus.
     * Every mapping ClientInputHandler reads is registered here.
     */
    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(ModKeyMappings.SNOWY_ASCEND);
        event.register(ModKeyMappings.SNOWY_DESCEND);
        event.register(ModKeyMappings.SNOWY_DISMOUNT);
        event.register(ModKeyMappings.SWORD_LEAP_SLASH);
        event.register(ModKeyMappings.SWORD_DUAL_SLASH);
        event.register(ModKeyMappings.SWORD_SLASH_STEP);
        event.register(ModKeyMappings.SWORD_EVASIVE_DODGE);
        event.register(ModKeyMappings.SWORD_STEALTH_ACTION);
        event.register(ModKeyMappings.SWORD_STEALTH_ATTACK);
        event.register(ModKeyMappings.SWORD_STEALTH_ULTIMATE);
    }
}

/*
 * Adds four listeners to the mod bus passed in: client setup, key registration and two renderer
 * registrations.
 */
package user.apocalypsenight.client;

import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Registers the client-side MOD bus listeners.
 */
public final class ClientModBusRegistrations {
    /**
     * Only static use; no instances.
     */
    private ClientModBusRegistrations() {}

    public static void register(IEventBus modBus) {
        modBus.addListener(ClientSetup::onClientSetup);
        modBus.addListener(ClientModEvents::onRegisterKeys);
        modBus.addListener(ClientEvents::registerRenderers);
        modBus.addListener(ClientRenderers::onRegisterRenderers);
    }
}

// Stand-in for Forge's RegisterKeyMappingsEvent: adds the mod's key mappings to the ones the input handlers drive.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void register(KeyMapping mapping) {
        if (!options.keyMappings.contains(mapping)) {
            // Skips repeats; Forge appends on every call.
            options.keyMappings.add(mapping);
        }
    }
}

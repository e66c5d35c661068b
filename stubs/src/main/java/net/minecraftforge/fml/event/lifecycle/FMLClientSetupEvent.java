// Stand-in for Forge's FMLClientSetupEvent: fired on the mod bus on a client; queued work runs at once.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // Runs at once; Forge runs queued work on the main thread after the event.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}

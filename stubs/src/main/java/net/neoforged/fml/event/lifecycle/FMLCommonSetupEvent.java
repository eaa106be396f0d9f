// Stand-in for FML's FMLCommonSetupEvent: work enqueued here runs when the loader calls
// runQueuedWork after the event.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> queue = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        return CompletableFuture.runAsync(work, queue::add);
    }

    public void runQueuedWork() {
        queue.forEach(Runnable::run);
    }
}

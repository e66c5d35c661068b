/*
 * Gives a payload handler the possibly null server player and a queue for deferred work.
 */
package net.neoforged.neoforge.network.handling;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public interface IPayloadContext {
    @Nullable ServerPlayer player();
    void enqueueWork(Runnable work);
}

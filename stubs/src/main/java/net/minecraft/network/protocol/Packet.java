// Stand-in for Minecraft's Packet: a message for a packet listener (marker only: no wire protocol here).
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}

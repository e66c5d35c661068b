// Stand-in for Minecraft's PacketListener: the side that handles packets (marker only).
package net.minecraft.network;

public interface PacketListener {
}

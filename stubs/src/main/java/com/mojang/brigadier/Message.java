// Stand-in for Brigadier's Message: text carried by command errors (Minecraft's Component is one).
package com.mojang.brigadier;

public interface Message {
    String getString();
}

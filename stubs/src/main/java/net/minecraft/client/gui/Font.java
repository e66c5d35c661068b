// Stand-in for Minecraft's Font: a fixed-width font (6 pixels per character, 9 per line); it draws nothing itself.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.length() * 6;
    }

    public int m_92852_(Component text) {
        return width(text.getString());
    }
}

// Stand-in for Minecraft's GuiGraphics: records each fill, string, item, blit and tooltip as a readable line.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<String> drawn = new ArrayList<>();

    /** What was drawn so far, one line per call, positions in screen pixels (the pose applied). */
    public List<String> drawn() {
        return List.copyOf(drawn);
    }

    /**
     * Nothing is drawn: each call only adds a text line to the record, unlike Minecraft's
     * GuiGraphics, which draws to the screen.
     */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        drawn.add("blit " + texture + " at " + at(x, y) + " uv " + u + "," + v + " size " + width + "x" + height);
    }

    public int m_280056_(Font font, @Nullable String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        drawn.add("text \"" + text + "\" at " + at(x, y) + " color " + hex(color) + (dropShadow ? " shadow" : ""));
        return x + font.width(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return m_280056_(font, text.getString(), x, y, color, dropShadow);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        drawn.add("fill " + at(x1, y1) + " to " + at(x2, y2) + " color " + hex(color));
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) {
            return;
        }
        drawn.add("item " + BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()) + " x" + stack.m_41613_()
                + " at " + at(x, y));
    }

    /**
     * The image argument is ignored and the lines are joined into one record; Minecraft's version
     * also draws the image component and places the box near the cursor.
     */
    public void m_280677_(Font font, List<Component> lines, Optional<TooltipComponent> image, int mouseX, int mouseY) {
        String text = lines.stream().map(Component::getString).collect(Collectors.joining(" | "));
        drawn.add("tooltip at " + at(mouseX, mouseY) + ": " + text);
    }

    private String at(int x, int y) {
        Vector3f position = pose.last().pose().transformPosition(new Vector3f(x, y, 0));
        return Math.round(position.x) + "," + Math.round(position.y);
    }

    private static String hex(int color) {
        return String.format("#%08X", color);
    }
}

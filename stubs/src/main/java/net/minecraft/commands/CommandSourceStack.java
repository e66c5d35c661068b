// Stand-in for Minecraft's CommandSourceStack: who runs a command, their permission level and where replies go.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final ServerLevel level;
    @Nullable private final Entity entity;
    private final int permissionLevel;
    private final String textName;

    /** A null entity is the server console. */
    public CommandSourceStack(MinecraftServer server, ServerLevel level, @Nullable Entity entity, int permissionLevel,
            String textName) {
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
    }

    @Nullable
    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        Component text = message.get();
        deliver(text);
        // Prints a bracketed line to standard output in place of Minecraft's broadcast of the
        // message to operators.
        if (allowLogging && entity != null) {
            System.out.println("[" + textName + ": " + text.getString() + "]");
        }
    }

    public void sendFailure(Component message) {
        // Sent unstyled; Minecraft colours failure messages red.
        deliver(message);
    }

    /** The console prints replies to standard output; a player gets them as system messages. */
    private void deliver(Component message) {
        if (entity == null) {
            System.out.println(message.getString());
        } else if (entity instanceof ServerPlayer player) {
            player.sendSystemMessage(message);
        }
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public String getTextName() {
        return textName;
    }

    public Component getDisplayName() {
        return Component.m_237113_(textName);
    }
}

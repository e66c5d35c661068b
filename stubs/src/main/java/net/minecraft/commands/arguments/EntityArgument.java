// Stand-in for Minecraft's EntityArgument (players): a player name, @a (everyone) or @s (the source's player).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    private static final SimpleCommandExceptionType NO_PLAYERS_FOUND =
            new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    private EntityArgument() {
    }

    public static EntityArgument m_91470_() {
        return new EntityArgument();
    }

    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        List<ServerPlayer> found = new ArrayList<>();
        if (selector.equals("@a")) {
            found.addAll(source.getServer().m_6846_().m_11314_());
        } else if (selector.equals("@s")) {
            if (source.m_230896_() != null) {
                found.add(source.m_230896_());
            }
        } else {
            // Looked up as a name only; Minecraft also resolves a UUID.
            ServerPlayer player = source.getServer().m_6846_().getPlayerByName(selector);
            if (player != null) {
                found.add(player);
            }
        }
        if (found.isEmpty()) {
            throw NO_PLAYERS_FOUND.create();
        }
        return found;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only @a and @s are read, without bracketed options; Minecraft's parser also takes @p,
        // @r, @e and filters.
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String type = reader.canRead() ? String.valueOf(reader.read()) : "";
            if (!type.equals("a") && !type.equals("s")) {
                reader.setCursor(start);
                throw BuiltInExceptions.create("Unknown selector type '@" + type + "'", reader);
            }
            return "@" + type;
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) {
            throw BuiltInExceptions.create("Invalid name or UUID", reader);
        }
        return name;
    }
}

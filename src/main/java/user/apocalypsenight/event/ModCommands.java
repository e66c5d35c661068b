/*
 * Registers the command "an_ultimate_points give <ability> <points> [targets]", which adds
 * ultimate points to ability tracks of players. Both executors funnel into executeGive, which
 * reads the ability word and point count from the context. It applies them to each target through
 * applyPoints and reports totals back to the source. The ability word is only suggested while
 * typing and is validated when the command runs.
 */
package user.apocalypsenight.event;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import user.apocalypsenight.util.PlayerAbilityUtil;

@Mod.EventBusSubscriber(modid = "apocalypse_night")
public final class ModCommands {
    /**
     * Suggestions only; other words still parse and are rejected at execution.
     */
    private static final List<String> ABILITY_SUGGESTIONS = List.of("stealth", "builder", "scanner", "active", "all");
    private static final SimpleCommandExceptionType NO_PLAYER = new SimpleCommandExceptionType(
            Component.m_237113_("This command requires a player executor or explicit targets."));
    private static final SimpleCommandExceptionType INVALID_ABILITY = new SimpleCommandExceptionType(
            Component.m_237113_("Ability must be stealth, builder, scanner, active, or all."));

    private ModCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Points must lie in 1..10000. Without targets the executor itself receives them; with
        // targets the selected players do.
        RequiredArgumentBuilder<CommandSourceStack, Integer> pointsArg = Commands.m_82129_("points", IntegerArgumentType.integer(1, 10000))
                .executes(ModCommands::executeGiveSelf)
                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .executes(ModCommands::executeGiveTargets));

        RequiredArgumentBuilder<CommandSourceStack, String> abilityArg = Commands.m_82129_("ability", StringArgumentType.word())
                .suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(ABILITY_SUGGESTIONS, builder))
                .then(pointsArg);

        // Only sources for which m_6761_(2) holds can run any branch of this tree.
        dispatcher.register(Commands.m_82127_("an_ultimate_points")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("give")
                        .then(abilityArg)));
    }

    private static int executeGiveSelf(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // When the source yields no player, the command fails with NO_PLAYER and applies nothing.
        ServerPlayer self = ctx.getSource().m_230896_();
        if (self == null) {
            throw NO_PLAYER.create();
        }
        return executeGive(ctx, List.of(self));
    }

    private static int executeGiveTargets(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(ctx, "targets");
        return executeGive(ctx, targets);
    }

    private static int executeGive(CommandContext<CommandSourceStack> ctx, Collection<ServerPlayer> targets) throws CommandSyntaxException {
        // Lowercasing with the root locale lets "Stealth" or "ALL" match the switch cases.
        String abilityArg = StringArgumentType.getString(ctx, "ability").toLowerCase(Locale.ROOT);
        int points = IntegerArgumentType.getInteger(ctx, "points");
        int updatedTracks = 0;
        int affectedPlayers = 0;

        // Every target uses the same word, so an invalid word throws on the first target before
        // any points are granted. If targets is empty, nothing is checked and the report shows
        // zero players.
        for (ServerPlayer target : targets) {
            int updated = applyPoints(target, abilityArg, points);
            if (updated > 0) {
                affectedPlayers++;
                updatedTracks += updated;
            }
        }

        // Example: "all" with 50 points for two players reports players=2, tracks=6.
        String message = "Granted " + points + " ultimate points: ability=" + abilityArg
                + ", players=" + affectedPlayers + ", tracks=" + updatedTracks;
        ctx.getSource().m_288197_(() -> Component.m_237113_(message), true);
        // The result counts players who got at least one track, so "active" targets without a
        // matching active ability are left out.
        return affectedPlayers;
    }

    // Returns the number of ability tracks that received points
    private static int applyPoints(ServerPlayer target, String abilityArg, int points) throws CommandSyntaxException {
        // "all" covers stealth, builder and scanner and returns 3; any word outside the five cases
        // throws INVALID_ABILITY.
        switch (abilityArg) {
            case "stealth" -> {
                StealthAbilityEvents.addUltimatePointsByCommand(target, points);
                return 1;
            }
            case "builder" -> {
                BuilderAbilityEvents.addUltimatePointsByCommand(target, points);
                return 1;
            }
            case "scanner" -> {
                ScannerAbilityEvents.addUltimatePointsByCommand(target, points);
                return 1;
            }
            case "active" -> {
                return applyActiveAbilityPoints(target, points);
            }
            case "all" -> {
                StealthAbilityEvents.addUltimatePointsByCommand(target, points);
                BuilderAbilityEvents.addUltimatePointsByCommand(target, points);
                ScannerAbilityEvents.addUltimatePointsByCommand(target, points);
                return 3;
            }
            default -> throw INVALID_ABILITY.create();
        }
    }

    /**
     * Routes points to the track named by the player's active ability; any other value, including
     * null, returns 0 without error.
     */
    private static int applyActiveAbilityPoints(ServerPlayer target, int points) {
        String active = PlayerAbilityUtil.getActiveAbility(target);
        if ("stealth".equals(active)) {
            StealthAbilityEvents.addUltimatePointsByCommand(target, points);
            return 1;
        }
        if ("builder".equals(active)) {
            BuilderAbilityEvents.addUltimatePointsByCommand(target, points);
            return 1;
        }
        if ("scanner".equals(active)) {
            ScannerAbilityEvents.addUltimatePointsByCommand(target, points);
            return 1;
        }
        return 0;
    }
}

/*
 * Turns the local player's mouse, key and per-tick input into client-to-server packets for riding,
 * the possession book and sword abilities. onMouse and onKey react to raw input events, and
 * onClientTick polls key mappings once at the end of each tick. The three handlers share the
 * static fields below. onKey records the snowy ascend and descend flags, which the tick sends
 * every tick while riding a SnowyBoss02Entity. onMouse sets the possession latches on a press so
 * the tick does not send the same press again. When AbilityHudClientState reports movement-only
 * mode, mouse events are cancelled and most keys are ignored. In that mode each tick also forces
 * some mappings up, drains their buffered clicks and resets the hold counters.
 */
package user.apocalypsenight.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

import user.apocalypsenight.entity.RavanightEntity;
import user.apocalypsenight.entity.boss.forest.ForestBoss06Entity;
import user.apocalypsenight.entity.boss.snowy.SnowyBoss02Entity;
import user.apocalypsenight.network.C2S_BuilderAbility;
import user.apocalypsenight.network.C2S_PossessionDashStart;
import user.apocalypsenight.network.C2S_PossessionPrimary;
import user.apocalypsenight.network.C2S_PossessionSecondary;
import user.apocalypsenight.network.C2S_RavanightAttack;
import user.apocalypsenight.network.C2S_RavanightJump;
import user.apocalypsenight.network.C2S_ScannerAbility;
import user.apocalypsenight.network.C2S_SlashStepActivate;
import user.apocalypsenight.network.C2S_SlashStepChargeState;
import user.apocalypsenight.network.C2S_SnowyBossRideAttack;
import user.apocalypsenight.network.C2S_SnowyBossRideDismount;
import user.apocalypsenight.network.C2S_SnowyBossRideInput;
import user.apocalypsenight.network.C2S_SnowyBossToggleMode;
import user.apocalypsenight.network.C2S_StealthAbility;
import user.apocalypsenight.network.C2S_SwordDualSlash;
import user.apocalypsenight.network.C2S_SwordEvasiveDodge;
import user.apocalypsenight.network.C2S_SwordLeapSlash;
import user.apocalypsenight.network.ModNetworking;
import user.apocalypsenight.registry.ModItems;
import user.apocalypsenight.util.SwordAttachmentUtil;

/**
 * Forge subscribes the static handlers for the client distribution only, so every field below is
 * one process-wide copy that lives across worlds and mounts.
 */
@Mod.EventBusSubscriber(modid = "apocalypse_night", value = Dist.CLIENT)
public class ClientInputHandler {
    /**
     * Held state of the ascend and descend mappings. onKey sets each to true on press or repeat
     * and false on release, whether or not the player is riding.
     */
    private static boolean snowyUp = false;
    private static boolean snowyDown = false;
    /**
     * The dash goes out once per hold of attack: the count rises each tick attack is down, and the
     * flag stops a second send until attack is released.
     */
    private static boolean possessionDashSent = false;
    private static int possessionLeftHoldTicks = 0;
    /**
     * Whether attack or use was down on the previous tick. Primary and secondary are only sent on
     * a change from up to down.
     */
    private static boolean possessionPrimaryLatch = false;
    private static boolean possessionSecondaryLatch = false;
    /**
     * Consecutive ticks with only the slash-step key and jump held; the flag keeps one such hold
     * from activating twice.
     */
    private static int slashStepHoldTicks = 0;
    private static boolean slashStepTriggered = false;
    /**
     * Last charge state reported to the server. It starts false, so nothing is sent until charging
     * first begins.
     */
    private static boolean slashStepChargingSent = false;
    /**
     * Whether the dodge combination was down on the previous tick, so one held combination sends
     * one dodge.
     */
    private static boolean evasiveDodgeLatch = false;

    /**
     * Either hand stack holding the possession book is enough.
     */
    private static boolean hasPossessionBookEquipped(Player player) {
        return player.m_21206_().m_150930_(ModItems.POSSESSION_BOOK.get()) || player.m_21205_().m_150930_(ModItems.POSSESSION_BOOK.get());
    }

    /**
     * Riding takes priority over the book: a left press while mounted never reaches the possession
     * code, and it is cancelled so vanilla does not also act on it.
     */
    @SubscribeEvent
    public static void onMouse(InputEvent.MouseButton.Pre event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        if (mc.f_91080_ != null) return; // Don't send inputs if chat/inventory is open

        int action = event.getAction();
        // Cancels every button, presses and releases alike, before any mount check, so no click
        // reaches vanilla in this mode.
        if (AbilityHudClientState.isMovementOnlyMode()) {
            event.setCanceled(true);
            return;
        }
        Entity vehicle = mc.f_91074_.m_20202_();
        // Only cancel/handle interactions if actually mounted on the entity
        if (vehicle instanceof RavanightEntity || vehicle instanceof ForestBoss06Entity) {
            // Releases and other buttons while mounted return un-cancelled and still reach
            // vanilla.
            if (action != GLFW.GLFW_PRESS) return;
            if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                event.setCanceled(true);
                ModNetworking.sendToServer(new C2S_RavanightAttack());
            }
            return;
        }

        if (vehicle instanceof SnowyBoss02Entity) {
            if (action != GLFW.GLFW_PRESS) return;
            if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                event.setCanceled(true);
                ModNetworking.sendToServer(new C2S_SnowyBossRideAttack());
            }
            return;
        }

        // Only intercept when Possession Book is in a hand.
        if (!hasPossessionBookEquipped(mc.f_91074_)) return;

        // The possession branch never cancels the event, so vanilla still handles the same click.
        if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            if (action == GLFW.GLFW_PRESS) {
                // The press sends primary at once, latched so the tick does not send it again, and
                // restarts the dash hold count from zero.
                ModNetworking.sendToServer(new C2S_PossessionPrimary());
                possessionPrimaryLatch = true;
                possessionDashSent = false;
                possessionLeftHoldTicks = 0;
            } else if (action == GLFW.GLFW_RELEASE) {
                // The tick also zeroes these while attack is up. This release path resets them
                // even when the tick returns early because a screen is open.
                possessionDashSent = false;
                possessionLeftHoldTicks = 0;
            }
        } else if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_RIGHT && action == GLFW.GLFW_PRESS) {
            // Only the press is handled here; the tick clears this latch once use is no longer
            // down.
            ModNetworking.sendToServer(new C2S_PossessionSecondary());
            possessionSecondaryLatch = true;
        }
    }

    /**
     * Key events are not cancelled here. Disallowed keys only skip this handler and still reach
     * vanilla.
     */
    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        // Don't send inputs if chat/inventory is open; releases still clear the held ride flags.
        if (mc.f_91080_ != null && event.getAction() != GLFW.GLFW_RELEASE) return;

        int key = event.getKey();
        int scanCode = event.getScanCode();
        int action = event.getAction();
        // Ride keys are ignored in movement-only mode. A release then never clears snowyUp or
        // snowyDown, so a flag can stay true until the key is pressed and released again outside
        // the mode.
        if (AbilityHudClientState.isMovementOnlyMode() && !isAllowedDuringMovementOnly(mc, key, scanCode)) {
            return;
        }

        Entity vehicle = mc.f_91074_.m_20202_();
        if (vehicle instanceof SnowyBoss02Entity) {
            // A repeat counts as held, like a press: only a release sets the flag to false.
            if (ModKeyMappings.SNOWY_ASCEND.m_90832_(key, scanCode)) snowyUp = action != GLFW.GLFW_RELEASE;
            else if (ModKeyMappings.SNOWY_DESCEND.m_90832_(key, scanCode)) snowyDown = action != GLFW.GLFW_RELEASE;
            else if (ModKeyMappings.SNOWY_DISMOUNT.m_90832_(key, scanCode) && action == GLFW.GLFW_PRESS) {
                // The server is told, and the dismount is also done on the client at once without
                // waiting for the server's answer.
                ModNetworking.sendToServer(new C2S_SnowyBossRideDismount());
                if (mc.f_91074_ != null) mc.f_91074_.m_8127_();
            }
            ((SnowyBoss02Entity) vehicle).clientSetRideInput(snowyUp, snowyDown);
        } else {
            // Flags are tracked even when not riding, so a key already held when the ride starts
            // is sent from the first ridden tick.
            if (ModKeyMappings.SNOWY_ASCEND.m_90832_(key, scanCode)) snowyUp = action != GLFW.GLFW_RELEASE;
            else if (ModKeyMappings.SNOWY_DESCEND.m_90832_(key, scanCode)) snowyDown = action != GLFW.GLFW_RELEASE;
            else if (ModKeyMappings.SNOWY_DISMOUNT.m_90832_(key, scanCode) && action == GLFW.GLFW_PRESS) {
                // Outside a ride the dismount key has another use: with the crosshair on a
                // SnowyBoss02Entity, it asks the server to toggle that entity's mode by entity id.
                if (mc.f_91077_ instanceof EntityHitResult entityHit) {
                    Entity target = entityHit.m_82443_();
                    if (target instanceof SnowyBoss02Entity boss) {
                        ModNetworking.sendToServer(new C2S_SnowyBossToggleMode(boss.m_19879_()));
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, after the tick's own work.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        if (mc.f_91080_ != null) return;

        if (AbilityHudClientState.isMovementOnlyMode()) {
            // Same condition as the ultimate exception in isAllowedDuringMovementOnly.
            boolean allowUltimateKey = AbilityHudClientState.iconSet() == AbilityHudClientState.ICON_SET_STEALTH && AbilityHudClientState.isUltimateActive();
            // Mappings are forced up before their clicks are drained, so a held button neither
            // counts as down nor leaves clicks queued for later.
            enforceMovementOnlyKeyState(mc);
            flushDisallowedBufferedClicks(mc, allowUltimateKey);
            // The flush left this mapping's clicks queued when allowed. This if takes at most one
            // per tick, so extra presses go out on later ticks.
            if (allowUltimateKey && ModKeyMappings.SWORD_STEALTH_ULTIMATE.m_90859_()) {
                ModNetworking.sendToServer(new C2S_StealthAbility(C2S_StealthAbility.ACTION_STEALTH_ULTIMATE_KEY));
            }
            // Resets hold counts and latches every tick of the mode, so no hold carries over when
            // the mode ends.
            clearActionUseLatches();
            return;
        }

        // Each if takes one buffered click per tick. Two presses inside one tick send the second
        // packet on the next tick.
        if (ModKeyMappings.SWORD_LEAP_SLASH.m_90859_()) ModNetworking.sendToServer(new C2S_SwordLeapSlash());
        if (ModKeyMappings.SWORD_DUAL_SLASH.m_90859_()) ModNetworking.sendToServer(new C2S_SwordDualSlash());
        // Icon set 3 routes the three ability keys to the scanner, 2 to the builder and 1 to
        // stealth; any other value uses the presses up and sends nothing.
        if (AbilityHudClientState.iconSet() == AbilityHudClientState.ICON_SET_SCANNER) {
            if (ModKeyMappings.SWORD_STEALTH_ACTION.m_90859_()) ModNetworking.sendToServer(new C2S_ScannerAbility(C2S_ScannerAbility.ACTION_FIRST_SCAN));
            if (ModKeyMappings.SWORD_STEALTH_ATTACK.m_90859_()) ModNetworking.sendToServer(new C2S_ScannerAbility(C2S_ScannerAbility.ACTION_SEARCH_STUN));
            if (ModKeyMappings.SWORD_STEALTH_ULTIMATE.m_90859_()) ModNetworking.sendToServer(new C2S_ScannerAbility(C2S_ScannerAbility.ACTION_OVER_SCAN));
        } else if (AbilityHudClientState.iconSet() == AbilityHudClientState.ICON_SET_BUILDER) {
            if (ModKeyMappings.SWORD_STEALTH_ACTION.m_90859_()) ModNetworking.sendToServer(new C2S_BuilderAbility(C2S_BuilderAbility.ACTION_WALL));
            if (ModKeyMappings.SWORD_STEALTH_ATTACK.m_90859_()) ModNetworking.sendToServer(new C2S_BuilderAbility(C2S_BuilderAbility.ACTION_FIRE));
            if (ModKeyMappings.SWORD_STEALTH_ULTIMATE.m_90859_()) ModNetworking.sendToServer(new C2S_BuilderAbility(C2S_BuilderAbility.ACTION_STUN));
        } else if (AbilityHudClientState.iconSet() == AbilityHudClientState.ICON_SET_STEALTH) {
            if (ModKeyMappings.SWORD_STEALTH_ACTION.m_90859_()) ModNetworking.sendToServer(new C2S_StealthAbility(C2S_StealthAbility.ACTION_STEALTH_ACTION));
            if (ModKeyMappings.SWORD_STEALTH_ATTACK.m_90859_()) ModNetworking.sendToServer(new C2S_StealthAbility(C2S_StealthAbility.ACTION_STEALTH_ATTACK));
            if (ModKeyMappings.SWORD_STEALTH_ULTIMATE.m_90859_()) ModNetworking.sendToServer(new C2S_StealthAbility(C2S_StealthAbility.ACTION_STEALTH_ULTIMATE_KEY));
        } else {
            // Drains every queued click so presses made under an unknown icon set do not fire
            // later under a real one.
            while (ModKeyMappings.SWORD_STEALTH_ACTION.m_90859_()) {}
            while (ModKeyMappings.SWORD_STEALTH_ATTACK.m_90859_()) {}
            while (ModKeyMappings.SWORD_STEALTH_ULTIMATE.m_90859_()) {}
        }
        // Both helpers read jump, and both run every tick even when riding.
        tickEvasiveDodgeInput(mc);
        tickSlashStepHold(mc);
        
        Entity vehicle = mc.f_91074_.m_20202_();
        
        if (vehicle instanceof SnowyBoss02Entity) {
            // Sent every tick while riding, not only when a flag changes.
            ModNetworking.sendToServer(new C2S_SnowyBossRideInput(snowyUp, snowyDown));
            // Forces the f_92090_ mapping up every tick of the ride, so vanilla never sees it
            // held.
            mc.f_91066_.f_92090_.m_7249_(false);
            ((SnowyBoss02Entity) vehicle).clientSetRideInput(snowyUp, snowyDown);
        } else {
            // The jump click is taken before the vehicle test, so it is used up on any tick even
            // when not riding one of these entities.
            if (mc.f_91066_.f_92089_.m_90859_() && (vehicle instanceof RavanightEntity || vehicle instanceof ForestBoss06Entity)) {
                ModNetworking.sendToServer(new C2S_RavanightJump());
            }

            if (vehicle == null && hasPossessionBookEquipped(mc.f_91074_)) {
                boolean attackDown = mc.f_91066_.f_92096_.m_90857_();
                // A press handled in onMouse already set the latch, so this tick sees latch true
                // and does not send again. A press first seen here, such as one held while a
                // screen closed, is sent once.
                if (attackDown && !possessionPrimaryLatch) {
                    ModNetworking.sendToServer(new C2S_PossessionPrimary());
                }
                possessionPrimaryLatch = attackDown;

                boolean useDown = mc.f_91066_.f_92095_.m_90857_();
                if (useDown && !possessionSecondaryLatch) {
                    ModNetworking.sendToServer(new C2S_PossessionSecondary());
                }
                possessionSecondaryLatch = useDown;
                // The count rises once per tick held. Ticks 1 to 19 send nothing, tick 20 sends
                // the dash, and later ticks send nothing until attack is released and the count
                // returns to 0.
                if (mc.f_91066_.f_92096_.m_90857_()) {
                    possessionLeftHoldTicks++;
                    if (!possessionDashSent && possessionLeftHoldTicks >= 20) {
                        ModNetworking.sendToServer(new C2S_PossessionDashStart());
                        possessionDashSent = true;
                    }
                } else if (!mc.f_91066_.f_92096_.m_90857_()) {
                    possessionDashSent = false;
                    possessionLeftHoldTicks = 0;
                }
            } else {
                // Mounting or putting the book away drops every possession latch and count, so
                // nothing half-held carries over.
                possessionDashSent = false;
                possessionLeftHoldTicks = 0;
                possessionPrimaryLatch = false;
                possessionSecondaryLatch = false;
            }
        }
    }

    /**
     * Allows the seven listed vanilla mappings, jump among them. The stealth ultimate key is
     * allowed only under the stealth icon set with the ultimate active.
     */
    private static boolean isAllowedDuringMovementOnly(Minecraft mc, int key, int scanCode) {
        if (mc.f_91066_.f_92085_.m_90832_(key, scanCode)
                || mc.f_91066_.f_92086_.m_90832_(key, scanCode)
                || mc.f_91066_.f_92087_.m_90832_(key, scanCode)
                || mc.f_91066_.f_92088_.m_90832_(key, scanCode)
                || mc.f_91066_.f_92089_.m_90832_(key, scanCode)
                || mc.f_91066_.f_92090_.m_90832_(key, scanCode)
                || mc.f_91066_.f_92091_.m_90832_(key, scanCode)) {
            return true;
        }
        return AbilityHudClientState.iconSet() == AbilityHudClientState.ICON_SET_STEALTH
                && AbilityHudClientState.isUltimateActive()
                && ModKeyMappings.SWORD_STEALTH_ULTIMATE.m_90832_(key, scanCode);
    }

    private static void enforceMovementOnlyKeyState(Minecraft mc) {
        // Must run every tick of the mode, because vanilla sets a mapping down again while its key
        // stays held.
        mc.f_91066_.f_92096_.m_7249_(false);
        mc.f_91066_.f_92095_.m_7249_(false);
        mc.f_91066_.f_92094_.m_7249_(false);
        mc.f_91066_.f_92093_.m_7249_(false);
        mc.f_91066_.f_92092_.m_7249_(false);
    }

    /**
     * Drains clicks queued for five vanilla and six mod mappings. The ultimate mapping is drained
     * too unless it is allowed, which leaves its click for the tick to send.
     */
    private static void flushDisallowedBufferedClicks(Minecraft mc, boolean allowUltimateKey) {
        while (mc.f_91066_.f_92096_.m_90859_()) {}
        while (mc.f_91066_.f_92095_.m_90859_()) {}
        while (mc.f_91066_.f_92094_.m_90859_()) {}
        while (mc.f_91066_.f_92092_.m_90859_()) {}
        while (mc.f_91066_.f_92093_.m_90859_()) {}

        while (ModKeyMappings.SWORD_LEAP_SLASH.m_90859_()) {}
        while (ModKeyMappings.SWORD_DUAL_SLASH.m_90859_()) {}
        while (ModKeyMappings.SWORD_SLASH_STEP.m_90859_()) {}
        while (ModKeyMappings.SWORD_EVASIVE_DODGE.m_90859_()) {}
        while (ModKeyMappings.SWORD_STEALTH_ACTION.m_90859_()) {}
        while (ModKeyMappings.SWORD_STEALTH_ATTACK.m_90859_()) {}
        if (!allowUltimateKey) {
            while (ModKeyMappings.SWORD_STEALTH_ULTIMATE.m_90859_()) {}
        }
    }

    /**
     * Leaves the snowy flags and slashStepChargingSent untouched. Only the possession, dodge and
     * slash-step hold state is reset.
     */
    private static void clearActionUseLatches() {
        possessionDashSent = false;
        possessionLeftHoldTicks = 0;
        possessionPrimaryLatch = false;
        possessionSecondaryLatch = false;
        evasiveDodgeLatch = false;
        slashStepHoldTicks = 0;
        slashStepTriggered = false;
    }

    private static void tickSlashStepHold(Minecraft mc) {
        // Leaving the active state sends idle once if charging was last reported, then zeroes the
        // hold.
        if (mc.f_91074_ == null || mc.f_91080_ != null) {
            sendSlashStepChargeState(false);
            slashStepHoldTicks = 0;
            slashStepTriggered = false;
            return;
        }
        if (!hasSlashStepSwordEquipped(mc.f_91074_)) {
            sendSlashStepChargeState(false);
            slashStepHoldTicks = 0;
            slashStepTriggered = false;
            return;
        }

        boolean nDown = ModKeyMappings.SWORD_SLASH_STEP.m_90857_();
        boolean jumpDown = mc.f_91066_.f_92089_.m_90857_();
        // Charging is reported whenever both keys are down, even with other keys held, but the
        // activation count below needs them alone.
        boolean chargingNow = nDown && jumpDown;
        sendSlashStepChargeState(chargingNow);

        // Holding any of these keys during a charge zeroes the count, so activation needs one
        // unbroken hold of exactly the two keys.
        boolean othersDown = mc.f_91066_.f_92085_.m_90857_()
                || mc.f_91066_.f_92087_.m_90857_()
                || mc.f_91066_.f_92086_.m_90857_()
                || mc.f_91066_.f_92088_.m_90857_()
                || mc.f_91066_.f_92090_.m_90857_()
                || mc.f_91066_.f_92091_.m_90857_()
                || mc.f_91066_.f_92096_.m_90857_()
                || mc.f_91066_.f_92095_.m_90857_();

        boolean holdingOnlyNAndJump = nDown && jumpDown && !othersDown;
        if (holdingOnlyNAndJump) {
            slashStepHoldTicks++;
            // At 20 ticks a second, an axe needs 140 ticks (7 s) and anything else 100 ticks (5
            // s). Holding for 150 ticks with a sword sends once, at tick 100.
            int requiredHoldTicks = isSlashStepAxeEquipped(mc.f_91074_) ? 140 : 100;
            if (!slashStepTriggered && slashStepHoldTicks >= requiredHoldTicks) {
                ModNetworking.sendToServer(new C2S_SlashStepActivate());
                slashStepTriggered = true;
            }
        } else {
            slashStepHoldTicks = 0;
            slashStepTriggered = false;
        }
    }

    /**
     * The slash-step attachment in either hand enables the hold.
     */
    private static boolean hasSlashStepSwordEquipped(Player player) {
        return SwordAttachmentUtil.hasSlashStep(player.m_21205_()) || SwordAttachmentUtil.hasSlashStep(player.m_21206_());
    }

    private static void tickEvasiveDodgeInput(Minecraft mc) {
        if (mc.f_91074_ == null || mc.f_91080_ != null) {
            evasiveDodgeLatch = false;
            return;
        }

        boolean hasAttachment = SwordAttachmentUtil.hasEvasiveDodge(mc.f_91074_.m_21205_())
                || SwordAttachmentUtil.hasEvasiveDodge(mc.f_91074_.m_21206_());
        if (!hasAttachment) {
            evasiveDodgeLatch = false;
            return;
        }

        // Both the dodge key and jump must be down. Pressing them in either order sends one dodge
        // on the first tick both are held.
        boolean triggerNow = ModKeyMappings.SWORD_EVASIVE_DODGE.m_90857_() && mc.f_91066_.f_92089_.m_90857_();
        if (triggerNow && !evasiveDodgeLatch) {
            ModNetworking.sendToServer(new C2S_SwordEvasiveDodge());
        }
        evasiveDodgeLatch = triggerNow;
    }

    /**
     * The main hand decides first. With slash step on a main-hand sword and an off-hand axe, this
     * returns false and the 100-tick hold applies.
     */
    private static boolean isSlashStepAxeEquipped(Player player) {
        ItemStack main = player.m_21205_();
        if (SwordAttachmentUtil.hasSlashStep(main)) {
            return main.m_41720_() instanceof AxeItem;
        }

        ItemStack off = player.m_21206_();
        if (SwordAttachmentUtil.hasSlashStep(off)) {
            return off.m_41720_() instanceof AxeItem;
        }
        return false;
    }

    private static void sendSlashStepChargeState(boolean charging) {
        // Charging is resent every tick while held (the server forgets it 4 ticks after the last
        // report); idle is sent once, on the change, so nothing goes out until charging begins.
        if (slashStepChargingSent == charging && !charging) {
            return;
        }
        // After a true report, the first false passes the guard once and records false, so later
        // false calls return early.
        ModNetworking.sendToServer(new C2S_SlashStepChargeState(charging));
        slashStepChargingSent = charging;
    }

}

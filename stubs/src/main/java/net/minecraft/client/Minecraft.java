// Stand-in for Minecraft's client: the local player mirrored from its server player, input, screens, ticks and frames.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.jetbrains.annotations.Nullable;

/**
 * This stub acts on the server player of the same host directly (sneaking, riding input, attacks,
 * item use), where the game's client sends packets over its connection, and its local player
 * copies that server player on each tick.
 */
public class Minecraft {
    /**
     * Both reaches are fixed whatever the game mode, unlike the game, which widens them in
     * creative.
     */
    private static final double BLOCK_REACH = 4.5;
    private static final double ENTITY_REACH = 3.0;
    private static Minecraft instance;

    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public final GameRenderer f_91063_;
    public final KeyboardHandler keyboardHandler;
    public final MouseHandler mouseHandler;
    @Nullable public ClientLevel f_91073_;
    @Nullable public LocalPlayer f_91074_;
    @Nullable public HitResult f_91077_;
    @Nullable public Screen f_91080_;
    private final Window window = new Window(427, 240);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    @Nullable private ServerPlayer serverPlayer;
    private boolean shiftSent;
    private boolean rideInputSent;
    private int rightClickDelay;

    /** Host-only: the loader makes the client once on a client host (a dedicated server never has one). */
    public Minecraft() {
        instance = this;
        this.f_91063_ = new GameRenderer(this);
        this.keyboardHandler = new KeyboardHandler(this);
        this.mouseHandler = new MouseHandler(this);
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public Window m_91268_() {
        return window;
    }

    /** The server player the local player mirrors (host-only; null when nobody is logged in here). */
    @Nullable
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** Runs the task on the next client tick, like the real client's main-thread queue. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host-only: called by the player list on each login; the first online player becomes the local player. */
    public void login(ServerPlayer player) {
        if (serverPlayer != null && isOnline(serverPlayer)) {
            return;
        }
        setScreen(null);
        join(player);
    }

    private void join(ServerPlayer player) {
        serverPlayer = player;
        f_91073_ = new ClientLevel(player.m_284548_());
        f_91074_ = new LocalPlayer(f_91073_, player);
        f_91077_ = null;
        shiftSent = false;
    }

    private void leave() {
        setScreen(null);
        serverPlayer = null;
        f_91074_ = null;
        f_91073_ = null;
        f_91077_ = null;
    }

    private static boolean isOnline(ServerPlayer player) {
        return currentPlayer(player) == player;
    }

    @Nullable
    private static ServerPlayer currentPlayer(ServerPlayer player) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.m_6846_().m_11259_(player.m_20148_());
    }

    /** Host action: one client tick. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        followServerPlayer();
        runTasks();
        if (f_91074_ != null) {
            sendInput();
            f_91077_ = pick(f_91074_);
            handleKeybinds();
            f_91074_.clientTick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Follows the server player through respawns (a new object with the same UUID) and logout. */
    private void followServerPlayer() {
        if (serverPlayer == null) {
            return;
        }
        ServerPlayer current = currentPlayer(serverPlayer);
        if (current == null) {
            leave();
        } else if (current != serverPlayer) {
            join(current);
        } else {
            f_91074_.mirror(serverPlayer);
        }
    }

    private void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** What the client sends the server about its keys: sneaking when it changes, movement while riding. */
    private void sendInput() {
        boolean shift = f_91066_.f_92090_.m_90857_();
        if (shift != shiftSent) {
            serverPlayer.setShiftKeyDown(shift);
            shiftSent = shift;
        }
        if (f_91074_.m_20202_() != null) {
            serverPlayer.f_20900_ = impulse(f_91066_.f_92086_, f_91066_.f_92088_);
            serverPlayer.f_20902_ = impulse(f_91066_.f_92085_, f_91066_.f_92087_);
            serverPlayer.setJumping(f_91066_.f_92089_.m_90857_());
            rideInputSent = true;
        } else if (rideInputSent) {
            // off the mount the server no longer takes the riding input
            serverPlayer.f_20900_ = 0.0f;
            serverPlayer.f_20902_ = 0.0f;
            serverPlayer.setJumping(false);
            rideInputSent = false;
        }
    }

    private static float impulse(KeyMapping positive, KeyMapping negative) {
        return (positive.m_90857_() ? 1.0f : 0.0f) - (negative.m_90857_() ? 1.0f : 0.0f);
    }

    /** The entity within 3 blocks along the player's look, else the block within 4.5 (or a miss). */
    private HitResult pick(LocalPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        BlockHitResult block = f_91073_.m_45547_(new ClipContext(eye, eye.m_82549_(look.m_82490_(BLOCK_REACH)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        double reach = ENTITY_REACH;
        if (block.m_6662_() == HitResult.Type.BLOCK) {
            reach = Math.min(reach, eye.m_82554_(block.m_82450_()));
        }
        Vec3 end = eye.m_82549_(look.m_82490_(reach));
        Entity vehicle = player.m_20202_();
        EntityHitResult nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        // Only living entities are candidates here; the game's pick takes any pickable entity that
        // is not a spectator, so boats or item frames are never hit in this stub.
        for (LivingEntity entity : f_91073_.m_6443_(LivingEntity.class, new AABB(eye, end).m_82400_(1.0),
                entity -> entity.m_6084_() && !entity.m_5833_() && entity != vehicle
                        && !entity.m_20148_().equals(player.m_20148_()))) {
            Optional<Vec3> hit = entity.m_20191_().m_82371_(eye, end);
            if (hit.isPresent() && eye.m_82557_(hit.get()) < nearestDistance) {
                nearestDistance = eye.m_82557_(hit.get());
                nearest = new EntityHitResult(entity, hit.get());
            }
        }
        return nearest != null ? nearest : block;
    }

    private void handleKeybinds() {
        while (f_91066_.f_92092_.m_90859_()) {
            setScreen(new InventoryScreen(f_91074_));
        }
        if (rightClickDelay > 0) {
            rightClickDelay--;
        }
        if (serverPlayer.isUsingItem()) {
            if (!f_91066_.f_92095_.m_90857_()) {
                serverPlayer.releaseUsingItem();
            }
            while (f_91066_.f_92096_.m_90859_()) {
                // clicks made while using an item are dropped, as in the game
            }
            while (f_91066_.f_92095_.m_90859_()) {
                // likewise
            }
            return;
        }
        while (f_91066_.f_92096_.m_90859_()) {
            startAttack();
        }
        while (f_91066_.f_92095_.m_90859_()) {
            startUseItem();
        }
        if (f_91066_.f_92095_.m_90857_() && rightClickDelay == 0 && !serverPlayer.isUsingItem()) {
            startUseItem();
        }
    }

    /**
     * Only entity hits do anything here; in the game an attack on a block starts breaking it and a
     * miss resets the attack cooldown.
     */
    private void startAttack() {
        if (f_91077_ instanceof EntityHitResult hit) {
            serverPlayer.attack(hit.m_82443_());
        }
    }

    private void startUseItem() {
        rightClickDelay = 4;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = serverPlayer.m_21120_(hand);
            InteractionResult result = InteractionResult.PASS;
            if (f_91077_ instanceof EntityHitResult hit) {
                result = serverPlayer.interactOn(hit.m_82443_(), hand);
            } else if (f_91077_ instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK) {
                result = serverPlayer.gameMode.useItemOn(serverPlayer, serverPlayer.m_284548_(), stack, hand, hit);
                if (result == InteractionResult.FAIL) {
                    return;
                }
            }
            if (result.consumesAction()) {
                return;
            }
            if (!stack.m_41619_()
                    && serverPlayer.gameMode.useItem(serverPlayer, serverPlayer.m_284548_(), stack, hand)
                            .consumesAction()) {
                return;
            }
        }
    }

    /** Opens a screen (null closes the open one); held keys are released as the screen takes the input. */
    public void setScreen(@Nullable Screen screen) {
        // The old screen is replaced without a removed() call or Forge screen events, and null
        // just clears the screen, where the game may open a title or death screen instead.
        f_91080_ = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.init(this, window.m_85445_(), window.m_85446_());
        }
    }
}

// Stand-in for Minecraft's ServerPlayer: a logged-in player on the server, with its game mode and command source.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    private static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode gameMode;
    private final Set<BossEvent> bossEvents = new LinkedHashSet<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    /** Menus send their changed slots first, as the server does before the player's own tick. */
    @Override
    public void m_8119_() {
        f_36096_.m_38946_();
        super.m_8119_();
    }

    /** The boss bars this player is shown (what the server sends it). */
    public Set<BossEvent> bossEvents() {
        return bossEvents;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    public CommandSourceStack createCommandSourceStack() {
        int permission = f_8924_.m_6846_().isOp(this) ? 4 : 0;
        return new CommandSourceStack(f_8924_, m_284548_(), this, permission, getScoreboardName());
    }

    @Override
    @Nullable public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        ItemEntity item = super.m_36176_(stack, includeThrowerName);
        if (item == null) {
            return null;
        }
        // Death drops are captured for LivingDropsEvent; only a throw posts ItemTossEvent.
        if (capturedDrops != null) {
            capturedDrops.add(item);
            return item;
        }
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, this))) {
            return null;
        }
        m_9236_().m_7967_(item);
        return item;
    }

    /** Takes over from the player before a respawn: everything when keepEverything, else the ender chest and Forge's persisted data. */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        // Unlike Minecraft, the keepInventory game rule is not consulted, so after a death the
        // inventory never carries over.
        if (keepEverything) {
            m_150109_().replaceWith(old.m_150109_());
            m_21153_(old.m_21223_());
            foodData = old.foodData;
            f_36078_ = old.f_36078_;
        }
        enderChestInventory = old.enderChestInventory;
        CompoundTag oldData = old.getPersistentData();
        if (oldData.m_128441_(PERSISTED_NBT_TAG)) {
            getPersistentData().m_128365_(PERSISTED_NBT_TAG, oldData.m_128469_(PERSISTED_NBT_TAG).m_6426_());
        }
    }
}

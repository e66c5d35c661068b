/*
 * A passive, owner-bound pal whose main purpose is a storage menu: a right-click from the owner
 * while not sneaking resyncs storage, freezes the mob and opens LlamnightMenu, passing the entity
 * id, the slot count and a bread flag. Storage grows by one slot per level, from 30 at level 1 to
 * 59 at level 30, and at that level a locked bread slot is kept at a full stack of 64. Every
 * server tick prunes the viewer set and keeps the mob frozen while anyone still has the menu open,
 * and every 20 ticks the storage size and bread slot are resynced. Both item handlers are saved to
 * and loaded from entity NBT.
 */
package user.apocalypsenight.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

import user.apocalypsenight.menu.LlamnightMenu;

public class LlamnightEntity extends PalBaseEntity {
    /** Level değişirken server tarafı hızlı senkron */
    public void onLevelChangedServer() {
        // The client side has no authority over the handlers, so it does nothing here.
        if (m_9236_().f_46443_) return;
        // Depo boyutunu ve bread slotunu hemen güncelle
        ensureStorageSize();
        // Called before the menu opens, so the slot count and bread state written to the open
        // buffer already match the current level.
        tickBreadSlot();
    }
    // Kaç oyuncu BU Llamnight UI'sını görüyor?
    private final Set<UUID> viewers = new HashSet<>();

    // ===== Depolama (seviye ile büyür) =====
    private static final int BASE_STORAGE_SLOTS = 30; // Lv1 temel
    /**
     * Caps both the storage growth and the level at which the bread slot turns on.
     */
    private static final int MAX_LEVEL = 30;

    /** Menu açılınca çağır (oyuncu bazlı) */
    public void onGuiOpenedServer(ServerPlayer sp) {
        if (m_9236_().f_46443_) return;

        // A set keyed by UUID, so the same player opening the menu twice still counts once.
        viewers.add(sp.m_20148_());

        // UI açıkken mobu durdur
        m_21557_(true);
        m_21573_().m_26573_(); // nav iptal
        m_20334_(0, 0, 0);     // kaymayı bitir
        m_6710_(null);         // hedef temizlenmesi
        m_6703_(null);         // hedef temizlenmesi
    }

    /**
     * Not final because ensureStorageSize swaps in a new handler; anything holding an earlier
     * getStorageInv result keeps the replaced object, so read it again after a resize.
     */
    private ItemStackHandler storageInv = new ItemStackHandler(BASE_STORAGE_SLOTS);
    /**
     * One locked slot: isItemValid rejects every stack for validated inserts, while tickBreadSlot
     * still fills it through setStackInSlot, which does not consult isItemValid.
     */
    private final ItemStackHandler breadInv = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            return false; // kullanıcı bread slotuna koyamaz
        }
    };

    @Override
    public void m_8119_() {
        super.m_8119_();

        // The viewer pruning and freeze handling below run on the server only.
        if (!m_9236_().f_46443_) {
            // Sunucuda:
            // 1) viewers listesini temizle (MinecraftServer üzerinden)
            MinecraftServer server = m_9236_().m_7654_();
            if (server != null) {
                // Artık sunucuda olmayan veya LlamnightMenu'de olmayan oyuncuları at
                viewers.removeIf(uuid -> {
                    // Looks the UUID up in the server player list; a player who has logged off
                    // returns null and is removed.
                    ServerPlayer p = server.m_6846_().m_11259_(uuid);
                    if (p == null) return true;
                    // An online player is kept only while their open container is a LlamnightMenu,
                    // so closing or switching menus ends the freeze on the next tick.
                    return !(p.f_36096_ instanceof LlamnightMenu);
                });
            } else {
                // server null ise listeyi sıfırla
                viewers.clear();
            }

            // 2) Tek noktadan yönetim:
            if (viewers.isEmpty()) {
                // Unfreezes only when the flag is currently set, so a mob without viewers is not
                // reset on every tick.
                if (m_21525_()) m_21557_(false);
            } else {
                // Applied again on every tick while anyone is viewing, which undoes any movement
                // or navigation that started in between.
                m_21557_(true);
                m_21573_().m_26573_();
                m_20334_(0, 0, 0);
            }

            // Every 20 ticks the storage and bread slot catch up with level changes made outside
            // onLevelChangedServer.
            if (f_19797_ % 20 == 0) {
                ensureStorageSize();
                tickBreadSlot();
            }
        }
    }
    /**
     * A plain counter separate from viewers: each open call adds one and each close call removes
     * one, with no player identity, while the tick's viewer check sets and clears the same freeze
     * flag on its own.
     */
    private int guiOpenCount = 0; // aynı anda kaç menü açık

    /** Menu açılınca çağır */
    public void onGuiOpenedServer() {
        if (m_9236_().f_46443_) return;
        guiOpenCount++;

        // stop & idle
        m_21557_(true);
        m_21573_().m_26573_(); // mob nav iptal
        m_20334_(0, 0, 0);     // kaymayı bitir
        m_6710_(null);         // hedef temizlenmesi
        m_6703_(null);
    }

    /** Menu kapanınca çağır */
    public void onGuiClosedServer() {
        if (m_9236_().f_46443_) return;
        // Clamped so extra close calls cannot push the count below zero; the AI is released only
        // when the count returns to 0.
        guiOpenCount = Math.max(0, guiOpenCount - 1);
        if (guiOpenCount == 0) {
            m_21557_(false); // UI tamamen kapandı, AI'yı serbest bırak
        }
    }

    public boolean isGuiOpen() { return guiOpenCount > 0; }


    public LlamnightEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    // ======= Öznitelikler =======
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)                       // HP ~10 kalp
                .m_22268_(Attributes.f_22279_, 0.25D)                       // yürüyüş hızı
                .m_22268_(Attributes.f_22281_, 0.0D)                        // saldırı yok
                .m_22268_(Attributes.f_22284_, 0.0D)                        // armor yok
                .m_22268_(Attributes.f_22285_, 0.0D)                        // tough yok
                .m_22268_(Attributes.f_22277_, 16.0D)                       // takip mesafesi (pasif)
                .m_22268_(ForgeMod.ENTITY_GRAVITY.get(), 0.08D);            // yerçekimi
    }

    /**
     * These pal base stats match the registered defaults above: 20 health, 0.25 speed, and no
     * attack or armor.
     */
    @Override protected double baseMaxHealth()                     { return 20.0; }
    @Override protected double baseAttackDamage()                  { return 0.0; }
    @Override protected double baseArmor()                         { return 0.0; }
    @Override protected double baseMoveSpeed()                     { return 0.25; }

    @Override
    public boolean m_142066_() { return false; }

    // ===== GeckoLib =====
    private final AnimatableInstanceCache llamnightCache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return llamnightCache; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Tek kontrolcü
        AnimationController<LlamnightEntity> main =
                new AnimationController<>(this, "main", 0, this::alwaysLoopPredicate);
        controllers.add(main);
    }

    /**
     * Ignores movement entirely and builds a fresh RawAnimation looping "animation2" on every
     * call.
     */
    private PlayState alwaysLoopPredicate(AnimationState<LlamnightEntity> state) {
        // Hareket fark etmeksizin "animation2" döngüsü
        state.getController().setAnimation(
                RawAnimation.begin().then("animation2", Animation.LoopType.LOOP)
        );
        return PlayState.CONTINUE;
    }

    // ===== Goals =====
    @Override
    protected void m_8099_() {
        super.m_8099_();

        // GÖRÜNTÜLEME: Bu mesaj sadece konsola yazılır.
        System.out.println("Rabbnight registerGoals called");

        // Lower numbers run first in the goal selector, so floating (0) outranks panic (1, at a
        // speed modifier of 1.45), which outranks strolling (5) and looking around (6).
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new PanicGoal(this, 1.45D));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean m_7327_(@NotNull Entity target) {
        return false; // pasif
    }

    // ======= Depolama boyutu & bread slotu (tek Llamnight için) =======

    private int desiredStorageSlots() {
        // The level is clamped to 1..30, so level 0 or below gives 30 slots and level 45 gives 59;
        // level 10 gives 30 + 9 = 39.
        int lv = Mth.m_14045_(getPalLevel(), 1, MAX_LEVEL);
        return BASE_STORAGE_SLOTS + (lv - 1);
    }

    /**
     * Uses the raw, unclamped level, so any level of 30 or above counts as max.
     */
    private boolean isLevelMax() { return getPalLevel() >= MAX_LEVEL; }

    private void ensureStorageSize() {
        int want = desiredStorageSlots();
        int now  = storageInv.getSlots();
        // No work is done when the size already matches, which is the usual case on the 20-tick
        // resync.
        if (now == want) return;

        // Eski içeriği kaybetmeden yeniyi oluştur
        ItemStackHandler old = storageInv;
        ItemStackHandler resized = new ItemStackHandler(want);
        // Only the first min(old, new) slots carry over; for example, growing from 39 to 40 keeps
        // all 39 and adds one empty slot.
        int copy = Math.min(old.getSlots(), resized.getSlots());
        for (int i = 0; i < copy; i++) {
            resized.setStackInSlot(i, old.getStackInSlot(i).m_41777_());
        }
        // Eğer yeni büyüklük küçülmüşse artan eşyaları düşür (dropla)
        if (!m_9236_().f_46443_ && old.getSlots() > resized.getSlots()) {
            for (int i = resized.getSlots(); i < old.getSlots(); i++) {
                ItemStack extra = old.getStackInSlot(i);
                if (!extra.m_41619_()) {
                    // Dropla
                    this.m_19983_(extra);
                }
            }
        }
        // Swapped in only after the copy and drops, so the drops read from the old handler.
        this.storageInv = resized;
    }

    private void tickBreadSlot() {
        // Below max level the bread slot is emptied and kept empty.
        if (!isLevelMax()) {
            if (!breadInv.getStackInSlot(0).m_41619_()) {
                breadInv.setStackInSlot(0, ItemStack.f_41583_);
            }
            return;
        }
        ItemStack cur = breadInv.getStackInSlot(0);
        // At max level the slot is replaced by a fresh stack of 64 whenever it is empty, holds
        // another item or has fewer than 64; a player who takes 10 and leaves 54 sees it refilled
        // on the next sync.
        if (cur.m_41619_()
                || !cur.m_150930_(Items.f_42406_)
                || cur.m_41613_() < 64) {   // her zaman tam yığın (64)
            breadInv.setStackInSlot(0, new ItemStack(Items.f_42406_, 64));
        }
    }

    // ===== Sağ tık: sahip + sneak yok → aç =====
    @Override
    public @NotNull InteractionResult m_6071_(@NotNull Player player, @NotNull InteractionHand hand) {
        // On the client this only reports success; the real work happens in the server pass.
        if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;

        // Sneak tutarken? normal etkileşim
        if (player.m_6144_()) return InteractionResult.PASS;

        // Sahip değilse?
        if (this.getOwnerUUID().isEmpty()) return InteractionResult.PASS;
        // Only the stored owner may open the menu; an unowned Llamnight or any other player gets
        // PASS.
        if (!this.getOwnerUUID().get().equals(player.m_20148_())) return InteractionResult.PASS;

        if (player instanceof ServerPlayer sp) {
            // The storage and bread slot are resynced before the entity is marked as viewed, so
            // the buffer below carries current values.
            onLevelChangedServer();
            onGuiOpenedServer(sp);

            NetworkHooks.openScreen(sp, new MenuProvider() {
                        @Override
                        public @NotNull Component m_5446_() {
                            return Component.m_237115_("entity.apocalypse_night.llamnight");
                        }

                        @Override
                        public @NotNull AbstractContainerMenu m_7208_(int id, @NotNull Inventory inv, @NotNull Player p) {
                            // The menu is given this entity, so it works on the same storage and
                            // bread handlers.
                            return new LlamnightMenu(id, inv, LlamnightEntity.this);
                        }
                    },
                    buf -> {
                        // Any reader of this buffer has to read the three values in this order:
                        // entity id, storage slot count, then the bread flag.
                        buf.writeInt(this.m_19879_());                      // entity id
                        buf.m_130130_(getStorageInv().getSlots());          // depo slot sayısı
                        // The same condition as isLevelMax.
                        buf.writeBoolean(getPalLevel() >= MAX_LEVEL);       // bread slot aktif mi
                    });
            // CONSUME stops further handling once the screen has been requested.
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    // ===== Kaydet/Oku (inventory sync için gerekli) =====
    public ItemStackHandler getStorageInv() { return storageInv; }
    public ItemStackHandler getBreadInv()   { return breadInv;   }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Both handlers are stored under fixed keys that m_7378_ reads back.
        tag.m_128365_("StorageInv", storageInv.serializeNBT());
        tag.m_128365_("BreadInv", breadInv.serializeNBT());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Each key is optional, so older saves without it keep the default handler; a loaded
        // handler takes on its saved slot count.
        if (tag.m_128441_("StorageInv")) {
            storageInv.deserializeNBT(tag.m_128469_("StorageInv"));
        }
        if (tag.m_128441_("BreadInv")) {
            breadInv.deserializeNBT(tag.m_128469_("BreadInv"));
        }
        // Yükleme sonrası boyutu güncelle
        if (!m_9236_().f_46443_) { ensureStorageSize(); tickBreadSlot(); }
    }


    // ===== (Opsiyonel) Spawn ölçütleri =====
    public static boolean checkLlamnightSpawn(EntityType<LlamnightEntity> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        // Uses Mob.m_217057_ as is, with no extra Llamnight rules.
        return Mob.m_217057_(type, level, reason, pos, random);
    }
}

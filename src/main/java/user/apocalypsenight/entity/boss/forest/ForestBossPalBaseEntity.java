/*
 * Provides a shared base for forest bosses with a synced follow/wait mode, a scaled hitbox and a
 * once-only stat setup. The owner switches mode by sneaking with an empty hand. Entering wait
 * records the current block as standPos and turns AI off, and the server tick then pins the boss
 * there until follow mode or a rider lets AI resume. The mode and standPos are written to saved
 * data and restored on load. Subclasses pass their own numbers to applyBossStatsOnce and supply
 * riding themselves.
 */
package user.apocalypsenight.entity.boss.forest;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import user.apocalypsenight.entity.boss.BossMatouBaseEntity;

public abstract class ForestBossPalBaseEntity extends BossMatouBaseEntity {

    // ===== Model scaling =====
    private static final float MODEL_SCALE = 3.0F;

    // Boss 基础碰撞体
    private static final float BASE_TYPE_WIDTH = 0.9F;
    /**
     * Multiplied by MODEL_SCALE 3.0 in m_6972_, these give a 2.7 by 6.0 box for every pose.
     */
    private static final float BASE_TYPE_HEIGHT = 2.0F;

    // ===== Follow/Wait mode (follow = true, wait = false) =====
    private static final EntityDataAccessor<Boolean> FOLLOW_MODE =
            SynchedEntityData.m_135353_(ForestBossPalBaseEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Null means no pin point; if the boss is waiting without one, for example after loading data
     * with no Stand keys, the tick fills it from the current block.
     */
    private BlockPos standPos = null; // wait 模式下记录站立点
    /**
     * Set by the first applyBossStatsOnce call so that repeat calls leave the attributes alone; it
     * is not written to saved data here.
     */
    private boolean customStatsApplied = false;

    /**
     * Lets the first tick call m_6210_ once, before the client check, so this happens on both
     * sides.
     */
    private boolean dimensionsApplied = false;

    protected ForestBossPalBaseEntity(EntityType<? extends BossMatouBaseEntity> type, Level level) {
        super(type, level);
    }

    // ===== SynchedData =====
    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Follow is the default, so a newly captured boss follows until it is toggled.
        this.f_19804_.m_135372_(FOLLOW_MODE, true);
    }

    // ===== Follow/Wait API (used by goals / interactions) =====
    public boolean isFollowMode() {
        return this.f_19804_.m_135370_(FOLLOW_MODE);
    }

    public void setFollowMode(boolean v) {
        this.f_19804_.m_135381_(FOLLOW_MODE, v);
    }

    /**
     * Waiting needs capture, wait mode and no controlling rider, so mounting a waiting boss pauses
     * the pinning without changing the mode.
     */
    protected boolean isWaiting() {
        return this.isCaptured()
                && !this.isFollowMode()
                && this.m_6688_() == null;
    }

    // ===== Interaction: crouch + empty hand toggle follow/wait =====
    // 注意：骑乘在子类里 override，本基类不提供骑乘
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;

        // 没抓到别接管
        if (!this.isCaptured()) return InteractionResult.PASS;

        // 安全：非主人不能操作
        if (player instanceof ServerPlayer sp) {
            // Unlike the subclass, an owner-less captured boss gets past this check, but
            // serverHandleToggleFollow then refuses because it needs a recorded owner.
            if (this.getOwnerUUID().isPresent()
                    && !this.getOwnerUUID().get().equals(sp.m_20148_())) {
                return InteractionResult.PASS;
            }
        }

        // 潜行 + 空手：切换 follow/wait
        if (player.m_6144_() && player.m_21120_(hand).m_41619_()) {
            if (player instanceof ServerPlayer sp) {
                this.serverHandleToggleFollow(sp);
            }
            return InteractionResult.CONSUME;
        }

        // 其他交互：留给子类（比如骑乘）
        return InteractionResult.PASS;
    }

    public void serverHandleToggleFollow(ServerPlayer sp) {
        if (!this.isCaptured()) return;
        // Repeats the capture and owner checks so any caller is held to the same rules; an empty
        // owner always refuses.
        if (this.getOwnerUUID().isEmpty() || !this.getOwnerUUID().get().equals(sp.m_20148_())) return;

        // boss 被骑住时不允许切模式
        if (this.m_6688_() != null) return;

        // Entering wait pins the current block and turns AI off at once; leaving clears the pin
        // and turns AI back on. Each switch shows a coloured translated message to the player.
        if (this.isFollowMode()) {
            // follow -> wait
            this.setFollowMode(false);
            this.standPos = this.m_20183_();

            // wait 时关闭 AI
            this.m_21557_(true);

            sp.m_5661_(Component.m_237115_("message.apocalypse_night.mode.wait").m_130940_(ChatFormatting.YELLOW), true);
        } else {
            // wait -> follow
            this.setFollowMode(true);
            this.standPos = null;

            this.m_21557_(false);

            sp.m_5661_(Component.m_237115_("message.apocalypse_night.mode.follow").m_130940_(ChatFormatting.GREEN), true);
        }
    }

    // ===== Tick =====
    @Override
    public void m_8119_() {
        super.m_8119_();

        // Runs before the client check, so both sides do this once.
        if (!dimensionsApplied) {
            dimensionsApplied = true;
            this.m_6210_();
        }

        if (this.m_9236_().f_46443_) return;

        // wait 时：立即停住
        if (this.isWaiting()) {
            // Every waiting tick stops navigation again, zeroes velocity, clears both target
            // fields and disables AI, not just when the mode switches. Adding 0.5 to X and Z
            // centres the boss on the pinned block, and Y is the block's bottom.
            if (this.standPos == null) this.standPos = this.m_20183_();

            // 立即停：停导航 + 清速度 + 清目标
            this.m_21573_().m_26573_();
            this.m_20334_(0, 0, 0);
            this.m_6710_(null);
            this.m_6703_(null);

            // 关闭 AI
            this.m_21557_(true);

            // 钉在站立点
            this.m_6034_(this.standPos.m_123341_() + 0.5, this.standPos.m_123342_(), this.standPos.m_123343_() + 0.5);
        } else {
            // 非 wait（被骑或 follow）：恢复 AI
            if (this.m_21525_() && (this.m_6688_() != null || this.isFollowMode()) && !this.isDowned()) {
                this.m_21557_(false);
            }
        }
    }

    // ===== NBT =====
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("FollowMode", this.isFollowMode());
        // Stand coordinates are written only when a pin exists; loading treats a missing StandX as
        // no pin.
        if (this.standPos != null) {
            tag.m_128405_("StandX", this.standPos.m_123341_());
            tag.m_128405_("StandY", this.standPos.m_123342_());
            tag.m_128405_("StandZ", this.standPos.m_123343_());
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without FollowMode keeps the registered default, follow.
        if (tag.m_128441_("FollowMode")) this.setFollowMode(tag.m_128471_("FollowMode"));
        if (tag.m_128441_("StandX")) {
            // StandY and StandZ are read whenever StandX exists, because saving always writes all
            // three together.
            this.standPos = new BlockPos(tag.m_128451_("StandX"), tag.m_128451_("StandY"), tag.m_128451_("StandZ"));
        } else {
            this.standPos = null;
        }
    }

    // ===== Scaling hitbox (shared) =====
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return EntityDimensions.m_20395_(
                BASE_TYPE_WIDTH * MODEL_SCALE,
                BASE_TYPE_HEIGHT * MODEL_SCALE
        );
    }

    // ===== Common Boss stats apply (call once) =====
    protected void applyBossStatsOnce(double hp, double atk, double armor, double speed, double followRange) {
        // Only the first call has any effect. For example, an hp of 600 sets max health to 1200,
        // and the other values are used as given.
        if (customStatsApplied) return;
        customStatsApplied = true;

        // 最大生命按传入值的 2 倍设置
        setAttrBase(Attributes.f_22276_, hp * 2.0);

        setAttrBase(Attributes.f_22281_, atk);
        setAttrBase(Attributes.f_22284_, armor);

        setAttrBase(Attributes.f_22279_, speed);

        setAttrBase(Attributes.f_22277_, followRange);
        this.m_21153_(this.m_21233_());
    }
}

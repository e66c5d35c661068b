// Stand-in for Minecraft's LivingEntity: health, attributes, effects, equipment, item use, movement and hurt/die.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private static final double DEFAULT_GRAVITY = 0.08;

    private final AttributeMap attributes;
    private float health;
    protected boolean dead;
    public int deathTime;
    public int hurtTime;
    protected float lastHurt;

    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private boolean effectsChanged;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);

    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;

    protected ItemStack useItem = ItemStack.f_41583_;
    protected int useItemRemaining;
    @Nullable private InteractionHand usingHand;

    public float f_20900_;
    public float yya;
    public float f_20902_;
    protected boolean jumping;
    private int noJumpDelay;
    private float speed;
    public float yBodyRot;
    public float yHeadRot;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = m_21233_();
    }

    /**
     * Forge's version also adds its swim speed and name tag distance attributes; this stub adds
     * only entity gravity from Forge.
     */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.f_22276_)
                .add(Attributes.f_22278_)
                .add(Attributes.f_22279_)
                .add(Attributes.f_22284_)
                .add(Attributes.f_22285_)
                .add(ForgeMod.ENTITY_GRAVITY.get());
    }

    // ---- attributes and health ----

    public AttributeMap getAttributes() {
        return attributes;
    }

    @Nullable public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.getInstance(attribute);
    }

    public double m_21133_(Attribute attribute) {
        return attributes.getValue(attribute);
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float value) {
        health = Math.max(0.0F, Math.min(value, m_21233_()));
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    /**
     * The game posts LivingHealEvent first, which can cancel the heal or change the amount; this
     * stub posts no event.
     */
    public void m_5634_(float amount) {
        if (health > 0.0F) {
            m_21153_(health + amount);
        }
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }

    public RandomSource m_217043_() {
        return f_19796_;
    }

    // ---- ticking ----

    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            return;
        }
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            detectEquipmentUpdates();
        }
        updatingUsingItem();
        m_8107_();
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (lastHurtByPlayerTime > 0 && --lastHurtByPlayerTime == 0) {
            lastHurtByPlayer = null;
        }
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) {
            m_6703_(null);
        }
        if (m_6084_() && !m_9236_().f_46443_ && isFullyFrozen() && f_19797_ % 40 == 0) {
            m_6469_(m_269291_().m_269109_(), 1.0F);
        }
        if (!m_9236_().f_46443_) {
            tickEffects();
        }
        if (isDeadOrDying()) {
            tickDeath();
        }
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !m_9236_().f_46443_ && !m_213877_()) {
            m_142687_(RemovalReason.KILLED);
        }
    }

    public void m_8107_() {
        if (noJumpDelay > 0) {
            noJumpDelay--;
        }
        if (isImmobile()) {
            jumping = false;
            f_20900_ = 0.0F;
            f_20902_ = 0.0F;
        } else if (!m_9236_().f_46443_) {
            serverAiStep();
        }
        if (jumping && m_20096_() && noJumpDelay == 0) {
            jumpFromGround();
            noJumpDelay = 10;
        }
        f_20900_ *= 0.98F;
        f_20902_ *= 0.98F;
        m_7023_(new Vec3(f_20900_, yya, f_20902_));
        pushEntities();
    }

    /** The server-side brain; Mob runs its goals here. */
    protected void serverAiStep() {
    }

    protected boolean isImmobile() {
        return isDeadOrDying();
    }

    /** Walks with the given strafe/up/forward input: gravity, ground friction and the movement speed. */
    public void m_7023_(Vec3 input) {
        boolean grounded = m_20096_();
        // Block friction is fixed at 0.6 here, where the game reads the block underfoot; water,
        // lava, elytra and Slow Falling are not handled.
        float friction = grounded ? 0.6F * 0.91F : 0.91F;
        float moveSpeed = grounded ? getSpeed() * (0.21600002F / (0.6F * 0.6F * 0.6F)) : 0.02F;
        m_19920_(moveSpeed, input);
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 motion = m_20184_();
        double dy = motion.f_82480_;
        MobEffectInstance levitation = m_21124_(MobEffects.f_19620_);
        if (levitation != null) {
            dy += (0.05 * (levitation.m_19564_() + 1) - dy) * 0.2;
        } else if (!isNoGravity()) {
            dy -= gravity();
        }
        m_20334_(motion.f_82479_ * friction, dy * 0.98, motion.f_82481_ * friction);
    }

    private double gravity() {
        AttributeInstance instance = m_21051_(ForgeMod.ENTITY_GRAVITY.get());
        return instance != null ? instance.m_22135_() : DEFAULT_GRAVITY;
    }

    /**
     * The game also scales the base power by the block's jump factor and posts LivingJumpEvent;
     * this stub does neither.
     */
    protected void jumpFromGround() {
        MobEffectInstance jump = m_21124_(MobEffects.f_19603_);
        double power = 0.42 + (jump != null ? 0.1 * (jump.m_19564_() + 1) : 0.0);
        Vec3 motion = m_20184_();
        m_20334_(motion.f_82479_, power, motion.f_82481_);
        if (isSprinting()) {
            double radians = m_146908_() * Math.PI / 180.0;
            m_20256_(m_20184_().m_82520_(-Math.sin(radians) * 0.2, 0.0, Math.cos(radians) * 0.2));
        }
        f_19812_ = true;
    }

    protected void pushEntities() {
        for (Entity other : m_9236_().getEntities(this, m_20191_(), Entity::m_6094_)) {
            m_7324_(other);
        }
    }

    protected void m_7324_(Entity entity) {
        entity.push(this);
    }

    @Override
    public boolean m_6094_() {
        return m_6084_() && !m_5833_();
    }

    public float getSpeed() {
        return speed;
    }

    public void m_7910_(float speed) {
        this.speed = speed;
    }

    public void setXxa(float xxa) {
        f_20900_ = xxa;
    }

    public void setYya(float yya) {
        this.yya = yya;
    }

    public void setZza(float zza) {
        f_20902_ = zza;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    /**
     * Forge posts LivingFallEvent before this, which can cancel the fall or change distance and
     * multiplier; the stub posts none and plays no fall sound.
     */
    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        MobEffectInstance jump = m_21124_(MobEffects.f_19603_);
        float reduction = jump != null ? jump.m_19564_() + 1 : 0.0F;
        int damage = (int) Math.ceil((fallDistance - 3.0F - reduction) * multiplier);
        if (damage <= 0) {
            return false;
        }
        m_6469_(source, damage);
        return true;
    }

    // ---- effects ----

    public Collection<MobEffectInstance> m_21220_() {
        return activeEffects.values();
    }

    public Map<MobEffect, MobEffectInstance> getActiveEffectsMap() {
        return activeEffects;
    }

    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    @Nullable public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    /**
     * Unlike the game, any effect is added without the canBeAffected check or Forge's effect
     * events, and neither adding nor removing touches the effect's attribute modifiers.
     */
    public boolean m_7292_(MobEffectInstance instance) {
        effectsChanged = true;
        MobEffectInstance old = activeEffects.get(instance.m_19544_());
        if (old == null) {
            activeEffects.put(instance.m_19544_(), instance);
            return true;
        }
        return old.update(instance);
    }

    public boolean m_21195_(MobEffect effect) {
        effectsChanged = true;
        return activeEffects.remove(effect) != null;
    }

    /** After the effects change, the next tick sets the invisible flag from the Invisibility effect, as the game does. */
    private void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            if (!instance.tick(this)) {
                activeEffects.remove(instance.m_19544_(), instance);
                effectsChanged = true;
            }
        }
        if (effectsChanged) {
            effectsChanged = false;
            m_6842_(m_21023_(MobEffects.f_19609_));
        }
    }

    @Override
    public boolean isCurrentlyGlowing() {
        return super.isCurrentlyGlowing() || m_21023_(MobEffects.f_19619_);
    }

    // ---- equipment ----

    public ItemStack m_6844_(EquipmentSlot slot) {
        // Minecraft leaves slot storage abstract for each subclass; this stub keeps one map for
        // all slots.
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    /** Moves the attribute modifiers of changed equipment (the item's own and those of ItemAttributeModifierEvent). */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack current = m_6844_(slot);
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            if (ItemStack.matches(last, current)) {
                continue;
            }
            if (!last.m_41619_()) {
                attributes.removeAttributeModifiers(last.getAttributeModifiers(slot));
            }
            if (!current.m_41619_()) {
                attributes.addTransientAttributeModifiers(current.getAttributeModifiers(slot));
            }
            lastEquipment.put(slot, current.m_41777_());
        }
    }

    // ---- using items ----

    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        // The game posts LivingEntityUseItemEvent.Start, which can cancel the use or change its
        // duration; here the item's duration is used as is.
        if (stack.m_41619_() || isUsingItem()) {
            return;
        }
        useItem = stack;
        useItemRemaining = stack.m_41720_().m_8105_(stack);
        usingHand = hand;
    }

    public boolean isUsingItem() {
        return !useItem.m_41619_();
    }

    @Nullable public InteractionHand getUsedItemHand() {
        return usingHand;
    }

    public ItemStack m_21211_() {
        return useItem;
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    public int getTicksUsingItem() {
        return isUsingItem() ? useItem.m_41720_().m_8105_(useItem) - useItemRemaining : 0;
    }

    private void updatingUsingItem() {
        if (!isUsingItem()) {
            return;
        }
        // The stub stops on any change of stack identity and posts no tick event, where Forge lets
        // the item decide whether use continues.
        if (m_21120_(usingHand) != useItem) {
            m_5810_();
            return;
        }
        useItem.m_41720_().m_5929_(m_9236_(), this, useItem, useItemRemaining);
        if (--useItemRemaining == 0 && !m_9236_().f_46443_) {
            completeUsingItem();
        }
    }

    /** The use time ran out: the item's finishUsingItem result replaces the used stack. */
    public void completeUsingItem() {
        if (!isUsingItem()) {
            return;
        }
        InteractionHand hand = usingHand;
        ItemStack used = useItem;
        // LivingEntityUseItemEvent.Finish, which Forge posts so listeners can replace the result,
        // is not posted here.
        ItemStack result = used.m_41720_().m_5922_(used, m_9236_(), this);
        if (result != used) {
            m_21008_(hand, result);
        }
        m_5810_();
    }

    /** The player let go of the use key before the use time ran out. */
    public void releaseUsingItem() {
        if (isUsingItem()) {
            useItem.m_41720_().m_5551_(useItem, m_9236_(), this, useItemRemaining);
        }
        m_5810_();
    }

    public void m_5810_() {
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
        usingHand = null;
    }

    public boolean m_21254_() {
        return isUsingItem() && useItem.m_41720_().m_6164_(useItem) == UseAnim.BLOCK && getTicksUsingItem() >= 5;
    }

    public ItemStack eat(Level level, ItemStack stack) {
        // The game also plays eating sounds, applies the food's effects and skips the shrink for
        // creative players; the stub only shrinks the stack.
        if (stack.m_41720_().isEdible()) {
            stack.m_41774_(1);
        }
        return stack;
    }

    // ---- combat ----

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Forge posts the cancelable LivingAttackEvent before this; the stub does not, and a
        // blocked hit neither hurts the shield nor knocks the attacker back.
        if (m_6673_(source) || m_9236_().f_46443_ || isDeadOrDying()) {
            return false;
        }
        if (source.isFire() && m_21023_(MobEffects.f_19607_)) {
            return false;
        }
        boolean blocked = false;
        if (amount > 0.0F && isDamageSourceBlocked(source)) {
            amount = 0.0F;
            blocked = true;
        }
        boolean freshHit = true;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
            freshHit = false;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            hurtTime = 10;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) {
            m_6703_(living);
        }
        if (attacker instanceof Player player) {
            lastHurtByPlayer = player;
            lastHurtByPlayerTime = 100;
        }
        if (freshHit) {
            f_19864_ = true;
            if (attacker != null && !blocked) {
                knockback(0.4, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
            }
        }
        if (isDeadOrDying()) {
            m_6667_(source);
        }
        return !blocked || amount > 0.0F;
    }

    /** A shield in use stops damage coming from in front. */
    private boolean isDamageSourceBlocked(DamageSource source) {
        Entity direct = source.m_7640_();
        if (!m_21254_() || direct == null) {
            return false;
        }
        Vec3 view = Vec3.m_82498_(0.0F, m_146908_());
        Vec3 fromSource = m_20182_().m_82546_(direct.m_20182_());
        Vec3 flat = new Vec3(fromSource.f_82479_, 0.0, fromSource.f_82481_).m_82541_();
        return flat.m_82526_(view) < 0.0;
    }

    /**
     * Forge posts LivingKnockBackEvent here, which can cancel or rescale the push; the stub
     * applies it unchanged.
     */
    public void knockback(double strength, double x, double z) {
        AttributeInstance resistance = m_21051_(Attributes.f_22278_);
        strength *= 1.0 - (resistance != null ? resistance.m_22135_() : 0.0);
        if (strength <= 0.0 || x * x + z * z < 1.0E-5) {
            return;
        }
        f_19812_ = true;
        Vec3 motion = m_20184_();
        Vec3 push = new Vec3(x, 0.0, z).m_82541_().m_82490_(strength);
        double up = m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_;
        m_20334_(motion.f_82479_ / 2.0 - push.f_82479_, up, motion.f_82481_ / 2.0 - push.f_82481_);
    }

    /** Posts LivingHurtEvent, then takes armor and resistance off and lowers health. */
    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) {
            return;
        }
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        amount = event.getAmount();
        if (amount <= 0.0F) {
            return;
        }
        // Unlike the game, no enchantment protection, absorption hearts or LivingDamageEvent come
        // before the health change, and armor loses no durability.
        amount = damageAfterArmor(source, amount);
        amount = damageAfterResistance(source, amount);
        if (amount != 0.0F) {
            m_21153_(m_21223_() - amount);
        }
    }

    private float damageAfterArmor(DamageSource source, float amount) {
        if (source.bypassesArmor()) {
            return amount;
        }
        float armor = (float) attributeOrZero(Attributes.f_22284_);
        float toughness = (float) attributeOrZero(Attributes.f_22285_);
        float hardness = 2.0F + toughness / 4.0F;
        float effective = Math.max(armor * 0.2F, Math.min(armor - amount / hardness, 20.0F));
        return amount * (1.0F - effective / 25.0F);
    }

    private float damageAfterResistance(DamageSource source, float amount) {
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance == null) {
            return amount;
        }
        int level = (resistance.m_19564_() + 1) * 5;
        return Math.max(amount * (25 - level) / 25.0F, 0.0F);
    }

    private double attributeOrZero(Attribute attribute) {
        AttributeInstance instance = m_21051_(attribute);
        return instance != null ? instance.m_22135_() : 0.0;
    }

    /** Posts LivingDeathEvent (cancel keeps it alive), then drops its loot. */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        if (m_213877_() || dead) {
            return;
        }
        dead = true;
        if (m_9236_() instanceof ServerLevel) {
            dropAllDeathLoot(source);
        }
        setPose(Pose.DYING);
    }

    /** The drops are captured and posted in LivingDropsEvent before they enter the world, as Forge does. */
    protected void dropAllDeathLoot(DamageSource source) {
        // Looting is fixed at 0 below and no experience drops, where Forge computes the looting
        // level through its hooks.
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        capturedDrops = new ArrayList<>();
        dropFromLootTable(source);
        m_7472_(source, 0, recentlyHit);
        dropEquipment();
        List<ItemEntity> drops = capturedDrops;
        capturedDrops = null;
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops))) {
            drops.forEach(m_9236_()::m_7967_);
        }
    }

    /** The stand-in has no loot tables: an empty roll goes through the global loot modifiers. */
    protected void dropFromLootTable(DamageSource source) {
        Map<LootContextParam<?>, Object> params = new HashMap<>();
        params.put(LootContextParams.f_81455_, this);
        params.put(LootContextParams.DAMAGE_SOURCE, source);
        params.put(LootContextParams.ORIGIN, m_20182_());
        if (source.m_7639_() != null) {
            params.put(LootContextParams.KILLER_ENTITY, source.m_7639_());
        }
        if (lastHurtByPlayer != null) {
            params.put(LootContextParams.LAST_DAMAGE_PLAYER, lastHurtByPlayer);
        }
        LootContext context = new LootContext((ServerLevel) m_9236_(), f_19796_, params);
        for (ItemStack stack : LootModifierManager.apply(List.of(), context)) {
            m_19983_(stack);
        }
    }

    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
    }

    protected void dropEquipment() {
    }

    public void m_6703_(@Nullable LivingEntity attacker) {
        lastHurtByMob = attacker;
        lastHurtByMobTimestamp = f_19797_;
    }

    @Nullable public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    public int m_21213_() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtMob(Entity target) {
        if (target instanceof LivingEntity living) {
            lastHurtMob = living;
        } else {
            lastHurtMob = null;
        }
        lastHurtMobTimestamp = f_19797_;
    }

    @Nullable public LivingEntity m_21214_() {
        return lastHurtMob;
    }

    public int m_21215_() {
        return lastHurtMobTimestamp;
    }

    public boolean m_7327_(Entity target) {
        setLastHurtMob(target);
        return false;
    }

    /**
     * The game refuses player targets on Peaceful difficulty; this stub checks only the target.
     */
    public boolean m_6779_(LivingEntity target) {
        return target.m_142066_();
    }

    public boolean m_142066_() {
        return !isInvulnerable() && m_6084_() && !m_5833_();
    }

    // ---- saving ----

    @Override
    public void m_7380_(CompoundTag tag) {
        // The game saves more, such as hurt time and absorption; this stub writes only four
        // entries.
        tag.putFloat("Health", health);
        tag.m_128405_("DeathTime", deathTime);
        tag.m_128365_("Attributes", attributes.save());
        ListTag effects = new ListTag();
        for (MobEffectInstance instance : activeEffects.values()) {
            effects.add(instance.save(new CompoundTag()));
        }
        tag.m_128365_("ActiveEffects", effects);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128425_("Attributes", Tag.TAG_LIST)) {
            attributes.load(tag.m_128437_("Attributes", Tag.TAG_COMPOUND));
        }
        activeEffects.clear();
        ListTag effects = tag.m_128437_("ActiveEffects", Tag.TAG_COMPOUND);
        for (int i = 0; i < effects.size(); i++) {
            MobEffectInstance instance = MobEffectInstance.load(effects.getCompound(i));
            if (instance != null) {
                activeEffects.put(instance.m_19544_(), instance);
            }
        }
        if (tag.m_128441_("Health")) {
            m_21153_(tag.m_128457_("Health"));
        }
        deathTime = tag.m_128451_("DeathTime");
    }
}

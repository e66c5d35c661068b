// Stand-in for Minecraft's Entity: position, motion, size, flags, riding, NBT and removal as the mod calls them.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.Nameable;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class Entity implements Nameable {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData f_19804_;
    protected final RandomSource f_19796_ = RandomSource.create();

    private Vec3 position = Vec3.f_82478_;
    private BlockPos blockPosition = BlockPos.f_121853_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB boundingBox;
    public double xo;
    public double yo;
    public double zo;
    private float yRot;
    private float xRot;
    public float f_19859_;
    public float xRotO;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private Pose pose = Pose.STANDING;

    private boolean onGround;
    public boolean f_19862_;
    public boolean verticalCollision;
    public boolean f_19812_;
    public boolean f_19864_;
    public boolean noPhysics;
    public float f_19789_;
    public int f_19797_;
    public int f_19802_;
    private int remainingFireTicks;
    private int ticksFrozen;

    private boolean invisible;
    private boolean glowingTag;
    private boolean invulnerable;
    private boolean noGravity;
    private boolean sprinting;
    private boolean swimming;
    private boolean shiftKeyDown;
    private boolean customNameVisible;
    @Nullable private Component customName;
    private final Set<String> tags = new HashSet<>();
    @Nullable private CompoundTag persistentData;

    private final List<Entity> passengers = new ArrayList<>();
    /** Forge's captured drops: while a death is dropping its loot, drops are kept here instead of entering the world. */
    @Nullable protected List<ItemEntity> capturedDrops;
    @Nullable private Entity vehicle;
    @Nullable private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
        this.eyeHeight = getEyeHeight(pose, dimensions);
    }

    // ---- identity ----

    public int m_19879_() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Nullable public MinecraftServer m_20194_() {
        return level.m_7654_();
    }

    public DamageSources m_269291_() {
        return level.m_269111_();
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    protected void m_8097_() {
    }

    // ---- ticking ----

    public void m_8119_() {
        baseTick();
    }

    public void baseTick() {
        xo = position.f_82479_;
        yo = position.f_82480_;
        zo = position.f_82481_;
        f_19859_ = yRot;
        xRotO = xRot;
        f_19797_++;
        // Fire handling differs from Minecraft: there a client clears fire outright and a
        // fire-immune entity burns down four ticks per tick with no damage, while this stub counts
        // every entity down by one and only skips the damage.
        if (remainingFireTicks > 0) {
            if (!level.f_46443_ && !fireImmune() && remainingFireTicks % 20 == 0) {
                m_6469_(m_269291_().m_269549_(), 1.0F);
            }
            remainingFireTicks--;
        }
        // Thawing by two ticks per tick runs here for every entity; in Minecraft it belongs to
        // LivingEntity's AI step and stops while the entity stands in powder snow.
        if (ticksFrozen > 0) {
            ticksFrozen = Math.max(0, ticksFrozen - 2);
        }
        if (f_19802_ > 0) {
            f_19802_--;
        }
    }

    /** Ticks a passenger: the vehicle places it after its own tick. */
    public void rideTick() {
        m_20256_(Vec3.f_82478_);
        m_8119_();
        if (vehicle != null) {
            vehicle.positionRider(this);
        }
    }

    // ---- position and motion ----

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public double m_20227_(double fraction) {
        return position.f_82480_ + dimensions.f_20378_ * fraction;
    }

    public Vec3 m_20182_() {
        return position;
    }

    public BlockPos m_20183_() {
        return blockPosition;
    }

    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.m_274561_(x, y, z);
        boundingBox = dimensions.makeBoundingBox(x, y, z);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = yRot;
        xRotO = xRot;
    }

    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
        f_19789_ = 0.0F;
        for (Entity passenger : passengers) {
            positionRider(passenger);
        }
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public void m_5997_(double x, double y, double z) {
        deltaMovement = deltaMovement.m_82520_(x, y, z);
        f_19812_ = true;
    }

    /** Pushes this entity and the other apart, as two overlapping entities do. */
    public void push(Entity other) {
        // Minecraft skips the push for any two riders sharing a root vehicle; this stub skips only
        // a direct rider and its vehicle, so two passengers of one vehicle still push each other.
        if (other.noPhysics || noPhysics || other.vehicle == this || vehicle == other) {
            return;
        }
        double dx = other.m_20185_() - m_20185_();
        double dz = other.m_20189_() - m_20189_();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max < 0.01) {
            return;
        }
        max = Math.sqrt(max);
        double factor = Math.min(1.0, 1.0 / max) * 0.05;
        dx = dx / max * factor;
        dz = dz / max * factor;
        if (!m_20160_() && m_6094_()) {
            m_5997_(-dx, 0.0, -dz);
        }
        if (!other.m_20160_() && other.m_6094_()) {
            other.m_5997_(dx, 0.0, dz);
        }
    }

    public void m_19920_(float speed, Vec3 input) {
        double lengthSqr = input.m_82556_();
        if (lengthSqr < 1.0E-7) {
            return;
        }
        Vec3 scaled = (lengthSqr > 1.0 ? input.m_82541_() : input).m_82490_(speed);
        double radians = yRot * Math.PI / 180.0;
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        Vec3 turned = new Vec3(scaled.f_82479_ * cos - scaled.f_82481_ * sin, scaled.f_82480_,
                scaled.f_82481_ * cos + scaled.f_82479_ * sin);
        deltaMovement = deltaMovement.m_82549_(turned);
    }

    /** Moves by the given motion; solid blocks stop the entity (the flat world's ground and placed blocks). */
    public void m_6478_(MoverType moverType, Vec3 motion) {
        if (noPhysics) {
            m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
            return;
        }
        double x = m_20185_();
        double y = m_20186_();
        double z = m_20189_();
        double newX = x + motion.f_82479_;
        double newZ = z + motion.f_82481_;
        // Collision here tests single points in the block grid rather than Minecraft's sweep of
        // the whole bounding box against block shapes with step-up: a horizontal move is refused
        // whole when the block just above the feet at the target is solid, and rising checks only
        // the block at head height.
        f_19862_ = (motion.f_82479_ != 0.0 || motion.f_82481_ != 0.0) && isSolid(newX, y + 0.01, newZ);
        if (f_19862_) {
            newX = x;
            newZ = z;
        }
        double newY = y + motion.f_82480_;
        verticalCollision = false;
        if (motion.f_82480_ < 0.0) {
            double ground = groundBelow(newX, y, newY, newZ);
            if (newY <= ground) {
                newY = ground;
                verticalCollision = true;
            }
        } else if (motion.f_82480_ > 0.0 && isSolid(newX, newY + dimensions.f_20378_, newZ)) {
            newY = y;
            verticalCollision = true;
        }
        boolean landed = verticalCollision && motion.f_82480_ < 0.0;
        m_6034_(newX, newY, newZ);
        // Unlike Minecraft, where ground contact comes only from a downward collision, a move with
        // zero vertical motion also counts as on ground here when the block just below is solid.
        onGround = landed || (motion.f_82480_ == 0.0 && isSolid(newX, newY - 0.01, newZ));
        if (f_19862_ || verticalCollision) {
            deltaMovement = new Vec3(f_19862_ ? 0.0 : deltaMovement.f_82479_,
                    verticalCollision ? 0.0 : deltaMovement.f_82480_, f_19862_ ? 0.0 : deltaMovement.f_82481_);
        }
        checkFallDamage(motion.f_82480_);
    }

    private void checkFallDamage(double dy) {
        if (onGround) {
            if (f_19789_ > 0.0F) {
                m_142535_(f_19789_, 1.0F, m_269291_().fall());
            }
            f_19789_ = 0.0F;
        } else if (dy < 0.0) {
            f_19789_ -= (float) dy;
        }
    }

    /** The top of the highest solid block between fromY and toY in this column, or Double.NEGATIVE_INFINITY. */
    private double groundBelow(double x, double fromY, double toY, double z) {
        int top = (int) Math.floor(fromY - 1.0E-4);
        int bottom = (int) Math.floor(toY);
        for (int blockY = top; blockY >= bottom; blockY--) {
            if (isSolid(x, blockY + 0.5, z)) {
                return blockY + 1.0;
            }
        }
        return Double.NEGATIVE_INFINITY;
    }

    private boolean isSolid(double x, double y, double z) {
        return !level.m_8055_(BlockPos.m_274561_(x, y, z)).m_60795_();
    }

    public boolean m_20096_() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    /**
     * Minecraft's version passes the fall on to each passenger before returning false; this stub
     * does nothing with passengers.
     */
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    // ---- rotation ----

    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    protected void m_19915_(float yRot, float xRot) {
        this.yRot = yRot % 360.0F;
        this.xRot = xRot % 360.0F;
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public Vec3 m_20154_() {
        return Vec3.m_82498_(xRot, yRot);
    }

    // ---- size and eyes ----

    public EntityDimensions m_6972_(Pose pose) {
        return type.getDimensions();
    }

    public void m_6210_() {
        dimensions = m_6972_(pose);
        eyeHeight = getEyeHeight(pose, dimensions);
        boundingBox = dimensions.makeBoundingBox(m_20185_(), m_20186_(), m_20189_());
    }

    protected float getEyeHeight(Pose pose, EntityDimensions dimensions) {
        return dimensions.f_20378_ * 0.85F;
    }

    public float m_20205_() {
        return dimensions.f_20377_;
    }

    public float m_20206_() {
        return dimensions.f_20378_;
    }

    public AABB m_20191_() {
        return boundingBox;
    }

    public float m_20192_() {
        return eyeHeight;
    }

    public double m_20188_() {
        return position.f_82480_ + eyeHeight;
    }

    public Vec3 m_146892_() {
        return new Vec3(m_20185_(), m_20188_(), m_20189_());
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        if (this.pose != pose) {
            this.pose = pose;
            m_6210_();
        }
    }

    // ---- distances ----

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    public double m_20280_(Entity other) {
        return m_20238_(other.m_20182_());
    }

    public double m_20238_(Vec3 point) {
        return m_20275_(point.f_82479_, point.f_82480_, point.f_82481_);
    }

    public double m_20275_(double x, double y, double z) {
        double dx = m_20185_() - x;
        double dy = m_20186_() - y;
        double dz = m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- riding ----

    public boolean m_7998_(Entity vehicle, boolean force) {
        // Minecraft also refuses a mount that would close a loop, walking up the vehicle's chain
        // for this entity, and asks whether this entity can ride; this stub only rejects the
        // current vehicle and itself.
        if (vehicle == this.vehicle || vehicle == this) {
            return false;
        }
        if (!force && !vehicle.m_7310_(this)) {
            return false;
        }
        if (isPassenger()) {
            m_8127_();
        }
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    public void m_8127_() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.m_20351_(this);
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : new ArrayList<>(passengers)) {
            passenger.m_8127_();
        }
    }

    protected boolean m_7310_(Entity passenger) {
        return passengers.isEmpty();
    }

    protected void m_20351_(Entity passenger) {
        passengers.remove(passenger);
    }

    public void positionRider(Entity passenger) {
        m_19956_(passenger, Entity::m_6034_);
    }

    protected void m_19956_(Entity passenger, Entity.MoveFunction moveFunction) {
        if (passengers.contains(passenger)) {
            moveFunction.accept(passenger, m_20185_(), m_20186_() + m_6048_() + passenger.getMyRidingOffset(), m_20189_());
        }
    }

    public double m_6048_() {
        return dimensions.f_20378_ * 0.75;
    }

    public double getMyRidingOffset() {
        return 0.0;
    }

    @Nullable public LivingEntity m_6688_() {
        return null;
    }

    @Nullable public Entity m_146895_() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public List<Entity> m_20197_() {
        return List.copyOf(passengers);
    }

    public boolean m_20160_() {
        return !passengers.isEmpty();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    @Nullable public Entity m_20202_() {
        return vehicle;
    }

    // ---- tags, names and flags ----

    public boolean m_20049_(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean m_20137_(String tag) {
        return tags.remove(tag);
    }

    public Set<String> m_19880_() {
        return tags;
    }

    public void m_6593_(@Nullable Component name) {
        customName = name;
    }

    @Nullable public Component getCustomName() {
        return customName;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void m_20340_(boolean visible) {
        customNameVisible = visible;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public Component m_7755_() {
        return customName != null ? customName : type.getDescription();
    }

    public Component m_5446_() {
        return m_7755_();
    }

    public boolean m_20145_() {
        return invisible;
    }

    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    public void m_146915_(boolean glowing) {
        glowingTag = glowing;
    }

    /** LivingEntity adds the glowing effect. */
    public boolean isCurrentlyGlowing() {
        return glowingTag;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public void m_20282_(boolean swimming) {
        this.swimming = swimming;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** The stand-in world has no fluids. */
    public boolean m_20072_() {
        return false;
    }

    public boolean m_5833_() {
        return false;
    }

    // ---- fire and freezing ----

    public void m_20254_(int seconds) {
        // Minecraft shortens the time for a living entity by its fire protection; this stub takes
        // the full seconds times twenty.
        remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0 && !fireImmune();
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public int m_146888_() {
        return ticksFrozen;
    }

    public void m_146917_(int ticks) {
        ticksFrozen = ticks;
    }

    public int getTicksRequiredToFreeze() {
        return 140;
    }

    public boolean isFullyFrozen() {
        return ticksFrozen >= getTicksRequiredToFreeze();
    }

    // ---- damage and combat ----

    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) {
            return false;
        }
        f_19864_ = true;
        return false;
    }

    /**
     * Minecraft lets damage tagged to bypass invulnerability through even on an invulnerable
     * entity; this stub honours only the creative-player exception.
     */
    public boolean m_6673_(DamageSource source) {
        if (isRemoved()) {
            return true;
        }
        if (invulnerable && !source.isCreativePlayer()) {
            return true;
        }
        return fireImmune() && source.isFire();
    }

    public boolean m_6097_() {
        return true;
    }

    /** Whether projectiles and the crosshair can hit it. */
    public boolean isPickable() {
        return false;
    }

    public boolean m_7313_(Entity attacker) {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    /**
     * Always false here, whereas Minecraft compares scoreboard teams.
     */
    public boolean m_7307_(Entity other) {
        return false;
    }

    /** Right-click by a player with the given hand (Mob answers through mobInteract). */
    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** Called when a player's box touches this entity (item pickup). */
    public void playerTouch(Player player) {
    }

    // ---- removal ----

    public boolean m_6084_() {
        return !m_213877_();
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public final boolean isRemoved() {
        return m_213877_();
    }

    @Nullable public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void m_142687_(Entity.RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        if (reason.shouldDestroy()) {
            m_8127_();
        }
        ejectPassengers();
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    // ---- drops ----

    @Nullable public ItemEntity m_19983_(ItemStack stack) {
        return spawnAtLocation(stack, 0.0F);
    }

    @Nullable public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || level.f_46443_) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_() + yOffset, m_20189_(), stack);
        item.m_32060_();
        if (capturedDrops != null) {
            capturedDrops.add(item);
        } else {
            level.m_7967_(item);
        }
        return item;
    }

    // ---- saving ----

    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128365_("Pos", doubleList(m_20185_(), m_20186_(), m_20189_()));
        tag.m_128365_("Motion", doubleList(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.m_128365_("Rotation", rotation);
        tag.putFloat("FallDistance", f_19789_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", uuid);
        if (customName != null) {
            // Minecraft stores the name as serialized JSON text; here only its plain string goes
            // in, so styling is lost, and keys such as air, silence and portal cooldown are not
            // written.
            tag.m_128359_("CustomName", customName.getString());
        }
        tag.m_128379_("CustomNameVisible", customNameVisible);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Glowing", glowingTag);
        tag.m_128379_("Invisible", invisible);
        tag.m_128405_("TicksFrozen", ticksFrozen);
        if (!tags.isEmpty()) {
            ListTag tagList = new ListTag();
            for (String name : tags) {
                tagList.add(StringTag.m_129297_(name));
            }
            tag.m_128365_("Tags", tagList);
        }
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.m_6426_());
        }
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.m_128437_("Motion", Tag.TAG_DOUBLE);
        ListTag rotation = tag.m_128437_("Rotation", Tag.TAG_FLOAT);
        // Minecraft zeroes any saved motion component above 10 in size and rejects non-finite
        // positions; this stub takes them as stored.
        m_20334_(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        m_7678_(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2), rotation.getFloat(0), rotation.getFloat(1));
        f_19789_ = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128451_("Fire");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) {
            uuid = tag.m_128342_("UUID");
        }
        // The name is read back as literal text, where Minecraft parses JSON.
        customName = tag.m_128441_("CustomName") ? Component.m_237113_(tag.m_128461_("CustomName")) : null;
        customNameVisible = tag.m_128471_("CustomNameVisible");
        noGravity = tag.m_128471_("NoGravity");
        glowingTag = tag.m_128471_("Glowing");
        invisible = tag.m_128471_("Invisible");
        ticksFrozen = tag.m_128451_("TicksFrozen");
        tags.clear();
        ListTag tagList = tag.m_128437_("Tags", Tag.TAG_STRING);
        for (int i = 0; i < tagList.size(); i++) {
            tags.add(tagList.m_128778_(i));
        }
        if (tag.m_128425_("ForgeData", Tag.TAG_COMPOUND)) {
            persistentData = tag.m_128469_("ForgeData").m_6426_();
        }
        m_7378_(tag);
    }

    public void m_7380_(CompoundTag tag) {
    }

    public void m_7378_(CompoundTag tag) {
    }

    private static ListTag doubleList(double... values) {
        ListTag list = new ListTag();
        for (double value : values) {
            list.add(DoubleTag.m_128500_(value));
        }
        return list;
    }

    public enum RemovalReason {
        KILLED(true),
        DISCARDED(true),
        UNLOADED_TO_CHUNK(false),
        UNLOADED_WITH_PLAYER(false),
        CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }

    @FunctionalInterface public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }
}

// Stand-in for Minecraft's Level: a flat world (stone below y 64, air above) with changed blocks, block entities and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation("overworld"));
    public static final int GROUND_Y = 64;
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;
    private static final float NORMAL_DIFFICULTY = 1.5f;

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Holder<Biome> biome;
    private final DamageSources damageSources = new DamageSources();
    private final Map<BlockPos, BlockState> changedBlocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;

    protected Level(boolean isClientSide, ResourceKey<Level> dimension, Holder<Biome> biome) {
        this.f_46443_ = isClientSide;
        this.dimension = dimension;
        this.biome = biome;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    public long m_46467_() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    @Override
    public RandomSource m_213780_() {
        return f_46441_;
    }

    @Nullable
    @Override
    public MinecraftServer m_7654_() {
        return null;
    }

    @Override
    public RegistryAccess m_9598_() {
        return RegistryAccess.BUILT_IN;
    }

    @Override
    public Holder<Biome> m_204166_(BlockPos pos) {
        // Every position has the same biome, unlike Minecraft, where the biome depends on the
        // position.
        return biome;
    }

    @Override
    public DifficultyInstance m_6436_(BlockPos pos) {
        // One fixed difficulty holds for every position and time, whereas Minecraft derives it
        // from the difficulty setting, day time, how long the chunk was inhabited and the moon
        // phase.
        return new DifficultyInstance(NORMAL_DIFFICULTY);
    }

    @Override
    public int m_141937_() {
        return MIN_Y;
    }

    protected void tickTime() {
        // Day time always advances here, whereas Minecraft leaves it still when the
        // doDaylightCycle game rule is off.
        gameTime++;
        dayTime++;
    }

    // ---- blocks ----

    private static boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.m_123342_() < MIN_Y || pos.m_123342_() >= MAX_Y;
    }

    private static BlockState naturalState(BlockPos pos) {
        // Positions outside the build height read as plain air here, while Minecraft returns void
        // air for them.
        return pos.m_123342_() < GROUND_Y && !isOutsideBuildHeight(pos) ? Blocks.STONE.m_49966_() : Blocks.f_50016_.m_49966_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState changed = changedBlocks.get(pos);
        return changed != null ? changed : naturalState(pos);
    }

    @Override
    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        BlockPos key = pos.m_7949_();
        BlockState old = m_8055_(key);
        if (old == state) {
            return false;
        }
        if (state == naturalState(key)) {
            changedBlocks.remove(key);
        } else {
            changedBlocks.put(key, state);
        }
        old.onRemove(this, key, state, false);
        if (state.m_60734_() instanceof EntityBlock entityBlock) {
            BlockEntity existing = m_7702_(key);
            if (existing != null && existing.getType().isValid(state)) {
                existing.setBlockState(state);
            } else {
                BlockEntity created = entityBlock.m_142194_(key, state);
                if (created != null) {
                    setBlockEntity(created);
                }
            }
        }
        // Flags reach only m_7260_, which does nothing, so unlike Minecraft no neighbour updates,
        // shape updates, light changes or client syncs follow a block change.
        m_7260_(key, old, state, flags);
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        // The movedByPiston argument is ignored and the block always becomes air, whereas
        // Minecraft leaves the block's fluid in place and passes the piston move on in the flags.
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // Nothing to send: a client level reads the server level it mirrors.
    }

    @Nullable
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.get(pos);
        return blockEntity == null || blockEntity.isRemoved() ? null : blockEntity;
    }

    public Collection<BlockEntity> blockEntities() {
        return blockEntities.values();
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        // There is no check that the block at this position has a block entity, unlike Minecraft,
        // which logs a warning and refuses the block entity in that case.
        BlockEntity old = blockEntities.put(blockEntity.m_58899_(), blockEntity);
        if (old != null && old != blockEntity) {
            old.setRemoved();
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    protected void tickBlockEntities() {
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (!blockEntity.isRemoved()) {
                tickBlockEntity(blockEntity);
            }
        }
    }

    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockState state = m_8055_(blockEntity.m_58899_());
        if (!(state.m_60734_() instanceof EntityBlock entityBlock) || !blockEntity.getType().isValid(state)) {
            return;
        }
        @SuppressWarnings("unchecked")
        BlockEntityType<T> type = (BlockEntityType<T>) blockEntity.getType();
        BlockEntityTicker<T> ticker = entityBlock.m_142354_(this, state, type);
        if (ticker != null) {
            ticker.tick(this, blockEntity.m_58899_(), state, blockEntity);
        }
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int top = GROUND_Y - 1;
        for (BlockPos pos : changedBlocks.keySet()) {
            if (pos.m_123341_() == x && pos.m_123343_() == z) {
                top = Math.max(top, pos.m_123342_());
            }
        }
        for (int y = top; y >= MIN_Y; y--) {
            if (type.isOpaque().test(m_8055_(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return MIN_Y;
    }

    @Override
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.f_82479_ - from.f_82479_;
        double dy = to.f_82480_ - from.f_82480_;
        double dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_);
        int y = (int) Math.floor(from.f_82480_);
        int z = (int) Math.floor(from.f_82481_);
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double deltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double deltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double nextX = firstCrossing(from.f_82479_, x, stepX, deltaX);
        double nextY = firstCrossing(from.f_82480_, y, stepY, deltaY);
        double nextZ = firstCrossing(from.f_82481_, z, stepZ, deltaZ);
        Direction face = Direction.getNearest(dx, dy, dz).getOpposite();
        double t = 0.0;
        boolean inside = true;
        while (t <= 1.0) {
            BlockPos pos = new BlockPos(x, y, z);
            // Any non-empty shape in a cell counts as a hit at the point where the ray enters that
            // cell, whereas Minecraft clips the ray against the shape itself and also tests
            // fluids, so slabs, stairs or water can give other results here.
            if (!context.getBlockShape(m_8055_(pos), this, pos).m_83281_()) {
                return new BlockHitResult(new Vec3(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t), face, pos, inside);
            }
            inside = false;
            if (nextX <= nextY && nextX <= nextZ) {
                t = nextX;
                x += stepX;
                nextX += deltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (nextY <= nextZ) {
                t = nextY;
                y += stepY;
                nextY += deltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = nextZ;
                z += stepZ;
                nextZ += deltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, Direction.getNearest(-dx, -dy, -dz), BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_));
    }

    private static double firstCrossing(double start, int cell, int step, double delta) {
        if (step > 0) {
            return (cell + 1 - start) * delta;
        }
        return step < 0 ? (start - cell) * delta : Double.MAX_VALUE;
    }

    // ---- entities ----

    /** Every entity in the level, removed ones included until the end of the tick. */
    public List<Entity> getAllEntities() {
        return Collections.unmodifiableList(entities);
    }

    @Override
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || getEntityByUuid(entity.m_20148_()) != null) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    /** Takes an entity out of the level at once, posting EntityLeaveLevelEvent. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity)) {
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    protected void tickEntities() {
        for (Entity entity : List.copyOf(entities)) {
            Entity vehicle = entity.m_20202_();
            if (vehicle != null && (vehicle.m_213877_() || !vehicle.m_20197_().contains(entity))) {
                entity.m_8127_();
            }
            if (!entity.m_213877_() && !entity.isPassenger()) {
                entity.m_8119_();
                tickPassengers(entity);
            }
        }
        for (Entity entity : List.copyOf(entities)) {
            if (entity.m_213877_()) {
                removeEntity(entity);
            }
        }
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity passenger : List.copyOf(vehicle.m_20197_())) {
            if (!passenger.m_213877_() && passenger.m_20202_() == vehicle) {
                passenger.rideTick();
                tickPassengers(passenger);
            }
        }
    }

    @Nullable
    public Entity m_6815_(int id) {
        for (Entity entity : getAllEntities()) {
            if (entity.m_19879_() == id) {
                return entity;
            }
        }
        return null;
    }

    @Nullable
    protected Entity getEntityByUuid(UUID uuid) {
        for (Entity entity : getAllEntities()) {
            if (entity.m_20148_().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity != except && !entity.m_213877_() && entity.m_20191_().intersects(box) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (type.isInstance(entity) && !entity.m_213877_() && entity.m_20191_().intersects(box)) {
                T typed = type.cast(entity);
                if (predicate.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    @Override
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, entity -> !entity.m_5833_());
    }

    @Override
    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    @Nullable
    @Override
    public Player m_45924_(double x, double y, double z, double maxDistance, boolean creativePlayers) {
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player player : m_6907_()) {
            if (player.m_5833_() || (creativePlayers && player.isCreative())) {
                continue;
            }
            double distance = player.m_20275_(x, y, z);
            if ((maxDistance < 0.0 || distance < maxDistance * maxDistance) && distance < best) {
                best = distance;
                nearest = player;
            }
        }
        return nearest;
    }

    // ---- effects without a client to show them ----

    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /**
     * Both sound methods drop the sound, while a Minecraft server level sends it to nearby
     * players.
     */
    @Override
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public Explosion m_255391_(@Nullable Entity source, double x, double y, double z, float radius, boolean fire, Level.ExplosionInteraction interaction) {
        // The fire and interaction arguments are ignored, so no fire is lit and no blocks break,
        // whereas Minecraft lights fire and breaks blocks as these arguments ask.
        Explosion explosion = new Explosion(this, source, x, y, z, radius);
        if (!f_46443_) {
            explosion.explode();
        }
        return explosion;
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT, BLOW;
    }
}

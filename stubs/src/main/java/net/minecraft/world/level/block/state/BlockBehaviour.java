// Stand-in for Minecraft's BlockBehaviour: block properties, the hooks blocks override and the state base class.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final BlockBehaviour.Properties properties;

    protected BlockBehaviour(BlockBehaviour.Properties properties) {
        this.properties = properties;
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.m_60713_(newState.m_60734_())) {
            level.removeBlockEntity(pos);
        }
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // Every colliding block gets a full cube here, while Minecraft uses the state's own shape,
        // so a campfire, for example, collides lower there.
        return properties.hasCollision ? Shapes.block() : Shapes.empty();
    }

    public VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        return getCollisionShape(state, level, pos);
    }

    public static class Properties {
        MapColor mapColor = MapColor.NONE;
        boolean hasCollision = true;
        boolean isAir;
        boolean canOcclude = true;
        boolean requiresCorrectToolForDrops;
        float destroyTime;

        public static BlockBehaviour.Properties m_284310_() {
            return new BlockBehaviour.Properties();
        }

        public BlockBehaviour.Properties m_284180_(MapColor mapColor) {
            this.mapColor = mapColor;
            return this;
        }

        public BlockBehaviour.Properties m_60955_() {
            canOcclude = false;
            return this;
        }

        public BlockBehaviour.Properties m_60999_() {
            requiresCorrectToolForDrops = true;
            return this;
        }

        /**
         * Only destroy time is set; Minecraft's single-argument strength also sets explosion
         * resistance to the same value.
         */
        public BlockBehaviour.Properties m_60978_(float strength) {
            destroyTime = strength;
            return this;
        }

        public BlockBehaviour.Properties noCollission() {
            hasCollision = false;
            canOcclude = false;
            return this;
        }

        public BlockBehaviour.Properties air() {
            isAir = true;
            return this;
        }
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        private BlockState asState() {
            return (BlockState) this;
        }

        public Block m_60734_() {
            return owner;
        }

        public boolean m_60713_(Block block) {
            return owner == block;
        }

        public boolean m_60795_() {
            return owner.properties.isAir;
        }

        public boolean hasBlockEntity() {
            return owner instanceof EntityBlock;
        }

        public boolean blocksMotion() {
            return owner.properties.hasCollision;
        }

        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
            return owner.getCollisionShape(asState(), level, pos);
        }

        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction direction) {
            // The direction is ignored and any non-empty support shape counts, unlike Minecraft,
            // which checks that the face toward that direction is fully covered.
            return !owner.getBlockSupportShape(asState(), level, pos).m_83281_();
        }

        public InteractionResult use(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return owner.m_6227_(asState(), level, hit.getBlockPos(), player, hand, hit);
        }

        public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
            owner.m_6810_(asState(), level, pos, newState, movedByPiston);
        }
    }
}

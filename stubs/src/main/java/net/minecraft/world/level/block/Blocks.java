// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and the flat world use, registered under vanilla ids.
package net.minecraft.world.level.block;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public class Blocks {
    /**
     * Unlike the vanilla blocks, these carry no sounds, light levels, random ticks or explosion
     * resistance, only the few properties this stub's Properties records.
     */
    public static final Block f_50016_ = register("air", new Block(BlockBehaviour.Properties.m_284310_().noCollission().air()));
    public static final Block STONE = register("stone", new Block(stone().m_60978_(1.5f)));
    public static final Block f_49999_ = register("oak_log", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(2.0f)));
    public static final Block f_50002_ = register("jungle_log", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(2.0f)));
    public static final Block f_50050_ = register("oak_leaves", new LeavesBlock(leaves()));
    public static final Block f_50053_ = register("jungle_leaves", new LeavesBlock(leaves()));
    public static final Block f_50542_ = register("white_concrete", new Block(stone().m_60978_(1.8f)));
    public static final Block FIRE = register("fire", new FireBlock(BlockBehaviour.Properties.m_284310_().noCollission()));
    public static final Block CAMPFIRE = register("campfire",
            new CampfireBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0f).m_60955_()));

    private static BlockBehaviour.Properties stone() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60999_();
    }

    private static BlockBehaviour.Properties leaves() {
        return BlockBehaviour.Properties.m_284310_().m_60978_(0.2f).m_60955_();
    }

    private static <T extends Block> T register(String id, T block) {
        ((MappedRegistry<Block>) BuiltInRegistries.BLOCK).register(new ResourceLocation("minecraft", id), block);
        return block;
    }
}

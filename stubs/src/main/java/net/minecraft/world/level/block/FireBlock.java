// Stand-in for Minecraft's FireBlock: plain fire without spreading or burning out.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class FireBlock extends BaseFireBlock {
    public FireBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}

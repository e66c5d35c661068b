/*
 * Defines a block with no behaviour of its own beyond what its properties give.
 */
package user.apocalypsenight.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class ApocalypseAltarBlock extends Block {

    public ApocalypseAltarBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);
    }
}

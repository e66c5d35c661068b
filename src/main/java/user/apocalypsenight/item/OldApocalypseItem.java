/*
 * Consumes one of the held item on the server and gives the player the contract built by
 * PalBookItem.createApocalynightContract for that level and player.
 */
package user.apocalypsenight.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class OldApocalypseItem extends Item {
    public OldApocalypseItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // The client just returns m_19090_. The contract is created only on the server.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(held);
        }

        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.m_19098_(held);
        }
        if (!(level instanceof ServerLevel sl)) {
            return InteractionResultHolder.m_19098_(held);
        }

        ItemStack contract = PalBookItem.createApocalynightContract(sl, sp);
        // If m_36054_ returns false, the contract goes to m_36176_ instead. Either way, one held
        // item is then removed.
        if (!sp.m_150109_().m_36054_(contract)) {
            sp.m_36176_(contract, false);
        }
        held.m_41774_(1);
        return InteractionResultHolder.m_19096_(held);
    }
}

/*
 * Checks that using Old Apocalypse takes one item from the held stack and produces a pal book
 * contract for an Apocalynight at level 1, owned by the user. The contract goes into the inventory
 * when there is room. When there is none, it is dropped in the world next to the player.
 */
package user.apocalypsenight.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.registry.ModItems;

class OldApocalypseItemTest {
    private MinecraftServer server;
    private ServerPlayer steve;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        steve = server.m_6846_().login("Steve");
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    private void use() {
        steve.gameMode.useItem(steve, steve.m_9236_(), steve.m_21205_(), InteractionHand.MAIN_HAND);
    }

    private void assertApocalynightContract(ItemStack book) {
        // The stack is passed as the failure message, so a wrong item shows what was produced
        // instead.
        assertTrue(book.m_150930_(ModItems.PAL_BOOK.get()), book.toString());
        CompoundTag tag = book.m_41783_();
        assertEquals("apocalypse_night:apocalynight", tag.m_128461_("PalType"));
        assertEquals(1, tag.m_128451_("PalLevel"));
        assertEquals(steve.m_20148_(), tag.m_128342_("PalOwner"));
    }

    @Test
    void rightClickTurnsOneIntoAnApocalynightContract() {
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.OLD_APOCALYPSE.get(), 3));

        use();

        assertEquals(2, steve.m_21205_().m_41613_());
        // The contract is looked for in slot 1, the next slot after the held stack, which still
        // holds the remaining two items.
        assertApocalynightContract(steve.m_150109_().f_35974_.get(1));
    }

    @Test
    void aFullInventoryDropsTheContractAtTheFeet() {
        // Slots 1 to 35 are filled with full stacks and only the held slot is left, so the
        // contract cannot be stored and must be dropped.
        for (int slot = 1; slot < 36; slot++) {
            steve.m_150109_().f_35974_.set(slot, new ItemStack(Items.f_42755_, 64));
        }
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.OLD_APOCALYPSE.get(), 2));

        use();

        assertEquals(1, steve.m_21205_().m_41613_());
        // Searches a box grown by 2 around Steve. Exactly one item entity must be there, and it
        // must be the contract.
        List<ItemEntity> dropped = steve.m_9236_().m_45976_(ItemEntity.class, steve.m_20191_().m_82400_(2));
        assertEquals(1, dropped.size());
        assertApocalynightContract(dropped.get(0).m_32055_());
    }
}

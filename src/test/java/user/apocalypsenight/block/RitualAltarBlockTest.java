/*
 * Runs one altar life cycle on a live server. Steve places the altar from its block item, opens it
 * with an empty hand, and moves stacks through RitualAltarMenu by slot clicks. The test then
 * checks that a new block entity loaded from the saved tag has the same contents, and breaks the
 * altar to collect its drops.
 */
package user.apocalypsenight.block;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.block.entity.RitualAltarBlockEntity;
import user.apocalypsenight.client.screen.RitualAltarScreen;
import user.apocalypsenight.menu.RitualAltarMenu;
import user.apocalypsenight.registry.ModBlockItems;
import user.apocalypsenight.registry.ModItems;

class RitualAltarBlockTest {
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer steve;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        level = server.m_129783_();
        steve = server.m_6846_().login("Steve");
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    private void rightClick(BlockPos pos, Direction face) {
        // Uses whatever the main hand holds at that moment, so callers set the hand first.
        ItemStack hand = steve.m_21205_();
        steve.gameMode.useItemOn(steve, level, hand, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    @Test
    void placedAltarOpensItsMenuFiltersTheTopSlotKeepsAndDropsItsContents() {
        BlockPos ground = new BlockPos(2, 63, 2);
        BlockPos pos = ground.m_7494_();
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModBlockItems.RITUAL_ALTAR.get()));
        // Clicking the ground's top face places the altar one block up, at pos.
        rightClick(ground, Direction.UP);
        RitualAltarBlockEntity altar = (RitualAltarBlockEntity) level.m_7702_(pos);
        assertNotNull(altar);

        // With an empty hand the click opens the menu instead of placing something.
        steve.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        rightClick(pos, Direction.UP);
        RitualAltarMenu menu = assertInstanceOf(RitualAltarMenu.class, steve.f_36096_);
        // Both sides must have switched: the server player's container and the client's current
        // screen.
        assertInstanceOf(RitualAltarScreen.class, Minecraft.m_91087_().f_91080_);

        // Hotbar slot 0 is menu slot 31; the top altar slot (menu slot 0) refuses wheat, a bottom slot takes it.
        steve.m_150109_().f_35974_.set(0, new ItemStack(Items.f_42405_, 5));
        steve.m_150109_().f_35974_.set(1, new ItemStack(ModItems.END_SHADOW.get(), 3));
        // The first click lifts 5 f_42405_ onto the cursor; the click on slot 0 is refused, so
        // SLOT_SHADOW stays empty, and slot 1 then takes all 5.
        menu.clicked(31, 0, ClickType.PICKUP, steve);
        menu.clicked(0, 0, ClickType.PICKUP, steve);
        assertTrue(altar.getItems().getStackInSlot(RitualAltarBlockEntity.SLOT_SHADOW).m_41619_());
        menu.clicked(1, 0, ClickType.PICKUP, steve);
        assertEquals(5, altar.getItems().getStackInSlot(RitualAltarBlockEntity.SLOT_LEFT).m_41613_());
        // Shift-click moves the End Shadow to the first slot that takes it: the top slot.
        menu.clicked(32, 0, ClickType.QUICK_MOVE, steve);
        assertEquals(3, altar.getItems().getStackInSlot(RitualAltarBlockEntity.SLOT_SHADOW).m_41613_());
        // And back out of the altar.
        menu.clicked(1, 0, ClickType.QUICK_MOVE, steve);
        assertTrue(altar.getItems().getStackInSlot(RitualAltarBlockEntity.SLOT_LEFT).m_41619_());
        // After the quick move out, the 5 may land in any hotbar slot, so the count is summed over
        // all of them.
        assertEquals(5, steve.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(Items.f_42405_)).mapToInt(ItemStack::m_41613_).sum());

        // Contents survive a save and load into a new block entity.
        RitualAltarBlockEntity copy = new RitualAltarBlockEntity(pos, altar.m_58900_());
        // The copy is built at the same pos and state, then reads the tag the altar writes.
        copy.m_142466_(altar.saveWithoutMetadata());
        assertEquals(3, copy.getItems().getStackInSlot(RitualAltarBlockEntity.SLOT_SHADOW).m_41613_());

        steve.gameMode.destroyBlock(pos);
        // Breaking removes the block entity; the 3 End Shadow are found as item entities within 1
        // block and summed across stacks.
        assertNull(level.m_7702_(pos));
        int dropped = level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(1)).stream().map(ItemEntity::m_32055_)
                .filter(s -> s.m_150930_(ModItems.END_SHADOW.get())).mapToInt(ItemStack::m_41613_).sum();
        assertEquals(3, dropped);
    }
}

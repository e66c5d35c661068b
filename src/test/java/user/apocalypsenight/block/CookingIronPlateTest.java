/*
 * Tests the cooking iron plate on a campfire through Steve's clicks. placePlate sets the plate
 * above a campfire, put right-clicks one stack onto it and reports what is left in hand, and
 * itemsAround reads the item entities near the plate after ticks. The cases cover a four-item
 * recipe that drops one steak on exactly the 200th tick, and refusal without a lit campfire or
 * past four items. They also cover taking the last item back, drops on breaking, order-independent
 * recipes, and a non-recipe set that never cooks.
 */
package user.apocalypsenight.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.registry.ModBlockItems;
import user.apocalypsenight.registry.ModItems;

class CookingIronPlateTest {
    private static final BlockPos FIRE = new BlockPos(0, 64, 5);
    /**
     * Placing against FIRE's top face must put the plate here, since every later click targets
     * PLATE.
     */
    private static final BlockPos PLATE = FIRE.m_7494_();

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

    /** A lit campfire (or none) with the plate placed on top by the player. */
    private void placePlate(boolean campfire) {
        if (campfire) {
            level.m_46597_(FIRE, Blocks.CAMPFIRE.m_49966_());
        }
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModBlockItems.COOKING_IRON_PLATE.get()));
        // Without a campfire the plate is placed by clicking PLATE itself.
        rightClick(campfire ? FIRE : PLATE);
    }

    private void rightClick(BlockPos pos) {
        steve.gameMode.useItemOn(steve, level, steve.m_21205_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5),
                        Direction.UP, pos, false));
    }

    /** Right-clicks the plate once with the given stack in hand; returns what is left in the hand. */
    private int put(Item item, int count) {
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item, count));
        rightClick(PLATE);
        return steve.m_21205_().m_41613_();
    }

    private List<ItemStack> itemsAround() {
        // The plate's block grown by 3 on each side.
        return level.m_45976_(ItemEntity.class, new AABB(PLATE).m_82400_(3)).stream().map(ItemEntity::m_32055_).toList();
    }

    @Test
    void fourItemsOnALitCampfireCookASteakIn200Ticks() {
        placePlate(true);
        assertEquals(0, steve.m_21205_().m_41613_());

        // Each click takes one item: 2 in hand leave 1, and after the next three calls the plate
        // holds four items, two f_42579_, one f_42405_ and one SHADOW.
        assertEquals(1, put(Items.f_42579_, 2));
        assertEquals(0, put(Items.f_42405_, 1));
        assertEquals(0, put(ModItems.SHADOW.get(), 1));
        assertEquals(0, put(Items.f_42579_, 1));

        // Nothing is out after 199 ticks; the 200th tick yields exactly one drop, the steak, and
        // no leftover ingredients.
        TestHost.tick(server, 199);
        assertTrue(itemsAround().isEmpty());
        TestHost.tick(server, 1);

        List<ItemStack> drops = itemsAround();
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).m_150930_(ModItems.SIMPLE_DESERT_STEAK.get()));
    }

    @Test
    void plateRefusesWithoutALitCampfireAndWhenFull() {
        placePlate(false);
        assertEquals(1, put(Items.f_42579_, 1));
        // A campfire whose f_51227_ is false refuses the item just as no campfire does.
        level.m_46597_(FIRE, Blocks.CAMPFIRE.m_49966_().setValue(CampfireBlock.f_51227_, false));
        assertEquals(1, put(Items.f_42579_, 1));

        level.m_46597_(FIRE, Blocks.CAMPFIRE.m_49966_());
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42579_, 8));
        for (int click = 0; click < 5; click++) {
            rightClick(PLATE);
        }
        // With 8 in hand, five clicks: four are taken and the fifth is refused, leaving 4.
        assertEquals(4, steve.m_21205_().m_41613_());
    }

    @Test
    void emptyHandTakesTheLastItemBackAndBreakingDropsTheRest() {
        placePlate(true);
        put(Items.f_42579_, 1);
        put(Items.f_42405_, 1);

        // The empty-hand click returns the item added last, f_42405_; breaking then drops only the
        // f_42579_ still on the plate.
        rightClick(PLATE);
        assertTrue(steve.m_21205_().m_150930_(Items.f_42405_));

        steve.gameMode.destroyBlock(PLATE);
        List<ItemStack> drops = itemsAround();
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).m_150930_(Items.f_42579_));
    }

    @Test
    void recipesIgnoreOrderAndOtherItemsNeverCook() {
        placePlate(true);
        // The ingredients go in an order of their own, yet the result after 200 ticks is
        // DELICIOUS_SNOWY_STEAK.
        put(ModItems.END_SHADOW.get(), 1);
        put(Items.f_42579_, 1);
        put(Items.f_42501_, 1);
        put(Items.f_42579_, 1);
        TestHost.tick(server, 200);
        assertTrue(itemsAround().get(0).m_150930_(ModItems.DELICIOUS_SNOWY_STEAK.get()));
        // Removing the result leaves the area empty for the next check.
        level.m_45976_(ItemEntity.class, new AABB(PLATE).m_82400_(3)).forEach(ItemEntity::m_146870_);

        for (int i = 0; i < 4; i++) {
            put(Items.f_42579_, 1);
        }
        // Four f_42579_ match no recipe: 400 ticks later nothing has dropped, and a click still
        // hands one back.
        TestHost.tick(server, 400);
        assertTrue(itemsAround().isEmpty());
        rightClick(PLATE);
        assertTrue(steve.m_21205_().m_150930_(Items.f_42579_));
    }
}

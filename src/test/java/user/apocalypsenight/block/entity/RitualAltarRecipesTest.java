/*
 * Drives the altar's recipes through its menu. Each test starts a server, logs in Steve, places an
 * altar at ALTAR and opens its menu. It then fills menu slots by setting the cursor and clicking,
 * and ticks the server so the altar's ticker runs. Checks cover slot contents, live entities, chat
 * lines and stack data. Enhancement and attachment results are asserted right after the last put
 * with no ticks, so those recipes apply on the click itself.
 */
package user.apocalypsenight.block.entity;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.item.PossessionBookItem;
import user.apocalypsenight.registry.ModBlockItems;
import user.apocalypsenight.registry.ModEntities;
import user.apocalypsenight.registry.ModItems;
import user.apocalypsenight.util.RelicEnhancementUtil;
import user.apocalypsenight.util.SwordAttachmentUtil;

/** The altar's recipes as a player fills its menu: Code summons, enhancement, attachments, book abilities. */
class RitualAltarRecipesTest {
    // Menu slots: 0 top (shadow), 1 left, 2 middle, 3 right.
    private static final int TOP = 0, LEFT = 1, MID = 2, RIGHT = 3;
    /**
     * The altar sits here; setup places it by clicking the top of the block below.
     */
    private static final BlockPos ALTAR = new BlockPos(2, 64, 2);

    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer steve;
    private RitualAltarBlockEntity altar;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        level = server.m_129783_();
        steve = server.m_6846_().login("Steve");
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModBlockItems.RITUAL_ALTAR.get()));
        rightClick(ALTAR.m_7495_());
        // Placing used up the single block item, so this second click, now with an empty hand,
        // opens the menu that put and in work on.
        rightClick(ALTAR);
        altar = (RitualAltarBlockEntity) level.m_7702_(ALTAR);
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    private void rightClick(BlockPos pos) {
        steve.gameMode.useItemOn(steve, level, steve.m_21205_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** Puts a stack from the cursor into a menu slot, as a player's click does. */
    private void put(int slot, Item item, int count) {
        put(slot, new ItemStack(item, count));
    }

    private void put(int slot, ItemStack stack) {
        // A PICKUP click with a full cursor puts it into the slot if the slot allows it; whatever
        // isn't taken stays on the cursor unchecked.
        steve.f_36096_.setCarried(stack);
        steve.f_36096_.clicked(slot, 0, ClickType.PICKUP, steve);
    }

    private ItemStack in(int slot) {
        return steve.f_36096_.getSlot(slot).m_7993_();
    }

    private static Item relic(String boss) {
        return ModItems.getRelicForBoss(new ResourceLocation("apocalypse_night", boss));
    }

    private List<Entity> spawned(EntityType<?> type) {
        // Only entities of exactly that type for which m_6084_ is true.
        return level.getAllEntities().stream().filter(e -> e.m_6095_() == type && e.m_6084_()).toList();
    }

    private long said(String text) {
        return steve.receivedMessages().stream().map(Component::getString).filter(s -> s.contains(text)).count();
    }

    @Test
    void oneOfEachHeadRelicSummonsCodeRedAtNightThenTheCooldownRefusesEveryCodeRitual() {
        put(TOP, ModItems.END_SHADOW.get(), 2);
        put(LEFT, relic("desert_boss_01"), 1);
        put(MID, relic("jungle_boss_01"), 1);
        put(RIGHT, relic("snowy_boss_01"), 1);
        // One of each _01 relic and 2 End Shadow: within 20 ticks one Code Red appears about 10
        // blocks above the altar and the day time is set near 13000 of 24000. Steve gets one boss
        // bar, and one shadow and all three relics are used.
        TestHost.tick(server, 20);

        List<Entity> red = spawned(ModEntities.CODE_RED.get());
        assertEquals(1, red.size());
        assertEquals(ALTAR.m_123342_() + 10, red.get(0).m_20186_(), 1.0);
        assertEquals(13000L, level.getDayTime() % 24000L, 20L);
        assertEquals(1, steve.bossEvents().size());
        assertEquals(1, in(TOP).m_41613_());
        assertTrue(in(LEFT).m_41619_() && in(MID).m_41619_() && in(RIGHT).m_41619_());

        // The chest triad (Code Blue) is a Code ritual too: refused while the 12000-tick cooldown runs.
        put(LEFT, relic("desert_boss_02"), 1);
        put(MID, relic("jungle_boss_02"), 1);
        put(RIGHT, relic("snowy_boss_02"), 1);
        TestHost.tick(server, 20);

        assertEquals(0, spawned(ModEntities.CODE_BLUE.get()).size());
        // The cooldown is 12000 ticks, 600 s at 20 ticks per second; with at least 20 ticks gone
        // since the summon, the message reads 599 s and the relics stay.
        assertEquals(1, said("The altar can summon again in 599 s."));
        assertFalse(in(LEFT).m_41619_());
    }

    @Test
    void bulkBiomeRecipesNeedTenOfEachRelicAndAreRefusedWithoutConsumingBelowThat() {
        put(TOP, ModItems.END_SHADOW.get(), 5);
        put(LEFT, relic("snowy_boss_05"), 9);
        put(MID, relic("snowy_boss_07"), 10);
        put(RIGHT, relic("snowy_boss_05"), 10);
        TestHost.tick(server, 20);
        assertEquals(0, spawned(ModEntities.CODE_BLUE.get()).size());
        // 9 of snowy_boss_05 on the left falls short of 10: nothing spawns and the 9 stay.
        assertEquals(9, in(LEFT).m_41613_());

        put(LEFT, relic("snowy_boss_05"), 1);
        TestHost.tick(server, 20);
        assertEquals(1, spawned(ModEntities.CODE_BLUE.get()).size());
        // With 10 in each slot Code Blue spawns, and all four slots are emptied, the 5 End Shadow
        // included.
        assertTrue(in(TOP).m_41619_() && in(LEFT).m_41619_() && in(MID).m_41619_() && in(RIGHT).m_41619_());
    }

    @Test
    void codeWhiteNeedsTenEndShadowAndABlockedSpawnKeepsTheInputs() {
        put(TOP, ModItems.END_SHADOW.get(), 9);
        put(LEFT, ModItems.CODE_RED_RELIC.get(), 1);
        put(MID, ModItems.CODE_BLUE_RELIC.get(), 1);
        put(RIGHT, ModItems.CODE_GREEN_RELIC.get(), 1);
        TestHost.tick(server, 20);
        // 9 End Shadow are one short of the 10 that Code White needs.
        assertEquals(0, spawned(ModEntities.CODE_WHITE.get()).size());

        put(TOP, ModItems.END_SHADOW.get(), 1);
        // Stone 10 blocks above the altar, the height Code Red appeared at, blocks the spawn; the
        // altar says it is not ready and keeps all 10 shadows.
        level.m_46597_(ALTAR.m_6630_(10), Blocks.STONE.m_49966_());
        TestHost.tick(server, 20);
        assertEquals(0, spawned(ModEntities.CODE_WHITE.get()).size());
        assertEquals(1, said("The altar is not ready."));
        assertEquals(10, in(TOP).m_41613_());

        level.removeBlock(ALTAR.m_6630_(10), false);
        TestHost.tick(server, 20);
        assertEquals(1, spawned(ModEntities.CODE_WHITE.get()).size());
        assertTrue(in(TOP).m_41619_() && in(LEFT).m_41619_());
    }

    @Test
    void codeBlackFromThirtyEndShadowOrALoneBlackShadow() {
        put(TOP, ModItems.END_SHADOW.get(), 30);
        put(LEFT, ModItems.OLD_APOCALYPSE.get(), 1);
        put(MID, ModItems.CODE_WHITE_SHADOW.get(), 1);
        put(RIGHT, ModItems.OLD_APOCALYPSE.get(), 1);
        TestHost.tick(server, 20);
        assertEquals(1, spawned(ModEntities.CODE_BLACK.get()).size());
        // 30 End Shadow with this trio summon Code Black, and the top and middle slots are used
        // up.
        assertTrue(in(TOP).m_41619_() && in(MID).m_41619_());

        // After the 10-minute cooldown one Code Black Shadow alone summons another.
        TestHost.tick(server, 12000);
        put(TOP, ModItems.CODE_BLACK_SHADOW.get(), 2);
        TestHost.tick(server, 20);
        assertEquals(2, spawned(ModEntities.CODE_BLACK.get()).size());
        // A lone Code Black Shadow summons another: one of the 2 is used, and the first Code Black
        // is still alive, making two.
        assertEquals(1, in(TOP).m_41613_());
    }

    @Test
    void enhancementCostsTwoToTheNRelicsPerSlotAndCountsUp() {
        put(TOP, Items.IRON_SWORD, 1);
        put(LEFT, relic("forest_boss_08"), 1);
        put(MID, relic("forest_boss_08"), 1);
        put(RIGHT, relic("forest_boss_08"), 1);
        // The first enhancement costs 1 relic per slot (2 to the power 0) and applies on the last
        // put, with no ticks.
        assertEquals(1, RelicEnhancementUtil.getTotalEnhancements(in(TOP)));
        assertTrue(in(LEFT).m_41619_());

        // The second costs 2 per slot: one of each is not enough, and a helmet relic never fits a sword.
        put(LEFT, relic("forest_boss_08"), 1);
        put(MID, relic("forest_boss_08"), 1);
        put(RIGHT, relic("forest_boss_08"), 1);
        TestHost.tick(server, 20);
        // The second costs 2 per slot (2 to the power 1), so one each is refused even after 20
        // ticks and stays in place.
        assertEquals(1, RelicEnhancementUtil.getTotalEnhancements(in(TOP)));
        put(LEFT, relic("forest_boss_08"), 1);
        put(MID, relic("forest_boss_08"), 1);
        put(RIGHT, relic("forest_boss_08"), 1);
        ItemStack sword = in(TOP);
        // A second relic in each slot makes 2 per slot: the total and the forest level both become
        // 2, and the slots empty.
        assertEquals(2, RelicEnhancementUtil.getTotalEnhancements(sword));
        assertEquals(2, RelicEnhancementUtil.getBiomeLevel(sword, "forest"));
        assertTrue(in(LEFT).m_41619_() && in(MID).m_41619_() && in(RIGHT).m_41619_());
    }

    @Test
    void attachmentSetsTheFlagUsesTheInputsAndSaysSoOnce() {
        put(TOP, Items.IRON_SWORD, 1);
        put(MID, ModItems.SWORD_ATTACHMENT_LEAP_SLASH.get(), 2);

        assertTrue(SwordAttachmentUtil.hasLeapSlash(in(TOP)));
        // Of the 2 attachments one is used, and the one left over triggers no refusal message.
        assertEquals(1, in(MID).m_41613_());
        assertEquals(1, said("Leap Slash attached."));
        assertEquals(0, said("already has"));
    }

    @Test
    void diamondSwordsAlsoTakeEndShadowLeftAndRight() {
        put(TOP, Items.DIAMOND_SWORD, 1);
        put(MID, ModItems.SWORD_ATTACHMENT_DUAL_SLASH.get(), 1);
        TestHost.tick(server, 20);
        // A diamond sword with only the attachment gets nothing, even after 20 ticks.
        assertFalse(SwordAttachmentUtil.hasDualSlash(in(TOP)));

        put(LEFT, ModItems.END_SHADOW.get(), 2);
        put(RIGHT, ModItems.END_SHADOW.get(), 1);
        // With End Shadow left and right the flag is set: one shadow leaves each side slot and the
        // attachment is used.
        assertTrue(SwordAttachmentUtil.hasDualSlash(in(TOP)));
        assertEquals(1, in(LEFT).m_41613_());
        assertTrue(in(MID).m_41619_() && in(RIGHT).m_41619_());
        assertEquals(1, said("Dual Slash attached."));
        assertEquals(0, said("already has"));
    }

    @Test
    void anAttachmentTheWeaponAlreadyHasIsRefusedAndKept() {
        ItemStack axe = new ItemStack(Items.IRON_AXE);
        // The axe has Evasive Dodge before it goes in, so the matching attachment is refused.
        SwordAttachmentUtil.addEvasiveDodge(axe);
        put(TOP, axe);
        put(MID, ModItems.SWORD_ATTACHMENT_EVASIVE_DODGE.get(), 1);

        assertEquals(1, in(MID).m_41613_());
        assertEquals(1, said("This weapon already has that ability."));
    }

    /**
     * A pal book whose tag holds PalHas true and the boss id as PalType; m_41751_ sets it as the
     * stack's tag.
     */
    private static ItemStack palBook(String type) {
        ItemStack book = new ItemStack(ModItems.PAL_BOOK.get());
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("PalHas", true);
        tag.m_128359_("PalType", type);
        book.m_41751_(tag);
        return book;
    }

    private void putBooks(String type) {
        put(LEFT, palBook(type));
        put(MID, palBook(type));
        put(RIGHT, palBook(type));
        // One book per lower slot, then 20 ticks for the ticker to act.
        TestHost.tick(server, 20);
    }

    @Test
    void threePalBooksOfOneBossAddItsAbilityOnceAndRefusedTypesAreSaidSo() {
        put(TOP, ModItems.POSSESSION_BOOK.get(), 1);
        putBooks("apocalypse_night:desert_boss_03");
        assertEquals(List.of("desert_boss_03"), PossessionBookItem.getAbilities(in(TOP)));
        assertEquals(1, said("Ability added to possession book: desert_boss_03"));
        // The ability is stored as the id's path, desert_boss_03, and the three books are used.
        assertTrue(in(LEFT).m_41619_());

        putBooks("apocalypse_night:desert_boss_03");
        assertEquals(1, said("This ability is already in the possession book."));
        assertEquals(1, in(LEFT).m_41613_());

        // The kept books are quick-moved out so the forest books go into empty slots.
        steve.f_36096_.clicked(LEFT, 0, ClickType.QUICK_MOVE, steve);
        steve.f_36096_.clicked(MID, 0, ClickType.QUICK_MOVE, steve);
        steve.f_36096_.clicked(RIGHT, 0, ClickType.QUICK_MOVE, steve);
        putBooks("apocalypse_night:forest_boss_05");
        // forest_boss_05 is refused with a message naming it forestboss05; the book keeps its one
        // ability and the inputs stay.
        assertTrue(said("forestboss05 cannot be extracted.") > 0);
        assertEquals(1, PossessionBookItem.getAbilities(in(TOP)).size());
        assertFalse(in(LEFT).m_41619_());
    }
}

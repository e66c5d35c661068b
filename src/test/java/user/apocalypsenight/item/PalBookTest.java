/*
 * Checks the pal book on a hosted server: Steve sneaks with the book in his main hand, uses it on
 * an entity to capture or level up a pal, and uses it on the ground to summon or recall the pal it
 * holds. Every use is judged by the last chat message the server sends, with an empty string
 * meaning no message, and by the book's tag data, the pals found nearby and Steve's XP levels.
 * Pals are first put into a downed state with one large hit, because capture depends on it. The
 * book's contents carry from one call to the next, so capture has to come before summon, level-up
 * or recall.
 */
package user.apocalypsenight.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.entity.PalBaseEntity;
import user.apocalypsenight.entity.RabbnightEntity;
import user.apocalypsenight.entity.RavanightEntity;
import user.apocalypsenight.registry.ModEntities;
import user.apocalypsenight.registry.ModItems;

class PalBookTest {
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer steve;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        level = server.m_129783_();
        steve = server.m_6846_().login("Steve");
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PAL_BOOK.get()));
        // Sneaking stays on for the whole test, so every interaction below is a sneak-use.
        steve.setShiftKeyDown(true);
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    private ItemStack book() {
        return steve.m_21205_();
    }

    /**
     * Returns the message that interaction produced, or an empty string if it sent none.
     */
    private String sneakUseOn(ServerPlayer player, Entity target) {
        int before = player.receivedMessages().size();
        player.interactOn(target, InteractionHand.MAIN_HAND);
        return lastMessage(player, before);
    }

    /**
     * Aims at the top face of the block at y 63 on the given column; a summoned pal then stands on
     * that block, at y 64.
     */
    private String sneakUseOnGround(int x, int z) {
        int before = steve.receivedMessages().size();
        BlockPos ground = new BlockPos(x, 63, z);
        steve.gameMode.useItemOn(steve, level, book(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false));
        return lastMessage(steve, before);
    }

    /**
     * Counting messages before the call tells a new message apart from an old one; a message sent
     * earlier is never returned.
     */
    private static String lastMessage(ServerPlayer player, int before) {
        int size = player.receivedMessages().size();
        return size == before ? "" : player.receivedMessages().get(size - 1).getString();
    }

    /**
     * A hit of 1.0E7 must leave the pal downed instead of dead; the assertion stops the test here
     * if it does not.
     */
    private <T extends PalBaseEntity> T downed(EntityType<T> type) {
        T pal = type.spawn(level, new BlockPos(2, 64, 0), MobSpawnType.NATURAL);
        pal.m_6469_(level.m_269111_().m_269075_(steve), 1.0E7F);
        assertTrue(pal.isDowned());
        return pal;
    }

    /**
     * Adds up stack sizes across the player's inventory stacks, so relics split over several
     * stacks are all counted.
     */
    private int count(Item item) {
        int n = 0;
        for (ItemStack stack : steve.m_150109_().f_35974_) {
            if (stack.m_150930_(item)) n += stack.m_41613_();
        }
        return n;
    }

    /**
     * Takes the first captured pal within 16 blocks of Steve; with none, get(0) throws, which
     * fails the calling test.
     */
    private PalBaseEntity summoned() {
        return level.m_6443_(PalBaseEntity.class, steve.m_20191_().m_82400_(16), PalBaseEntity::isCaptured).get(0);
    }

    @Test
    void capturingADownedBossStoresItAndGivesItsRelics() {
        PalBaseEntity boss = downed(ModEntities.SNOWY_BOSS_02.get());

        assertEquals("The pal was saved in the book.", sneakUseOn(steve, boss));

        assertFalse(boss.m_6084_());
        assertTrue(book().m_41783_().m_128471_("PalHas"));
        assertEquals("apocalypse_night:snowy_boss_02", book().m_41783_().m_128461_("PalType"));
        Item relic = ModItems.getRelicForBoss(new ResourceLocation("apocalypse_night", "snowy_boss_02"));
        int relics = count(relic);
        // The drop amount varies, so only the 1 to 4 range is checked.
        assertTrue(relics >= 1 && relics <= 4, "1-4 relics, got " + relics);
    }

    @Test
    void captureRefusals() {
        RavanightEntity standing = ModEntities.RAVANIGHT.get().spawn(level, new BlockPos(2, 64, 0), MobSpawnType.NATURAL);
        assertEquals("", sneakUseOn(steve, standing), "a pal that is not downed is not taken");
        assertTrue(standing.m_6084_());

        RabbnightEntity rabb = ModEntities.RABBNIGHT.get().spawn(level, new BlockPos(-2, 64, 0), MobSpawnType.NATURAL);
        TestHost.tick(server, 1);
        // A single point of damage, one tick after spawning, is what makes this pal leave a clone,
        // which the search within 4 blocks then finds.
        rabb.m_6469_(level.m_269111_().m_269075_(steve), 1.0F);
        RabbnightEntity clone = level.m_6443_(RabbnightEntity.class, rabb.m_20191_().m_82400_(4), PalBaseEntity::isClone).get(0);
        assertEquals("A clone cannot be saved or upgraded.", sneakUseOn(steve, clone));

        PalBaseEntity rushBoss = downed(ModEntities.SNOWY_BOSS_02.get());
        // The boss is downed, but the boss-rush flag still stops its capture and gives the downed
        // message.
        rushBoss.getPersistentData().m_128379_("BossRush", true);
        assertEquals("It must be downed before it can be captured.", sneakUseOn(steve, rushBoss));

        sneakUseOn(steve, downed(ModEntities.LLAMNIGHT.get()));
        RavanightEntity second = downed(ModEntities.RAVANIGHT.get());
        // The book already holds the llama pal, so a second downed pal is refused.
        assertEquals("This book already holds a pal.", sneakUseOn(steve, second));

        ServerPlayer alex = server.m_6846_().login("Alex");
        alex.setShiftKeyDown(true);
        // Alex gets a copy of Steve's filled book, so ownership travels with the copied stack and
        // Alex is refused.
        alex.m_21008_(InteractionHand.MAIN_HAND, book().m_41777_());
        assertEquals("This is not your book.", sneakUseOn(alex, second));
        assertTrue(second.m_6084_());
    }

    @Test
    void usingTheBookOnYourOwnPalLevelsItUpForXpLevels() {
        sneakUseOn(steve, downed(ModEntities.RAVANIGHT.get()));
        sneakUseOnGround(3, 0);
        PalBaseEntity pal = summoned();
        double hpAtLevel1 = pal.m_21233_();

        // Leveling costs 2 + the pal's level in XP levels: from level 1 that is 3, so 2 is too
        // little and 10 leaves 7.
        steve.f_36078_ = 2;
        assertEquals("Your level is too low.", sneakUseOn(steve, pal));
        steve.f_36078_ = 10;
        assertEquals("The pal levelled up!", sneakUseOn(steve, pal));
        assertEquals(2, pal.getPalLevel());
        assertEquals(7, steve.f_36078_, "level 1 costs 2 + 1");
        assertEquals(hpAtLevel1 * 1.04, pal.m_21233_(), 1e-3);
        // After leveling, health is set to the new maximum.
        assertEquals(pal.m_21233_(), pal.m_21223_(), 1e-3);

        pal.setPalLevel(30);
        steve.f_36078_ = 31;
        // At pal level 30 the cost is 2 + 30 = 32, so 31 fails the XP check before the
        // maximum-level check is reached.
        assertEquals("Your level is too low.", sneakUseOn(steve, pal), "the XP check comes first");
        steve.f_36078_ = 32;
        assertEquals("The pal is already at the maximum level.", sneakUseOn(steve, pal));
        // The refusal at the maximum level spends no levels.
        assertEquals(32, steve.f_36078_);
    }

    @Test
    void codeBossesCostTwiceTheLevels() {
        PalBaseEntity code = ModEntities.CODE_RED.get().spawn(level, new BlockPos(2, 64, 0), MobSpawnType.NATURAL);
        // Setting the owner directly makes this boss Steve's own pal without a capture.
        code.setOwnerUUID(steve.m_20148_());
        steve.f_36078_ = 5;
        // This pal's cost is doubled: twice 3 is 6, so 5 levels fail and 6 levels leave 0.
        assertEquals("Your level is too low.", sneakUseOn(steve, code));
        steve.f_36078_ = 6;
        assertEquals("The pal levelled up!", sneakUseOn(steve, code));
        assertEquals(0, steve.f_36078_);
    }

    @Test
    void theBookSummonsAndRecallsItsPal() {
        // Before any capture, a ground use gives the empty-book message.
        assertEquals("The book is empty.", sneakUseOnGround(3, 0));
        RavanightEntity wild = downed(ModEntities.RAVANIGHT.get());
        wild.m_6593_(Component.m_237113_("rex"));
        sneakUseOn(steve, wild);

        assertEquals("The pal was summoned.", sneakUseOnGround(3, 0));
        PalBaseEntity pal = summoned();
        assertEquals("rex", pal.getCustomName().getString(), "a plain name is no id to remap");
        assertEquals(steve.m_20148_(), pal.getOwnerUUID().orElseThrow());
        assertFalse(pal.isDowned());
        assertEquals(wild.m_21233_(), pal.m_21233_(), 1e-4, "same IVs and stats as the one captured");
        assertEquals(pal.m_21233_(), pal.m_21223_(), 1e-4);
        // The pal appears at the center of the block above the one that was clicked.
        assertEquals(new Vec3(3.5, 64, 0.5), pal.m_20182_());

        TestHost.tick(server, 5);
        assertEquals("The pal was recalled.", sneakUseOnGround(3, 0));
        assertFalse(pal.m_6084_());
        // After the recall, a wait of 40 ticks is enough for the book to summon again.
        TestHost.tick(server, 40);
        assertEquals("The pal was summoned.", sneakUseOnGround(3, 0));
    }

    @Test
    void aLostPalCannotBeSummonedForTenMinutes() {
        sneakUseOn(steve, downed(ModEntities.RAVANIGHT.get()));
        sneakUseOnGround(3, 0);
        PalBaseEntity pal = summoned();

        // A large hit on a captured pal removes it instead of killing it, which marks it missing.
        pal.m_6469_(level.m_269111_().m_269109_(), 1.0E7F);
        assertTrue(pal.m_213877_(), "a captured pal goes missing instead of dying");
        TestHost.tick(server, 1);

        // Ten minutes is 12000 ticks at 20 ticks a second; after 1 tick, 11999 remain, about
        // 599.95 s, which shows as 9 min 59 s.
        assertEquals("The pal is missing: 9 min 59 s left.", sneakUseOnGround(3, 0));
        // With the 1 tick above, this makes the full 12000, so the wait is over.
        TestHost.tick(server, 11999);
        assertEquals("The pal was summoned.", sneakUseOnGround(3, 0));
    }

    @Test
    void anApocalynightOnlyComesOutInsideAnApocalypseAltar() {
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.OLD_APOCALYPSE.get()));
        // The use leaves a pal book in hotbar slot 1, which becomes the main hand; the last
        // assertion shows that it holds an Apocalynight.
        steve.gameMode.useItem(steve, level, steve.m_21205_(), InteractionHand.MAIN_HAND);
        steve.m_150109_().selected = 1;
        assertTrue(book().m_150930_(ModItems.PAL_BOOK.get()));

        assertEquals("Apocalynight can only be summoned inside an apocalypse altar structure.", sneakUseOnGround(3, 0));

        // The altar's box spans −10 to 10 and 60 to 80, which covers the summon spot at 3, 63, 0.
        level.placeStructure(ResourceKey.m_135785_(Registries.f_256944_,
                new ResourceLocation("apocalypse_night", "apocalypse_altar_plains")), new BoundingBox(-10, 60, -10, 10, 80, 10));
        assertEquals("The pal was summoned.", sneakUseOnGround(3, 0));
        assertEquals(ModEntities.APOCALYNIGHT.get(), summoned().m_6095_());
    }
}

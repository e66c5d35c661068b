/*
 * Tests pals captured with a Pal Book. The tests check that a pal follows and fights for its
 * owner, leaves pals of the owner's guild alone, and toggles between follow and wait. They also
 * check the Llamnight storage, and that a level-30 Rabbnight heals its owner and raises max
 * health. Every test captures through the captured helper, which replays the player's steps: down
 * the wild pal, sneak-use the book on it, then use the book on the ground to summon it.
 */
package user.apocalypsenight.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.client.screen.LlamnightScreen;
import user.apocalypsenight.menu.LlamnightMenu;
import user.apocalypsenight.registry.ModEntities;
import user.apocalypsenight.registry.ModItems;
import user.apocalypsenight.util.GuildUtil;

class PalCompanionTest {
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

    /** Downs a wild pal, captures it with a Pal Book and summons it next to the owner. */
    private <T extends PalBaseEntity> T captured(ServerPlayer owner, EntityType<T> type, int x) {
        // The wild pal spawns at (x,64,0) and takes 1.0E7 damage from the owner before capture.
        T wild = type.spawn(level, new BlockPos(x, 64, 0), MobSpawnType.NATURAL);
        wild.m_6469_(level.m_269111_().m_269075_(owner), 1.0E7F);
        owner.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PAL_BOOK.get()));
        // The book is used on the pal while sneaking. Sneaking is switched off afterwards so later
        // interactions are plain clicks, and the hand is emptied.
        owner.setShiftKeyDown(true);
        owner.interactOn(wild, InteractionHand.MAIN_HAND);
        BlockPos ground = new BlockPos(x, 63, 0);
        // Uses the book on the top face of the ground block at (x,63,0) to summon the pal.
        owner.gameMode.useItemOn(owner, level, owner.m_21205_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false));
        owner.setShiftKeyDown(false);
        owner.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // Returns the first pal of the given type owned by this owner within 16 blocks of them;
        // get(0) throws if none was summoned.
        return (T) level.m_6443_(PalBaseEntity.class, owner.m_20191_().m_82400_(16),
                p -> p.m_6095_() == type && owner.m_20148_().equals(p.getOwnerUUID().orElse(null))).get(0);
    }

    private String lastMessage() {
        // Text of the newest message Steve received.
        return steve.receivedMessages().get(steve.receivedMessages().size() - 1).getString();
    }

    @Test
    void aCapturedPalFollowsItsOwnerAndFightsForIt() {
        RavanightEntity pal = captured(steve, ModEntities.RAVANIGHT.get(), 2);

        // Steve moves 40 blocks away; within 20 ticks the pal must be within 4 blocks, which the
        // message calls a teleport.
        steve.m_6021_(40.5, 64, 0.5);
        TestHost.tick(server, 20);
        assertTrue(pal.m_20270_(steve) < 4.0F, "teleported to the owner, now " + pal.m_20270_(steve));

        RabbnightEntity prey = ModEntities.RABBNIGHT.get().spawn(level, new BlockPos(43, 64, 3), MobSpawnType.NATURAL);
        steve.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_).m_22100_(1.0);
        steve.attack(prey);
        TestHost.tick(server, 2);
        assertSame(prey, pal.m_5448_(), "attacks whom the owner hits");

        RavanightEntity bully = ModEntities.RAVANIGHT.get().spawn(level, new BlockPos(37, 64, 3), MobSpawnType.NATURAL);
        // Steve takes 1 damage from the bully, and within 2 ticks the pal switches its target to
        // it.
        steve.m_6469_(level.m_269111_().m_269333_(bully), 1.0F);
        TestHost.tick(server, 2);
        assertSame(bully, pal.m_5448_(), "attacks whoever hurts the owner");
    }

    @Test
    void aCapturedPalLeavesItsGuildAlone() {
        ServerPlayer alex = server.m_6846_().login("Alex");
        // Both players share guild_a. Neither Alex's pal hurting Steve nor Steve hitting that pal
        // may make Steve's pal target it.
        GuildUtil.setGuildId(steve, "guild_a");
        GuildUtil.setGuildId(alex, "guild_a");
        RavanightEntity mine = captured(steve, ModEntities.RAVANIGHT.get(), 2);
        RavanightEntity alexs = captured(alex, ModEntities.RAVANIGHT.get(), -2);
        TestHost.tick(server, 2);

        steve.m_6469_(level.m_269111_().m_269333_(alexs), 1.0F);
        TestHost.tick(server, 2);
        steve.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_).m_22100_(1.0);
        steve.attack(alexs);
        TestHost.tick(server, 2);

        assertNotSame(alexs, mine.m_5448_());

        // With Alex moved to guild_b, 20 ticks pass and the same hit now makes Steve's pal target
        // Alex's pal.
        GuildUtil.setGuildId(alex, "guild_b");
        TestHost.tick(server, 20);
        steve.attack(alexs);
        TestHost.tick(server, 2);
        assertSame(alexs, mine.m_5448_(), "another guild's pal is fair game");
    }

    @Test
    void sneakingWithAnEmptyHandOrKeyVTogglesFollowAndWait() {
        PalBaseEntity boss = captured(steve, ModEntities.SNOWY_BOSS_02.get(), 3);
        // Sneaking with an empty hand on the pal switches it to wait, and Steve receives "Mode:
        // wait".
        steve.setShiftKeyDown(true);
        steve.interactOn(boss, InteractionHand.MAIN_HAND);
        assertEquals("Mode: wait", lastMessage());
        assertTrue(boss.m_21525_());
        steve.setShiftKeyDown(false);

        // Yaw -90 turns Steve toward +x, where the pal was summoned at x 3, before V is pressed
        // and released to switch back to follow.
        steve.m_146922_(-90.0F);
        TestHost.tick(server, 1);
        Minecraft.m_91087_().keyboardHandler.keyPress(GLFW.GLFW_KEY_V, 0, GLFW.GLFW_PRESS, 0);
        Minecraft.m_91087_().keyboardHandler.keyPress(GLFW.GLFW_KEY_V, 0, GLFW.GLFW_RELEASE, 0);
        TestHost.tick(server, 1);

        assertEquals("Mode: follow", lastMessage());
        assertFalse(boss.m_21525_());
    }

    @Test
    void theOwnerOpensTheLlamnightStorage() {
        LlamnightEntity llama = captured(steve, ModEntities.LLAMNIGHT.get(), 2);

        steve.interactOn(llama, InteractionHand.MAIN_HAND);

        LlamnightMenu menu = assertInstanceOf(LlamnightMenu.class, steve.f_36096_);
        // At the default level the storage has 30 slots and no bread slot, and the pal must stay
        // frozen while the menu is open.
        assertEquals(30, menu.getStorageSlots());
        assertFalse(menu.hasBreadSlot());
        assertTrue(llama.m_21525_(), "frozen while open");
        assertInstanceOf(LlamnightScreen.class, Minecraft.m_91087_().f_91080_);

        steve.closeContainer();
        TestHost.tick(server, 1);
        // One tick after the container closes, the pal is no longer frozen.
        assertFalse(llama.m_21525_());

        // At pal level 30 the storage grows to 59 slots plus a bread slot at index 59 holding a
        // stack of 64.
        llama.setPalLevel(30);
        steve.interactOn(llama, InteractionHand.MAIN_HAND);
        menu = (LlamnightMenu) steve.f_36096_;
        assertEquals(59, menu.getStorageSlots());
        assertTrue(menu.hasBreadSlot());
        ItemStack bread = menu.getSlot(59).m_7993_();
        assertTrue(bread.m_150930_(Items.f_42406_) && bread.m_41613_() == 64);

        // Picking up the whole stack empties the slot; within 20 ticks it is refilled to 64.
        menu.clicked(59, 0, ClickType.PICKUP, steve);
        assertTrue(menu.getSlot(59).m_7993_().m_41619_());
        TestHost.tick(server, 20);
        assertEquals(64, menu.getSlot(59).m_7993_().m_41613_(), "refilled");
    }

    @Test
    void aCapturedForestBoss05OpensTheSameStorage() {
        PalBaseEntity boss = captured(steve, ModEntities.FOREST_BOSS_05.get(), 2);
        steve.interactOn(boss, InteractionHand.MAIN_HAND);
        assertInstanceOf(LlamnightMenu.class, steve.f_36096_);
        assertInstanceOf(LlamnightScreen.class, Minecraft.m_91087_().f_91080_);
    }

    @Test
    void aLevel30RabbnightHealsItsOwnerWhenDownedAndRaisesMaxHealthWhenItDies() {
        RabbnightEntity rabb = captured(steve, ModEntities.RABBNIGHT.get(), 2);
        // Set to level 30 and ticked once before being hurt; the 1 damage makes a clone appear
        // within 4 blocks.
        rabb.setPalLevel(30);
        TestHost.tick(server, 1);
        rabb.m_6469_(level.m_269111_().m_269109_(), 1.0F);
        RabbnightEntity clone = level.m_6443_(RabbnightEntity.class, rabb.m_20191_().m_82400_(4), PalBaseEntity::isClone).get(0);

        // Steve drops to 5 health. Killing the clone raises his max health to 28 and his health to
        // 13, which is +8 to both.
        steve.m_21153_(5.0F);
        clone.m_6469_(level.m_269111_().m_269109_(), 1.0E7F);
        assertEquals(28.0F, steve.m_21233_());
        assertEquals(13.0F, steve.m_21223_());

        // Downing the Rabbnight heals Steve 8 more, from 13 to 21.
        rabb.m_6469_(level.m_269111_().m_269109_(), 1.0E7F);
        assertEquals(21.0F, steve.m_21223_(), "healed 8 when downed");

        // After 1200 ticks, max health falls back to 20 and health is capped at it.
        TestHost.tick(server, 1200);
        assertEquals(20.0F, steve.m_21233_());
        assertEquals(20.0F, steve.m_21223_());
    }
}

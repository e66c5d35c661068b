/*
 * Drives the Possession Book through the client's real mouse input and server ticks. holdBook
 * writes abilities onto a fresh book and puts it in Steve's main hand, and mouse presses reach the
 * server as click skills. Left click pulses, right click breathes along a line, and holding left
 * past 20 ticks rushes; each skill fires only when the book carries a matching boss ability. Other
 * abilities act as passives only while the book is in hand, such as extra health, effects on the
 * holder, a landing slam, a burning aura and clones called on hits. Damage is measured with lost
 * on still Ravanight targets that count as enemies, while one given Steve's UUID as owner must be
 * spared.
 */
package user.apocalypsenight.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.entity.RabbnightEntity;
import user.apocalypsenight.entity.RavanightEntity;
import user.apocalypsenight.item.PossessionBookItem;
import user.apocalypsenight.registry.ModEntities;
import user.apocalypsenight.registry.ModItems;

/** The Possession Book's click skills and its passives while held. */
class PossessionBookTest {
    private MinecraftServer server;
    private ServerPlayer steve;
    private Minecraft mc;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        steve = server.m_6846_().login("Steve");
        mc = Minecraft.m_91087_();
        TestHost.tick(server, 2);
    }

    @AfterEach
    void stop() {
        // A test may end with a mouse button still held, so all key states are released before the
        // next test.
        KeyMapping.releaseAll();
        server.stopServer();
    }

    /** Holds a Possession Book carrying the abilities, written as the altar writes them. */
    private ItemStack holdBook(String... bossTypes) {
        ItemStack book = new ItemStack(ModItems.POSSESSION_BOOK.get());
        for (String type : bossTypes) {
            // Ability ids get the "apocalypse_night:" namespace, so callers pass only the boss
            // type.
            PossessionBookItem.addAbility(book, "apocalypse_night:" + type);
        }
        steve.m_21008_(InteractionHand.MAIN_HAND, book);
        TestHost.tick(server, 1); // the client sees it in hand
        return book;
    }

    /** A wild Ravanight (an enemy of the book's holder) standing still at x, z. */
    private RavanightEntity wildRavanight(double x, double z) {
        RavanightEntity rava = ModEntities.RAVANIGHT.get().m_20615_(steve.m_284548_());
        rava.m_7678_(x, 64, z, 0, 0);
        rava.m_21557_(true);
        steve.m_284548_().m_7967_(rava);
        return rava;
    }

    private void click(int button) {
        mc.mouseHandler.onPress(button, GLFW.GLFW_PRESS, 0);
        // The button stays down for two ticks so the press is handled before the release.
        TestHost.tick(server, 2);
        mc.mouseHandler.onPress(button, GLFW.GLFW_RELEASE, 0);
    }

    private static float lost(LivingEntity target) {
        // Zero for an untouched target, so each assert counts damage taken since it spawned.
        return target.m_21233_() - target.m_21223_();
    }

    @Test
    void leftClickPulsesRightClickBreathesAndHoldingLeftRushes() {
        // beside is 2 blocks off on x, inside the 3-block pulse; ahead is 12 blocks off on z, out
        // of pulse range but on the breath line.
        RavanightEntity beside = wildRavanight(2.5, 0.5);
        RavanightEntity ahead = wildRavanight(0.5, 12.5);
        // A wall behind it keeps it within the pulse's reach, so a second pulse would hit it again.
        for (int x = 3; x < 7; x++) {
            // Stone fills x 3 to 6 and y 64 to 69 at z 0, just behind beside at x 2.5.
            for (int y = 64; y < 70; y++) steve.m_284548_().m_46597_(new BlockPos(x, y, 0), Blocks.STONE.m_49966_());
        }

        holdBook("snowy_boss_01");
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertEquals(3.0F, lost(beside), 1e-4, "boss_01 pulse hits once within 3 blocks");
        assertEquals(0.62, beside.m_20184_().f_82480_, 0.01, "one click pushes it up the wall once");
        assertEquals(0.0F, lost(ahead));

        // Each holdBook call replaces the book in hand, so only the new ability applies from here
        // on.
        holdBook("snowy_boss_02");
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertEquals(4.0F, lost(ahead), 1e-4, "the breath line reaches 12 blocks ahead");
        assertTrue(ahead.m_146888_() > 100, "snowy_boss_02 freezes: " + ahead.m_146888_());

        holdBook("snowy_boss_04");
        double baseSpeed = steve.m_21133_(Attributes.f_22279_);
        // The button is held without release; 19 ticks is one short of the rush threshold and 22
        // is past it.
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        TestHost.tick(server, 19);
        assertEquals(baseSpeed, steve.m_21133_(Attributes.f_22279_), 1e-9, "no rush before 20 held ticks");
        TestHost.tick(server, 3);
        assertEquals(baseSpeed * 10, steve.m_21133_(Attributes.f_22279_), 1e-9, "rush: speed x10");
        // Spawned 0.8 off the player's current position, so the rushing player touches it within
        // the next tick.
        RavanightEntity touched = wildRavanight(steve.m_20185_() + 0.8, steve.m_20189_());
        TestHost.tick(server, 1);
        assertTrue(lost(touched) >= 8.0F, "what the rush touches is hit and blasted: " + lost(touched));
    }

    @Test
    void passivesApplyWhileHeldAndGoWhenPutAway() {
        ItemStack book = holdBook("snowy_boss_07", "forest_boss_08");
        TestHost.tick(server, 20);
        // 20 plus 10 for each of the two abilities gives 40.
        assertEquals(40.0F, steve.m_21233_(), 1e-4, "+10 max health per boss 07/08 ability");
        assertTrue(steve.m_21023_(MobEffects.f_19606_), "snowy_boss: resistance");
        assertEquals(1, steve.m_21124_(MobEffects.f_19605_).m_19564_(), "forest_boss: regeneration II");

        steve.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // The book stays in the inventory at slot 5, only out of hand, so held-only passives must
        // stop.
        steve.m_150109_().setItem(5, book);
        TestHost.tick(server, 20);
        assertEquals(20.0F, steve.m_21233_(), 1e-4);
        // The bonus is gone after 20 ticks, but the effects are only checked after 40 more, once
        // they have run out.
        TestHost.tick(server, 40);
        assertFalse(steve.m_21023_(MobEffects.f_19606_));
        assertFalse(steve.m_21023_(MobEffects.f_19605_));
    }

    @Test
    void clicksWithoutAMatchingAbilityOrInTheBreathCooldownDoNothing() {
        RavanightEntity beside = wildRavanight(2.5, 0.5);
        RavanightEntity ahead = wildRavanight(0.5, 12.5);
        double speed = steve.m_21133_(Attributes.f_22279_);

        // snowy_boss_07 has no click skill here, so the left click, right click and 25-tick hold
        // below all do nothing.
        holdBook("snowy_boss_07");
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        TestHost.tick(server, 25);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
        assertEquals(0.0F, lost(beside));
        assertEquals(0.0F, lost(ahead));
        assertEquals(speed, steve.m_21133_(Attributes.f_22279_), 1e-9);

        // Timeline: the first breath at tick 0, the second press at tick 12 (2 from click plus
        // 10), the third at tick 22; only the first and third land, 4 each.
        holdBook("jungle_boss_02");
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        TestHost.tick(server, 10);
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertEquals(4.0F, lost(ahead), 1e-4, "the second breath 12 ticks later is refused");
        assertEquals(1, ahead.m_21124_(MobEffects.f_19597_).m_19564_(), "jungle_boss_02: slowness II");
        TestHost.tick(server, 8);
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertEquals(8.0F, lost(ahead), 1e-4, "after 20 ticks it breathes again");
    }

    @Test
    void forest06SlamsOnLandingAndDesertAuraBurnsEnemiesNearby() {
        RavanightEntity near = wildRavanight(3.5, 0.5);
        RavanightEntity own = wildRavanight(-3.5, 0.5);
        // Owned by Steve, this one must never be hit by his book.
        own.setOwnerUUID(steve.m_20148_());

        holdBook("forest_boss_06");
        TestHost.tick(server, 5);
        assertEquals(0.0F, lost(near), "no slam while standing");
        // Lifts the player to y 66, above the y 64 where the targets stand, so the next ticks
        // contain a fall and a landing.
        steve.m_6021_(0.5, 66, 0.5);
        TestHost.tick(server, 15);
        assertEquals(5.0F, lost(near), 1e-4, "the slam on landing");
        assertEquals(0.0F, lost(own), "never the holder's own pal");

        // near goes back to its spawn spot before the aura check, so the slam cannot have moved it
        // out of range.
        near.m_6021_(3.5, 64, 0.5);
        holdBook("desert_boss_04");
        TestHost.tick(server, 20);
        assertTrue(near.isOnFire(), "desert aura sets enemies alight");
        assertEquals(1, near.m_21124_(MobEffects.f_19597_).m_19564_());
        assertFalse(own.isOnFire());
        assertTrue(steve.m_21023_(MobEffects.f_19607_), "desert_boss: fire resistance");
    }

    @Test
    void forest04HitsCallAtMostThreeRabbnightClonesThatExpire() {
        holdBook("forest_boss_04");
        // Four enemies within 3 blocks of the origin, each hit once on a separate tick.
        List<RavanightEntity> enemies = List.of(wildRavanight(0.5, 3.0), wildRavanight(3.0, 0.5),
                wildRavanight(-2.0, 0.5), wildRavanight(0.5, -2.0));
        for (RavanightEntity enemy : enemies) {
            steve.attack(enemy);
            TestHost.tick(server, 1);
        }
        List<RabbnightEntity> clones = steve.m_284548_().m_6443_(RabbnightEntity.class,
                steve.m_20191_().m_82400_(24.0), RabbnightEntity::isClone);
        // Four hits but three clones: no more than three are called.
        assertEquals(3, clones.size());
        assertTrue(clones.stream().allMatch(c -> steve.m_20148_().equals(c.getOwnerUUID().orElse(null))));
        enemies.forEach(RavanightEntity::m_146870_);
        TestHost.tick(server, 180);
        // 4 ticks of hits plus 180 is still under the 200-tick lifetime; the 40 ticks after the
        // book is put away carry every clone past it.
        assertTrue(clones.stream().noneMatch(RabbnightEntity::m_213877_), "still there at 180 ticks");
        steve.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        TestHost.tick(server, 40);
        assertTrue(clones.stream().allMatch(RabbnightEntity::m_213877_), "gone 200 ticks after they came, the book put away");
    }
}

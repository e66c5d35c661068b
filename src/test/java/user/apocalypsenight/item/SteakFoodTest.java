/*
 * Eats desert steaks through the client's right-click and checks three things: hunger, which food
 * buffs replace which, and how guard and slayer buffs change damage between the player and biome
 * bosses. Damage taken is measured by resetting health to 20 and reading the loss after a fixed
 * 10-point hit. Damage dealt is measured by comparing the health a boss loses to the same attack
 * from an unbuffed player.
 */
package user.apocalypsenight.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.entity.boss.desert.DesertBoss0406BaseEntity;
import user.apocalypsenight.registry.ModEffects;
import user.apocalypsenight.registry.ModEntities;
import user.apocalypsenight.registry.ModItems;

class SteakFoodTest {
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

    private void eat(Item food) {
        // Two are given so one is left after eating, which shows that exactly one was eaten.
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(food, 2));
        Minecraft mc = Minecraft.m_91087_();
        steve.m_146926_(-90.0f); // looks at the sky, so the click uses the item
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
        // A 33-tick hold is long enough to finish one steak but not a second, as the later count
        // check of 1 requires.
        TestHost.tick(server, 33);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
    }

    private LivingEntity boss(EntityType<?> type) {
        return (LivingEntity) type.spawn(server.m_129783_(), new BlockPos(2, 64, 0), MobSpawnType.NATURAL);
    }

    /** Health the player loses from a 10-point mob hit by the boss. */
    private float hitBy(LivingEntity boss) {
        // Health is restored to 20 before each hit, so each call measures only its own hit: 20
        // minus the health left.
        steve.m_21153_(20.0f);
        steve.f_19802_ = 0;
        steve.m_6469_(steve.m_269291_().m_269333_(boss), 10.0f);
        return 20.0f - steve.m_21223_();
    }

    @Test
    void eatingASteakFeedsAndSwapsTheFoodBuffs() {
        // Food level starts at 4 so the steak's gain shows: 4 + 10 = 14.
        steve.getFoodData().setFoodLevel(4);
        // A jungle guard buff is put on first to show that eating a desert steak removes it.
        steve.m_7292_(new MobEffectInstance(ModEffects.FOOD_BUFF_JUNGLE_GUARD.get(), 12000, 0));

        eat(ModItems.SIMPLE_DESERT_STEAK.get());

        assertEquals(1, steve.m_21205_().m_41613_());
        assertEquals(14, steve.getFoodData().getFoodLevel());
        assertFalse(steve.m_21023_(ModEffects.FOOD_BUFF_JUNGLE_GUARD.get()));
        MobEffectInstance guard = steve.m_21124_(ModEffects.FOOD_BUFF_DESERT_GUARD_WEAK.get());
        // Compared against 11990 rather than 12000, which leaves room for the ticks that ran
        // during eating.
        assertTrue(guard.m_19557_() > 11990, "12000-tick buff, got " + guard.m_19557_());
        assertTrue(steve.m_21023_(ModEffects.FOOD_BUFF_DESERT_SLAYER_WEAK.get()));
    }

    @Test
    void guardCutsOnlyThatBiomesBossesAndTheDesertMarkDoublesDamage() {
        eat(ModItems.DELICIOUS_DESERT_STEAK.get());
        LivingEntity desert = boss(ModEntities.DESERT_BOSS_01.get());
        LivingEntity jungle = boss(ModEntities.JUNGLE_BOSS_01.get());

        // The desert guard cuts a desert boss's 10-point hit to 7, a 30% cut, but leaves a jungle
        // boss's hit at 10.
        assertEquals(7.0f, hitBy(desert), 0.01f);
        assertEquals(10.0f, hitBy(jungle), 0.01f);
        steve.getPersistentData().m_128356_(DesertBoss0406BaseEntity.TAG_DAMAGE_AMP_UNTIL,
                server.m_129783_().m_46467_() + 100);
        // While the mark's end time is 100 ticks ahead, the guarded hit doubles: 7 × 2 = 14.
        assertEquals(14.0f, hitBy(desert), 0.01f);
        steve.getPersistentData().m_128356_(DesertBoss0406BaseEntity.TAG_DAMAGE_AMP_UNTIL,
                server.m_129783_().m_46467_() - 1);
        // Once the end time has passed, the hit is back to 7 and the key is gone from the player's
        // data.
        assertEquals(7.0f, hitBy(desert), 0.01f);
        assertFalse(steve.getPersistentData().m_128441_(DesertBoss0406BaseEntity.TAG_DAMAGE_AMP_UNTIL));

        // The plate's all-guard replaces the desert one and covers every boss.
        desert.m_146870_();
        jungle.m_146870_();
        eat(ModItems.TOO_DELICIOUS_STEAK_PLATE.get());
        assertFalse(steve.m_21023_(ModEffects.FOOD_BUFF_DESERT_GUARD.get()));
        // The plate's guard lets 6 of 10 through from a jungle boss, a cut of 40%.
        assertEquals(6.0f, hitBy(boss(ModEntities.JUNGLE_BOSS_01.get())), 0.01f);
    }

    @Test
    void slayerRaisesDamageOnlyAgainstThatBiomesBosses() {
        ServerPlayer alex = server.m_6846_().login("Alex");
        eat(ModItems.DELICIOUS_DESERT_STEAK.get());
        // There are two bosses of each kind, so Alex and Steve each hit an unhurt one and the
        // losses can be compared in pairs.
        LivingEntity[] desert = {boss(ModEntities.DESERT_BOSS_01.get()), boss(ModEntities.DESERT_BOSS_01.get())};
        LivingEntity[] jungle = {boss(ModEntities.JUNGLE_BOSS_01.get()), boss(ModEntities.JUNGLE_BOSS_01.get())};

        alex.attack(desert[0]);
        alex.attack(jungle[0]);
        steve.attack(desert[1]);
        steve.attack(jungle[1]);

        // Against jungle bosses, Steve's buffed hit must match Alex's unbuffed one.
        assertEquals(loss(jungle[0]), loss(jungle[1]), 0.001f);
        // x1.2 before the boss's armor, which takes a smaller share of a bigger hit
        assertTrue(loss(desert[1]) > loss(desert[0]) * 1.15f, loss(desert[0]) + " -> " + loss(desert[1]));
    }

    private static float loss(LivingEntity boss) {
        // Loss is max health minus current health, so each boss must start at full health.
        return boss.m_21233_() - boss.m_21223_();
    }
}

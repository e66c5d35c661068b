/*
 * Covers relic enhancements on vanilla gear: enhanced writes one RelicEnhancementUtil enhancement
 * per listed biome onto a fresh stack, and the tests equip it on Steve or Alex and read back
 * attributes, dig speed, tooltips, effects and damage taken. Weapons and armor add one point of
 * attack or armor per enhancement, only in the slot they belong to; tools add 2 mining speed each,
 * and a raised shield regenerates. Biome relics also pass effects on hits, from armor to the
 * attacker and from the weapon to the target, and armor halves damage of its own biome's kind.
 * hurt resets the reading to 20 before each hit, so two players can be compared amount for amount.
 */
package user.apocalypsenight.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.entity.boss.desert.DesertBoss0406BaseEntity;
import user.apocalypsenight.registry.ModEffects;
import user.apocalypsenight.registry.ModEntities;
import user.apocalypsenight.util.RelicEnhancementUtil;

class RelicGearTest {
    private MinecraftServer server;
    private ServerPlayer steve;
    private ServerPlayer alex;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        steve = server.m_6846_().login("Steve");
        alex = server.m_6846_().login("Alex");
        alex.m_6021_(1.5, 64, 0.5);
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /** The item enhanced at the altar once per listed relic biome. */
    private static ItemStack enhanced(Item item, String... biomes) {
        ItemStack stack = new ItemStack(item);
        for (String biome : biomes) {
            // Repeats count: "desert", "desert", "snowy" adds three enhancements, two of them
            // desert.
            RelicEnhancementUtil.addEnhancement(stack, biome);
        }
        return stack;
    }

    private static float hurt(ServerPlayer player, DamageSource source, float amount) {
        // Every call starts from 20 and zeroes f_19802_, so the returned loss depends only on this
        // hit and the same call can be repeated back to back.
        player.m_21153_(20.0f);
        player.f_19802_ = 0;
        player.m_6469_(source, amount);
        return 20.0f - player.m_21223_();
    }

    @Test
    void enhancedSwordAndArmorRaiseAttackAndArmorWhereWorn() {
        steve.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND_SWORD));
        TestHost.tick(server, 1);
        double plainAttack = steve.m_21133_(Attributes.f_22281_);

        steve.setItemSlot(EquipmentSlot.MAINHAND, enhanced(Items.DIAMOND_SWORD, "desert", "desert", "snowy"));
        TestHost.tick(server, 1);
        // Three enhancements of mixed biomes give +3, one per enhancement.
        assertEquals(plainAttack + 3, steve.m_21133_(Attributes.f_22281_), 1e-6);

        ItemStack chest = enhanced(Items.IRON_CHESTPLATE, "forest", "forest");
        steve.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        // The chestplate held in the off hand adds neither attack nor armor; 1.0 is the value read
        // with the main hand empty.
        steve.setItemSlot(EquipmentSlot.OFFHAND, chest);
        TestHost.tick(server, 1);
        assertEquals(1.0, steve.m_21133_(Attributes.f_22281_), 1e-6);
        assertEquals(0.0, steve.m_21133_(Attributes.f_22284_), 1e-6);

        steve.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
        steve.setItemSlot(EquipmentSlot.CHEST, chest);
        TestHost.tick(server, 1);
        // 6 for the iron chestplate itself plus 1 for each of its two forest enhancements.
        assertEquals(6.0 + 2, steve.m_21133_(Attributes.f_22284_), 1e-6);
    }

    @Test
    void tooltipsNameTheBonusAndTheArmorsEffects() {
        // Each line names the bonus with its count: two jungle sword enhancements read Attack +2,
        // one desert pickaxe enhancement Mining speed +1, one snowy shield enhancement
        // Regeneration +1.
        assertTrue(lines(enhanced(Items.IRON_SWORD, "jungle", "jungle")).contains("Attack +2"));
        assertTrue(lines(enhanced(Items.IRON_PICKAXE, "desert")).contains("Mining speed +1"));
        assertTrue(lines(enhanced(Items.SHIELD, "snowy")).contains("Regeneration +1"));

        List<String> helmet = lines(enhanced(Items.IRON_HELMET, "desert", "snowy"));
        assertTrue(helmet.containsAll(List.of("Sets targets on fire", "Freezes targets")), helmet.toString());
        // This helmet has no forest enhancement, so the poison line is absent; forest is the relic
        // that poisons in the hit test below.
        assertFalse(helmet.contains("Poisons targets"));
    }

    private List<String> lines(ItemStack stack) {
        return stack.getTooltipLines(steve, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }

    @Test
    void enhancedPickaxeAndAxeMineTwoFasterPerEnhancement() {
        var log = Blocks.f_49999_.m_49966_();
        BlockPos pos = new BlockPos(0, 64, 2);
        steve.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_PICKAXE));
        float plain = steve.getDigSpeed(log, pos);

        steve.setItemSlot(EquipmentSlot.MAINHAND, enhanced(Items.IRON_PICKAXE, "forest", "jungle", "jungle"));
        // Three enhancements on the pickaxe give 3 times 2 = 6 more; the axe with one enhancement
        // reads plain + 2, and the enhanced sword reads plain.
        assertEquals(plain + 6, steve.getDigSpeed(log, pos), 1e-6);
        steve.setItemSlot(EquipmentSlot.MAINHAND, enhanced(Items.DIAMOND_AXE, "desert"));
        assertEquals(plain + 2, steve.getDigSpeed(log, pos), 1e-6);
        steve.setItemSlot(EquipmentSlot.MAINHAND, enhanced(Items.DIAMOND_SWORD, "desert"));
        assertEquals(plain, steve.getDigSpeed(log, pos), 1e-6);
    }

    @Test
    void raisedEnhancedShieldRegeneratesAndJungleArmorWeakensSlowness() {
        Minecraft mc = Minecraft.m_91087_();
        steve.m_146926_(-90.0f);
        steve.setItemSlot(EquipmentSlot.OFFHAND, enhanced(Items.SHIELD, "snowy", "snowy"));
        // Two snowy shield enhancements and one jungle helmet enhancement; the amplifier-3 effect
        // and the lowered reading of 10 make both changes visible.
        steve.setItemSlot(EquipmentSlot.HEAD, enhanced(Items.IRON_HELMET, "jungle"));
        steve.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 600, 3));
        steve.m_21153_(10.0F);

        // Holding right click with the shield in the off hand raises it; the button stays down for
        // 40 ticks in all.
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
        TestHost.tick(server, 20);

        assertTrue(steve.m_21254_());
        // Two snowy shield enhancements give regeneration at amplifier 1, and one jungle helmet
        // enhancement brings the amplifier-3 slowness down to 1.
        assertEquals(1, steve.m_21124_(MobEffects.f_19605_).m_19564_());
        assertEquals(1, steve.m_21124_(MobEffects.f_19597_).m_19564_());
        TestHost.tick(server, 20);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
        assertTrue(steve.m_21223_() > 10.0F, "the regeneration heals while the shield is up");
        // 41 ticks after the release, the shield is down and the regeneration it gave has ended.
        TestHost.tick(server, 41);
        assertFalse(steve.m_21254_());
        assertFalse(steve.m_21023_(MobEffects.f_19605_));
    }

    @Test
    void hitsPassTheArmorsEffectsToTheAttackerAndTheWeaponsToTheTarget() {
        steve.setItemSlot(EquipmentSlot.HEAD, enhanced(Items.IRON_HELMET, "desert", "forest"));
        alex.setItemSlot(EquipmentSlot.MAINHAND, enhanced(Items.IRON_SWORD, "jungle", "snowy", "snowy"));

        // One hit, checked on both sides: Steve's desert and forest helmet sets Alex on fire and
        // poisons him for 60 ticks each; Alex's jungle sword slows Steve for 60 ticks, and its two
        // snowy enhancements give 120, 60 per enhancement. The sword has no desert relic, so Steve
        // does not burn.
        alex.attack(steve);

        assertEquals(60, alex.getRemainingFireTicks());
        assertEquals(60, alex.m_21124_(MobEffects.f_19614_).m_19557_());
        assertEquals(60, steve.m_21124_(MobEffects.f_19597_).m_19557_());
        assertEquals(120, steve.m_146888_());
        assertFalse(steve.isOnFire());
    }

    @Test
    void biomeArmorHalvesItsOwnKindOfDamage() {
        DamageSources sources = steve.m_269291_();
        // Same armor value for both; only Steve's helmet carries the desert relic.
        steve.setItemSlot(EquipmentSlot.HEAD, enhanced(Items.IRON_HELMET, "desert"));
        alex.setItemSlot(EquipmentSlot.HEAD, enhanced(Items.IRON_HELMET, "jungle"));
        TestHost.tick(server, 1);

        for (DamageSource fire : List.of(sources.inFire(), sources.lava(), sources.hotFloor())) {
            // For each fire source Steve's loss must be exactly half of Alex's; the jungle relic
            // on Alex leaves it whole.
            assertEquals(hurt(alex, fire, 12.0f) / 2, hurt(steve, fire, 12.0f), 1e-4, fire.toString());
        }
        // Magic is not the desert's kind, so both lose the same amount.
        assertEquals(hurt(alex, sources.magic(), 6.0f), hurt(steve, sources.magic(), 6.0f), 1e-4);

        // The desert mark's x2 follows the halving; a food guard never covers damage without an attacker.
        steve.getPersistentData().m_128356_(DesertBoss0406BaseEntity.TAG_DAMAGE_AMP_UNTIL,
                server.m_129783_().m_46467_() + 100);
        steve.m_7292_(new MobEffectInstance(ModEffects.FOOD_BUFF_ALL_GUARD.get(), 600, 0));
        // Worked: if Alex loses x of the 12, Steve's halving gives x/2 and the mark's x2 brings it
        // back to x, while the guard effect changes nothing.
        assertEquals(hurt(alex, sources.lava(), 12.0f), hurt(steve, sources.lava(), 12.0f), 1e-4);
        // The mark is removed so it does not double the burn check below.
        steve.getPersistentData().m_128473_(DesertBoss0406BaseEntity.TAG_DAMAGE_AMP_UNTIL);

        // Burning deals 1 (armor-piercing) each second.
        steve.m_21153_(20.0f);
        steve.f_19802_ = 0;
        steve.m_20254_(1);
        TestHost.tick(server, 1);
        // 20 to 19.5 is a loss of 0.5 in one tick, half of the 1 a burn deals, in line with the
        // desert halving above.
        assertEquals(19.5f, steve.m_21223_(), 1e-4);
    }

    @Test
    void forestArmorHalvesMagicOnlyWhilePoisonedAndSnowyArmorHalvesFreezing() {
        DamageSources sources = steve.m_269291_();
        steve.setItemSlot(EquipmentSlot.FEET, enhanced(Items.IRON_BOOTS, "forest", "snowy"));

        // Steve is not poisoned yet, so the forest relic leaves the 6 magic whole.
        assertEquals(6.0f, hurt(steve, sources.magic(), 6.0f), 1e-4);
        steve.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 600, 0));
        assertEquals(3.0f, hurt(steve, sources.magic(), 6.0f), 1e-4);
        // The snowy relic halves the damage source from m_269109_ the same way, 6 to 3.
        assertEquals(3.0f, hurt(steve, sources.m_269109_(), 6.0f), 1e-4);
    }

    @Test
    void swordRelicsHitTheCrossedBiomesBossesHarder() {
        steve.setItemSlot(EquipmentSlot.MAINHAND, enhanced(Items.IRON_SWORD, "desert"));
        alex.setItemSlot(EquipmentSlot.MAINHAND, enhanced(Items.IRON_SWORD, "jungle"));
        // Two separate bosses at one spot, so each player's hit is measured on a boss of its own.
        LivingEntity bySteve = snowyBoss();
        LivingEntity byAlex = snowyBoss();
        TestHost.tick(server, 1);

        steve.attack(bySteve);
        alex.attack(byAlex);

        float steveLoss = bySteve.m_21233_() - bySteve.m_21223_();
        float alexLoss = byAlex.m_21233_() - byAlex.m_21223_();
        // Each sword has one enhancement, so the flat attack bonus is equal and only the desert
        // relic's boss bonus can push Steve's loss past 1.25 times Alex's.
        assertTrue(steveLoss > alexLoss * 1.25f, alexLoss + " -> " + steveLoss);
    }

    private LivingEntity snowyBoss() {
        return (LivingEntity) ModEntities.SNOWY_BOSS_01.get().spawn(server.m_129783_(), new BlockPos(1, 64, 2),
                MobSpawnType.NATURAL);
    }
}

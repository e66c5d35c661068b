/*
 * Applies the mod's server-side combat and item rules through Forge event handlers. Damage events
 * pass through a chain of multipliers: armor relic halving, a timed double-damage debuff, food
 * guard and slayer buffs, and a sword bonus against bosses. Hits also spread biome relic effects
 * to both the attacker and the target. Relic enhancement counts add attribute modifiers, tooltip
 * lines, break speed and shield-block effects. Clone and right-click handlers carry guild and
 * ability data in persistent tags. Biome bosses are recognised only from their entity registry
 * path, so naming new bosses outside the {biome}_boss_1..8 pattern leaves them out of every boss
 * rule.
 */
package user.apocalypsenight.event;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import user.apocalypsenight.ApocalypseNightMod;
import user.apocalypsenight.entity.PalBaseEntity;
import user.apocalypsenight.entity.boss.BossMatouBaseEntity;
import user.apocalypsenight.registry.ModEffects;
import user.apocalypsenight.registry.ModItems;
import user.apocalypsenight.util.AttributeCompat;
import user.apocalypsenight.util.PlayerAbilityUtil;
import user.apocalypsenight.util.RelicEnhancementUtil;
import user.apocalypsenight.util.SwordAttachmentUtil;

@Mod.EventBusSubscriber(modid = "apocalypse_night")
public class ModEvents {
    /**
     * One modifier id per armor slot, so several enhanced pieces worn together each add their own
     * armor modifier instead of sharing one id.
     */
    private static final ResourceLocation ARMOR_BONUS_HEAD = new ResourceLocation("apocalypse_night", "armor_bonus_head");
    private static final ResourceLocation ARMOR_BONUS_CHEST = new ResourceLocation("apocalypse_night", "armor_bonus_chest");
    private static final ResourceLocation ARMOR_BONUS_LEGS = new ResourceLocation("apocalypse_night", "armor_bonus_legs");
    private static final ResourceLocation ARMOR_BONUS_FEET = new ResourceLocation("apocalypse_night", "armor_bonus_feet");
    /**
     * Id for the attack damage modifier that enhanced swords add in the main hand.
     */
    private static final ResourceLocation SWORD_DAMAGE_BONUS = new ResourceLocation("apocalypse_night", "sword_damage_bonus");

    
    @SubscribeEvent
    public static void onLivingDamage(LivingHurtEvent event) {
        LivingEntity le = event.getEntity();
        // Returns when the level's f_46443_ flag is set. The next check also requires a
        // ServerLevel before any Pal state is changed.
        if (le.m_9236_().f_46443_) return;
        if (!(le.m_9236_() instanceof ServerLevel)) return;

        // Pal: downed mechanic (15s) instead of instant death.
        if (le instanceof PalBaseEntity pal) {
            // Clones skip the downed handling
            if (pal.isClone()) {
                return;
            }

            // Already downed: nothing more to do here.
            if (pal.isDowned()) {
                return;
            }

            // Zero or negative hits are ignored, so they never trigger the downed state.
            float dmg = event.getAmount();
            if (dmg <= 0) return;
            float before = pal.m_21223_();
            float after = before - dmg;
            // Only a hit that would take health to zero or below is replaced by the downed state.
            // For example, 5 health and 8 damage gives -3, so the damage becomes 0, m_21153_ is
            // called with 1.0 and the Pal is downed; a 3-damage hit passes through unchanged.
            if (after <= 0) {
                event.setAmount(0);
                pal.m_21153_(1.0f);
                pal.makeDowned15s();
                DamageSource src = event.getSource();
                ApocalypseNightMod.LOGGER.info("[Pal] downed 15s: {} hp={} dmg={} src={}",
                    pal.m_6095_().m_20675_(),
                    before,
                    dmg,
                    src != null ? src.m_269415_().f_268677_() : "null");
            }
            // Pals return here whether or not they were downed, so nothing below this block ever
            // applies to them.
            return;
        }

    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity le = event.getEntity();
        // Boss defeat rewards are handed to GuildRankEvents once per death event on the server;
        // other entities are ignored.
        if (le.m_9236_().f_46443_) return;

        if (le instanceof BossMatouBaseEntity boss) {
            GuildRankEvents.awardOnBossDefeated(boss, true, event.getSource());
            return;
        }

    }
    /**
     * Apply relic and food buff damage modifiers and on-hit relic effects
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // The steps run in a fixed order and each multiplies the event amount already changed by
        // the steps before it. For example, 10 fire damage to a target with a desert relic and an
        // active 0406 debuff becomes 5 and then 10.
        var target = event.getEntity();
        if (target.m_9236_().f_46443_) return;

        applyRelicDamageMitigation(target, event);
        applyDesert0406DamageAmpDebuff(target, event);
        applyFoodBossBuffDamageMitigation(target, event);

        // Relic effects and attacker bonuses need a living entity behind the damage; sourceless
        // damage and non-living sources only get the target-side multipliers above.
        var source = event.getSource().m_7639_();
        if (source instanceof LivingEntity attacker) {
            applyArmorRelicEffects(target, attacker);
            applyWeaponRelicEffects(attacker, target);
            applySwordBossSlayerBonus(attacker, target, event);
            applyFoodBossBuffDamageBonus(attacker, target, event);
        }
    }
    
    /**
     * Adds attack damage to enhanced swords and armor to enhanced armor pieces.
     */
    @SubscribeEvent
    public static void onItemAttributeModifiers(ItemAttributeModifierEvent event) {
        ItemStack stack = event.getItemStack();

        // The sword bonus only counts in the main hand, so a sword carried in the offhand adds
        // nothing. One enhancement adds one point of f_22281_.
        if (stack.m_41720_() instanceof SwordItem && event.getSlotType() == EquipmentSlot.MAINHAND) {
            int bonus = RelicEnhancementUtil.getTotalEnhancements(stack);
            if (bonus > 0) {
                event.addModifier(Attributes.f_22281_, 
                    AttributeCompat.modifier(SWORD_DAMAGE_BONUS, bonus, AttributeModifier.Operation.ADDITION));
            }
        }

        if (stack.m_41720_() instanceof ArmorItem armor) {
            // Armor only gives its bonus in the slot it belongs to, so the same piece held in a
            // hand adds no armor.
            if (event.getSlotType() != armor.m_40402_()) return;

            int bonus = RelicEnhancementUtil.getTotalEnhancements(stack);
            if (bonus <= 0) return;

            EquipmentSlot slot = armor.m_40402_();
            ResourceLocation modifierId = switch (slot) {
                case HEAD -> ARMOR_BONUS_HEAD;
                case CHEST -> ARMOR_BONUS_CHEST;
                case LEGS -> ARMOR_BONUS_LEGS;
                case FEET -> ARMOR_BONUS_FEET;
                // Only reached if an ArmorItem reports a non-armor slot; that piece then shares
                // the chest id.
                default -> ARMOR_BONUS_CHEST;
            };

            event.addModifier(Attributes.f_22284_, 
                AttributeCompat.modifier(modifierId, bonus, AttributeModifier.Operation.ADDITION));
        }
    }
    
    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        
        int bonus = RelicEnhancementUtil.getTotalEnhancements(stack);
        // At most one enhancement line is shown. The first matching type wins: sword, then pickaxe
        // or axe, then shield. Other item types show no line even if they have enhancements.
        if (bonus > 0) {
            if (stack.m_41720_() instanceof SwordItem) {
                event.getToolTip().add(Component.m_237110_("tooltip.apocalypse_night.attack_bonus", bonus));
            } else if (RelicEnhancementUtil.isPickaxeOrAxe(stack)) {
                event.getToolTip().add(Component.m_237110_("tooltip.apocalypse_night.mining_speed_bonus", bonus));
            } else if (RelicEnhancementUtil.isShield(stack)) {
                event.getToolTip().add(Component.m_237110_("tooltip.apocalypse_night.regen_bonus", bonus));
            }
        }

        // Attachment lines are checked on their own, so one stack can list several attachments.
        if (SwordAttachmentUtil.hasLeapSlash(stack)) {
            event.getToolTip().add(Component.m_237115_("tooltip.apocalypse_night.sword_attachment.leap_slash"));
        }
        if (SwordAttachmentUtil.hasDualSlash(stack)) {
            event.getToolTip().add(Component.m_237115_("tooltip.apocalypse_night.sword_attachment.dual_slash"));
        }
        if (SwordAttachmentUtil.hasSlashStep(stack)) {
            event.getToolTip().add(Component.m_237115_("tooltip.apocalypse_night.sword_attachment.slash_step"));
        }

        if (SwordAttachmentUtil.hasEvasiveDodge(stack)) {
            event.getToolTip().add(Component.m_237115_("tooltip.apocalypse_night.sword_attachment.evasive_dodge"));
        }

        if (SwordAttachmentUtil.hasStealth(stack)) {
            event.getToolTip().add(Component.m_237115_("tooltip.apocalypse_night.sword_attachment.stealth"));
        }
        if (SwordAttachmentUtil.hasBuilder(stack)) {
            event.getToolTip().add(Component.m_237115_("tooltip.apocalypse_night.sword_attachment.builder"));
        }
        if (SwordAttachmentUtil.hasScanner(stack)) {
            event.getToolTip().add(Component.m_237115_("tooltip.apocalypse_night.sword_attachment.scanner"));
        }

        if (!(stack.m_41720_() instanceof ArmorItem)) {
            return;
        }

        // For armor, the biome lines only show whether a biome level is present; the level itself
        // is not printed.
        int desert = RelicEnhancementUtil.getBiomeLevel(stack, "desert");
        int forest = RelicEnhancementUtil.getBiomeLevel(stack, "forest");
        int jungle = RelicEnhancementUtil.getBiomeLevel(stack, "jungle");
        int snowy = RelicEnhancementUtil.getBiomeLevel(stack, "snowy");

        if (desert > 0) {
            event.getToolTip().add(Component.m_237115_("tooltip.apocalypse_night.effect.burning"));
        }
        if (forest > 0) {
            event.getToolTip().add(Component.m_237115_("tooltip.apocalypse_night.effect.poison"));
        }
        if (jungle > 0) {
            event.getToolTip().add(Component.m_237115_("tooltip.apocalypse_night.effect.slowness"));
        }
        if (snowy > 0) {
            event.getToolTip().add(Component.m_237115_("tooltip.apocalypse_night.effect.freeze"));
        }
    }
    
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        ItemStack tool = event.getEntity().m_21205_();
        if (!RelicEnhancementUtil.isPickaxeOrAxe(tool)) return;

        int bonus = RelicEnhancementUtil.getTotalEnhancements(tool);
        if (bonus <= 0) return;

        // Each enhancement adds a flat 2 to break speed; for example, 3 enhancements turn an
        // original speed of 8 into 14.
        event.setNewSpeed(event.getOriginalSpeed() + bonus * 2.0f);
    }
    
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        CompoundTag oldData = event.getOriginal().getPersistentData();
        CompoundTag newData = event.getEntity().getPersistentData();

        // Copies guild id, rank points, level, stars and the stop-at-100 flag from the old
        // player's persistent data to the new one, so they survive the clone event.
        newData.m_128359_("apocalypse_night_guild_id", oldData.m_128461_("apocalypse_night_guild_id"));
        newData.m_128405_("apocalypse_night_guild_rank_points", oldData.m_128451_("apocalypse_night_guild_rank_points"));
        newData.m_128405_("apocalypse_night_guild_level", oldData.m_128451_("apocalypse_night_guild_level"));
        newData.m_128405_("apocalypse_night_guild_stars", oldData.m_128451_("apocalypse_night_guild_stars"));
        newData.m_128379_("apocalypse_night_guild_stop_at_100", oldData.m_128471_("apocalypse_night_guild_stop_at_100"));
        // Keep the active ability selection across respawn.
        newData.m_128359_(PlayerAbilityUtil.keyActiveAbility(), oldData.m_128461_(PlayerAbilityUtil.keyActiveAbility()));
    }

    @SubscribeEvent
    public static void onRightClickAttachment(PlayerInteractEvent.RightClickItem event) {
        // Only the server side changes the active ability, so the item is consumed at most once
        // per use.
        if (event.getLevel().f_46443_) return;
        Player player = event.getEntity();
        ItemStack stack = player.m_21120_(event.getHand());
        String nextAbility = null;

        if (stack.m_150930_(ModItems.SWORD_ATTACHMENT_STEALTH.get())) {
            nextAbility = "stealth";
        } else if (stack.m_150930_(ModItems.SWORD_ATTACHMENT_BUILDER.get())) {
            nextAbility = "builder";
        } else if (stack.m_150930_(ModItems.SWORD_ATTACHMENT_SCANNER.get())) {
            nextAbility = "scanner";
        }

        if (nextAbility == null) return;

        // Using the attachment for the ability already active cancels the use without consuming
        // the item, so players can't waste an attachment.
        if (nextAbility.equals(PlayerAbilityUtil.getActiveAbility(player))) {
            // Already active: don't consume the item.
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }

        PlayerAbilityUtil.setActiveAbility(player, nextAbility);
        // Creative mode players keep the item (no consumption)
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
            player.m_21008_(event.getHand(), stack);
        }
        // The use is cancelled with SUCCESS in both branches, so the item's own use behavior never
        // runs for these attachments.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.m_9236_().f_46443_) return;
        // Uses the entity's own tick count, so entities don't all line up on the same tick. The
        // Regeneration outlasts the 10-tick interval and is renewed only when nearly out, so it
        // stays up while blocking and still reaches its heal ticks.
        if (living.f_19797_ % 10 != 0) return; // every 0.5s
        // Only entities that pass the m_21254_ check and hold an enhanced shield go on; m_21211_
        // supplies the stack that is checked.
        if (!living.m_21254_()) return;

        ItemStack shield = living.m_21211_();
        if (!RelicEnhancementUtil.isShield(shield)) return;

        int bonus = RelicEnhancementUtil.getTotalEnhancements(shield);
        if (bonus <= 0) return;

        // One enhancement gives amplifier 0 and a 50-tick effect. Two or more give amplifier
        // bonus-1 and 40 ticks, because 50 >> 1 is 25, which the max raises to 40.
        int amplifier = Math.max(0, bonus - 1);
        var current = living.m_21124_(MobEffects.f_19605_);
        // The effect is only reapplied when absent, at 10 or fewer ticks left, or weaker than
        // wanted; a stronger effect from elsewhere is left alone.
        if (current == null || current.m_19557_() <= 10 || current.m_19564_() < amplifier) {
            int duration = Math.max(40, 50 >> amplifier);
            living.m_7292_(new MobEffectInstance(MobEffects.f_19605_, duration, amplifier, true, false));
        }

        // Jungle slowness mitigation is only reached here, after the shield checks, so it only
        // runs on the entity's 10-tick beat while it passes the m_21254_ check with an enhanced
        // shield.
        applySlownessMitigation(living);
    }
    
    /**
     * Apply armor relic effects to the attacker when the wearer is hit
     */
    private static void applyArmorRelicEffects(LivingEntity wearer, LivingEntity attacker) {
        // Levels are summed across the four armor slots; for example, desert level 1 on two pieces
        // gives desert 2 and 6 seconds of burning on the attacker.
        int desert = 0, forest = 0, jungle = 0, snowy = 0;
        
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, 
                                                       EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = wearer.m_6844_(slot);
            desert += RelicEnhancementUtil.getBiomeLevel(stack, "desert");
            forest += RelicEnhancementUtil.getBiomeLevel(stack, "forest");
            jungle += RelicEnhancementUtil.getBiomeLevel(stack, "jungle");
            snowy += RelicEnhancementUtil.getBiomeLevel(stack, "snowy");
        }
        
        applyRelicEffects(attacker, desert, forest, jungle, snowy);
    }
    
    /**
     * Apply weapon relic effects when attacker hits target
     */
    private static void applyWeaponRelicEffects(LivingEntity attacker, LivingEntity target) {
        ItemStack weapon = attacker.m_21205_();
        // Only items that RelicEnhancementUtil counts as weapons or tools pass their biome levels
        // to the target.
        if (!RelicEnhancementUtil.isWeaponOrTool(weapon)) return;
        
        int desert = RelicEnhancementUtil.getBiomeLevel(weapon, "desert");
        int forest = RelicEnhancementUtil.getBiomeLevel(weapon, "forest");
        int jungle = RelicEnhancementUtil.getBiomeLevel(weapon, "jungle");
        int snowy = RelicEnhancementUtil.getBiomeLevel(weapon, "snowy");
        
        applyRelicEffects(target, desert, forest, jungle, snowy);
    }

    /**
     * Rule: if a SWORD has a biome relic of type X and hits a boss of type Y (order below), +30% damage.
     * Boss biomes are parsed from entity ids like apocalypse_night:desert_boss_01.
     */
    private static void applySwordBossSlayerBonus(LivingEntity attacker, LivingEntity target, LivingHurtEvent event) {
        ItemStack weapon = attacker.m_21205_();
        if (!(weapon.m_41720_() instanceof SwordItem)) return;

        int desert = RelicEnhancementUtil.getBiomeLevel(weapon, "desert");
        int forest = RelicEnhancementUtil.getBiomeLevel(weapon, "forest");
        int jungle = RelicEnhancementUtil.getBiomeLevel(weapon, "jungle");
        int snowy = RelicEnhancementUtil.getBiomeLevel(weapon, "snowy");

        ResourceLocation targetId = EntityType.m_20613_(target.m_6095_());
        String path = targetId.m_135815_();

        // The sword's biome counters a different boss biome: desert hits snowy bosses, forest hits
        // jungle, jungle hits desert and snowy hits forest. Only a level above zero matters, not
        // its size. For example, a desert relic sword hitting snowy_boss_03 turns 10 damage into
        // 13.
        boolean boosted =
            (desert > 0 && isBiomeBossRange(path, "snowy_boss_"))
                || (forest > 0 && isBiomeBossRange(path, "jungle_boss_"))
                || (jungle > 0 && isBiomeBossRange(path, "desert_boss_"))
                || (snowy > 0 && isBiomeBossRange(path, "forest_boss_"));

        if (boosted) {
            event.setAmount(event.getAmount() * 1.3f);
        }
    }

    private static boolean isBiomeBossRange(String path, String prefix) {
        // Only the registry path is matched, so the namespace of the entity id plays no part.
        if (path == null || !path.startsWith(prefix)) return false;
        String n = path.substring(prefix.length());
        // Supports: {biome}_boss_1..8 and {biome}_boss_01..08
        if (n.length() == 1) return (n.charAt(0) >= '1' && n.charAt(0) <= '8');
        // For example, desert_boss_5 and desert_boss_05 match, but desert_boss_09, desert_boss_10
        // and a bare desert_boss_ do not.
        if (n.length() == 2) return (n.charAt(0) == '0' && n.charAt(1) >= '1' && n.charAt(1) <= '8');
        return false;
    }
    
    /**
     * Apply relic effects to entity
     */
    private static void applyRelicEffects(LivingEntity target, int desert, int forest, int jungle, int snowy) {
        if (desert > 0) {
            // The amount is in seconds of burning, so level 1 gives 3 seconds and four level-1
            // armor pieces give 12.
            target.m_20254_(3 * desert);
        }
        
        if (forest > 0) {
            // Durations are in ticks at amplifier 0, so each forest level adds 3 seconds of
            // f_19614_. Level never raises the amplifier.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 60 * forest, 0));
        }
        
        if (jungle > 0) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60 * jungle, 0));
        }
        
        if (snowy > 0) {
            // Snowy adds 60 per level to the current m_146888_ value rather than replacing it, so
            // repeated hits keep building it up.
            target.m_146917_(target.m_146888_() + 60 * snowy);
        }
    }

    private static void applyRelicDamageMitigation(LivingEntity target, LivingHurtEvent event) {
        // Each relic halves only its own damage type ids, and the three sets of ids don't overlap.
        // At most one halving applies per hit even when all three relics are worn.
        boolean hasDesert = hasArmorRelic(target, "desert");
        boolean hasForest = hasArmorRelic(target, "forest");
        boolean hasSnowy = hasArmorRelic(target, "snowy");

        if (hasDesert) {
            String id = event.getSource().m_269415_().f_268677_();
            if ("inFire".equals(id) || "onFire".equals(id) || "lava".equals(id) || "hotFloor".equals(id)) {
                event.setAmount(event.getAmount() * 0.5f);
            }
        }

        if (hasForest) {
            String id = event.getSource().m_269415_().f_268677_();
            // Forest mitigation needs the "magic" damage id and also needs the target to have
            // f_19614_ active at that moment.
            if ("magic".equals(id) && target.m_21023_(MobEffects.f_19614_)) {
                event.setAmount(event.getAmount() * 0.5f);
            }
        }

        if (hasSnowy) {
            String id = event.getSource().m_269415_().f_268677_();
            if ("freeze".equals(id)) {
                event.setAmount(event.getAmount() * 0.5f);
            }
        }
    }

    private static void applySlownessMitigation(LivingEntity target) {
        if (!hasArmorRelic(target, "jungle")) return;
        var inst = target.m_21124_(MobEffects.f_19597_);
        if (inst == null) return;
        int amp = inst.m_19564_();
        // The amplifier is roughly halved. Amplifier 1 or 2 drops to 0 and 3 drops to 1. At 0 the
        // method returns without change.
        int reducedAmp = Math.max(0, (amp + 1) / 2 - 1);
        if (reducedAmp >= amp) return;
        // The old effect is removed and a new one is added with the same remaining duration and
        // the lower amplifier. The new instance uses the constructor's default flags.
        target.m_21195_(MobEffects.f_19597_);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, inst.m_19557_(), reducedAmp));
    }

    private static boolean hasArmorRelic(LivingEntity target, String biome) {
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = target.m_6844_(slot);
            // Any single armor piece with a level above zero for the biome is enough.
            if (RelicEnhancementUtil.getBiomeLevel(stack, biome) > 0) return true;
        }
        return false;
    }

    /**
     * Debuff: until the game time stored in desert_0406_amp_until, take x2 damage. The entry is removed once expired.
     */
    private static void applyDesert0406DamageAmpDebuff(LivingEntity target, LivingHurtEvent event) {
        long until = target.getPersistentData().m_128454_("apocalypse_night_desert_0406_amp_until");
        // A value of zero or less means no debuff is stored.
        if (until <= 0L) return;
        long now = target.m_9236_().m_46467_();
        // The entry is only removed when a hit arrives after expiry. When the game time equals the
        // stored value, damage is still doubled; for example, until 1000 at time 1000 doubles and
        // time 1001 clears.
        if (now > until) {
            target.getPersistentData().m_128473_("apocalypse_night_desert_0406_amp_until");
            return;
        }

        event.setAmount(event.getAmount() * 2.0f);
    }

    private static void applyFoodBossBuffDamageMitigation(LivingEntity target, LivingHurtEvent event) {
        float mult = 1.0f;
        // Only the first matching guard effect sets the multiplier, in the order all, desert,
        // jungle, forest, snowy, with strong before weak. Guards never stack.
        if (target.m_21023_(ModEffects.FOOD_BUFF_ALL_GUARD.get())) {
            mult *= 0.6f;
        } else if (target.m_21023_(ModEffects.FOOD_BUFF_DESERT_GUARD.get())) {
            mult *= 0.7f;
        } else if (target.m_21023_(ModEffects.FOOD_BUFF_DESERT_GUARD_WEAK.get())) {
            mult *= 0.9f;
        } else if (target.m_21023_(ModEffects.FOOD_BUFF_JUNGLE_GUARD.get())) {
            mult *= 0.7f;
        } else if (target.m_21023_(ModEffects.FOOD_BUFF_JUNGLE_GUARD_WEAK.get())) {
            mult *= 0.9f;
        } else if (target.m_21023_(ModEffects.FOOD_BUFF_FOREST_GUARD.get())) {
            mult *= 0.7f;
        } else if (target.m_21023_(ModEffects.FOOD_BUFF_FOREST_GUARD_WEAK.get())) {
            mult *= 0.9f;
        } else if (target.m_21023_(ModEffects.FOOD_BUFF_SNOWY_GUARD.get())) {
            mult *= 0.7f;
        } else if (target.m_21023_(ModEffects.FOOD_BUFF_SNOWY_GUARD_WEAK.get())) {
            mult *= 0.9f;
        }

        if (mult >= 1.0f) return;

        var source = event.getSource().m_7639_();
        if (!(source instanceof LivingEntity attacker)) return;

        // This chain keeps the same biome order as the one above, so the boss check always matches
        // the effect that chose the multiplier. The final else can only be reached by a snowy
        // guard, since mult would otherwise be 1. For example, a desert guard lowers 20 damage
        // from desert_boss_02 to 14.
        if (target.m_21023_(ModEffects.FOOD_BUFF_ALL_GUARD.get())) {
            // applies to all
        } else if (target.m_21023_(ModEffects.FOOD_BUFF_DESERT_GUARD.get()) || target.m_21023_(ModEffects.FOOD_BUFF_DESERT_GUARD_WEAK.get())) {
            if (!isDesertBoss(attacker)) return;
        } else if (target.m_21023_(ModEffects.FOOD_BUFF_JUNGLE_GUARD.get()) || target.m_21023_(ModEffects.FOOD_BUFF_JUNGLE_GUARD_WEAK.get())) {
            if (!isJungleBoss(attacker)) return;
        } else if (target.m_21023_(ModEffects.FOOD_BUFF_FOREST_GUARD.get()) || target.m_21023_(ModEffects.FOOD_BUFF_FOREST_GUARD_WEAK.get())) {
            if (!isForestBoss(attacker)) return;
        } else {
            if (!isSnowyBoss(attacker)) return;
        }

        event.setAmount(event.getAmount() * mult);
    }

    private static void applyFoodBossBuffDamageBonus(LivingEntity attacker, LivingEntity target, LivingHurtEvent event) {
        float mult = 1.0f;
        // Slayer effects mirror the guards. The first match gives 1.3 for all, 1.2 for a biome and
        // 1.1 for a weak biome, and they never stack.
        if (attacker.m_21023_(ModEffects.FOOD_BUFF_ALL_SLAYER.get())) {
            mult *= 1.3f;
        } else if (attacker.m_21023_(ModEffects.FOOD_BUFF_DESERT_SLAYER.get())) {
            mult *= 1.2f;
        } else if (attacker.m_21023_(ModEffects.FOOD_BUFF_DESERT_SLAYER_WEAK.get())) {
            mult *= 1.1f;
        } else if (attacker.m_21023_(ModEffects.FOOD_BUFF_JUNGLE_SLAYER.get())) {
            mult *= 1.2f;
        } else if (attacker.m_21023_(ModEffects.FOOD_BUFF_JUNGLE_SLAYER_WEAK.get())) {
            mult *= 1.1f;
        } else if (attacker.m_21023_(ModEffects.FOOD_BUFF_FOREST_SLAYER.get())) {
            mult *= 1.2f;
        } else if (attacker.m_21023_(ModEffects.FOOD_BUFF_FOREST_SLAYER_WEAK.get())) {
            mult *= 1.1f;
        } else if (attacker.m_21023_(ModEffects.FOOD_BUFF_SNOWY_SLAYER.get())) {
            mult *= 1.2f;
        } else if (attacker.m_21023_(ModEffects.FOOD_BUFF_SNOWY_SLAYER_WEAK.get())) {
            mult *= 1.1f;
        }

        if (mult <= 1.0f) return;

        // Biome slayers only raise damage against that biome's bosses, while the all-biome slayer
        // applies to every target. For example, a strong jungle slayer turns 10 damage on
        // jungle_boss_4 into 12.
        if (attacker.m_21023_(ModEffects.FOOD_BUFF_ALL_SLAYER.get())) {
            // applies to all
        } else if (attacker.m_21023_(ModEffects.FOOD_BUFF_DESERT_SLAYER.get()) || attacker.m_21023_(ModEffects.FOOD_BUFF_DESERT_SLAYER_WEAK.get())) {
            if (!isDesertBoss(target)) return;
        } else if (attacker.m_21023_(ModEffects.FOOD_BUFF_JUNGLE_SLAYER.get()) || attacker.m_21023_(ModEffects.FOOD_BUFF_JUNGLE_SLAYER_WEAK.get())) {
            if (!isJungleBoss(target)) return;
        } else if (attacker.m_21023_(ModEffects.FOOD_BUFF_FOREST_SLAYER.get()) || attacker.m_21023_(ModEffects.FOOD_BUFF_FOREST_SLAYER_WEAK.get())) {
            if (!isForestBoss(target)) return;
        } else {
            if (!isSnowyBoss(target)) return;
        }

        event.setAmount(event.getAmount() * mult);
    }

    private static boolean isSnowyBoss(LivingEntity entity) {
        // Boss checks go by the entity type's registry path alone, as applySwordBossSlayerBonus
        // does.
        var path = EntityType.m_20613_(entity.m_6095_()).m_135815_();
        return isBiomeBossRange(path, "snowy_boss_");
    }

    private static boolean isDesertBoss(LivingEntity entity) {
        var path = EntityType.m_20613_(entity.m_6095_()).m_135815_();
        return isBiomeBossRange(path, "desert_boss_");
    }

    private static boolean isForestBoss(LivingEntity entity) {
        var path = EntityType.m_20613_(entity.m_6095_()).m_135815_();
        return isBiomeBossRange(path, "forest_boss_");
    }

    private static boolean isJungleBoss(LivingEntity entity) {
        var path = EntityType.m_20613_(entity.m_6095_()).m_135815_();
        return isBiomeBossRange(path, "jungle_boss_");
    }
}

/*
 * Maintains max-health and effect bonuses tied to a possession book held in either hand, and
 * expires a timed max-health bonus. On each tick, every server player's stored expiry time is
 * checked; once it is reached, the OWNER_MAXHP_BONUS_ID modifier is removed and the key cleared.
 * Every 20 ticks of level time, short effects are reapplied for the book's abilities and a
 * max-health bonus is recomputed from its boss_07 and boss_08 entries. Both periodic steps read
 * the book chosen by getPossessionBookStack.
 */
package user.apocalypsenight.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import user.apocalypsenight.item.PossessionBookItem;
import user.apocalypsenight.registry.ModItems;
import user.apocalypsenight.util.AttributeCompat;

@Mod.EventBusSubscriber(modid = "apocalypse_night")
public class ModCountEvents {
    /**
     * This class only removes this modifier, at the level time stored under
     * OWNER_MAXHP_EXPIRE_KEY.
     */
    private static final ResourceLocation OWNER_MAXHP_BONUS_ID = new ResourceLocation("apocalypse_night", "rabbnight_owner_maxhp_bonus");
    private static final String OWNER_MAXHP_EXPIRE_KEY = "apocalypse_night_rabbnight_maxhp_expire";

    private static final ResourceLocation ABILITY_BOSS0708_MAXHP_ID = new ResourceLocation("apocalypse_night", "boss0708_bonus_hp");

    // Offhand takes priority over main hand
    private static ItemStack getPossessionBookStack(ServerPlayer sp) {
        if (sp.m_21206_().m_150930_(ModItems.POSSESSION_BOOK.get())) {
            return sp.m_21206_();
        }
        if (sp.m_21205_().m_150930_(ModItems.POSSESSION_BOOK.get())) {
            return sp.m_21205_();
        }
        // The shared empty stack is returned when neither hand holds the book; callers test for it
        // with m_41619_.
        return ItemStack.f_41583_;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer sp)) {
            return;
        }
        if (sp.m_9236_().f_46443_) {
            return;
        }

        // A value of 0 or below means no pending expiry. The check runs every tick so the bonus
        // ends on the stored tick rather than up to 20 ticks late.
        long expireAt = sp.getPersistentData().m_128454_(OWNER_MAXHP_EXPIRE_KEY);
        ServerLevel sl = sp.m_284548_();
        long now = sl.m_46467_();
        if (expireAt > 0 && now >= expireAt) {
            AttributeInstance inst = sp.m_21051_(Attributes.f_22276_);
            if (inst != null) {
                AttributeModifier modifier = AttributeCompat.getModifier(inst, OWNER_MAXHP_BONUS_ID);
                if (modifier != null) {
                    AttributeCompat.removeModifier(inst, OWNER_MAXHP_BONUS_ID);
                }
            }
            // Clearing the key keeps this branch from running again until a new time is stored.
            sp.getPersistentData().m_128473_(OWNER_MAXHP_EXPIRE_KEY);

            // Without the bonus the max drops, so a current value above it is lowered to match.
            float max = sp.m_21233_();
            if (sp.m_21223_() > max) {
                sp.m_21153_(max);
            }
        }

        // The book-based refresh runs one tick in twenty, when the level time is a multiple of 20.
        if (now % 20L == 0L) {
            applyPermanentPalAbilities(sp);
            applyBoss0708MaxHp(sp);
        }
    }

    private static void applyBoss0708MaxHp(ServerPlayer sp) {
        ItemStack book = getPossessionBookStack(sp);
        // Without a book any leftover bonus is removed, so putting the book away ends it within 20
        // ticks.
        if (book.m_41619_()) {
            AttributeInstance inst = sp.m_21051_(Attributes.f_22276_);
            if (inst == null) {
                return;
            }
            AttributeModifier old = AttributeCompat.getModifier(inst, ABILITY_BOSS0708_MAXHP_ID);
            if (old != null) {
                AttributeCompat.removeModifier(inst, ABILITY_BOSS0708_MAXHP_ID);
            }
            return;
        }

        int stack07 = 0;
        int stack08 = 0;
        // An entry containing both substrings counts toward both. Example: two boss_07 entries and
        // one boss_08 entry give a total of 3 and a +30 modifier.
        for (String ability : PossessionBookItem.getAbilities(book)) {
            if (ability.contains("boss_07")) {
                stack07++;
            }
            if (ability.contains("boss_08")) {
                stack08++;
            }
        }

        int total = Math.max(0, stack07 + stack08);

        AttributeInstance inst = sp.m_21051_(Attributes.f_22276_);
        if (inst == null) {
            return;
        }

        // The old modifier is removed before adding, so the amount tracks the current book and
        // never stacks; with a total of 0 none is re-added.
        AttributeModifier old = AttributeCompat.getModifier(inst, ABILITY_BOSS0708_MAXHP_ID);
        if (old != null) {
            AttributeCompat.removeModifier(inst, ABILITY_BOSS0708_MAXHP_ID);
        }
        if (total > 0) {
            inst.m_22125_(AttributeCompat.modifier(
                    ABILITY_BOSS0708_MAXHP_ID,
                    total * 10.0D,
                    AttributeModifier.Operation.ADDITION
            ));
        }
    }

    /**
     * Each effect lasts 40 ticks and is reapplied every 20, so it stays active while the book is
     * held. For each key only the first matching substring applies because of the continue
     * statements. Amplifier 1 is used for ravanight and for forest_boss or code_green, and 0 for
     * every other match.
     */
    private static void applyPermanentPalAbilities(ServerPlayer sp) {
        ItemStack book = getPossessionBookStack(sp);
        if (book.m_41619_()) {
            return;
        }

        // Keys match by substring, so any key containing a listed fragment triggers its effect,
        // and duplicate keys simply reapply it.
        for (String key : PossessionBookItem.getAbilities(book)) {
            if (key.contains("rabbnight")) {
                sp.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 40, 0, true, false));
                continue;
            }
            if (key.contains("llamnight")) {
                sp.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 40, 0, true, false));
                continue;
            }
            if (key.contains("ravanight")) {
                sp.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 40, 1, true, false));
                continue;
            }

            if (key.contains("desert_boss") || key.contains("code_red")) {
                sp.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 40, 0, true, false));
                continue;
            }
            if (key.contains("forest_boss") || key.contains("code_green")) {
                sp.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 40, 1, true, false));
                continue;
            }
            if (key.contains("jungle_boss") || key.contains("code_blue")) {
                sp.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 40, 0, true, false));
                continue;
            }
            if (key.contains("snowy_boss") || key.contains("code_white")) {
                sp.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 0, true, false));
                continue;
            }
            if (key.contains("code_black")) {
                sp.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 40, 0, true, false));
            }
        }
    }

}

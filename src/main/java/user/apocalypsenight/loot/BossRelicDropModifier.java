/*
 * Global loot modifier that adds boss drops when the loot context's entity has the STRONG_MATO
 * type tag. The codec reads only the base condition list, so data-side conditions decide where it
 * runs and doApply only adds items. A qualifying drop gets a relic looked up by the entity's
 * registry ID when one is mapped, then a shadow stack, and sometimes one end shadow.
 */
package user.apocalypsenight.loot;

import com.google.common.base.Suppliers;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;

import user.apocalypsenight.registry.ModItems;
import user.apocalypsenight.registry.ModTags;

public class BossRelicDropModifier extends LootModifier {

    /**
     * Memoized, so the codec is built once on the first get and codec() always returns that same
     * instance.
     */
    public static final Supplier<Codec<BossRelicDropModifier>> CODEC = Suppliers.memoize(() ->
            RecordCodecBuilder.create(inst -> codecStart(inst).apply(inst, BossRelicDropModifier::new))
    );

    protected BossRelicDropModifier(LootItemCondition[] conditionsIn) {
        super(conditionsIn);
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC.get();
    }

    @NotNull
    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        Entity e = context.m_78953_(LootContextParams.f_81455_);
        // Loot without this entity parameter passes through unchanged.
        if (e == null) return generatedLoot;

        // 보스 판정: ModTags.EntityTypes.STRONG_MATO 태그
        if (!e.m_6095_().m_204039_(ModTags.EntityTypes.STRONG_MATO)) return generatedLoot;

        ResourceLocation entityId = BuiltInRegistries.f_256780_.m_7981_(e.m_6095_());
        if (entityId == null) return generatedLoot;

        // A tagged boss with no mapped relic still gets the shadow drops below.
        Item relic = ModItems.getRelicForBoss(entityId);
        if (relic != null) {
            // With a bound of 4 the random part is 0 to 3, so 1 to 4 relics. For example, a draw
            // of 2 gives 3.
            int count = 1 + context.m_230907_().m_188503_(4);
            generatedLoot.add(new ItemStack(relic, count));
        }

        // 5 plus 0 to 5 gives 5 to 10 shadows.
        int shadowCount = 5 + context.m_230907_().m_188503_(6);
        generatedLoot.add(new ItemStack(ModItems.SHADOW.get(), shadowCount));

        // Gives 0 or 1, so an end shadow drops about half the time. A zero count is skipped so no
        // empty stack is added.
        int endShadowCount = context.m_230907_().m_188503_(2);
        if (endShadowCount > 0) {
            generatedLoot.add(new ItemStack(ModItems.END_SHADOW.get(), endShadowCount));
        }

        return generatedLoot;
    }
}

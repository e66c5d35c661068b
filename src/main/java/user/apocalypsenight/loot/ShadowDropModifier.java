/*
 * Global loot modifier that adds shadows to loot from any entity tagged BASIC_MATO. Its codec
 * carries only the base conditions. doApply returns the list untouched when there is no entity or
 * the tag is missing. Otherwise it appends exactly one shadow stack, usually of size 1.
 */
package user.apocalypsenight.loot;

import com.google.common.base.Suppliers;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;

import user.apocalypsenight.registry.ModItems;
import user.apocalypsenight.registry.ModTags;

public class ShadowDropModifier extends LootModifier {

    /**
     * Probability, tested against a random float, that the stack count is raised above 1.
     */
    private static final float EXTRA_CHANCE = 0.10F;

    /**
     * Memoized, so the codec is built once and reused by every codec() call.
     */
    public static final Supplier<Codec<ShadowDropModifier>> CODEC = Suppliers.memoize(() ->
            RecordCodecBuilder.create(inst -> codecStart(inst).apply(inst, ShadowDropModifier::new))
    );

    protected ShadowDropModifier(LootItemCondition[] conditionsIn) {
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
        if (e == null) return generatedLoot;

        // 단 하나의 조건: ModTags.EntityTypes.BASIC_MATO 에 포함되어야 함
        if (!e.m_6095_().m_204039_(ModTags.EntityTypes.BASIC_MATO)) {
            return generatedLoot;
        }

        ItemStack stack = new ItemStack(ModItems.SHADOW.get(), 1);
        // A float draw below 0.10 enters this branch. For example, 0.07 qualifies, while 0.25
        // keeps the count at 1.
        if (context.m_230907_().m_188501_() < EXTRA_CHANCE) { // 10% 확률
            // 2 plus 0 to 2 gives 2 to 4. The count is replaced rather than added to, so the
            // result is 2 to 4, not 3 to 5.
            int extra = 2 + context.m_230907_().m_188503_(3);
            stack.m_41764_(extra);
        }
        // One stack is appended per qualifying drop, whatever its size.
        generatedLoot.add(stack);
        return generatedLoot;
    }
}

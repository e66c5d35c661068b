// Stand-in for Forge's IGlobalLootModifier: changes generated loot; decoded from JSON through its registered codec.
package net.minecraftforge.common.loot;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.Optional;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public interface IGlobalLootModifier {
    // A list of loot conditions. The stand-in knows no condition types, so only an empty list decodes.
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<LootItemCondition[], T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStream(input).flatMap(conditions -> {
                Optional<T> first = conditions.findFirst();
                if (first.isPresent()) {
                    return DataResult.error(() -> "Unknown loot condition: " + first.get());
                }
                return DataResult.success(Pair.of(new LootItemCondition[0], input));
            });
        }
    };

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    Codec<? extends IGlobalLootModifier> codec();
}

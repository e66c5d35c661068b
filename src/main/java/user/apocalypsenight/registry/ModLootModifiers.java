/*
 * Registers the codecs for two global loot modifiers in a deferred register under the
 * "apocalypse_night" namespace. Loot modifier data refers to them as
 * "apocalypse_night:shadow_drop" and "apocalypse_night:boss_relic_drop". register attaches the
 * register to an event bus.
 */
package user.apocalypsenight.registry;

import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import user.apocalypsenight.loot.BossRelicDropModifier;
import user.apocalypsenight.loot.ShadowDropModifier;

public class ModLootModifiers {

    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT_MODIFIER_SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
                    "apocalypse_night");

    /**
     * The supplier calls get on ShadowDropModifier.CODEC only when the register fires, not when
     * this class loads.
     */
    public static final RegistryObject<Codec<? extends IGlobalLootModifier>> SHADOW_DROP =
            LOOT_MODIFIER_SERIALIZERS.register(
                    "shadow_drop",
                    () -> ShadowDropModifier.CODEC.get()
            );

    // 보스 유물 드롭
    public static final RegistryObject<Codec<? extends IGlobalLootModifier>> BOSS_RELIC_DROP =
            LOOT_MODIFIER_SERIALIZERS.register(
                    "boss_relic_drop",
                    () -> BossRelicDropModifier.CODEC.get()
            );


    /**
     * Must be given the bus before loot modifier data naming these codecs is loaded, or those
     * modifier types cannot be resolved.
     */
    public static void register(IEventBus eventBus) {
        LOOT_MODIFIER_SERIALIZERS.register(eventBus);
    }
}

/*
 * Registers the mod's mob effects: one guild rank effect, one slash step effect and eighteen food
 * buff effects. The food buffs form groups named desert, forest, jungle and snowy, each with
 * guard, slayer and weaker versions of both, plus an "all" pair that has no weak versions. Every
 * food buff is a FoodBuffEffect, and the only thing that differs between them is the int passed to
 * its constructor; the game tells them apart by registry id. Nothing is registered until register
 * is called with the event bus.
 */
package user.apocalypsenight.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import user.apocalypsenight.effect.FoodBuffEffect;
import user.apocalypsenight.effect.GuildRankEffect;
import user.apocalypsenight.effect.SlashStepEffect;

/**
 * Final with a private constructor, so it only holds static registry entries.
 */
public final class ModEffects {

	public static final DeferredRegister<MobEffect> EFFECTS =
			DeferredRegister.create(Registries.f_256929_, "apocalypse_night");

	/**
	 * Uses a no-argument constructor reference, unlike every other entry here, which passes an
	 * int.
	 */
	public static final RegistryObject<MobEffect> GUILD_RANK = EFFECTS.register(
			"guild_rank",
			GuildRankEffect::new
	);

	/**
	 * Desert group: guard, slayer, and a weak variant of each, all the same class, differing only
	 * in the int argument.
	 */
	public static final RegistryObject<MobEffect> FOOD_BUFF_DESERT_GUARD = EFFECTS.register(
			"food_buff_desert_guard",
			() -> new FoodBuffEffect(0xFF7F50)
	);
	public static final RegistryObject<MobEffect> FOOD_BUFF_DESERT_SLAYER = EFFECTS.register(
			"food_buff_desert_slayer",
			() -> new FoodBuffEffect(0xE25822)
	);
	public static final RegistryObject<MobEffect> FOOD_BUFF_DESERT_GUARD_WEAK = EFFECTS.register(
			"food_buff_desert_guard_weak",
			() -> new FoodBuffEffect(0xF4A460)
	);
	public static final RegistryObject<MobEffect> FOOD_BUFF_DESERT_SLAYER_WEAK = EFFECTS.register(
			"food_buff_desert_slayer_weak",
			() -> new FoodBuffEffect(0xCD853F)
	);

	/**
	 * Forest group, in the same guard, slayer, guard weak, slayer weak order as the desert group.
	 */
	public static final RegistryObject<MobEffect> FOOD_BUFF_FOREST_GUARD = EFFECTS.register(
			"food_buff_forest_guard",
			() -> new FoodBuffEffect(0x2E8B57)
	);
	public static final RegistryObject<MobEffect> FOOD_BUFF_FOREST_SLAYER = EFFECTS.register(
			"food_buff_forest_slayer",
			() -> new FoodBuffEffect(0x006400)
	);
	public static final RegistryObject<MobEffect> FOOD_BUFF_FOREST_GUARD_WEAK = EFFECTS.register(
			"food_buff_forest_guard_weak",
			() -> new FoodBuffEffect(0x66CDAA)
	);
	public static final RegistryObject<MobEffect> FOOD_BUFF_FOREST_SLAYER_WEAK = EFFECTS.register(
			"food_buff_forest_slayer_weak",
			() -> new FoodBuffEffect(0x2E8B57)
	);

	/**
	 * Jungle group, in the same four-entry layout.
	 */
	public static final RegistryObject<MobEffect> FOOD_BUFF_JUNGLE_GUARD = EFFECTS.register(
			"food_buff_jungle_guard",
			() -> new FoodBuffEffect(0x3CB371)
	);
	public static final RegistryObject<MobEffect> FOOD_BUFF_JUNGLE_SLAYER = EFFECTS.register(
			"food_buff_jungle_slayer",
			() -> new FoodBuffEffect(0x228B22)
	);
	public static final RegistryObject<MobEffect> FOOD_BUFF_JUNGLE_GUARD_WEAK = EFFECTS.register(
			"food_buff_jungle_guard_weak",
			() -> new FoodBuffEffect(0x7CFC00)
	);
	public static final RegistryObject<MobEffect> FOOD_BUFF_JUNGLE_SLAYER_WEAK = EFFECTS.register(
			"food_buff_jungle_slayer_weak",
			() -> new FoodBuffEffect(0x32CD32)
	);

	/**
	 * Snowy group, in the same four-entry layout.
	 */
	public static final RegistryObject<MobEffect> FOOD_BUFF_SNOWY_GUARD = EFFECTS.register(
			"food_buff_snowy_guard",
			() -> new FoodBuffEffect(0x87CEEB)
	);
	public static final RegistryObject<MobEffect> FOOD_BUFF_SNOWY_SLAYER = EFFECTS.register(
			"food_buff_snowy_slayer",
			() -> new FoodBuffEffect(0x1E90FF)
	);
	public static final RegistryObject<MobEffect> FOOD_BUFF_SNOWY_GUARD_WEAK = EFFECTS.register(
			"food_buff_snowy_guard_weak",
			() -> new FoodBuffEffect(0xB0E0E6)
	);
	public static final RegistryObject<MobEffect> FOOD_BUFF_SNOWY_SLAYER_WEAK = EFFECTS.register(
			"food_buff_snowy_slayer_weak",
			() -> new FoodBuffEffect(0x6495ED)
	);

	/**
	 * The "all" pair has only guard and slayer entries; no weak ids exist for it.
	 */
	public static final RegistryObject<MobEffect> FOOD_BUFF_ALL_GUARD = EFFECTS.register(
			"food_buff_all_guard",
			() -> new FoodBuffEffect(0xE6C35C)
	);
	public static final RegistryObject<MobEffect> FOOD_BUFF_ALL_SLAYER = EFFECTS.register(
			"food_buff_all_slayer",
			() -> new FoodBuffEffect(0xC9901A)
	);

	/**
	 * A separate effect class that, like FoodBuffEffect, takes an int argument.
	 */
	public static final RegistryObject<MobEffect> SLASH_STEP = EFFECTS.register(
			"slash_step",
			() -> new SlashStepEffect(0xA9A9A9)
	);

	private ModEffects() {}

	/**
	 * Attaches the register to the given bus; the RegistryObject fields above have no value until
	 * that registration runs.
	 */
	public static void register(IEventBus bus) {
		EFFECTS.register(bus);
	}
}

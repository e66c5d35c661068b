/*
 * Declares the entity types listed here as deferred registry entries under the "apocalypse_night"
 * namespace and exposes each one as a public RegistryObject handle for other code to look up. Each
 * field hands ENTITIES a supplier lambda that, once invoked, runs an EntityType.Builder chain from
 * a constructor reference and a MobCategory, a float pair given to m_20699_, and a full id string
 * made by id(). The lambdas run only after register(bus) has attached ENTITIES to an event bus and
 * Forge fires its registration event, so the handles hold no entity type before that. The
 * REGISTERED flag turns register(bus) into a one-shot call.
 */
package user.apocalypsenight.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import user.apocalypsenight.entity.ApocalynightEntity;
import user.apocalypsenight.entity.CodeBlackEntity;
import user.apocalypsenight.entity.CodeBlueEntity;
import user.apocalypsenight.entity.CodeGreenEntity;
import user.apocalypsenight.entity.CodeRedEntity;
import user.apocalypsenight.entity.CodeWhiteEntity;
import user.apocalypsenight.entity.LlamnightEntity;
import user.apocalypsenight.entity.RabbnightEntity;
import user.apocalypsenight.entity.RavanightEntity;
import user.apocalypsenight.entity.boss.desert.DesertBoss01Entity;
import user.apocalypsenight.entity.boss.desert.DesertBoss02Entity;
import user.apocalypsenight.entity.boss.desert.DesertBoss03Entity;
import user.apocalypsenight.entity.boss.desert.DesertBoss04Entity;
import user.apocalypsenight.entity.boss.desert.DesertBoss05Entity;
import user.apocalypsenight.entity.boss.desert.DesertBoss06Entity;
import user.apocalypsenight.entity.boss.desert.DesertBoss07Entity;
import user.apocalypsenight.entity.boss.desert.DesertBoss08Entity;
import user.apocalypsenight.entity.boss.forest.ForestBoss01Entity;
import user.apocalypsenight.entity.boss.forest.ForestBoss02Entity;
import user.apocalypsenight.entity.boss.forest.ForestBoss03Entity;
import user.apocalypsenight.entity.boss.forest.ForestBoss04Entity;
import user.apocalypsenight.entity.boss.forest.ForestBoss05Entity;
import user.apocalypsenight.entity.boss.forest.ForestBoss06Entity;
import user.apocalypsenight.entity.boss.forest.ForestBoss07Entity;
import user.apocalypsenight.entity.boss.forest.ForestBoss08Entity;
import user.apocalypsenight.entity.boss.jungle.JungleBoss01Entity;
import user.apocalypsenight.entity.boss.jungle.JungleBoss02Entity;
import user.apocalypsenight.entity.boss.jungle.JungleBoss03Entity;
import user.apocalypsenight.entity.boss.jungle.JungleBoss04Entity;
import user.apocalypsenight.entity.boss.jungle.JungleBoss05Entity;
import user.apocalypsenight.entity.boss.jungle.JungleBoss06Entity;
import user.apocalypsenight.entity.boss.jungle.JungleBoss07Entity;
import user.apocalypsenight.entity.boss.jungle.JungleBoss08Entity;
import user.apocalypsenight.entity.boss.snowy.SnowyBoss01Entity;
import user.apocalypsenight.entity.boss.snowy.SnowyBoss02Entity;
import user.apocalypsenight.entity.boss.snowy.SnowyBoss03Entity;
import user.apocalypsenight.entity.boss.snowy.SnowyBoss04Entity;
import user.apocalypsenight.entity.boss.snowy.SnowyBoss05Entity;
import user.apocalypsenight.entity.boss.snowy.SnowyBoss06Entity;
import user.apocalypsenight.entity.boss.snowy.SnowyBoss07Entity;
import user.apocalypsenight.entity.boss.snowy.SnowyBoss08Entity;
import user.apocalypsenight.entity.forestnite.ForestniteShieldEntity;
import user.apocalypsenight.entity.forestnite.ForestniteSwordEntity;
import user.apocalypsenight.entity.projectile.IceChunkEntity;

/**
 * Holds only static state. The first call to ModEntities.register(bus) initializes the class,
 * which runs every field initializer below in textual order, so each entry has already been queued
 * with ENTITIES before the method body attaches it to the bus.
 */
public class ModEntities {
    /**
     * Must stay declared above every RegistryObject field: Java runs static initializers in
     * textual order, so if it were moved below them, the first ENTITIES.register(...) call would
     * find it still null and class initialization would fail. The namespace string here must match
     * the one used in id(), because the short names given to ENTITIES.register become paths under
     * this namespace, for example "rabbnight" becomes apocalypse_night:rabbnight.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.f_256939_, "apocalypse_night");

    /**
     * Builds the namespaced id text for a builder by constructing a ResourceLocation and calling
     * toString. For example, id("code_red") yields "apocalypse_night:code_red". ResourceLocation
     * rejects paths with characters it does not allow, such as uppercase letters, by throwing.
     * Because each call sits inside a supplier lambda, a bad path would surface only when that
     * entry is built during registration, not when the class loads.
     */
    private static String id(String path) {
        return new ResourceLocation("apocalypse_night", path).toString();
    }

    /**
     * First of the three CREATURE entries. Like every entry in this class, the lambda is only
     * stored here and is not run until registration. The register name and the string passed to
     * id() are written out separately, so they must be kept identical whenever an entry is
     * renamed. Its float pair, 0.8f and 1.4f, is not shared with any other entry.
     */
    public static final RegistryObject<EntityType<RabbnightEntity>> RABBNIGHT =
            ENTITIES.register("rabbnight",
                    () -> EntityType.Builder
                            .m_20704_(RabbnightEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.8f, 1.4f)
                            .m_20712_(id("rabbnight")));

    /**
     * Same pattern as RABBNIGHT with the float pair 0.9f and 1.6f. FORESTNITE_SHIELD and
     * FORESTNITE_SWORD further down pass the same pair, but they use MONSTER instead of CREATURE.
     */
    public static final RegistryObject<EntityType<LlamnightEntity>> LLAMNIGHT =
            ENTITIES.register("llamnight",
                    () -> EntityType.Builder
                            .m_20704_(LlamnightEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.9f, 1.6f)
                            .m_20712_(id("llamnight")));

    /**
     * Last CREATURE entry. Its pair, 0.9f and 1.8f, is also unique to this entry.
     */
    public static final RegistryObject<EntityType<RavanightEntity>> RAVANIGHT =
            ENTITIES.register("ravanight",
                    () -> EntityType.Builder
                            .m_20704_(RavanightEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.9f, 1.8f)
                            .m_20712_(id("ravanight")));

    /**
     * Unlike the three entries above, which use CREATURE, this one and all the bosses and Code
     * entities below use MobCategory.MONSTER. Moving an entry between categories changes which
     * category it is counted under.
     */
    public static final RegistryObject<EntityType<ApocalynightEntity>> APOCALYNIGHT =
            ENTITIES.register("apocalynight",
                    () -> EntityType.Builder
                            .m_20704_(ApocalynightEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.7f, 1.2f)
                            .m_20712_(id("apocalynight")));
    
    /**
     * Begins the boss block: four groups (desert, forest, jungle, snowy) of eight entries each, 32
     * in all. Every one of them uses MobCategory.MONSTER and the same pair, 0.9f and 2.0f, so
     * within the block only the entity class, the register name and the id string differ. Adding a
     * ninth boss to a group means adding a matching field here with the name and id spelled the
     * same way, for example "desert_boss_09" in both places.
     */
    public static final RegistryObject<EntityType<DesertBoss01Entity>> DESERT_BOSS_01 =
            ENTITIES.register("desert_boss_01",
                    () -> EntityType.Builder
                            .m_20704_(DesertBoss01Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("desert_boss_01")));

    /**
     * Same shape as DESERT_BOSS_01. Only the constructor reference and the "desert_boss_02" name
     * and id change.
     */
    public static final RegistryObject<EntityType<DesertBoss02Entity>> DESERT_BOSS_02 =
            ENTITIES.register("desert_boss_02",
                    () -> EntityType.Builder
                            .m_20704_(DesertBoss02Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("desert_boss_02")));

    public static final RegistryObject<EntityType<DesertBoss03Entity>> DESERT_BOSS_03 =
            ENTITIES.register("desert_boss_03",
                    () -> EntityType.Builder
                            .m_20704_(DesertBoss03Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("desert_boss_03")));

    public static final RegistryObject<EntityType<DesertBoss04Entity>> DESERT_BOSS_04 =
            ENTITIES.register("desert_boss_04",
                    () -> EntityType.Builder
                            .m_20704_(DesertBoss04Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("desert_boss_04")));

    public static final RegistryObject<EntityType<DesertBoss05Entity>> DESERT_BOSS_05 =
            ENTITIES.register("desert_boss_05",
                    () -> EntityType.Builder
                            .m_20704_(DesertBoss05Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("desert_boss_05")));

    /**
     * As with every desert entry, the register name and the id() argument are the same string,
     * here "desert_boss_06".
     */
    public static final RegistryObject<EntityType<DesertBoss06Entity>> DESERT_BOSS_06 =
            ENTITIES.register("desert_boss_06",
                    () -> EntityType.Builder
                            .m_20704_(DesertBoss06Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("desert_boss_06")));

    public static final RegistryObject<EntityType<DesertBoss07Entity>> DESERT_BOSS_07 =
            ENTITIES.register("desert_boss_07",
                    () -> EntityType.Builder
                            .m_20704_(DesertBoss07Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("desert_boss_07")));

    /**
     * Last of the eight desert entries. The forest group starts directly below it with no blank
     * line.
     */
    public static final RegistryObject<EntityType<DesertBoss08Entity>> DESERT_BOSS_08 =
            ENTITIES.register("desert_boss_08",
                    () -> EntityType.Builder
                            .m_20704_(DesertBoss08Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("desert_boss_08")));
    /**
     * Forest group, eight entries that follow the desert pattern exactly, with the same MONSTER
     * category and the same 0.9f and 2.0f pair.
     */
    public static final RegistryObject<EntityType<ForestBoss01Entity>> FOREST_BOSS_01 =
            ENTITIES.register("forest_boss_01",
                    () -> EntityType.Builder
                            .m_20704_(ForestBoss01Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("forest_boss_01")));

    public static final RegistryObject<EntityType<ForestBoss02Entity>> FOREST_BOSS_02 =
            ENTITIES.register("forest_boss_02",
                    () -> EntityType.Builder
                            .m_20704_(ForestBoss02Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("forest_boss_02")));

    public static final RegistryObject<EntityType<ForestBoss03Entity>> FOREST_BOSS_03 =
            ENTITIES.register("forest_boss_03",
                    () -> EntityType.Builder
                            .m_20704_(ForestBoss03Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("forest_boss_03")));

    public static final RegistryObject<EntityType<ForestBoss04Entity>> FOREST_BOSS_04 =
            ENTITIES.register("forest_boss_04",
                    () -> EntityType.Builder
                            .m_20704_(ForestBoss04Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("forest_boss_04")));

    /**
     * Follows the same pattern. Each RegistryObject is a static final handle, so other code should
     * read the built type through the handle at use time rather than caching it before
     * registration.
     */
    public static final RegistryObject<EntityType<ForestBoss05Entity>> FOREST_BOSS_05 =
            ENTITIES.register("forest_boss_05",
                    () -> EntityType.Builder
                            .m_20704_(ForestBoss05Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("forest_boss_05")));

    public static final RegistryObject<EntityType<ForestBoss06Entity>> FOREST_BOSS_06 =
            ENTITIES.register("forest_boss_06",
                    () -> EntityType.Builder
                            .m_20704_(ForestBoss06Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("forest_boss_06")));

    public static final RegistryObject<EntityType<ForestBoss07Entity>> FOREST_BOSS_07 =
            ENTITIES.register("forest_boss_07",
                    () -> EntityType.Builder
                            .m_20704_(ForestBoss07Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("forest_boss_07")));

    /**
     * Last forest entry. The jungle group follows directly.
     */
    public static final RegistryObject<EntityType<ForestBoss08Entity>> FOREST_BOSS_08 =
            ENTITIES.register("forest_boss_08",
                    () -> EntityType.Builder
                            .m_20704_(ForestBoss08Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("forest_boss_08")));
    /**
     * Jungle group, eight entries with the same category and float pair as the other boss groups.
     */
    public static final RegistryObject<EntityType<JungleBoss01Entity>> JUNGLE_BOSS_01 =
            ENTITIES.register("jungle_boss_01",
                    () -> EntityType.Builder
                            .m_20704_(JungleBoss01Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("jungle_boss_01")));

    public static final RegistryObject<EntityType<JungleBoss02Entity>> JUNGLE_BOSS_02 =
            ENTITIES.register("jungle_boss_02",
                    () -> EntityType.Builder
                            .m_20704_(JungleBoss02Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("jungle_boss_02")));

    public static final RegistryObject<EntityType<JungleBoss03Entity>> JUNGLE_BOSS_03 =
            ENTITIES.register("jungle_boss_03",
                    () -> EntityType.Builder
                            .m_20704_(JungleBoss03Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("jungle_boss_03")));

    public static final RegistryObject<EntityType<JungleBoss04Entity>> JUNGLE_BOSS_04 =
            ENTITIES.register("jungle_boss_04",
                    () -> EntityType.Builder
                            .m_20704_(JungleBoss04Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("jungle_boss_04")));

    /**
     * Same shape as the other jungle entries. Only the class and the "jungle_boss_05" strings
     * differ.
     */
    public static final RegistryObject<EntityType<JungleBoss05Entity>> JUNGLE_BOSS_05 =
            ENTITIES.register("jungle_boss_05",
                    () -> EntityType.Builder
                            .m_20704_(JungleBoss05Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("jungle_boss_05")));

    public static final RegistryObject<EntityType<JungleBoss06Entity>> JUNGLE_BOSS_06 =
            ENTITIES.register("jungle_boss_06",
                    () -> EntityType.Builder
                            .m_20704_(JungleBoss06Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("jungle_boss_06")));

    public static final RegistryObject<EntityType<JungleBoss07Entity>> JUNGLE_BOSS_07 =
            ENTITIES.register("jungle_boss_07",
                    () -> EntityType.Builder
                            .m_20704_(JungleBoss07Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("jungle_boss_07")));

    /**
     * Last jungle entry, followed by the snowy group.
     */
    public static final RegistryObject<EntityType<JungleBoss08Entity>> JUNGLE_BOSS_08 =
            ENTITIES.register("jungle_boss_08",
                    () -> EntityType.Builder
                            .m_20704_(JungleBoss08Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("jungle_boss_08")));

    /**
     * Snowy group, the fourth set of eight boss entries, still MONSTER with the pair 0.9f and
     * 2.0f.
     */
    public static final RegistryObject<EntityType<SnowyBoss01Entity>> SNOWY_BOSS_01 =
            ENTITIES.register("snowy_boss_01",
                    () -> EntityType.Builder
                            .m_20704_(SnowyBoss01Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("snowy_boss_01")));

    public static final RegistryObject<EntityType<SnowyBoss02Entity>> SNOWY_BOSS_02 =
            ENTITIES.register("snowy_boss_02",
                    () -> EntityType.Builder
                            .m_20704_(SnowyBoss02Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("snowy_boss_02")));

    public static final RegistryObject<EntityType<SnowyBoss03Entity>> SNOWY_BOSS_03 =
            ENTITIES.register("snowy_boss_03",
                    () -> EntityType.Builder
                            .m_20704_(SnowyBoss03Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("snowy_boss_03")));

    public static final RegistryObject<EntityType<SnowyBoss04Entity>> SNOWY_BOSS_04 =
            ENTITIES.register("snowy_boss_04",
                    () -> EntityType.Builder
                            .m_20704_(SnowyBoss04Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("snowy_boss_04")));

    /**
     * Same shape as the other snowy entries. The class, register name and id all carry the suffix
     * 05.
     */
    public static final RegistryObject<EntityType<SnowyBoss05Entity>> SNOWY_BOSS_05 =
            ENTITIES.register("snowy_boss_05",
                    () -> EntityType.Builder
                            .m_20704_(SnowyBoss05Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("snowy_boss_05")));

    public static final RegistryObject<EntityType<SnowyBoss06Entity>> SNOWY_BOSS_06 =
            ENTITIES.register("snowy_boss_06",
                    () -> EntityType.Builder
                            .m_20704_(SnowyBoss06Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("snowy_boss_06")));

    public static final RegistryObject<EntityType<SnowyBoss07Entity>> SNOWY_BOSS_07 =
            ENTITIES.register("snowy_boss_07",
                    () -> EntityType.Builder
                            .m_20704_(SnowyBoss07Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("snowy_boss_07")));

    /**
     * Last boss entry. The five Code entities come next and use a different float pair.
     */
    public static final RegistryObject<EntityType<SnowyBoss08Entity>> SNOWY_BOSS_08 =
            ENTITIES.register("snowy_boss_08",
                    () -> EntityType.Builder
                            .m_20704_(SnowyBoss08Entity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 2.0f)
                            .m_20712_(id("snowy_boss_08")));
    /**
     * First of five Code entries. CODE_RED, CODE_BLUE and CODE_GREEN all pass 0.9f and 2.2f, while
     * CODE_WHITE and CODE_BLACK step the pair up further. These fields are laid out as a single
     * ENTITIES.register( ... ) call with the arguments indented underneath, but the behaviour is
     * the same as in the entries above.
     */
    public static final RegistryObject<EntityType<CodeRedEntity>> CODE_RED = ENTITIES.register(
            "code_red",
            () -> EntityType.Builder
                    .m_20704_(CodeRedEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.9f, 2.2f)
                    .m_20712_(id("code_red"))
    );
    /**
     * Identical to CODE_RED apart from the class and the "code_blue" name and id.
     */
    public static final RegistryObject<EntityType<CodeBlueEntity>> CODE_BLUE = ENTITIES.register(
            "code_blue",
            () -> EntityType.Builder
                    .m_20704_(CodeBlueEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.9f, 2.2f)
                    .m_20712_(id("code_blue"))
    );
    /**
     * Last of the three Code entries that share 0.9f and 2.2f.
     */
    public static final RegistryObject<EntityType<CodeGreenEntity>> CODE_GREEN = ENTITIES.register(
            "code_green",
            () -> EntityType.Builder
                    .m_20704_(CodeGreenEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.9f, 2.2f)
                    .m_20712_(id("code_green"))
    );

    /**
     * Passes 1.0f and 2.4f, the second-largest pair in this class.
     */
    public static final RegistryObject<EntityType<CodeWhiteEntity>> CODE_WHITE = ENTITIES.register(
            "code_white",
            () -> EntityType.Builder
                    .m_20704_(CodeWhiteEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.0f, 2.4f)
                    .m_20712_(id("code_white"))
    );

    /**
     * Passes 1.1f and 2.6f, the largest values of either float given to m_20699_ anywhere in this
     * class.
     */
    public static final RegistryObject<EntityType<CodeBlackEntity>> CODE_BLACK = ENTITIES.register(
            "code_black",
            () -> EntityType.Builder
                    .m_20704_(CodeBlackEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.1f, 2.6f)
                    .m_20712_(id("code_black"))
    );
    /**
     * The only entry that uses MobCategory.MISC, the only one with an equal float pair (0.75f and
     * 0.75f), and the only one that also calls m_20702_(64) and m_20717_(1). The explicit
     * <IceChunkEntity> type argument fixes the builder's type parameter instead of leaving it to
     * inference from the constructor reference, so the chain's result matches the field's
     * EntityType<IceChunkEntity>.
     */
    public static final RegistryObject<EntityType<IceChunkEntity>> ICE_CHUNK =
            ENTITIES.register("ice_chunk",
                    () -> EntityType.Builder
                            .<IceChunkEntity>m_20704_(IceChunkEntity::new, MobCategory.MISC)
                            .m_20699_(0.75f, 0.75f)
                            .m_20702_(64)
                            .m_20717_(1)
                            .m_20712_(id("ice_chunk")));
    /**
     * Uses MONSTER with 0.9f and 1.6f, the same pair that LLAMNIGHT passes as a CREATURE.
     */
    public static final RegistryObject<EntityType<ForestniteShieldEntity>> FORESTNITE_SHIELD =
            ENTITIES.register("forestnite_shield",
                    () -> EntityType.Builder
                            .m_20704_(ForestniteShieldEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 1.6f)
                            .m_20712_(id("forestnite_shield")));

    /**
     * Same category and pair as FORESTNITE_SHIELD. Only the class and the "forestnite_sword"
     * strings differ.
     */
    public static final RegistryObject<EntityType<ForestniteSwordEntity>> FORESTNITE_SWORD =
            ENTITIES.register("forestnite_sword",
                    () -> EntityType.Builder
                            .m_20704_(ForestniteSwordEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.9f, 1.6f)
                            .m_20712_(id("forestnite_sword")));
    /**
     * Static and private, and read or written only inside register(bus). It is a plain boolean
     * with no synchronization, so the guard assumes register(bus) is called from a single thread.
     */
    private static boolean REGISTERED = false;

    /**
     * Attaches the deferred register to the given bus so that the queued suppliers run when
     * registration fires. It must be called exactly once, with the bus on which Forge fires
     * registration. A second call throws even if it passes a different bus.
     */
    public static void register(IEventBus bus) {
        // A repeated call fails fast with IllegalStateException rather than attaching ENTITIES to
        // a bus a second time.
        if (REGISTERED) {
            throw new IllegalStateException("ModEntities.register(bus) was called twice!");
        }
        // The flag is set before ENTITIES.register(bus). If that call throws, the flag stays true,
        // so any later attempt also ends in IllegalStateException.
        REGISTERED = true;
        // Hands the bus to the DeferredRegister. Until this has run and registration has fired,
        // none of the RegistryObject handles above hold a built EntityType.
        ENTITIES.register(bus);
    }
}

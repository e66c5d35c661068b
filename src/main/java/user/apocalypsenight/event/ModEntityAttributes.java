/*
 * Registers an attribute set for each of the mod's living entity types when the attribute-creation
 * event fires. Each type gets the supplier built from one entity class's createAttributes().
 * putSafe skips any registry entry that is null or holds no value, so one absent type does not
 * stop the others from being registered.
 */
package user.apocalypsenight.event;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.RegistryObject;

import user.apocalypsenight.entity.LlamnightEntity;
import user.apocalypsenight.entity.PalBaseEntity;
import user.apocalypsenight.entity.RabbnightEntity;
import user.apocalypsenight.entity.RavanightEntity;
import user.apocalypsenight.entity.boss.BossMatouBaseEntity;
import user.apocalypsenight.entity.boss.snowy.SnowyBoss02Entity;
import user.apocalypsenight.entity.forestnite.ForestniteShieldEntity;
import user.apocalypsenight.entity.forestnite.ForestniteSwordEntity;
import user.apocalypsenight.registry.ModEntities;

public class ModEntityAttributes {

    /**
     * Returns early when the registry object is null or empty, so only types that really exist
     * reach event.put. The bound on T keeps the EntityType tied to a LivingEntity subclass, which
     * the attribute event requires.
     */
    private static <T extends LivingEntity> void putSafe(EntityAttributeCreationEvent event, RegistryObject<EntityType<T>> type, AttributeSupplier supplier) {
        if (type == null || !type.isPresent()) return;
        event.put(type.get(), supplier);
    }

    @SubscribeEvent
    public static void onEntityAttributeCreation(EntityAttributeCreationEvent event) {
        // Each trailing call turns the entity class's attribute builder into a finished
        // AttributeSupplier. APOCALYNIGHT takes the PalBaseEntity set rather than one of its own.
        putSafe(event, ModEntities.RABBNIGHT, RabbnightEntity.createAttributes().m_22265_());
        putSafe(event, ModEntities.LLAMNIGHT, LlamnightEntity.createAttributes().m_22265_());
        putSafe(event, ModEntities.RAVANIGHT, RavanightEntity.createAttributes().m_22265_());
        putSafe(event, ModEntities.APOCALYNIGHT, PalBaseEntity.createAttributes().m_22265_());
        
        // Two suppliers are built once and shared by many boss types, so every type given the same
        // variable reads identical attribute values.
        AttributeSupplier boss = BossMatouBaseEntity.createAttributes().m_22265_();
        AttributeSupplier snowyBoss = SnowyBoss02Entity.createAttributes().m_22265_();
        
        // Each biome group follows the same pattern: slots 01 and 04 to 08 use the
        // BossMatouBaseEntity set, and slots 02 and 03 use the SnowyBoss02Entity set.
        putSafe(event, ModEntities.DESERT_BOSS_01, boss);
        putSafe(event, ModEntities.DESERT_BOSS_02, snowyBoss);
        putSafe(event, ModEntities.DESERT_BOSS_03, snowyBoss);
        putSafe(event, ModEntities.DESERT_BOSS_04, boss);
        putSafe(event, ModEntities.DESERT_BOSS_05, boss);
        putSafe(event, ModEntities.DESERT_BOSS_06, boss);
        putSafe(event, ModEntities.DESERT_BOSS_07, boss);
        putSafe(event, ModEntities.DESERT_BOSS_08, boss);
        putSafe(event, ModEntities.FOREST_BOSS_01, boss);
        putSafe(event, ModEntities.FOREST_BOSS_02, snowyBoss);
        putSafe(event, ModEntities.FOREST_BOSS_03, snowyBoss);
        putSafe(event, ModEntities.FOREST_BOSS_04, boss);
        putSafe(event, ModEntities.FOREST_BOSS_05, boss);
        putSafe(event, ModEntities.FOREST_BOSS_06, boss);
        putSafe(event, ModEntities.FOREST_BOSS_07, boss);
        putSafe(event, ModEntities.FOREST_BOSS_08, boss);
        putSafe(event, ModEntities.JUNGLE_BOSS_01, boss);
        putSafe(event, ModEntities.JUNGLE_BOSS_02, snowyBoss);
        putSafe(event, ModEntities.JUNGLE_BOSS_03, snowyBoss);
        putSafe(event, ModEntities.JUNGLE_BOSS_04, boss);
        putSafe(event, ModEntities.JUNGLE_BOSS_05, boss);
        putSafe(event, ModEntities.JUNGLE_BOSS_06, boss);
        putSafe(event, ModEntities.JUNGLE_BOSS_07, boss);
        putSafe(event, ModEntities.JUNGLE_BOSS_08, boss);
        putSafe(event, ModEntities.SNOWY_BOSS_01, boss);
        // A separate supplier is built here from the same SnowyBoss02Entity attributes, so its
        // values match the shared snowyBoss set.
        putSafe(event, ModEntities.SNOWY_BOSS_02, SnowyBoss02Entity.createAttributes().m_22265_());
        putSafe(event, ModEntities.SNOWY_BOSS_03, snowyBoss);
        putSafe(event, ModEntities.SNOWY_BOSS_04, boss);
        putSafe(event, ModEntities.SNOWY_BOSS_05, boss);
        putSafe(event, ModEntities.SNOWY_BOSS_06, boss);
        putSafe(event, ModEntities.SNOWY_BOSS_07, boss);
        putSafe(event, ModEntities.SNOWY_BOSS_08, boss);
        // All five CODE_* types share the base boss set.
        putSafe(event, ModEntities.CODE_RED, boss);
        putSafe(event, ModEntities.CODE_BLUE, boss);
        putSafe(event, ModEntities.CODE_GREEN, boss);
        putSafe(event, ModEntities.CODE_WHITE, boss);
        putSafe(event, ModEntities.CODE_BLACK, boss);
        // The two Forestnite types use attribute sets from their own classes.
        putSafe(event, ModEntities.FORESTNITE_SHIELD, ForestniteShieldEntity.createAttributes().m_22265_());
        putSafe(event, ModEntities.FORESTNITE_SWORD, ForestniteSwordEntity.createAttributes().m_22265_());
    }
}

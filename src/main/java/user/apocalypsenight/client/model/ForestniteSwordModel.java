/*
 * Supplies GeckoLib with the Forestnite sword's geometry, texture and animation files in the
 * apocalypse_night namespace; only the texture depends on the animatable, and it is chosen on each
 * call from the variant.
 */
package user.apocalypsenight.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

import user.apocalypsenight.entity.forestnite.ForestniteWeaponEntity;

public class ForestniteSwordModel<T extends GeoAnimatable> extends GeoModel<T> {
    @Override
    public ResourceLocation getModelResource(T animatable) {
        return new ResourceLocation("apocalypse_night", "geo/forestnitesword.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        // ForestniteWeaponEntity를 통해 variant에 따라 텍스쳐 변경
        if (animatable instanceof ForestniteWeaponEntity weapon) {
            // Variant 1 gives forest, 2 jungle and 3 snowy, and every other value, including
            // negatives, gives desert, which is also the texture for any animatable that is not a
            // ForestniteWeaponEntity.
            return switch (weapon.getVariant()) {
                case 1 -> new ResourceLocation("apocalypse_night", "textures/entity/forestnite_sword_forest.png");
                case 2 -> new ResourceLocation("apocalypse_night", "textures/entity/forestnite_sword_jungle.png");
                case 3 -> new ResourceLocation("apocalypse_night", "textures/entity/forestnite_sword_snowy.png");
                default -> new ResourceLocation("apocalypse_night", "textures/entity/forestnite_sword_desert.png");
            };
        }
        // 기본값: desert
        return new ResourceLocation("apocalypse_night", "textures/entity/forestnite_sword_desert.png");
    }

    /**
     * Shares forestnite.animation.json with ForestniteShieldModel, so editing that file changes
     * both weapons.
     */
    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        // 무기 애니메이션 사용
        return new ResourceLocation("apocalypse_night", "animations/forestnite.animation.json");
    }
}

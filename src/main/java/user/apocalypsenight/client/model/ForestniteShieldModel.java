/*
 * Supplies GeckoLib with the Forestnite shield's geometry, texture and animation files, all under
 * the apocalypse_night namespace. Geometry and animation are constant, while the texture is picked
 * on every call from the animatable's variant, so one model instance serves all variants.
 */
package user.apocalypsenight.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

import user.apocalypsenight.entity.forestnite.ForestniteWeaponEntity;

public class ForestniteShieldModel<T extends GeoAnimatable> extends GeoModel<T> {
    @Override
    public ResourceLocation getModelResource(T animatable) {
        return new ResourceLocation("apocalypse_night", "geo/forestniteshield.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        // ForestniteWeaponEntity를 통해 variant에 따라 텍스쳐 변경
        if (animatable instanceof ForestniteWeaponEntity weapon) {
            // Variant 1 maps to forest, 2 to jungle and 3 to snowy; any other value, such as 0 or
            // 7, falls to desert.
            return switch (weapon.getVariant()) {
                case 1 -> new ResourceLocation("apocalypse_night", "textures/entity/forestnite_shield_forest.png");
                case 2 -> new ResourceLocation("apocalypse_night", "textures/entity/forestnite_shield_jungle.png");
                case 3 -> new ResourceLocation("apocalypse_night", "textures/entity/forestnite_shield_snowy.png");
                default -> new ResourceLocation("apocalypse_night", "textures/entity/forestnite_shield_desert.png");
            };
        }
        // 기본값: desert
        return new ResourceLocation("apocalypse_night", "textures/entity/forestnite_shield_desert.png");
    }

    /**
     * Returns the same animation file as ForestniteSwordModel, so both weapons share animation
     * definitions.
     */
    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        // 무기 애니메이션 사용
        return new ResourceLocation("apocalypse_night", "animations/forestnite.animation.json");
    }
}

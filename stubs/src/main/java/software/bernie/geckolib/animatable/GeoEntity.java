// Stand-in for GeckoLib's GeoEntity: an animated entity; its tick is the entity's age, triggers go to its own manager.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface GeoEntity extends GeoAnimatable {
    @Override
    default double getTick(Object entity) {
        return ((Entity) entity).f_19797_;
    }

    /** One JVM: the trigger reaches the entity's manager directly instead of travelling in a packet. */
    default void triggerAnim(String controllerName, String animName) {
        Entity entity = (Entity) this;
        getAnimatableInstanceCache().getManagerForId(entity.m_19879_()).tryTriggerAnimation(controllerName, animName);
    }
}

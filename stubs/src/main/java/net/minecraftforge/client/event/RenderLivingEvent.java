// Stand-in for Forge's RenderLivingEvent: posted before a living entity is drawn; cancelling hides it this frame.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderLivingEvent<T extends LivingEntity, M> extends Event {
    private final T entity;

    protected RenderLivingEvent(T entity) {
        this.entity = entity;
    }

    public T getEntity() {
        return entity;
    }

    @Cancelable
    public static class Pre<T extends LivingEntity, M> extends RenderLivingEvent<T, M> {
        public Pre(T entity) {
            super(entity);
        }
    }
}

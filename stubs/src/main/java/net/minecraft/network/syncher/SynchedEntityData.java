// Stand-in for Minecraft's SynchedEntityData: an entity's data slots, with ids numbered per class hierarchy.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<? extends Entity>, Integer> LAST_ID_BY_CLASS = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner,
            EntityDataSerializer<T> serializer) {
        int id = 0;
        Class<?> type = owner;
        while (type != null && type != Object.class) {
            Integer last = LAST_ID_BY_CLASS.get(type);
            if (last != null) {
                id = last + 1;
                break;
            }
            type = type.getSuperclass();
        }
        // Minecraft throws once an id passes 254; this stub puts no cap on ids.
        LAST_ID_BY_CLASS.put(owner, id);
        return serializer.createAccessor(id);
    }

    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        if (values.containsKey(accessor.getId())) {
            throw new IllegalArgumentException("Duplicate id value for " + accessor + " in " + entity.getClass());
        }
        values.put(accessor.getId(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.getId())) {
            throw new IllegalArgumentException("Unknown data item " + accessor + " in " + entity.getClass());
        }
        return (T) values.get(accessor.getId());
    }

    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        m_135370_(accessor);
        // Minecraft also marks a changed value dirty and calls the entity's onSyncedDataUpdated;
        // this stub only stores the value.
        values.put(accessor.getId(), Objects.requireNonNull(value));
    }
}

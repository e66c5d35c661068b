// Stand-in for Minecraft's CompoundTag: named tags in a map, with Minecraft's typed getters and defaults.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import org.jetbrains.annotations.Nullable;

public class CompoundTag implements Tag {
    /**
     * Keeps keys in insertion order, so m_128431_ and the text form list them in the order they
     * were put. Minecraft's CompoundTag holds them in a HashMap with no set order, and its text
     * form sorts the keys.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Set<String> m_128431_() {
        return tags.keySet();
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        return tag.getId() == type || (type == TAG_ANY_NUMERIC && tag instanceof NumericTag);
    }

    @Nullable
    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    @Nullable
    public Tag m_128365_(String key, Tag tag) {
        // Accepts a null tag here. Minecraft's CompoundTag throws IllegalArgumentException for a
        // null value.
        return tags.put(key, tag);
    }

    public void m_128473_(String key) {
        tags.remove(key);
    }

    public void putByte(String key, byte value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public void m_128379_(String key, boolean value) {
        putByte(key, (byte) (value ? 1 : 0));
    }

    public void m_128405_(String key, int value) {
        tags.put(key, IntTag.valueOf(value));
    }

    public void m_128356_(String key, long value) {
        tags.put(key, LongTag.valueOf(value));
    }

    public void putFloat(String key, float value) {
        tags.put(key, FloatTag.valueOf(value));
    }

    public void m_128347_(String key, double value) {
        tags.put(key, DoubleTag.m_128500_(value));
    }

    public void m_128359_(String key, String value) {
        tags.put(key, StringTag.m_129297_(value));
    }

    public void m_128388_(String key, long[] value) {
        tags.put(key, new LongArrayTag(value));
    }

    public void m_128362_(String key, UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public byte getByte(String key) {
        return tags.get(key) instanceof NumericTag tag ? tag.getAsByte() : 0;
    }

    public boolean m_128471_(String key) {
        return getByte(key) != 0;
    }

    public int m_128451_(String key) {
        return tags.get(key) instanceof NumericTag tag ? tag.getAsInt() : 0;
    }

    public long m_128454_(String key) {
        return tags.get(key) instanceof NumericTag tag ? tag.getAsLong() : 0L;
    }

    public float m_128457_(String key) {
        return tags.get(key) instanceof NumericTag tag ? tag.getAsFloat() : 0.0F;
    }

    public double m_128459_(String key) {
        return tags.get(key) instanceof NumericTag tag ? tag.getAsDouble() : 0.0;
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag tag ? tag.m_7916_() : "";
    }

    public long[] m_128467_(String key) {
        return tags.get(key) instanceof LongArrayTag tag ? tag.getAsLongArray() : new long[0];
    }

    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag tag && tag.getAsIntArray().length == 4;
    }

    public UUID m_128342_(String key) {
        if (!m_128403_(key)) {
            throw new IllegalArgumentException("Expected a UUID under " + key);
        }
        int[] parts = ((IntArrayTag) tags.get(key)).getAsIntArray();
        long most = (long) parts[0] << 32 | parts[1] & 0xFFFFFFFFL;
        long least = (long) parts[2] << 32 | parts[3] & 0xFFFFFFFFL;
        return new UUID(most, least);
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    public CompoundTag m_128391_(CompoundTag other) {
        for (Map.Entry<String, Tag> entry : other.tags.entrySet()) {
            Tag value = entry.getValue();
            if (value instanceof CompoundTag compound && tags.get(entry.getKey()) instanceof CompoundTag own) {
                own.m_128391_(compound);
            } else {
                tags.put(entry.getKey(), value.m_6426_());
            }
        }
        return this;
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, value) -> copy.tags.put(key, value.m_6426_()));
        return copy;
    }

    @Override
    public String m_7916_() {
        return tags.entrySet().stream()
                .map(entry -> quoteKey(entry.getKey()) + ":" + entry.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }

    private static String quoteKey(String key) {
        return key.matches("[A-Za-z0-9._+-]+") ? key : StringTag.quote(key);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tags.equals(tag.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return m_7916_();
    }
}

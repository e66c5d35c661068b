// Stand-in for Minecraft's LongArrayTag: a long array tag.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.stream.Collectors;

public class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    public long[] getAsLongArray() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public LongArrayTag m_6426_() {
        return new LongArrayTag(data.clone());
    }

    @Override
    public String m_7916_() {
        return Arrays.stream(data).mapToObj(value -> value + "L").collect(Collectors.joining(",", "[L;", "]"));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LongArrayTag tag && Arrays.equals(data, tag.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return m_7916_();
    }
}

// Stand-in for Minecraft's LongTag: an immutable long tag.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) {
        this.data = data;
    }

    public static LongTag valueOf(long data) {
        // Always a new tag, unlike Minecraft, which caches values from -128 to 1024.
        return new LongTag(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public String m_7916_() {
        return data + "L";
    }
}

// Stand-in for Minecraft's DoubleTag: an immutable double tag.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    public static DoubleTag m_128500_(double data) {
        // Always a new tag, whereas Minecraft returns a shared ZERO for 0.0.
        return new DoubleTag(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public String m_7916_() {
        return data + "d";
    }
}

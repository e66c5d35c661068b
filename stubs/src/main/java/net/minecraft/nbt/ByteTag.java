// Stand-in for Minecraft's ByteTag: an immutable byte tag.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) {
        this.data = data;
    }

    public static ByteTag valueOf(byte data) {
        // Always makes a new tag, unlike Minecraft, which returns cached instances.
        return new ByteTag(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public String m_7916_() {
        return data + "b";
    }
}

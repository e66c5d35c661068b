// Stand-in for Minecraft's NumericTag: a number tag readable as any primitive, as CompoundTag's getters do.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {

    public abstract Number getAsNumber();

    public byte getAsByte() {
        return getAsNumber().byteValue();
    }

    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public long getAsLong() {
        return getAsNumber().longValue();
    }

    public float getAsFloat() {
        return getAsNumber().floatValue();
    }

    public double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    @Override
    public NumericTag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        // Boxed equals makes a NaN tag equal another NaN tag and makes 0.0 differ from -0.0,
        // unlike Minecraft's == comparison.
        return other != null && other.getClass() == getClass()
                && getAsNumber().equals(((NumericTag) other).getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }

    @Override
    public String toString() {
        return m_7916_();
    }
}

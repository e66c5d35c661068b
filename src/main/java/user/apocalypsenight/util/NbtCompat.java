package user.apocalypsenight.util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes an ItemStack's own NBT tag, the same tag that ItemStack.getTag() returns.
 */
public final class NbtCompat {

    private NbtCompat() {}

    /**
     * Null when the stack has no tag; no tag is created.
     */
    public static @Nullable CompoundTag getTag(ItemStack stack) {
        return stack.m_41783_();
    }

    /**
     * The stack's tag, created empty and attached to the stack when it has none yet.
     */
    public static CompoundTag getOrCreateTag(ItemStack stack) {
        return stack.m_41784_();
    }

    /**
     * Passing null clears the stack's tag.
     */
    public static void setTag(ItemStack stack, @Nullable CompoundTag tag) {
        stack.m_41751_(tag);
    }
}

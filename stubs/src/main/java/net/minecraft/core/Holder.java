// Stand-in for Minecraft's Holder: a registered value with its key; tag membership comes from the tag files.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;

public interface Holder<T> {
    boolean m_203656_(TagKey<T> tag);

    T m_203334_();

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public boolean m_203656_(TagKey<T> tag) {
            return TagLoader.contains(tag, key.m_135782_());
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}

/*
 * Rewrites resource ids from the old namespace to the new one and renames a few paths. It applies
 * the same rewrite to every id-like string inside an NBT tree. remap does the actual id
 * conversion, and remapIdString parses text and hands it to remap. remapTagStringsInPlace and
 * remapListStringsInPlace call each other to walk compounds and lists, overwriting changed strings
 * in place, so callers pass the tag they want migrated and get nothing back.
 */
package user.apocalypsenight.util;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * Mapea IDs antiguos del pack (namespace examplemod) al namespace nuevo.
 */
public final class LegacyIdMapper {

    public static final String OLD_NAMESPACE = "examplemod";
    public static final String NEW_NAMESPACE = "apocalypse_night";

    /**
     * Path renames are applied before the namespace check, so they hit any namespace:
     * "minecraft:pal_book" also becomes "minecraft:mage_contract_book". Map.of rejects duplicate
     * keys when the class loads.
     */
    private static final Map<String, String> PATH_ALIASES = Map.of(
            "pal_book", "mage_contract_book",
            "code_brue", "code_blue",
            "code_brue_relic", "code_blue_relic"
    );

    private LegacyIdMapper() {
    }

    /**
     * Returns null for null and otherwise always a new id. Example: "examplemod:code_brue" gives
     * "apocalypse_night:code_blue", while "other:stone" comes back equal to its input.
     */
    public static ResourceLocation remap(ResourceLocation id) {
        if (id == null) return null;

        String ns = id.m_135827_();
        String path = PATH_ALIASES.getOrDefault(id.m_135815_(), id.m_135815_());

        if (!OLD_NAMESPACE.equals(ns)) {
            return new ResourceLocation(ns, path);
        }
        return new ResourceLocation(NEW_NAMESPACE, path);
    }

    public static String remapIdString(String raw) {
        if (raw == null || raw.isEmpty()) return raw;
        ResourceLocation rl = ResourceLocation.m_135820_(raw);
        // A string that does not parse yields null here, and the raw text is then returned
        // unchanged, as is a plain word with no namespace.
        if (rl == null || raw.indexOf(':') < 0) return raw;
        // The id is known to be non-null here, so toString gives the same "namespace:path" form as
        // the input, e.g. "examplemod:pal_book" becomes "apocalypse_night:mage_contract_book".
        return remap(rl).toString();
    }

    /**
     * Recurses through nested compounds and lists and rewrites every string value that parses as
     * a namespaced id.
     */
    public static void remapTagStringsInPlace(CompoundTag tag) {
        if (tag == null) return;

        // Writing a string back only replaces the value under a key already present, so the key
        // set does not gain or lose entries during the walk.
        for (String key : tag.m_128431_()) {
            Tag value = tag.m_128423_(key);
            if (value == null) continue;

            if (value instanceof StringTag) {
                String oldValue = tag.m_128461_(key);
                String migrated = remapIdString(oldValue);
                // Strings that did not change are not written back, so a tag with nothing to
                // migrate is left untouched.
                if (!oldValue.equals(migrated)) {
                    tag.m_128359_(key, migrated);
                }
                continue;
            }

            if (value instanceof CompoundTag child) {
                remapTagStringsInPlace(child);
                continue;
            }

            if (value instanceof ListTag list) {
                remapListStringsInPlace(list);
            }
        }
    }

    /**
     * List entries have no keys, so a changed string is swapped in by index as a new string tag.
     * Compounds and nested lists recurse back into the two walkers.
     */
    private static void remapListStringsInPlace(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            Tag value = list.get(i);
            if (value instanceof StringTag s) {
                String oldValue = s.m_7916_();
                String migrated = remapIdString(oldValue);
                if (!oldValue.equals(migrated)) {
                    list.set(i, StringTag.m_129297_(migrated));
                }
                continue;
            }

            if (value instanceof CompoundTag child) {
                remapTagStringsInPlace(child);
                continue;
            }

            if (value instanceof ListTag nested) {
                remapListStringsInPlace(nested);
            }
        }
    }
}

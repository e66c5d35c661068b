/*
 * Stores ability ids in the stack's tag under Abilities as a list of strings, each reduced to the
 * path of a resource location. For example, "modid:fly" and "fly" become the same entry.
 * addAbility appends new non-blank ids, getAbilities reads them back in stored order, and the
 * tooltip lists them.
 */
package user.apocalypsenight.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import user.apocalypsenight.util.NbtCompat;

public class PossessionBookItem extends Item {
    public static final String TAG_ABILITIES = "Abilities";

    public PossessionBookItem(Properties props) {
        super(props);
    }

    /**
     * Null or blank input gives "". If m_135820_ returns null, the raw string is kept unchanged.
     */
    public static String normalizeAbilityId(String raw) {
        if (raw == null || raw.isBlank()) return "";
        ResourceLocation id = ResourceLocation.m_135820_(raw);
        return id != null ? id.m_135815_() : raw;
    }

    /**
     * A missing tag, or an Abilities entry that isn't a list, yields an empty list. Blank entries
     * are skipped.
     */
    public static List<String> getAbilities(ItemStack stack) {
        List<String> out = new ArrayList<>();
        CompoundTag tag = NbtCompat.getTag(stack);
        // 9 = list tag type, 8 = string tag type
        if (tag == null || !tag.m_128425_(TAG_ABILITIES, 9)) return out;
        ListTag list = tag.m_128437_(TAG_ABILITIES, 8);
        for (int i = 0; i < list.size(); i++) {
            String s = list.m_128778_(i);
            if (!s.isBlank()) out.add(s);
        }
        return out;
    }

    public static boolean hasAbility(ItemStack stack, String abilityId) {
        String norm = normalizeAbilityId(abilityId);
        if (norm.isBlank()) return false;
        for (String s : getAbilities(stack)) {
            if (norm.equals(s)) return true;
        }
        return false;
    }

    /**
     * Returns false for blank or already present ids, and true once appended. An existing list is
     * reused and put back, and the whole tag is written through NbtCompat.setTag.
     */
    public static boolean addAbility(ItemStack stack, String abilityId) {
        String norm = normalizeAbilityId(abilityId);
        if (norm.isBlank()) return false;
        if (hasAbility(stack, norm)) return false;

        CompoundTag tag = NbtCompat.getOrCreateTag(stack);
        ListTag list = tag.m_128425_(TAG_ABILITIES, 9) ? tag.m_128437_(TAG_ABILITIES, 8) : new ListTag();
        list.add(StringTag.m_129297_(norm));
        tag.m_128365_(TAG_ABILITIES, list);
        NbtCompat.setTag(stack, tag);
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // An empty or unreadable list shows "Ability: none". Otherwise each stored id gets its own
        // line.
        List<String> abilities = getAbilities(stack);
        if (abilities.isEmpty()) {
            tooltip.add(Component.m_237113_("Ability: none"));
        } else {
            tooltip.add(Component.m_237113_("Abilities:"));
            for (String a : abilities) {
                tooltip.add(Component.m_237113_("- " + a));
            }
        }
    }
}

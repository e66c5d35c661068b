// Stand-in for Minecraft's CreativeModeTab: a named tab holding the stacks the loader lists on it.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final Component displayName;
    private final List<ItemStack> displayItems = new ArrayList<>();

    public CreativeModeTab(Component displayName) {
        this.displayName = displayName;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public Collection<ItemStack> getDisplayItems() {
        return List.copyOf(displayItems);
    }

    /**
     * Items are set directly here, unlike Minecraft's tab, which fills them by running its display
     * items generator when its contents are built.
     */
    public void setDisplayItems(Collection<ItemStack> items) {
        displayItems.clear();
        displayItems.addAll(items);
    }

    public interface Output {
        void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility);

        default void m_246342_(ItemStack stack) {
            accept(stack, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }

    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY;
    }
}

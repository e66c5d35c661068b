// Stand-in for Forge's BuildCreativeModeTabContentsEvent: collects the item stacks listed on one creative tab.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event implements CreativeModeTab.Output {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemStack> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    /**
     * The visibility is dropped and only the stack is kept; Forge's event stores each stack
     * together with its visibility.
     */
    @Override
    public void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        entries.add(stack);
    }

    public void accept(ItemLike item) {
        m_246342_(new ItemStack(item));
    }

    public void accept(Supplier<? extends ItemLike> item) {
        accept(item.get());
    }

    public List<ItemStack> getEntries() {
        return Collections.unmodifiableList(entries);
    }
}

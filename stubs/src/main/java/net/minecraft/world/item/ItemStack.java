// Stand-in for Minecraft's ItemStack: an item, a count and an optional tag, with the use dispatchers.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    private static final int COMPOUND_TYPE = 10;
    public static final ItemStack f_41583_ = new ItemStack();

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    private ItemStack() {
        this.item = null;
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public static ItemStack of(CompoundTag saved) {
        ResourceLocation id = ResourceLocation.m_135820_(saved.m_128461_("id"));
        Item item = id == null ? null : BuiltInRegistries.f_257033_.m_7745_(id);
        if (item == null) {
            return f_41583_;
        }
        ItemStack stack = new ItemStack(item, saved.getByte("Count"));
        if (saved.m_128425_("tag", COMPOUND_TYPE)) {
            stack.tag = saved.m_128469_("tag").m_6426_();
        }
        return stack;
    }

    public CompoundTag save(CompoundTag saved) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(m_41720_());
        saved.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        saved.putByte("Count", (byte) count);
        if (tag != null) {
            saved.m_128365_("tag", tag.m_6426_());
        }
        return saved;
    }

    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void m_41764_(int count) {
        this.count = count;
    }

    public void m_41769_(int amount) {
        m_41764_(count + amount);
    }

    public void m_41774_(int amount) {
        m_41769_(-amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack part = m_255036_(taken);
        m_41774_(taken);
        return part;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) {
            copy.tag = tag.m_6426_();
        }
        return copy;
    }

    public ItemStack m_255036_(int count) {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = m_41777_();
        copy.m_41764_(count);
        return copy;
    }

    public int getMaxStackSize() {
        return m_41720_().getMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    public boolean hasTag() {
        return !m_41619_() && tag != null && !tag.isEmpty();
    }

    @Nullable
    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    public void m_41751_(@Nullable CompoundTag tag) {
        this.tag = tag;
    }

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.m_150930_(second.m_41720_());
    }

    public static boolean m_150942_(ItemStack first, ItemStack second) {
        if (!first.m_150930_(second.m_41720_())) {
            return false;
        }
        if (first.m_41619_() && second.m_41619_()) {
            return true;
        }
        return Objects.equals(first.tag, second.tag);
    }

    public static boolean matches(ItemStack first, ItemStack second) {
        return first.m_41613_() == second.m_41613_() && m_150942_(first, second);
    }

    public String getDescriptionId() {
        return m_41720_().getDescriptionId(this);
    }

    /**
     * A custom name under the tag's display Name is not read here, unlike Minecraft, which shows
     * it in place of the item's own name.
     */
    public Component getHoverName() {
        return m_41720_().getName(this);
    }

    /**
     * Builds only the name, the item's own lines and, in advanced mode, the registry id;
     * Minecraft's tooltip also lists enchantments, attribute modifiers and durability, and styles
     * the name by rarity.
     */
    public List<Component> getTooltipLines(@Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        if (!m_41619_()) {
            m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
            if (flag.isAdvanced()) {
                lines.add(Component.m_237113_(String.valueOf(BuiltInRegistries.f_257033_.m_7981_(m_41720_()))));
            }
        }
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag));
        return lines;
    }

    /**
     * Modifiers stored in the stack's AttributeModifiers tag are ignored here; Minecraft uses them
     * in place of the item's defaults when the tag has them.
     */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot) {
        ItemAttributeModifierEvent event =
                new ItemAttributeModifierEvent(this, slot, m_41720_().getAttributeModifiers(slot, this));
        MinecraftForge.EVENT_BUS.post(event);
        return event.getModifiers();
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return m_41720_().m_7203_(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        return m_41720_().m_6225_(context);
    }

    public InteractionResult interactLivingEntity(Player player, LivingEntity entity, InteractionHand hand) {
        return m_41720_().m_6880_(this, player, entity, hand);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return m_41720_().m_5922_(this, level, entity);
    }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        m_41720_().m_5551_(this, level, entity, timeLeft);
    }

    public void onUseTick(Level level, LivingEntity entity, int remainingUseDuration) {
        m_41720_().m_5929_(level, entity, this, remainingUseDuration);
    }

    public float getDestroySpeed(BlockState state) {
        return m_41720_().getDestroySpeed(this, state);
    }

    public int getUseDuration() {
        return m_41720_().m_8105_(this);
    }

    public UseAnim getUseAnimation() {
        return m_41720_().m_6164_(this);
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}

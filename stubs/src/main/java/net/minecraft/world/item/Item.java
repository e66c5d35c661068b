// Stand-in for Minecraft's Item: properties (stack size, food) and the use hooks with vanilla defaults.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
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
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    protected static final UUID BASE_ATTACK_DAMAGE_UUID = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
    protected static final UUID BASE_ATTACK_SPEED_UUID = UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");

    private final int maxStackSize;
    @Nullable private final FoodProperties foodProperties;
    @Nullable private String descriptionId;

    public Item(Item.Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.foodProperties = properties.foodProperties;
    }

    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.f_41852_);
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public boolean isEdible() {
        return foodProperties != null;
    }

    @Nullable
    public FoodProperties getFoodProperties() {
        return foodProperties;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    protected String getOrCreateDescriptionId() {
        if (descriptionId == null) {
            descriptionId = makeDescriptionId("item", BuiltInRegistries.f_257033_.m_7981_(this));
        }
        return descriptionId;
    }

    protected static String makeDescriptionId(String type, @Nullable ResourceLocation id) {
        if (id == null) {
            return type + ".unregistered_sadface";
        }
        return type + "." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    public String getDescriptionId() {
        return getOrCreateDescriptionId();
    }

    public String getDescriptionId(ItemStack stack) {
        return getDescriptionId();
    }

    public Component getName(ItemStack stack) {
        return Component.m_237115_(getDescriptionId(stack));
    }

    public Multimap<Attribute, AttributeModifier> getDefaultAttributeModifiers(EquipmentSlot slot) {
        return ImmutableMultimap.of();
    }

    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        return getDefaultAttributeModifiers(slot);
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!isEdible()) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (player.canEat(foodProperties.canAlwaysEat())) {
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.fail(stack);
    }

    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity entity, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        return isEdible() ? entity.eat(level, stack) : stack;
    }

    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
    }

    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
    }

    /** Mining speed with this item; tool speeds by block tag are not modelled, so every block mines at hand speed. */
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return 1.0F;
    }

    /**
     * Food always takes 32 ticks here; Minecraft uses 16 ticks for food marked as fast food.
     */
    public int m_8105_(ItemStack stack) {
        return isEdible() ? 32 : 0;
    }

    public UseAnim m_6164_(ItemStack stack) {
        return isEdible() ? UseAnim.EAT : UseAnim.NONE;
    }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return id == null ? super.toString() : id.m_135815_();
    }

    /**
     * Only stack size and food are kept; Minecraft's Properties also carry durability, rarity,
     * fire resistance and a crafting remainder, none of which exist here.
     */
    public static class Properties {
        int maxStackSize = 64;
        @Nullable FoodProperties foodProperties;

        public Item.Properties m_41487_(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Item.Properties m_41489_(FoodProperties foodProperties) {
            this.foodProperties = foodProperties;
            return this;
        }
    }
}

// Stand-in for Minecraft's DiggerItem: a tool with attack damage and speed modifiers in the main hand.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Takes no block tag and keeps no mining speed, so the tier never speeds up mining; Minecraft's
 * DiggerItem mines blocks in its tag at the tier's speed.
 */
public class DiggerItem extends TieredItem {
    private final float attackDamageBaseline;
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    public DiggerItem(float attackDamage, float attackSpeed, Tier tier, Item.Properties properties) {
        super(tier, properties);
        this.attackDamageBaseline = attackDamage + tier.getAttackDamageBonus();
        this.defaultModifiers = ImmutableMultimap.of(
                Attributes.f_22281_, new AttributeModifier(BASE_ATTACK_DAMAGE_UUID, "Tool modifier",
                        attackDamageBaseline, AttributeModifier.Operation.ADDITION),
                Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_UUID, "Tool modifier",
                        attackSpeed, AttributeModifier.Operation.ADDITION));
    }

    public float getAttackDamage() {
        return attackDamageBaseline;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getDefaultAttributeModifiers(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? defaultModifiers : super.getDefaultAttributeModifiers(slot);
    }
}

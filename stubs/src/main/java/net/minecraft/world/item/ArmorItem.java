// Stand-in for Minecraft's ArmorItem: armor and toughness modifiers in the piece's own slot.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.UUID;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class ArmorItem extends Item implements Equipable {
    private final ArmorMaterial material;
    private final ArmorItem.Type type;
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    public ArmorItem(ArmorMaterial material, ArmorItem.Type type, Item.Properties properties) {
        // Only the stack size of 1 is set; Minecraft's ArmorItem also gives the item its
        // material's durability for this type, which this stub has no property for.
        super(properties.m_41487_(1));
        this.material = material;
        this.type = type;
        UUID id = type.modifierId;
        this.defaultModifiers = ImmutableMultimap.of(
                Attributes.f_22284_, new AttributeModifier(id, "Armor modifier",
                        material.getDefenseForType(type), AttributeModifier.Operation.ADDITION),
                Attributes.f_22285_, new AttributeModifier(id, "Armor toughness",
                        material.getToughness(), AttributeModifier.Operation.ADDITION));
    }

    public ArmorMaterial getMaterial() {
        return material;
    }

    public ArmorItem.Type getType() {
        return type;
    }

    @Override
    public EquipmentSlot m_40402_() {
        return type.slot;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getDefaultAttributeModifiers(EquipmentSlot slot) {
        return slot == type.slot ? defaultModifiers : super.getDefaultAttributeModifiers(slot);
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, "2AD3F246-FEE1-4E67-B886-69FD380BB150"),
        CHESTPLATE(EquipmentSlot.CHEST, "9F3D476D-C118-4544-8365-64846904B48E"),
        LEGGINGS(EquipmentSlot.LEGS, "D8499B04-0E66-4726-AB29-64469D734E0D"),
        BOOTS(EquipmentSlot.FEET, "845DB27C-C624-495F-8C9F-6020A9A58B6B");

        private final EquipmentSlot slot;
        private final UUID modifierId;

        Type(EquipmentSlot slot, String modifierId) {
            this.slot = slot;
            this.modifierId = UUID.fromString(modifierId);
        }

        public EquipmentSlot getSlot() {
            return slot;
        }
    }
}

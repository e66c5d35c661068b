// Stand-in for Minecraft's Player: inventory, abilities, food, XP, menus, messages and the attack/interact actions.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private static final EntityDimensions STANDING = EntityDimensions.m_20395_(0.6F, 1.8F);
    private static final EntityDimensions CROUCHING = EntityDimensions.m_20395_(0.6F, 1.5F);
    private static final EntityDimensions LYING = EntityDimensions.m_20395_(0.6F, 0.6F);
    private static final EntityDimensions SLEEPING = EntityDimensions.m_20395_(0.2F, 0.2F);

    private final String name;
    private final Inventory inventory = new Inventory(this);
    protected PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    protected FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    public int f_36078_;
    @Nullable private Pose forcedPose;
    private final List<Component> receivedMessages = new ArrayList<>();

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        this.f_36096_ = f_36095_;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .m_22268_(Attributes.f_22281_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.1)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.LUCK);
    }

    // ---- identity and messages ----

    public String getScoreboardName() {
        return name;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    /** Chat (false) or action bar (true) text shown to this player; printed and kept for reading back. */
    public void m_5661_(Component message, boolean actionBar) {
        receive(message, actionBar ? " action bar" : " chat");
    }

    public void sendSystemMessage(Component message) {
        receive(message, "");
    }

    private void receive(Component message, String where) {
        receivedMessages.add(message);
        System.out.println("[" + name + where + "] " + message.getString());
    }

    public List<Component> receivedMessages() {
        return receivedMessages;
    }

    // ---- ticking ----

    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        if (!m_9236_().f_46443_ && f_36096_ != f_36095_ && !f_36096_.m_6875_(this)) {
            closeContainer();
        }
        updatePlayerPose();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    /** Sneaking makes a riding player get off (the server side of the sneak key). */
    @Override
    public void rideTick() {
        if (!m_9236_().f_46443_ && m_6144_() && isPassenger()) {
            m_8127_();
            setShiftKeyDown(false);
            return;
        }
        super.rideTick();
    }

    @Override
    public void m_8107_() {
        m_7910_((float) m_21133_(Attributes.f_22279_));
        super.m_8107_();
        if (m_6084_() && !m_5833_()) {
            // Minecraft widens this box over the vehicle while riding and touches just one random
            // experience orb per tick; here every entity in one box is touched.
            for (Entity touched : m_9236_().getEntities(this, m_20191_().m_82377_(1.0, 0.5, 1.0), entity -> true)) {
                if (!touched.m_213877_()) {
                    touched.playerTouch(this);
                }
            }
        }
    }

    public void closeContainer() {
        f_36096_.removed(this);
        f_36096_ = f_36095_;
    }

    // ---- pose ----

    public void setForcedPose(@Nullable Pose pose) {
        forcedPose = pose;
    }

    @Nullable public Pose getForcedPose() {
        return forcedPose;
    }

    protected void updatePlayerPose() {
        if (forcedPose != null) {
            setPose(forcedPose);
        } else if (isDeadOrDying()) {
            setPose(Pose.DYING);
        } else if (isSwimming()) {
            setPose(Pose.SWIMMING);
        } else {
            // Minecraft does not crouch a flying player, also uses sleeping, elytra and
            // spin-attack poses, and fits the pose to nearby blocks; none of that happens here.
            setPose(m_6144_() ? Pose.CROUCHING : Pose.STANDING);
        }
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return switch (pose) {
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> LYING;
            case CROUCHING -> CROUCHING;
            case SLEEPING, DYING -> SLEEPING;
            default -> STANDING;
        };
    }

    @Override
    protected float getEyeHeight(Pose pose, EntityDimensions dimensions) {
        return switch (pose) {
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> 0.4F;
            case CROUCHING -> 1.27F;
            default -> 1.62F;
        };
    }

    @Override
    public double getMyRidingOffset() {
        return -0.35;
    }

    // ---- inventory, food and XP ----

    public Inventory m_150109_() {
        return inventory;
    }

    public PlayerEnderChestContainer m_36327_() {
        return enderChestInventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public boolean isCreative() {
        return abilities.f_35937_;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public boolean canEat(boolean canAlwaysEat) {
        return abilities.invulnerable || canAlwaysEat || foodData.needsFood();
    }

    @Override
    public ItemStack eat(Level level, ItemStack stack) {
        FoodProperties food = stack.m_41720_().getFoodProperties();
        if (food != null) {
            foodData.eat(food.getNutrition(), food.getSaturationModifier());
        }
        return abilities.f_35937_ ? stack : super.eat(level, stack);
    }

    public void m_6749_(int levels) {
        f_36078_ += levels;
        if (f_36078_ < 0) {
            f_36078_ = 0;
        }
    }

    public boolean m_36356_(ItemStack stack) {
        return inventory.m_36054_(stack);
    }

    /** Makes the thrown item entity in front of the player; ServerPlayer adds it to the level. */
    @Nullable public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) {
            return null;
        }
        // Minecraft records the thrower when includeThrowerName is true; this stub ignores the
        // flag.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.setPickUpDelay(40);
        double yaw = m_146908_() * Math.PI / 180.0;
        double pitch = m_146909_() * Math.PI / 180.0;
        item.m_20334_(-Math.sin(yaw) * Math.cos(pitch) * 0.3, -Math.sin(pitch) * 0.3 + 0.1,
                Math.cos(yaw) * Math.cos(pitch) * 0.3);
        return item;
    }

    @Override
    protected void dropEquipment() {
        inventory.dropAll();
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.f_35975_.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.f_35975_.set(slot.getIndex(), stack);
        }
    }

    /** Forge's mining speed: the held item's speed, then PlayerEvent.BreakSpeed (cancelled: -1). */
    public float getDigSpeed(BlockState state, @Nullable BlockPos pos) {
        // Before the event, Minecraft applies Efficiency, Haste and Mining Fatigue and divides by
        // 5 underwater (without Aqua Affinity) or off the ground; here the held item's speed goes
        // straight in.
        PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed(this, state, m_21205_().getDestroySpeed(state), pos);
        return MinecraftForge.EVENT_BUS.post(event) ? -1.0F : event.getNewSpeed();
    }

    // ---- combat ----

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Minecraft lets damage that bypasses invulnerability through, and scales damage that
        // scales with difficulty (zero on Peaceful, 1.5 times on Hard) before the zero test; this
        // stub does neither.
        if (m_6673_(source) || abilities.invulnerable || amount == 0.0F) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_142066_() {
        return !abilities.invulnerable && super.m_142066_();
    }

    /** Left click on an entity: AttackEntityEvent first, then the attack damage attribute as a player attack. */
    public void attack(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) {
            return;
        }
        if (!target.m_6097_() || target.m_7313_(this)) {
            return;
        }
        // Minecraft scales this by the attack cooldown and adds enchantment, critical, sweep and
        // knockback effects; none of these apply here.
        float damage = (float) m_21133_(Attributes.f_22281_);
        if (damage > 0.0F && target.m_6469_(m_269291_().m_269075_(this), damage)) {
            setLastHurtMob(target);
        }
    }

    /** Right click on an entity: EntityInteract first, then the entity's interact, then the item's interactLivingEntity. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        ItemStack stack = m_21120_(hand);
        // With f_35937_ set, Minecraft restores what the entity's interact used up and hands the
        // item a copy, so the held stack is not used up; here both paths can shrink it.
        InteractionResult result = target.interact(this, hand);
        if (result.consumesAction()) {
            return result;
        }
        if (!stack.m_41619_() && target instanceof LivingEntity living) {
            InteractionResult itemResult = stack.m_41720_().m_6880_(stack, this, living, hand);
            if (itemResult.consumesAction()) {
                if (stack.m_41619_() && !abilities.f_35937_) {
                    m_21008_(hand, ItemStack.f_41583_);
                }
                return itemResult;
            }
        }
        return InteractionResult.PASS;
    }
}

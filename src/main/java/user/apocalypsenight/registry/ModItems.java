/*
 * Declares the mod's items in one deferred item register under the "apocalypse_night" namespace,
 * and register attaches that register to an event bus. Most items are fixed fields: plain items,
 * four custom book-style item classes and nine food items. The static block generates 32 boss
 * relic items from biome prefixes and indexes them by boss entity id in BOSS_RELICS, which
 * getRelicForBoss reads at run time. Named relic handles are looked up from that map after it is
 * filled, so the order of fields in the class matters. addToCreativeTabs lists a chosen subset of
 * the items, plus one block item, when a single creative tab is built.
 */
package user.apocalypsenight.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import user.apocalypsenight.item.DeliciousDesertSteakItem;
import user.apocalypsenight.item.DeliciousForestSteakItem;
import user.apocalypsenight.item.DeliciousJungleSteakItem;
import user.apocalypsenight.item.DeliciousSnowySteakItem;
import user.apocalypsenight.item.GuildJoinBookItem;
import user.apocalypsenight.item.OldApocalypseItem;
import user.apocalypsenight.item.PalBookItem;
import user.apocalypsenight.item.PossessionBookItem;
import user.apocalypsenight.item.SimpleDesertSteakItem;
import user.apocalypsenight.item.SimpleForestSteakItem;
import user.apocalypsenight.item.SimpleJungleSteakItem;
import user.apocalypsenight.item.SimpleSnowySteakItem;
import user.apocalypsenight.item.TooDeliciousSteakPlateItem;

/**
 * The first use of any static member, typically the register call, runs every field initializer
 * and the static block in textual order. As a result, all entries, relics included, are queued
 * before ITEMS is attached to a bus.
 */
public class ModItems {

    /**
     * Every RegistryObject in this class is created against this one register. Entries are only
     * queued here and become real items once the register is attached to a bus through register,
     * so get() on them belongs after that point.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.f_256913_, "apocalypse_night");
    /**
     * The registry path "mage_contract_book" differs from the field name PAL_BOOK. Data files and
     * resource lookups use the path, while Java code uses the field.
     */
    public static final RegistryObject<Item> PAL_BOOK =
            ITEMS.register("mage_contract_book",
                    () -> new PalBookItem(new Item.Properties().m_41487_(1)));

    /**
     * OldApocalypseItem gets default properties, without the m_41487_(1) call that the other three
     * book items receive.
     */
    public static final RegistryObject<Item> OLD_APOCALYPSE =
            ITEMS.register("old_apocalypse",
                    () -> new OldApocalypseItem(new Item.Properties()));

    public static final RegistryObject<Item> GUILD_JOIN_BOOK =
            ITEMS.register("guild_join_book",
                    () -> new GuildJoinBookItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> POSSESSION_BOOK =
            ITEMS.register("possession_book",
                    () -> new PossessionBookItem(new Item.Properties().m_41487_(1)));

    /**
     * From here through SCANNER_ICON_OVER, each entry is a bare Item with default properties and
     * no behaviour of its own at this level. Its only identity is the registry path string.
     */
    public static final RegistryObject<Item> SHADOW =
            ITEMS.register("shadow",
                    () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> END_SHADOW =
            ITEMS.register("end_shadow",
                    () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> CODE_RED_RELIC =
            ITEMS.register("code_red_relic",
                    () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> CODE_BLUE_RELIC =
            ITEMS.register("code_blue_relic",
                    () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> CODE_GREEN_RELIC =
            ITEMS.register("code_green_relic",
                    () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> CODE_WHITE_SHADOW =
            ITEMS.register("code_white_shadow",
                    () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> CODE_BLACK_SHADOW =
            ITEMS.register("code_black_shadow",
                    () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> NIGHT_TROPHY_GOLD =
            ITEMS.register("night_trophy_gold",
                    () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> NIGHT_TROPHY_PLATINUM =
            ITEMS.register("night_trophy_platinum",
                    () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> SWORD_ATTACHMENT_LEAP_SLASH =
            ITEMS.register("sword_attachment_leap_slash",
                    () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> SWORD_ATTACHMENT_DUAL_SLASH =
            ITEMS.register("sword_attachment_dual_slash",
                    () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> SWORD_ATTACHMENT_SLASH_STEP =
            ITEMS.register("sword_attachment_slash_step",
                    () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> SWORD_ATTACHMENT_EVASIVE_DODGE =
            ITEMS.register("sword_attachment_evasive_dodge",
                    () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> SWORD_ATTACHMENT_STEALTH =
            ITEMS.register("sword_attachment_stealth",
                    () -> new Item(new Item.Properties()));

    /**
     * The three stealth icon items, like the builder and scanner icons below, are registered but
     * not added to the creative tab in addToCreativeTabs.
     */
    public static final RegistryObject<Item> STEALTH_ICON_ACTION =
            ITEMS.register("stealth_icon_action",
                    () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> STEALTH_ICON_ATTACK =
            ITEMS.register("stealth_icon_attack",
                    () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> STEALTH_ICON_ULTIMATE =
            ITEMS.register("stealth_icon_ultimate",
                    () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> SWORD_ATTACHMENT_BUILDER =
            ITEMS.register("sword_attachment_builder",
                    () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> BUILDER_ICON_WALL =
            ITEMS.register("builder_icon_wall",
                    () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> BUILDER_ICON_FIRE =
            ITEMS.register("builder_icon_fire",
                    () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> BUILDER_ICON_STUN =
            ITEMS.register("builder_icon_stun",
                    () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> SWORD_ATTACHMENT_SCANNER =
            ITEMS.register("sword_attachment_scanner",
                    () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> SCANNER_ICON_FIRST =
            ITEMS.register("scanner_icon_first",
                    () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> SCANNER_ICON_STUN =
            ITEMS.register("scanner_icon_stun",
                    () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> SCANNER_ICON_OVER =
            ITEMS.register("scanner_icon_over",
                    () -> new Item(new Item.Properties()));

    /**
     * Each steak supplier builds its own FoodProperties with the same chain: m_38760_(10),
     * m_38758_(0.6f), then m_38765_() and m_38767_(). Nothing is shared between the steaks, so
     * changing one steak's values means editing only its own block.
     */
    public static final RegistryObject<Item> DELICIOUS_SNOWY_STEAK =
            ITEMS.register("delicious_snowy_steak",
                    () -> new DeliciousSnowySteakItem(new Item.Properties().m_41489_(
                            new FoodProperties.Builder()
                                    .m_38760_(10)
                                    .m_38758_(0.6f)
                                    .m_38765_()
                                    .m_38767_()
                    )));

    public static final RegistryObject<Item> SIMPLE_SNOWY_STEAK =
            ITEMS.register("simple_snowy_steak",
                    () -> new SimpleSnowySteakItem(new Item.Properties().m_41489_(
                            new FoodProperties.Builder()
                                    .m_38760_(10)
                                    .m_38758_(0.6f)
                                    .m_38765_()
                                    .m_38767_()
                    )));

    public static final RegistryObject<Item> SIMPLE_DESERT_STEAK =
            ITEMS.register("simple_desert_steak",
                    () -> new SimpleDesertSteakItem(new Item.Properties().m_41489_(
                            new FoodProperties.Builder()
                                    .m_38760_(10)
                                    .m_38758_(0.6f)
                                    .m_38765_()
                                    .m_38767_()
                    )));

    public static final RegistryObject<Item> SIMPLE_FOREST_STEAK =
            ITEMS.register("simple_forest_steak",
                    () -> new SimpleForestSteakItem(new Item.Properties().m_41489_(
                            new FoodProperties.Builder()
                                    .m_38760_(10)
                                    .m_38758_(0.6f)
                                    .m_38765_()
                                    .m_38767_()
                    )));

    public static final RegistryObject<Item> SIMPLE_JUNGLE_STEAK =
            ITEMS.register("simple_jungle_steak",
                    () -> new SimpleJungleSteakItem(new Item.Properties().m_41489_(
                            new FoodProperties.Builder()
                                    .m_38760_(10)
                                    .m_38758_(0.6f)
                                    .m_38765_()
                                    .m_38767_()
                    )));

    public static final RegistryObject<Item> DELICIOUS_JUNGLE_STEAK =
            ITEMS.register("delicious_jungle_steak",
                    () -> new DeliciousJungleSteakItem(new Item.Properties().m_41489_(
                            new FoodProperties.Builder()
                                    .m_38760_(10)
                                    .m_38758_(0.6f)
                                    .m_38765_()
                                    .m_38767_()
                    )));

    public static final RegistryObject<Item> DELICIOUS_FOREST_STEAK =
            ITEMS.register("delicious_forest_steak",
                    () -> new DeliciousForestSteakItem(new Item.Properties().m_41489_(
                            new FoodProperties.Builder()
                                    .m_38760_(10)
                                    .m_38758_(0.6f)
                                    .m_38765_()
                                    .m_38767_()
                    )));

    public static final RegistryObject<Item> DELICIOUS_DESERT_STEAK =
            ITEMS.register("delicious_desert_steak",
                    () -> new DeliciousDesertSteakItem(new Item.Properties().m_41489_(
                            new FoodProperties.Builder()
                                    .m_38760_(10)
                                    .m_38758_(0.6f)
                                    .m_38765_()
                                    .m_38767_()
                    )));

    /**
     * The plate uses the same builder chain with 20 and 0.8f in place of 10 and 0.6f, so its first
     * value is twice that of any single steak.
     */
    public static final RegistryObject<Item> TOO_DELICIOUS_STEAK_PLATE =
            ITEMS.register("too_delicious_steak_plate",
                    () -> new TooDeliciousSteakPlateItem(new Item.Properties().m_41489_(
                            new FoodProperties.Builder()
                                    .m_38760_(20)
                                    .m_38758_(0.8f)
                                    .m_38765_()
                                    .m_38767_()
                    )));
    /**
     * Keys are boss entity ids such as apocalypse_night:desert_boss_03, not relic item ids, which
     * carry an extra "_relic" suffix. The map is filled only during static initialization. It must
     * be declared above the static block: if it sat below, it would still be null when
     * registerBossRelics runs.
     */
    public static final java.util.Map<net.minecraft.resources.ResourceLocation, RegistryObject<Item>> BOSS_RELICS =
            new java.util.HashMap<>();

    /**
     * Queues eight relic items for one biome and records each one under the id of the boss that
     * owns it. Calling it again with the same prefix would overwrite those eight map entries in
     * the HashMap.
     */
    private static void registerBossRelics(String biomePrefix) {
        for (int i = 1; i <= 8; i++) {
            // The zero-padded two-digit number keeps ids aligned with entity paths. For example, i
            // = 3 gives "03", so the prefix "desert" yields the entity path "desert_boss_03" and
            // the item path "desert_boss_03_relic".
            String num = String.format("%02d", i);
            String bossEntityPath = biomePrefix + "_boss_" + num;
            String relicItemPath = bossEntityPath + "_relic";

            RegistryObject<Item> ro = ITEMS.register(relicItemPath,
                    () -> new Item(new Item.Properties()));

            // The value stored is the same RegistryObject that ITEMS returned, so the map and any
            // named field share one handle for each relic.
            BOSS_RELICS.put(
                    new net.minecraft.resources.ResourceLocation("apocalypse_night", bossEntityPath),
                    ro
            );
        }
    }

    /**
     * Rebuilds the entity-id key from a bare path and returns the queued relic, throwing for any
     * path that registerBossRelics did not produce. Because it runs inside static field
     * initializers, a failure surfaces as an ExceptionInInitializerError the first time ModItems
     * is touched. For example, "forest_boss_05" resolves, while "forest_boss_09" (the loop stops
     * at 8) or "desert_boss_1" (no zero padding) throws.
     */
    private static RegistryObject<Item> requireRelic(String bossEntityPath) {
        net.minecraft.resources.ResourceLocation key =
                new net.minecraft.resources.ResourceLocation("apocalypse_night", bossEntityPath);

        RegistryObject<Item> ro = BOSS_RELICS.get(key);
        if (ro == null) {
            throw new IllegalStateException("Missing relic registration for: " + key);
        }
        return ro;
    }
    /**
     * Run-time lookup used with a full entity ResourceLocation. Unlike requireRelic, it returns
     * null for an id with no relic instead of throwing, so callers must handle null. It resolves
     * the item through RegistryObject.get, which makes it suited to use after registration has
     * run.
     */
    public static net.minecraft.world.item.Item getRelicForBoss(net.minecraft.resources.ResourceLocation bossEntityId) {
        RegistryObject<Item> ro = BOSS_RELICS.get(bossEntityId);
        return ro != null ? ro.get() : null;
    }

    static {
        // Runs after every field initializer above it and before the requireRelic fields below it.
        // Four prefixes times eight bosses gives 32 relic items, registered from
        // desert_boss_01_relic through snowy_boss_08_relic.
        registerBossRelics("desert");
        registerBossRelics("forest");
        registerBossRelics("jungle");
        registerBossRelics("snowy");
    }

    /**
     * The numbers 01, 02 and 03 map to HEAD, CHEST and WAIST, and these fields are aliases of the
     * map's values. Named handles exist here only for desert, jungle and snowy. If any of these
     * lines were placed above the static block, requireRelic would find the map empty and throw.
     */
    public static final RegistryObject<Item> DESERT_RELIC_HEAD = requireRelic("desert_boss_01");
    public static final RegistryObject<Item> DESERT_RELIC_CHEST   = requireRelic("desert_boss_02");
    public static final RegistryObject<Item> DESERT_RELIC_WAIST   = requireRelic("desert_boss_03");

    public static final RegistryObject<Item> JUNGLE_RELIC_HEAD = requireRelic("jungle_boss_01");
    public static final RegistryObject<Item> JUNGLE_RELIC_CHEST   = requireRelic("jungle_boss_02");
    public static final RegistryObject<Item> JUNGLE_RELIC_WAIST   = requireRelic("jungle_boss_03");

    public static final RegistryObject<Item> SNOWY_RELIC_HEAD = requireRelic("snowy_boss_01");
    public static final RegistryObject<Item> SNOWY_RELIC_CHEST   = requireRelic("snowy_boss_02");
    public static final RegistryObject<Item> SNOWY_RELIC_WAIST   = requireRelic("snowy_boss_03");

    /**
     * Attaches the deferred register to the given bus. Touching ModItems here triggers its static
     * initialization, so all generated relics are already queued when the attachment happens.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }

    /**
     * 크리에이티브 탭에 아이템 자동 추가
     */
    @SubscribeEvent
    public static void addToCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Only the tab with key CreativeModeTabs.f_256869_ gets entries, and every other tab build
        // passes through unchanged. Each m_246342_ call receives a fresh one-count ItemStack, in
        // the order written. Boss relics and icon items are never passed.
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            // 마법소녀 계약서
            event.m_246342_(new net.minecraft.world.item.ItemStack(PAL_BOOK.get()));

            // 묵시록
            event.m_246342_(new net.minecraft.world.item.ItemStack(OLD_APOCALYPSE.get()));

            // 지부 가입서
            event.m_246342_(new net.minecraft.world.item.ItemStack(GUILD_JOIN_BOOK.get()));

            // 빙의 계약서
            event.m_246342_(new net.minecraft.world.item.ItemStack(POSSESSION_BOOK.get()));

            // 그림자
            event.m_246342_(new net.minecraft.world.item.ItemStack(SHADOW.get()));
            // END_SHADOW sits under the same heading as SHADOW, directly after it.
            event.m_246342_(new net.minecraft.world.item.ItemStack(END_SHADOW.get()));

            // The three code relics and two code shadows are passed in the same order they are
            // declared.
            event.m_246342_(new net.minecraft.world.item.ItemStack(CODE_RED_RELIC.get()));
            event.m_246342_(new net.minecraft.world.item.ItemStack(CODE_BLUE_RELIC.get()));
            event.m_246342_(new net.minecraft.world.item.ItemStack(CODE_GREEN_RELIC.get()));
            event.m_246342_(new net.minecraft.world.item.ItemStack(CODE_WHITE_SHADOW.get()));
            event.m_246342_(new net.minecraft.world.item.ItemStack(CODE_BLACK_SHADOW.get()));

            event.m_246342_(new net.minecraft.world.item.ItemStack(NIGHT_TROPHY_GOLD.get()));
            event.m_246342_(new net.minecraft.world.item.ItemStack(NIGHT_TROPHY_PLATINUM.get()));

            // All seven sword attachment items appear here, but none of the stealth, builder or
            // scanner icon items declared next to them do.
            event.m_246342_(new net.minecraft.world.item.ItemStack(SWORD_ATTACHMENT_LEAP_SLASH.get()));
            event.m_246342_(new net.minecraft.world.item.ItemStack(SWORD_ATTACHMENT_DUAL_SLASH.get()));
            event.m_246342_(new net.minecraft.world.item.ItemStack(SWORD_ATTACHMENT_SLASH_STEP.get()));
            event.m_246342_(new net.minecraft.world.item.ItemStack(SWORD_ATTACHMENT_EVASIVE_DODGE.get()));
            event.m_246342_(new net.minecraft.world.item.ItemStack(SWORD_ATTACHMENT_STEALTH.get()));
            event.m_246342_(new net.minecraft.world.item.ItemStack(SWORD_ATTACHMENT_BUILDER.get()));
            event.m_246342_(new net.minecraft.world.item.ItemStack(SWORD_ATTACHMENT_SCANNER.get()));

            // The food items follow declaration order rather than a grouping by biome, with the
            // plate last.
            event.m_246342_(new net.minecraft.world.item.ItemStack(DELICIOUS_SNOWY_STEAK.get()));
            event.m_246342_(new net.minecraft.world.item.ItemStack(SIMPLE_SNOWY_STEAK.get()));
            event.m_246342_(new net.minecraft.world.item.ItemStack(SIMPLE_DESERT_STEAK.get()));
            event.m_246342_(new net.minecraft.world.item.ItemStack(SIMPLE_FOREST_STEAK.get()));
            event.m_246342_(new net.minecraft.world.item.ItemStack(SIMPLE_JUNGLE_STEAK.get()));
            event.m_246342_(new net.minecraft.world.item.ItemStack(DELICIOUS_JUNGLE_STEAK.get()));
            event.m_246342_(new net.minecraft.world.item.ItemStack(DELICIOUS_FOREST_STEAK.get()));
            event.m_246342_(new net.minecraft.world.item.ItemStack(DELICIOUS_DESERT_STEAK.get()));
            event.m_246342_(new net.minecraft.world.item.ItemStack(TOO_DELICIOUS_STEAK_PLATE.get()));

            // This block item comes from ModBlockItems and is resolved through get() in the same
            // way, so the register holding it must also be attached to the bus by the time this
            // tab is built.
            event.m_246342_(new net.minecraft.world.item.ItemStack(ModBlockItems.COOKING_IRON_PLATE.get()));
        }
    }
}

/*
 * Declares the mod's COMMON settings on one shared builder and builds SPEC from it once every
 * entry is defined. Each field is a typed handle onto one entry with its key, default and allowed
 * range. The defaults are what the tests' numbers rest on, such as a threshold of 10 for tier 1, a
 * 24-block boost radius and an upgrade hour of 20.
 */
package com.zendetia.fogrule;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's settings: cozy chest collection and tiers, their loot tables, the daily upgrade hour,
 * and the spawn boost, protection, fatigue and mob attraction around active chests.
 */
public class FogRuleConfig {
    /**
     * Every define call below adds its entry to this builder, and static initialisers run in
     * textual order, so this must stay first and SPEC last; an entry defined after SPEC is built
     * is not part of it.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * At the maximum of 8 the area is 17x17 = 289 chunks; 0 leaves only the chest's own chunk.
     */
    public static final ModConfigSpec.IntValue COZY_CHEST_COLLECTION_RADIUS = BUILDER
            .comment("Radius in chunks around a cozy chest whose coziness it collects (2 gives 5x5 = 25 chunks)")
            .defineInRange("cozyChestCollectionRadius", 2, 0, 8);
    /**
     * With the defaults, three campfires (15) reach tier 1 but not tier 2 (30), and 40 reaches
     * tier 2; each threshold has its own range, so their order rests on the values chosen.
     */
    public static final ModConfigSpec.DoubleValue COZY_CHEST_TIER1_THRESHOLD = BUILDER
            .comment("Coziness a chest needs for tier 1")
            .defineInRange("cozyChestTier1Threshold", 10.0, 0.0, Double.MAX_VALUE);
    public static final ModConfigSpec.DoubleValue COZY_CHEST_TIER2_THRESHOLD = BUILDER
            .comment("Coziness a chest needs for tier 2")
            .defineInRange("cozyChestTier2Threshold", 30.0, 0.0, Double.MAX_VALUE);
    /**
     * For example 100 coziness in range leaves the chest 60, with 40 over.
     */
    public static final ModConfigSpec.DoubleValue COZY_CHEST_TIER3_THRESHOLD = BUILDER
            .comment("Coziness a chest needs for tier 3; also the most a chest keeps, the rest goes to its neighbours")
            .defineInRange("cozyChestTier3Threshold", 60.0, 0.0, Double.MAX_VALUE);
    /**
     * The validator only checks that each element is a String; the default gives each tier a
     * single table.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> COZY_CHEST_TIER1_LOOT_TABLES = BUILDER
            .comment("Loot tables a tier 1 chest picks from")
            .defineList("cozyChestTier1LootTables", List.of("minecraft:chests/simple_dungeon"), o -> o instanceof String);
    public static final ModConfigSpec.ConfigValue<List<? extends String>> COZY_CHEST_TIER2_LOOT_TABLES = BUILDER
            .comment("Loot tables a tier 2 chest picks from")
            .defineList("cozyChestTier2LootTables", List.of("minecraft:chests/abandoned_mineshaft"), o -> o instanceof String);
    public static final ModConfigSpec.ConfigValue<List<? extends String>> COZY_CHEST_TIER3_LOOT_TABLES = BUILDER
            .comment("Loot tables a tier 3 chest picks from")
            .defineList("cozyChestTier3LootTables", List.of("minecraft:chests/buried_treasure"), o -> o instanceof String);
    /**
     * With the default 20, hour 21 counts and hour 10 does not; 0 to 23 covers every hour of the
     * day.
     */
    public static final ModConfigSpec.IntValue COZY_CHEST_UPGRADE_HOUR = BUILDER
            .comment("Local hour of the server's clock from which chests are upgraded each day")
            .defineInRange("cozyChestUpgradeHour", 20, 0, 23);
    /**
     * Example at tier 1: a blocked spawn 6 blocks out gives 4 x 1 x 0.5625, which rounds to 2
     * mobs.
     */
    public static final ModConfigSpec.IntValue COZY_CHEST_SPAWN_MULTIPLIER = BUILDER
            .comment("Mobs spawned near a chest for each blocked natural spawn, per tier, before the distance falloff")
            .defineInRange("cozyChestSpawnMultiplier", 4, 0, 64);
    /**
     * The falloff runs over this radius: 6 of 24 blocks gives (1 - 6/24)^2 = 0.5625.
     */
    public static final ModConfigSpec.DoubleValue COZY_CHEST_SPAWN_BOOST_RADIUS = BUILDER
            .comment("Radius in blocks around an active chest where natural monster spawns are moved to the chest")
            .defineInRange("cozyChestSpawnBoostRadius", 24.0, 0.0, 256.0);
    public static final ModConfigSpec.DoubleValue COZY_CHEST_PROTECTION_RADIUS = BUILDER
            .comment("Radius in blocks around an active chest where survival players can't place blocks and levers are switched off")
            .defineInRange("cozyChestProtectionRadius", 8.0, 0.0, 64.0);
    /**
     * Protection and fatigue are separate settings with equal defaults, so changing one leaves the
     * other as it is.
     */
    public static final ModConfigSpec.DoubleValue COZY_CHEST_FATIGUE_RADIUS = BUILDER
            .comment("Radius in blocks around an active chest where survival players get mining fatigue")
            .defineInRange("cozyChestFatigueRadius", 8.0, 0.0, 64.0);
    /**
     * At the default 4, a block placed in chunk 0 marks a player standing in chunk 0 but not one
     * in chunk 5.
     */
    public static final ModConfigSpec.IntValue PLAYER_CHUNK_RADIUS = BUILDER
            .comment("Radius in chunks around a placed block within which players have their coziness refreshed")
            .defineInRange("playerChunkRadius", 4, 0, 32);
    public static final ModConfigSpec.BooleanValue ATTRACT_MOBS_ENABLED = BUILDER
            .comment("Whether monsters near a player's nearest active chest are pulled into its spawn boost radius")
            .define("attractMobsEnabled", true);
    public static final ModConfigSpec.DoubleValue ATTRACT_SEARCH_RADIUS = BUILDER
            .comment("Radius in blocks around the chest in which monsters are pulled in")
            .defineInRange("attractSearchRadius", 48.0, 0.0, 256.0);
    /**
     * At the default 2, a pass that finds three candidates pulls two of them.
     */
    public static final ModConfigSpec.IntValue ATTRACT_MOBS_PER_TICK = BUILDER
            .comment("Most monsters pulled in on each pass (a pass runs every 20 ticks)")
            .defineInRange("attractMobsPerTick", 2, 0, 64);
    public static final ModConfigSpec.IntValue ATTRACT_COOLDOWN_TICKS = BUILDER
            .comment("Passes a pulled monster waits before it can be pulled again (a pass is 20 ticks, so 30 is 600 ticks)")
            .defineInRange("attractCooldownTicks", 30, 0, 72000);

    /**
     * Built after every entry above is defined; the mod's constructor registers it as the COMMON
     * config.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();
}

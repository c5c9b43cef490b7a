/*
 * Runs each of the mod's jobs on a started server and checks the outcome: registration, tracking
 * of placed coziness, tier preview, opening and the daily process, the tick-driven upgrade, chest
 * parenting, upgradeAll, forced loot, fatigue, build protection, spawn redirection, mob pulling,
 * refunds on breaking, and restarts. Tests share the inherited level, server and CHEST position,
 * and move time by setting the local hour and running passes of 20 ticks. The static maps in
 * CozyChestManager and CozinessEngine outlive a server, so the restart test clears them itself.
 * Numbers follow the config defaults, such as tier thresholds 10, 30 and 60 and campfires worth 5.
 */
package com.zendetia.fogrule;

import static org.junit.jupiter.api.Assertions.*;

import com.zendetia.fogrule.chest.CozyChestBlock;
import com.zendetia.fogrule.chest.CozyChestBlockEntity;
import com.zendetia.fogrule.chest.CozyChestManager;
import com.zendetia.fogrule.chest.CozyChestRegistry;
import com.zendetia.fogrule.chest.CozyChestSavedData;
import com.zendetia.fogrule.cozy.ChunkCozinessData;
import com.zendetia.fogrule.cozy.CozinessEngine;
import com.zendetia.fogrule.cozy.CozinessOffsetSavedData;
import com.zendetia.fogrule.cozy.DimChunkPos;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.Test;

/**
 * One test for each job of the mod, run in the stand-in host as the game would run it.
 */
class CozyChestJobsTest extends HostTest {

    /**
     * Plain text of every message the player got, in order; translated notices come through as
     * their keys, such as fogrule.itemnotify.
     */
    private static List<String> messages(ServerPlayer player) {
        return player.getMessages().stream().map(Component::getString).toList();
    }

    /**
     * Uses the chest as a right-click would and returns the container behind the menu it opened;
     * callers compare identities to tell the chest's own inventory from a per-player copy. Fails
     * with a cast error if the use opens no ChestMenu.
     */
    private Container openedContainer(ServerPlayer player) {
        player.useBlock(CHEST);
        return ((ChestMenu) player.containerMenu).getContainer();
    }

    /**
     * Passing true makes getChunk load the chunk if needed, so the attachment can be read for any
     * chunk a test names.
     */
    private ChunkCozinessData chunkData(int x, int z) {
        return level.getChunkSource().getChunk(x, z, true).getData(ChunkCozinessData.CHUNK_DATA);
    }

    /**
     * In-memory offset for a chunk of the test level, 0 where no chest has swallowed anything.
     */
    private float offset(int x, int z) {
        return CozinessEngine.chestSwallowedOffsets.getOrDefault(DimChunkPos.of(level, x, z), 0f);
    }

    /**
     * Saved counterpart of offset; tests compare the two to check that each change also reaches
     * the save.
     */
    private float savedOffset(int x, int z) {
        return CozinessOffsetSavedData.get(level).getOffsets().getOrDefault(DimChunkPos.of(level, x, z), 0f);
    }

    /**
     * The loop requires the item in the building blocks tab and absent from every other tab; the
     * last check ties the registered COMMON config to SPEC.
     */
    @Test
    void loadingRegistersTheChestInTheBuildingBlocksTabOnly() throws Exception {
        ResourceLocation id = ResourceLocation.parse("fogrule:cozy_chest");
        assertSame(CozyChestRegistry.COZY_CHEST.get(), BuiltInRegistries.BLOCK.get(id));
        assertSame(CozyChestRegistry.COZY_CHEST_ITEM.get(), BuiltInRegistries.ITEM.get(id));
        assertSame(CozyChestRegistry.COZY_CHEST_BE.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id));
        for (var tab : CreativeModeTabs.TABS) {
            assertEquals(tab == CreativeModeTabs.BUILDING_BLOCKS,
                    ModLoader.getTabContents(tab).contains(CozyChestRegistry.COZY_CHEST_ITEM.get()), tab.toString());
        }
        assertSame(FogRuleConfig.SPEC, ModLoader.load("fogrule").getConfig(net.neoforged.fml.config.ModConfig.Type.COMMON));
    }

    @Test
    void placedCozyBlocksAreTrackedAndNearbyPlayersMarked() {
        // Player x 8 lies in chunk 0 and x 88 in chunk 5, one chunk past the default player radius
        // of 4.
        ServerPlayer near = join(8, 8);
        ServerPlayer far = join(16 * 5 + 8, 8);
        campfires(near, new BlockPos(1, 64, 1), 2);

        ChunkCozinessData data = chunkData(0, 0);
        assertEquals(Set.of(ChunkCozinessData.packPos(new BlockPos(1, 64, 1)), ChunkCozinessData.packPos(new BlockPos(2, 64, 1))),
                data.getPackedPositions());
        // Two campfires at 5 each with no offset give 10.
        assertEquals(10f, data.getCoziness());
        assertTrue(CozinessEngine.dirtyPlayers.contains(near.getUUID()));
        assertFalse(CozinessEngine.dirtyPlayers.contains(far.getUUID()));
    }

    @Test
    void placingAChestPreviewsTheAvailableTierAndTracksIt() {
        ServerPlayer player = join(8, 30);
        campfires(player, new BlockPos(2, 64, 2), 3);
        CozyChestBlockEntity chest = placeChest(player, CHEST);

        // The block state shows the tier 15 coziness would reach, while the block entity stays at
        // tier 0 and inactive until its daily process runs; the saved data records the previewed
        // tier.
        assertEquals(1, level.getBlockState(CHEST).getValue(CozyChestBlock.TIER));
        assertEquals(0, chest.getTier());
        assertFalse(chest.activated);
        assertEquals(1, CozyChestSavedData.get(level).getChests().get(CHEST));
        assertTrue(CozyChestManager.ACTIVE_CHESTS.get(Level.OVERWORLD).contains(CHEST));

        // 10 of the 15 already swallowed leaves 5: below tier 1.
        CozinessEngine.chestSwallowedOffsets.put(DimChunkPos.of(level, 0, 0), 10f);
        BlockPos second = CHEST.offset(4, 0, 0);
        placeChest(player, second);
        assertEquals(0, level.getBlockState(second).getValue(CozyChestBlock.TIER));
    }

    @Test
    void openingAChestRunsItsDailyProcessOnceDueThenOpensItThroughLootr() {
        ServerPlayer first = join(8, 30);
        ServerPlayer second = join(8, 31);
        campfires(first, new BlockPos(2, 64, 2), 3);
        CozyChestBlockEntity chest = placeChest(first, CHEST);

        // Before the chest is due, opening gives its own 27-slot container and activates nothing.
        assertSame(chest, openedContainer(first));
        assertEquals(3, ((ChestMenu) first.containerMenu).getRowCount());
        assertFalse(chest.activated);

        // Hour 21 is past the default upgrade hour of 20, and ticksAlive past one real day makes
        // the chest due.
        atLocalHour(21);
        chest.ticksAlive = CozyChestManager.REAL_DAY_TICKS + 1;
        Container firstInventory = openedContainer(first);
        assertTrue(chest.activated);
        assertEquals(1, chest.getTier());
        // Once activated, each player gets a separate inventory that is not the chest's own, and
        // opening again returns the same one.
        assertNotSame(chest, firstInventory);
        assertNotSame(firstInventory, openedContainer(second));
        assertSame(firstInventory, openedContainer(first));
        assertEquals(Set.of(first.getUUID(), second.getUUID()), chest.getActualOpeners());
    }

    @Test
    void theServerTickUpgradesDueChestsOnceADayFromTheUpgradeHour() {
        ServerPlayer player = join(8, 30);
        ServerPlayer other = join(100, 100);
        campfires(player, new BlockPos(2, 64, 2), 3);
        BlockPos lever = CHEST.offset(3, 0, 0);
        level.setBlock(lever, Blocks.LEVER.defaultBlockState().setValue(LeverBlock.POWERED, true), 3);
        CozyChestBlockEntity chest = placeChest(player, CHEST);
        chest.ticksAlive = CozyChestManager.REAL_DAY_TICKS + 1;

        // Hour 10 is before the upgrade hour, so the pass only ages the chest: REAL_DAY_TICKS + 1
        // plus 20 ticks.
        atLocalHour(10);
        tickPass();
        assertFalse(chest.activated);
        assertEquals(CozyChestManager.REAL_DAY_TICKS + 21, chest.ticksAlive);

        atLocalHour(21);
        tickPass();
        assertTrue(chest.activated);
        assertEquals(1, chest.getTier());
        assertEquals(1, level.getBlockState(CHEST).getValue(CozyChestBlock.TIER));
        assertEquals("minecraft:chests/simple_dungeon", chest.getLootTable().location().toString());
        // All 15 raw coziness is swallowed, being under the tier 3 cap of 60, and the offset
        // reaches the saved data as well.
        assertEquals(15f, offset(0, 0));
        assertEquals(15f, savedOffset(0, 0));
        // The lever 3 blocks away lies inside the default protection radius of 8 and is switched
        // off.
        assertFalse(level.getBlockState(lever).getValue(LeverBlock.POWERED));
        assertTrue(messages(player).contains("fogrule.itemnotify"));
        // A player far from the chest still receives the upgrade notice.
        assertEquals(List.of("fogrule.itemnotify"), messages(other));

        // A second pass within the same day adds no further notice.
        tickPass();
        assertEquals(1, messages(other).size());
    }

    @Test
    void aNewerChestInRangeDrawsOnTheOldestAndRecordsItAsParent() {
        ServerPlayer player = join(8, 30);
        campfires(player, new BlockPos(0, 64, 0), 10);
        campfires(player, new BlockPos(0, 64, 1), 10);
        CozyChestBlockEntity oldest = placeChest(player, CHEST);
        oldest.ticksAlive = CozyChestManager.REAL_DAY_TICKS + 1000;
        atLocalHour(21);
        tickPass();
        // 100 raw: the oldest keeps the tier 3 cap of 60, the rest is its reserve.
        assertEquals(60f, oldest.getSwallowedCoziness());
        assertEquals(40f, oldest.getReserveCoziness());
        assertEquals(100f, offset(0, 0));

        // The newer chest takes its 40 from the oldest's reserve rather than from raw coziness, so
        // the chunk offset stays at 100; 40 reaches tier 2 (threshold 30) and the oldest is
        // recorded as its parent.
        BlockPos newerPos = CHEST.offset(4, 0, 4);
        CozyChestBlockEntity newer = placeChest(player, newerPos);
        newer.ticksAlive = CozyChestManager.REAL_DAY_TICKS + 1;
        tickPass();
        assertTrue(newer.activated);
        assertEquals(40f, newer.getSwallowedCoziness());
        assertEquals(2, newer.getTier());
        assertEquals(CHEST, newer.getParentPos());
        assertEquals(0f, oldest.getReserveCoziness());
        assertEquals(100f, offset(0, 0));
    }

    @Test
    void upgradeAllProcessesEverySavedChestOrSaysThereIsNone() {
        ServerPlayer player = join(8, 30);
        CozyChestBlockEntity chest = activeChest(player);
        assertTrue(chest.activated);
        assertEquals(1, chest.getTier());
        // activeChest ends with the chest activated at tier 1 and the renewal message as the
        // player's latest.
        assertTrue(messages(player).get(messages(player).size() - 1).contains("loot has been renewed"));

        // A newer chest two chunks away keeps its place behind the older one, so the raw
        // coziness that only it reaches (chunk 4) stays for the older chest's area to collect.
        campfires(player, new BlockPos(66, 64, 2), 3);
        CozyChestBlockEntity newer = placeChest(player, new BlockPos(40, 64, 8));
        CozyChestManager.upgradeAll(server);
        assertTrue(chest.ticksAlive > newer.ticksAlive);
        assertEquals(0f, offset(4, 0));
        assertEquals(0, newer.getTier());

        // A second server with no saved chests: upgradeAll tells its only player that none exist.
        MinecraftServer empty = ModLoader.startServer(null);
        ServerPlayer alone = new ServerPlayer(empty.overworld());
        empty.getPlayerList().placeNewPlayer(alone);
        CozyChestManager.upgradeAll(empty);
        assertTrue(messages(alone).get(0).contains("No coziness chests found"));
    }

    @Test
    void forcingLootGivesANewLootrIdAndAFreshInventory() {
        ServerPlayer player = join(8, 30);
        CozyChestBlockEntity chest = activeChest(player);
        // Forcing loot swaps the per-player loot id, so the next opening builds a new inventory
        // instead of returning the one opened before.
        UUID id = chest.getInfoUUID();
        Container before = openedContainer(player);

        chest.forceGenerateLoot(player);
        assertNotEquals(id, chest.getInfoUUID());
        assertTrue(messages(player).contains("Successfully forced loot generation for this Cozy Chest."));
        assertNotSame(before, openedContainer(player));
    }

    @Test
    void survivalPlayersNearAnActivatedChestGetMiningFatigue() {
        // creative differs from near only in game mode; away stands beyond the 8-block fatigue
        // radius.
        ServerPlayer near = join(11.5, 8.5);
        ServerPlayer creative = join(8.5, 11.5);
        creative.setGameMode(GameType.CREATIVE);
        ServerPlayer away = join(30, 8);
        activeChest(near);
        server.tickServer();

        MobEffectInstance fatigue = near.getEffect(MobEffects.DIG_SLOWDOWN);
        // After one tick the effect has amplifier 2, which is Mining Fatigue III, and 30 ticks
        // left.
        assertEquals(2, fatigue.getAmplifier());
        assertEquals(30, fatigue.getDuration());
        assertNull(creative.getEffect(MobEffects.DIG_SLOWDOWN));
        assertNull(away.getEffect(MobEffects.DIG_SLOWDOWN));
    }

    @Test
    void survivalPlayersCannotBuildNearAnActiveChestButOperatorsCan() {
        ServerPlayer player = join(8, 30);
        activeChest(player);
        BlockPos inside = CHEST.offset(3, 0, 0);

        // 3 blocks away is inside the 8-block protection radius: the placement is refused, nothing
        // is set and the player is told why.
        assertFalse(player.placeBlock(inside, Blocks.STONE.defaultBlockState()));
        assertTrue(level.getBlockState(inside).isAir());
        assertTrue(messages(player).get(messages(player).size() - 1).contains("You cannot place blocks"));
        // Another cozy chest in the same radius may still be placed.
        assertNotNull(placeChest(player, CHEST.offset(0, 0, 3)));

        // Permission level 2 lets the same placement through.
        player.setPermissionLevel(2);
        assertTrue(player.placeBlock(inside, Blocks.STONE.defaultBlockState()));
        assertTrue(level.getBlockState(inside).is(Blocks.STONE));
    }

    @Test
    void naturalMonsterSpawnsNearAnActiveChestAreMovedToItAndMultiplied() {
        activeChest(join(8, 30));
        AABB area = new AABB(CHEST).inflate(64);

        // 6 blocks of 24: distFactor (1 - 0.25)^2 = 0.5625, so round(4 * 1 * 0.5625) = 2 mobs.
        assertNull(level.trySpawn(EntityType.ZOMBIE, CHEST.offset(6, 0, 0), MobSpawnType.NATURAL));
        // trySpawn gave null because the natural spawn was moved, so every monster found here is
        // one of the extras.
        List<Monster> extra = level.getEntitiesOfClass(Monster.class, area);
        assertEquals(2, extra.size());
        for (Monster mob : extra) {
            assertSame(EntityType.ZOMBIE, mob.getType());
            assertTrue(mob.getPersistentData().getBoolean("FogRule_ImmuneToSun"));
            assertTrue(mob.distanceToSqr(CHEST.getX(), CHEST.getY(), CHEST.getZ()) < 24 * 24);
        }

        // 20 blocks: round(4 * 0.03) = 0, raised to one.
        level.trySpawn(EntityType.ZOMBIE, CHEST.offset(20, 0, 0), MobSpawnType.NATURAL);
        assertEquals(3, level.getEntitiesOfClass(Monster.class, area).size());

        // Spawner spawns are not redirected: the skeleton is placed where asked and the count
        // rises by exactly one.
        Mob fromSpawner = level.trySpawn(EntityType.SKELETON, CHEST.offset(6, 0, 0), MobSpawnType.SPAWNER);
        assertNotNull(fromSpawner);
        assertEquals(4, level.getEntitiesOfClass(Monster.class, area).size());
    }

    @Test
    void monstersAroundThePlayersNearestChestArePulledInUnderACooldown() {
        ServerPlayer player = join(28.5, 8.5);
        activeChest(player);
        // All three zombies stand 40 blocks out, inside the 48-block search radius and outside the
        // 24-block boost radius.
        Mob a = level.trySpawn(EntityType.ZOMBIE, CHEST.offset(40, 0, 0), MobSpawnType.NATURAL);
        Mob b = level.trySpawn(EntityType.ZOMBIE, CHEST.offset(-40, 0, 0), MobSpawnType.NATURAL);
        Mob c = level.trySpawn(EntityType.ZOMBIE, CHEST.offset(0, 0, 40), MobSpawnType.NATURAL);

        // At most 2 are pulled in a pass, and this pass spends both on a and b.
        tickPass();
        assertTrue(pulledIn(a, player));
        assertTrue(pulledIn(b, player));
        assertFalse(pulledIn(c, player));

        // a is sent back out, but its 30-pass cooldown keeps it from being pulled again, so this
        // pass takes c.
        a.teleportTo(CHEST.getX() + 40, CHEST.getY(), CHEST.getZ());
        tickPass();
        assertTrue(pulledIn(c, player));
        assertFalse(pulledIn(a, player));
    }

    /**
     * Pulled in means within 24 blocks of the chest yet at least 16 blocks from the player, 256
     * being 16 squared.
     */
    private static boolean pulledIn(Mob mob, ServerPlayer player) {
        return mob.distanceToSqr(CHEST.getX(), CHEST.getY(), CHEST.getZ()) <= 24 * 24
                && mob.blockPosition().distSqr(player.blockPosition()) >= 256;
    }

    @Test
    void breakingAChestRefundsItsCozinessInProportionAndUntracksIt() {
        ServerPlayer player = join(8, 30);
        // Four campfires in chunk 0 give 20 raw, and two at x 18 in chunk 1 give 10.
        campfires(player, new BlockPos(2, 64, 2), 4);
        campfires(player, new BlockPos(18, 64, 2), 2);
        // 4 of chunk (0, 0)'s 20 were swallowed before, in memory and saved data alike.
        CozinessEngine.chestSwallowedOffsets.put(DimChunkPos.of(level, 0, 0), 4f);
        CozinessOffsetSavedData.get(level).put(DimChunkPos.of(level, 0, 0), 4f);
        CozyChestBlockEntity chest = placeChest(player, CHEST);
        CozyChestManager.upgradeAll(server);
        // The chest swallows the 16 left in chunk 0 plus the 10 in chunk 1, raising the offsets to
        // 20 and 10.
        assertEquals(26f, chest.getSwallowedCoziness());

        player.destroyBlock(CHEST);
        // 26 refunded over offsets 20 and 10: 17.33 and 8.67.
        assertEquals(20f - 26f * 2 / 3, offset(0, 0), 1e-4);
        assertEquals(10f - 26f / 3, offset(1, 0), 1e-4);
        // The offsets fall to about 2.67 and 1.33, the saved ones match, and chunk 0's coziness is
        // recalculated against its new offset: 20 - 2.67 = 17.33.
        assertEquals(offset(0, 0), savedOffset(0, 0), 1e-4);
        assertEquals(offset(1, 0), savedOffset(1, 0), 1e-4);
        assertEquals(20f - offset(0, 0), chunkData(0, 0).getCoziness(), 1e-4);
        // The chest leaves both the active set and the saved chest list.
        assertFalse(CozyChestManager.ACTIVE_CHESTS.get(Level.OVERWORLD).contains(CHEST));
        assertFalse(CozyChestSavedData.get(level).getChests().containsKey(CHEST));
    }

    @Test
    void aRestartBringsBackTheChestsAndOffsetsAndEveryPartReadsBackWhatItWrote() {
        ServerPlayer player = join(8, 30);
        CozyChestBlockEntity chest = activeChest(player);
        chest.setParentPos(CHEST.offset(1, 2, 3));
        chest.setReserveCoziness(7f);
        ServerLevel nether = server.getLevel(Level.NETHER);
        CozinessOffsetSavedData.get(nether).put(DimChunkPos.of(nether, 0, 0), 3f);

        // With the static maps cleared first, whatever the restarted server holds can only come
        // from saved data.
        CozyChestManager.ACTIVE_CHESTS.clear();
        CozinessEngine.chestSwallowedOffsets.clear();
        MinecraftServer restarted = ModLoader.startServer(server);
        assertEquals(Set.of(CHEST), CozyChestManager.ACTIVE_CHESTS.get(Level.OVERWORLD));
        assertEquals(15f, CozinessEngine.chestSwallowedOffsets.get(DimChunkPos.of(restarted.overworld(), 0, 0)));
        assertEquals(1, CozyChestSavedData.get(restarted.overworld()).getChests().get(CHEST));
        // One offset store for the whole save: the nether's offsets stand beside the overworld's.
        assertEquals(3f, CozinessOffsetSavedData.get(restarted.overworld()).getOffsets().get(DimChunkPos.of(nether, 0, 0)));

        // Round trip of the block entity's saved tag: each field written must come back equal.
        CompoundTag tag = chest.saveWithoutMetadata(HolderLookup.Provider.EMPTY);
        CozyChestBlockEntity read = CozyChestRegistry.COZY_CHEST_BE.get().create(CHEST, level.getBlockState(CHEST));
        read.loadWithComponents(tag, HolderLookup.Provider.EMPTY);
        assertEquals(chest.ticksAlive, read.ticksAlive);
        assertEquals(chest.lastLootDay, read.lastLootDay);
        assertTrue(read.activated);
        assertEquals(15f, read.getSwallowedCoziness());
        assertEquals(7f, read.getReserveCoziness());
        assertEquals(1, read.getTier());
        assertEquals(chest.getInfoUUID(), read.getInfoUUID());
        assertEquals(CHEST.offset(1, 2, 3), read.getParentPos());
        assertEquals(chest.getLootTable(), read.getLootTable());
        assertEquals(chest.getInfoLootSeed(), read.getInfoLootSeed());

        // The client update carries the tier without the inventory.
        CompoundTag update = chest.getUpdatePacket().getTag();
        assertEquals(1, update.getInt("Tier"));
        assertFalse(update.contains("Items"));

        // The chunk attachment must also read back its positions and coziness unchanged.
        ChunkCozinessData data = chunkData(0, 0);
        ChunkCozinessData copy = new ChunkCozinessData();
        copy.deserializeNBT(HolderLookup.Provider.EMPTY, data.serializeNBT(HolderLookup.Provider.EMPTY));
        assertEquals(data.getPackedPositions(), copy.getPackedPositions());
        assertEquals(data.getCoziness(), copy.getCoziness());

        // A chest with no loot table is a plain chest, and what a player stored in it is kept.
        BlockPos plainPos = CHEST.offset(0, 0, 3);
        CozyChestBlockEntity plain = placeChest(player, plainPos);
        plain.getInfoReferenceInventory().set(4, new ItemStack(CozyChestRegistry.COZY_CHEST_ITEM.get(), 2));
        CozyChestBlockEntity plainRead = CozyChestRegistry.COZY_CHEST_BE.get().create(plainPos, level.getBlockState(plainPos));
        plainRead.loadWithComponents(plain.saveWithoutMetadata(HolderLookup.Provider.EMPTY), HolderLookup.Provider.EMPTY);
        // Both the item in slot 4 and its count of 2 survive the round trip.
        assertSame(CozyChestRegistry.COZY_CHEST_ITEM.get(), plainRead.getInfoReferenceInventory().get(4).getItem());
        assertEquals(2, plainRead.getInfoReferenceInventory().get(4).getCount());
    }

    @Test
    void queriesCountOnlyActivatedChestsOfTierOneOrMore() {
        ServerPlayer player = join(8, 30);
        campfires(player, new BlockPos(2, 64, 2), 3);
        CozyChestBlockEntity counted = placeChest(player, CHEST);
        CozyChestBlockEntity tierZero = placeChest(player, CHEST.offset(0, 0, 4));
        // The older chest runs first and takes all 15, so the other is activated at tier 0.
        counted.ticksAlive = 100;
        CozyChestManager.upgradeAll(server);
        assertTrue(tierZero.activated);
        assertEquals(0, tierZero.getTier());
        // The third chest is placed but never activated.
        placeChest(player, CHEST.offset(0, 0, 5));
        BlockPos query = CHEST.offset(0, 0, 6);

        // Along z the counted chest is 6 blocks from the query, within 7 but not within 5; the
        // tier 0 chest 2 blocks away and the inactive one 1 block away are never returned.
        assertTrue(CozyChestManager.isNearAnyChest(level, query, 7));
        assertEquals(CHEST, CozyChestManager.getNearestChest(level, query, 7));
        assertFalse(CozyChestManager.isNearAnyChest(level, query, 5));
        assertNull(CozyChestManager.getNearestChest(level, query, 5));
    }
}

package com.zendetia.fogrule.chest;

import com.zendetia.fogrule.FogRuleConfig;
import com.zendetia.fogrule.cozy.ChunkCozinessData;
import com.zendetia.fogrule.cozy.CozinessEngine;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Manages the Cozy Chest system: chest tracking, coziness collection and tiers (1 to 3,
 * thresholds from the config), daily loot, spawn boosting, mob attraction and
 * block-placement protection around active chests.
 */
@EventBusSubscriber(modid = "fogrule")
public class CozyChestManager {

    /**
     * Maps each dimension to the positions of its tracked chests.
     * Persistence is handled by CozyChestSavedData.
     */
    public static final Map<ResourceKey<Level>, Set<BlockPos>> ACTIVE_CHESTS = new ConcurrentHashMap<>();

    /** Ticks that count as "one real day" for loot refresh (24 real hours at 20 TPS). */
    public static final long REAL_DAY_TICKS = 24000L * 72L; // 72 Minecraft days * 24000 ticks

    // Map of Mob UUIDs to their cooldown expiration tick counter
    private static final Map<java.util.UUID, Integer> mobCooldown = new ConcurrentHashMap<>();
    /**
     * This counts 20-tick attraction passes, not ticks. Mob cooldowns are measured against it.
     */
    private static int attractTickCounter = 0;

    /**
     * Each dimension gets a concurrent set on first use, and adding a position that is already
     * there does nothing.
     */
    public static void registerChest(ServerLevel level, BlockPos pos) {
        ACTIVE_CHESTS
                .computeIfAbsent(level.dimension(), k -> ConcurrentHashMap.newKeySet())
                .add(pos);
    }

    public static void unregisterChest(ServerLevel level, BlockPos pos) {
        Set<BlockPos> chests = ACTIVE_CHESTS.get(level.dimension());
        if (chests != null) {
            chests.remove(pos);
        }
    }

    public static void loadChestsForLevel(ServerLevel level) {
        CozyChestSavedData saved = CozyChestSavedData.get(level);
        Set<BlockPos> chests = ACTIVE_CHESTS.computeIfAbsent(level.dimension(), k -> ConcurrentHashMap.newKeySet());
        // The set is cleared and refilled from saved data, so a level reload drops positions that
        // are no longer saved.
        chests.clear();
        chests.addAll(saved.getChests().keySet());
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        applyFatigueTick(level);
    }

    /**
     * Applies fatigue (mining slowdown) to players near active cozy chests.
     */
    public static void applyFatigueTick(ServerLevel level) {
        Set<BlockPos> chests = ACTIVE_CHESTS.get(level.dimension());
        if (chests == null || chests.isEmpty()) return;

        float fatigueRadius = FogRuleConfig.COZY_CHEST_FATIGUE_RADIUS.get().floatValue();

        for (ServerPlayer player : level.players()) {
            if (player.isCreative() || player.isSpectator()) continue;

            BlockPos playerPos = player.blockPosition();
            for (BlockPos chestPos : chests) {
                // closerThan is strict, so a player exactly at the radius gets no fatigue.
                if (chestPos.closerThan(playerPos, fatigueRadius)) {
                    // Need to verify the chest is still activated BlockEntity
                    if (level.getBlockEntity(chestPos) instanceof CozyChestBlockEntity chest && chest.activated) {
                        // Apply a short mining fatigue duration (30 ticks = 1.5s) so it expires quickly when outside the radius
                        player.addEffect(new MobEffectInstance(
                                MobEffects.DIG_SLOWDOWN,
                                30,
                                2,
                                false,
                                false,
                                true // Show icon
                        ));
                        // One active chest is enough. The loop stops so that the effect is not
                        // applied again for each overlapping chest.
                        break; // One effect is enough
                    }
                }
            }
        }
    }

    /**
     * Checks if a position is near an active cozy chest (tier >= 1).
     */
    public static boolean isNearAnyChest(ServerLevel level, BlockPos pos, double radius) {
        Set<BlockPos> positions = ACTIVE_CHESTS.get(level.dimension());
        if (positions == null) return false;

        for (BlockPos chestPos : positions) {
            if (pos.closerThan(chestPos, radius)) {
                if (level.getBlockEntity(chestPos) instanceof CozyChestBlockEntity chest) {
                    if (chest.activated && chest.getTier() > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // --- Spawn suppression and boosting (cozy chest) ---

    // Hostile mob types to pick from
    private static final List<EntityType<? extends Monster>> SPAWN_POOL = List.of(
            EntityType.ZOMBIE,
            EntityType.SKELETON,
            EntityType.SPIDER,
            EntityType.CREEPER,
            EntityType.WITCH,
            EntityType.ENDERMAN,
            EntityType.HUSK,
            EntityType.STRAY,
            EntityType.CAVE_SPIDER
    );

    private static EntityType<? extends Monster> pickDifferentType(EntityType<?> exclude, RandomSource random) {
        EntityType<? extends Monster> choice;
        int attempts = 0;
        do {
            choice = SPAWN_POOL.get(random.nextInt(SPAWN_POOL.size()));
            attempts++;
        } while (choice == exclude && attempts < 10);
        return choice;
    }

    /**
     * Check every potential mob spawn position near a coziness chest.
     * Suppresses spawn, and instead spawns mobs of the same type near the chest.
     * The count of new mobs scales with tier and distance to the chest.
     */
    @SubscribeEvent
    public static void onSpawnPositionCheck(net.neoforged.neoforge.event.entity.living.MobSpawnEvent.PositionCheck event) {
        // Only natural spawns are swapped. Without this, the extra mobs added below with the
        // NATURAL type are not position-checked, but spawners and other reasons are skipped.
        if (event.getSpawnType() != net.minecraft.world.entity.MobSpawnType.NATURAL) return;
        if (!(event.getEntity() instanceof Monster monster)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        BlockPos spawnPos = BlockPos.containing(event.getX(), event.getY(), event.getZ());
        double radius = FogRuleConfig.COZY_CHEST_SPAWN_BOOST_RADIUS.get();

        // Find closest tracked chest within radius
        BlockPos chestPos = null;
        double nearestDistSq = Double.MAX_VALUE;

        Set<BlockPos> active = ACTIVE_CHESTS.get(level.dimension());
        if (active != null) {
            for (BlockPos pos : active) {
                double distSq = spawnPos.distSqr(pos);
                // The nearest tracked chest is chosen before checking whether it is activated. An
                // inactive nearer chest therefore stops the check, even if an active one lies
                // farther away.
                if (distSq <= radius * radius && distSq < nearestDistSq) {
                    nearestDistSq = distSq;
                    chestPos = pos;
                }
            }
        }

        if (chestPos == null) return;

        if (!(level.getBlockEntity(chestPos) instanceof CozyChestBlockEntity chest)) return;
        if (!chest.activated || chest.getTier() <= 0) return;

        int tier = chest.getTier();

        // Suppress vanilla spawn (the mob with the originally chosen type is discarded)
        event.setResult(net.neoforged.neoforge.event.entity.living.MobSpawnEvent.PositionCheck.Result.FAIL);

        // Determine number of new mobs to spawn based on tier and distance to chest
        double distance = Math.sqrt(nearestDistSq);
        // distFactor falls off with the square of the distance. At half the radius, (1 - 0.5)^2 =
        // 0.25. So with a multiplier of 4 and tier 2, round(4 * 2 * 0.25) = 2 mobs spawn. At least
        // 1 mob always replaces the spawn that was blocked.
        double distFactor = 1.0D - Math.min(distance / radius, 1.0D); // 1.0 when close, 0.0 at radius edge
        distFactor = distFactor * distFactor; // quadratic — stronger effect when close

        int baseMultiplier = FogRuleConfig.COZY_CHEST_SPAWN_MULTIPLIER.get();
        int totalToSpawn = (int) Math.round(baseMultiplier * tier * distFactor);
        if (totalToSpawn < 1) totalToSpawn = 1;

        RandomSource random = level.getRandom();

        // Spawn monsters in a random area within the radius
        for (int i = 0; i < totalToSpawn; i++) {
            BlockPos spawnAt = getRandomSpawnPosWithinRadius(level, chestPos, radius, random, monster);
            if (spawnAt != null) {
                // A new entity is made from the rejected mob's type. The original mob is never
                // added.
                Monster extra = (Monster) monster.getType().create(level);
                if (extra != null) {
                    extra.moveTo(spawnAt.getX() + 0.5, spawnAt.getY(), spawnAt.getZ() + 0.5, random.nextFloat() * 360F, 0);
                    extra.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnAt), net.minecraft.world.entity.MobSpawnType.NATURAL, null);
                    // Make spawned mobs immune to sunlight
                    extra.getPersistentData().putBoolean("FogRule_ImmuneToSun", true);
                    level.addFreshEntity(extra);
                }
            }
        }
    }

    /**
     * Returns a random spawnable position near the chest.
     * Tries spots within 90% of the radius, then a small column above the chest.
     */
    private static BlockPos getRandomSpawnPosWithinRadius(ServerLevel level, BlockPos chestPos, double radius, RandomSource random, Monster monster) {
        for (int attempt = 0; attempt < 30; attempt++) {
            // Select random polar coordinates inside the circle, up to 90% of the radius
            double angle = random.nextDouble() * 2.0 * Math.PI;
            double dist = random.nextDouble() * radius * 0.9;

            int dx = (int) Math.round(Math.cos(angle) * dist);
            int dz = (int) Math.round(Math.sin(angle) * dist);
            // The height is sampled from -10 to +10 blocks around the chest.
            int dy = random.nextInt(21) - 10; // Search height between -10 and +10 blocks

            BlockPos candidate = chestPos.offset(dx, dy, dz);

            // 1. Try standard position at the sampled height
            if (isValidSpawnPosition(level, candidate, monster)) {
                return candidate;
            }

            // 2. Try shifting 1 block up if the slot is occupied
            if (isValidSpawnPosition(level, candidate.above(), monster)) {
                return candidate.above();
            }
        }

        // Fallback: Directly search in a 3x5x3 column above the chest (ensures spawns if circle is blocked)
        for (int yOffset = 1; yOffset <= 5; yOffset++) {
            for (int xOffset = -1; xOffset <= 1; xOffset++) {
                for (int zOffset = -1; zOffset <= 1; zOffset++) {
                    BlockPos fallbackCandidate = chestPos.offset(xOffset, yOffset, zOffset);
                    if (isValidSpawnPosition(level, fallbackCandidate, monster)) {
                        return fallbackCandidate;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Blocks players from placing blocks within the protected radius of an active cozy chest,
     * and tracks placed blocks for chunk coziness.
     */
    @SubscribeEvent
    public static void onBlockPlace(net.neoforged.neoforge.event.level.BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        net.minecraft.world.level.LevelAccessor levelAccessor = event.getLevel();
        if (levelAccessor.isClientSide() || !(levelAccessor instanceof ServerLevel level)) return;

        net.minecraft.world.level.block.state.BlockState placedState = event.getPlacedBlock();
        // Allow placement of cozy chest blocks (e.g. if not yet registered in manager)
        if (placedState.is(com.zendetia.fogrule.chest.CozyChestRegistry.COZY_CHEST.get())) return;

        // Only survival players without operator permissions (level >= 2) are restricted
        if (!player.isCreative() && !player.isSpectator() && !player.hasPermissions(2)) {
            BlockPos placedPos = event.getPos();
            double protectionRadius = FogRuleConfig.COZY_CHEST_PROTECTION_RADIUS.get();

            // Check if there's an active cozy chest (tier >= 1) in range
            Set<BlockPos> chests = ACTIVE_CHESTS.get(level.dimension());
            if (chests != null && !chests.isEmpty()) {
                for (BlockPos chestPos : chests) {
                    if (level.getBlockEntity(chestPos) instanceof CozyChestBlockEntity chest) {
                        if (chest.activated && chest.getTier() >= 1) {
                            if (placedPos.closerThan(chestPos, protectionRadius)) {
                                event.setCanceled(true);
                                // Synchronize the player's inventory back to the client to undo visual placement
                                player.containerMenu.sendAllDataToRemote();
                                player.displayClientMessage(Component.literal("§cYou cannot place blocks within the protected radius of an active Cozy Chest!"), true);
                                return;
                            }
                        }
                    }
                }
            }
        }

        BlockPos pos = event.getPos();
        // Passing false does not load the chunk. If it is not loaded, the placed block is not
        // recorded.
        LevelChunk chunk = level.getChunkSource().getChunk(pos.getX() >> 4, pos.getZ() >> 4, false);
        if (chunk == null) return;

        ChunkCozinessData data = chunk.getData(ChunkCozinessData.CHUNK_DATA);
        
        // Calculate the packed position using the helper method from ChunkCozinessData
        int packedPos = ChunkCozinessData.packPos(pos);
        
        // Placed blocks are recorded as packed positions in the chunk, and coziness is
        // recalculated from that set.
        data.getPackedPositions().add(packedPos);
        CozinessEngine.recalculateCoziness(level, chunk, data);
        chunk.setUnsaved(true);

        ChunkPos placedChunkPos = chunk.getPos();
        int radius = FogRuleConfig.PLAYER_CHUNK_RADIUS.get();
        
        for (ServerPlayer p : level.players()) {
            ChunkPos playerChunkPos = p.chunkPosition();
            int dx = Math.abs(placedChunkPos.x - playerChunkPos.x);
            int dz = Math.abs(placedChunkPos.z - playerChunkPos.z);
            // The chunk distance is checked per axis, so the area is a square. Players within
            // PLAYER_CHUNK_RADIUS chunks are marked to be refreshed.
            if (dx <= radius && dz <= radius) {
                CozinessEngine.dirtyPlayers.add(p.getUUID());
            }
        }
    }

    /**
     * Server tick handler. Checks all active chests for upgrade/refresh every second (20 ticks).
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        int tickCount = server.getTickCount();

        // Check every 20 ticks (1 second)
        if (tickCount % 20 != 0) return;

        // Mob attraction logic
        for (ServerLevel level : server.getAllLevels()) {
            attractMobs(level);
        }
        attractTickCounter++;

        // No processing before the configured upgrade hour
        int currentHour = LocalTime.now().getHour();
        // The hour comes from the server's local clock. Before the configured hour, only mob
        // attraction runs.
        if (currentHour < FogRuleConfig.COZY_CHEST_UPGRADE_HOUR.get()) return;

        long today = LocalDate.now().toEpochDay();
        boolean anyProcessed = false;

        // Iterate all active dimensions
        for (ServerLevel level : server.getAllLevels()) {
            Set<BlockPos> chests = ACTIVE_CHESTS.get(level.dimension());
            if (chests == null || chests.isEmpty()) continue;

            // Collect eligible chests for processing in this call
            List<Map.Entry<BlockPos, CozyChestBlockEntity>> candidates = new ArrayList<>();

            // The set is copied because processChest calls registerChest, and the activation paths
            // change other chests while the loop runs.
            for (BlockPos pos : new ArrayList<>(chests)) {
                BlockEntity be = level.getBlockEntity(pos);
                if (!(be instanceof CozyChestBlockEntity chest)) continue;

                if (chest.ticksAlive > REAL_DAY_TICKS && chest.lastLootDay < today) {
                    candidates.add(Map.entry(pos, chest));
                }
            }

            // Sort by ticksAlive descending — oldest chests process first
            candidates.sort((a, b) -> Long.compare(b.getValue().ticksAlive, a.getValue().ticksAlive));

            for (Map.Entry<BlockPos, CozyChestBlockEntity> entry : candidates) {
                BlockPos pos = entry.getKey();
                CozyChestBlockEntity chest = entry.getValue();
                processChest(level, pos, chest);
                anyProcessed = true;

                // Send the updated chest to clients
                net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
                chest.setChanged();
                // Flag 3 sends the update to clients and notifies neighbours, so clients see the
                // new block entity data.
                level.sendBlockUpdated(pos, state, state, 3);
            }
        }

        if (anyProcessed) {
            server.getPlayerList().broadcastSystemMessage(net.minecraft.network.chat.Component.translatable("fogrule.itemnotify"), false);
        }
    }

    // --- Real-time processing (called immediately when a chest is opened) ---

    /**
     * Checks whether this chest is due for loot/upgrade and processes it immediately
     * if the current hour is at least 20.
     * Must be called server-side.
     */
    public static boolean tryDailyProcess(ServerLevel level, BlockPos pos, CozyChestBlockEntity chest, ServerPlayer player) {
        // There are three gates: age above one real day, the hour is 20 or later, and loot has not
        // yet been taken today. The hour here is a fixed 20, not the configured upgrade hour.
        if (chest.ticksAlive <= REAL_DAY_TICKS) return false;

        int currentHour = LocalTime.now().getHour();
        if (currentHour < 20) return false;

        long today = LocalDate.now().toEpochDay();
        // Epoch days use the server's local date, so the gate resets at local midnight.
        if (chest.lastLootDay >= today) return false;

        processChest(level, pos, chest, player);
        return true;
    }

    // --- Core processing methods ---

    /**
     * Runs a chest's daily cycle: activates it or tops up its coziness, regenerates loot
     * and opens it for the player if one is given.
     * Must be called server-side.
     */
    private static void processChest(ServerLevel level, BlockPos pos, CozyChestBlockEntity chest, ServerPlayer player) {
        // A chest that is not activated takes the bootstrap path. Activated chests top up their
        // coziness and recalculate their tier from the total.
        if (!chest.activated) {
            // First activation: drain reserves from nearby chests to bootstrap
            activateChest(level, pos);
        } else {
            // Already activated: swallow more coziness
            swallowMoreCoziness(level, pos, chest);
            int newTier = tierForCoziness(chest.getSwallowedCoziness());
            applyTierToBlock(level, pos, newTier);
            CozyChestSavedData saved = CozyChestSavedData.get(level);
            saved.put(pos, newTier);
            int chestChunkX = pos.getX() >> 4;
            int chestChunkZ = pos.getZ() >> 4;
            // The chest's own chunk is recalculated after swallowing, because its coziness output
            // depends on the offsets that were just changed.
            LevelChunk chunk = level.getChunkSource().getChunk(chestChunkX, chestChunkZ, true);
            if (chunk != null) {
                ChunkCozinessData data = chunk.getData(ChunkCozinessData.CHUNK_DATA);
                CozinessEngine.recalculateCoziness(level, chunk, data);
                chunk.setUnsaved(true);
            }
        }

        // Loot is regenerated on every daily process, for every tier. Tier 0 still gets loot, but
        // it has no table.
        chest.generateDailyLoot(true);
        // The chest is marked activated after activateChest, even if that call left it at tier 0.
        chest.activated = true;
        chest.setChanged();

        // Make sure the chest is tracked in ACTIVE_CHESTS
        registerChest(level, pos);

        // Open the chest for the player if provided
        if (player != null) {
            chest.openFor(player);
        }

        // Levers are switched off only for chests of tier 1 or higher.
        if (chest.getTier() >= 1) {
            flickOffLeversInRadius(level, pos);
        }
    }

    private static void processChest(ServerLevel level, BlockPos pos, CozyChestBlockEntity chest) {
        processChest(level, pos, chest, null);
    }

    /**
     * Called when a cozy chest is placed. Previews the available coziness to set the
     * block-state tier, resets the block entity and starts tracking the chest.
     */
    public static void onPlaced(ServerLevel level, BlockPos pos) {
        int radius = FogRuleConfig.COZY_CHEST_COLLECTION_RADIUS.get();
        int chestChunkX = pos.getX() >> 4;
        int chestChunkZ = pos.getZ() >> 4;

        // Preview the coziness still available in range so the block state shows the expected tier.
        float previewCoziness = 0.0f;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int cx = chestChunkX + dx;
                int cz = chestChunkZ + dz;
                // Passing true loads chunks only to build a tier preview.
                LevelChunk chunk = level.getChunkSource().getChunk(cx, cz, true);
                if (chunk == null) continue;

                ChunkCozinessData data = chunk.getData(ChunkCozinessData.CHUNK_DATA);
                com.zendetia.fogrule.cozy.DimChunkPos dimPos =
                        com.zendetia.fogrule.cozy.DimChunkPos.of(level, cx, cz);

                float rawCoziness = 0;
                for (int packed : data.getPackedPositions()) {
                    BlockPos bPos = com.zendetia.fogrule.cozy.ChunkCozinessData.unpackPos(packed, chunk.getPos().x, chunk.getPos().z);
                    net.minecraft.world.level.block.state.BlockState state = chunk.getBlockState(bPos);
                    if (!state.isAir()) {
                        rawCoziness += com.zendetia.fogrule.cozy.CozinessRegistry.getCozinessValue(state);
                    }
                }

                // The preview only reads the offsets and never writes them, so placing a chest
                // takes no coziness.
                float existingOffset = com.zendetia.fogrule.cozy.CozinessEngine.chestSwallowedOffsets
                        .getOrDefault(dimPos, 0f);
                float availableInChunk = Math.max(0, rawCoziness - existingOffset);
                previewCoziness += availableInChunk;
            }
        }

        int tier = tierForCoziness(previewCoziness);

        // Roll a loot table for the predicted tier (the result is not used)
        pickLootTable(tier, level.random);

        // Reset the block entity; it stays unactivated until its first daily process
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof CozyChestBlockEntity chest) {
            // The tier, age and loot day are reset so that a re-placed chest does not keep its old
            // state. lastLootDay = -1 is always below today's epoch day.
            chest.setTier(0, null, 0L);
            chest.activated = false;
            chest.ticksAlive = 0L;
            chest.lastLootDay = -1L;
            chest.setChanged();
        }

        // Apply block state so the chest placeholder reflects the predicted tier immediately
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof com.zendetia.fogrule.chest.CozyChestBlock
                && state.hasProperty(com.zendetia.fogrule.chest.CozyChestBlock.TIER)) {
            // The block-state tier shows the preview, while the block entity stays at tier 0 until
            // its first daily process.
            level.setBlock(pos, state.setValue(com.zendetia.fogrule.chest.CozyChestBlock.TIER, tier), 3);
        }

        // Sync with SavedData and ACTIVE_CHESTS so this chest acts as a neighbour-drain source
        CozyChestSavedData saved = CozyChestSavedData.get(level);
        saved.put(pos, tier);
        // Registering at placement makes the chest visible to neighbour lookups straight away,
        // even before it is activated.
        registerChest(level, pos);
    }

    /**
     * Activates a chest that is not yet activated.
     * Drains nearby chest reserves for fast early warm-up.
     * Tier 0 = loot only, no fog or mob effects.
     */
    public static void activateChest(ServerLevel level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof CozyChestBlockEntity chest)) return;
        if (chest.activated) return;

        // Only the oldest chest in the area absorbs raw coziness — everyone else drains reserves.
        if (!isOldestChestInRange(level, pos)) {
            float capNeeded = FogRuleConfig.COZY_CHEST_TIER3_THRESHOLD.get().floatValue();
            // Find the oldest (collector) chest for this chest's network before draining
            net.minecraft.core.BlockPos parentCandidate = findOldestChestPos(level, pos);
            // The oldest position is looked up before draining, so the parent that gets recorded
            // is the collector for this network.
            float drawn = drainNearbyReserves(level, pos, capNeeded);
            if (drawn > 0) {
                int drawnTier = tierForCoziness(drawn);
                applyTierToBlock(level, pos, drawnTier, drawn);
                // Record the collector chest as parent
                chest.setParentPos(parentCandidate);
                chest.activated = true;
                chest.setChanged();
                net.minecraft.world.level.block.state.BlockState drawnState = level.getBlockState(pos);
                level.sendBlockUpdated(pos, drawnState, drawnState, 3);
                CozyChestSavedData.get(level).put(pos, drawnTier);
            }
            // triggerCollector can activate this chest through distributeReserveToNeighbors, which
            // is why activation is checked again afterwards.
            if (!chest.activated) {
                // No reserves found yet — wake up the oldest chest so it starts swallowing raw coziness
                triggerCollector(level, pos);
            }
            // The chest is still not activated here. It is shown as tier 0, and processChest will
            // still mark it activated and give it loot.
            if (!chest.activated) {
                // Still not activated after the trigger — set Tier 0 representation
                applyTierToBlock(level, pos, 0, 0f);
                CozyChestSavedData.get(level).put(pos, 0);
            }
            return;
        }

        // Tier cap: the oldest chest never keeps more than its own threshold.
        // Any surplus is distributed to needy chests in range so the whole network progresses.
        float cap = FogRuleConfig.COZY_CHEST_TIER3_THRESHOLD.get().floatValue();
        float drawnFromReserves = drainNearbyReserves(level, pos, cap);
        // Reserves are drained first and raw scanning only covers the gap. For example, with a
        // threshold of 60 and 45 drained, a raw scan is still needed for 15. The scan swallows
        // everything available in range anyway, not just 15.
        float stillNeeded = cap - drawnFromReserves;

        float rawTaken = 0f;
        if (stillNeeded > 0f) {
            int radius = FogRuleConfig.COZY_CHEST_COLLECTION_RADIUS.get();
            rawTaken = scanAndSwallowRawCoziness(level, pos, radius);
        }

        float totalGrabbed = drawnFromReserves + rawTaken;
        // Cap what this chest keeps; the surplus goes to neighbours.
        float forThisChest = Math.min(totalGrabbed, cap);
        float excess = Math.max(0f, totalGrabbed - cap);

        int tier = tierForCoziness(forThisChest);
        applyTierToBlock(level, pos, tier, forThisChest);
        chest.activated = true;
        chest.setChanged();

        // Redistribute overflow to needy neighbouring chests so the network stays coordinated
        float leftover = distributeReserveToNeighbors(level, pos, excess);
        // This replaces the reserve with the leftover. A first activation is expected to start
        // with no reserve.
        chest.setReserveCoziness(leftover); // any remaining excess becomes reserve on this chest

        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
        level.sendBlockUpdated(pos, state, state, 3);

        CozyChestSavedData saved = CozyChestSavedData.get(level);
        saved.put(pos, tier);
    }

    /**
     * Returns the position of the oldest (highest ticksAlive) tracked chest in this chest's
     * collection radius, or this chest's own position if it is the oldest.
     * Only the oldest chest in each cluster absorbs raw coziness; newer ones drain its reserve.
     */
    private static net.minecraft.core.BlockPos findOldestChestPos(ServerLevel level, BlockPos pos) {
        Set<BlockPos> chests = ACTIVE_CHESTS.get(level.dimension());
        if (chests == null || chests.isEmpty()) return pos;

        int radius = FogRuleConfig.COZY_CHEST_COLLECTION_RADIUS.get();
        int chestChunkX = pos.getX() >> 4;
        int chestChunkZ = pos.getZ() >> 4;

        net.minecraft.core.BlockPos oldestPos = pos;
        // The starting age is -1 when this chest has no block entity, so any loaded neighbour with
        // an age of 0 or more beats it.
        long oldestTicks = level.getBlockEntity(pos) instanceof CozyChestBlockEntity self
                ? self.ticksAlive : -1L;

        for (BlockPos otherPos : chests) {
            if (otherPos.equals(pos)) continue;
            int ocx = otherPos.getX() >> 4;
            int ocz = otherPos.getZ() >> 4;
            if (Math.abs(ocx - chestChunkX) > radius || Math.abs(ocz - chestChunkZ) > radius) continue;
            if (level.getBlockEntity(otherPos) instanceof CozyChestBlockEntity other
                    && other.ticksAlive > oldestTicks) {
                oldestTicks = other.ticksAlive;
                oldestPos = otherPos;
            }
        }
        return oldestPos;
    }

    /** Returns true if pos is the oldest tracked chest within the collection radius. */
    private static boolean isOldestChestInRange(ServerLevel level, BlockPos pos) {
        return findOldestChestPos(level, pos).equals(pos);
    }

    /**
     * Wakes up the oldest chest in the area by scanning its surrounding chunks for raw coziness,
     * then distributing that coziness to its neighbours.
     */
    private static void triggerCollector(ServerLevel level, BlockPos pos) {
        net.minecraft.core.BlockPos collectorPos = findOldestChestPos(level, pos);
        // When this chest is itself the oldest, there is nothing to delegate.
        if (collectorPos.equals(pos)) return; // we are the collector — scanAndSwallow handles us

        if (!(level.getBlockEntity(collectorPos) instanceof CozyChestBlockEntity collector)) return;

        int radius = FogRuleConfig.COZY_CHEST_COLLECTION_RADIUS.get();
        float rawTaken = scanAndSwallowRawCoziness(level, collectorPos, radius);
        if (rawTaken <= 0) return;

        float cap = FogRuleConfig.COZY_CHEST_TIER3_THRESHOLD.get().floatValue();
        // Collector keeps up to its cap, minus what it has already swallowed
        float collectorRemainingNeeded = Math.max(0f, cap - collector.getSwallowedCoziness());
        float forCollector = Math.min(rawTaken, collectorRemainingNeeded);
        float excess = rawTaken - forCollector;

        if (forCollector > 0f) {
            float newTotal = collector.getSwallowedCoziness() + forCollector;
            int collectorTier = tierForCoziness(newTotal);
            applyTierToBlock(level, collectorPos, collectorTier, newTotal);
            collector.activated = true;
            collector.setChanged();
            net.minecraft.world.level.block.state.BlockState collectorState = level.getBlockState(collectorPos);
            level.sendBlockUpdated(collectorPos, collectorState, collectorState, 3);
            CozyChestSavedData.get(level).put(collectorPos, collectorTier);
        }

        // Overflow goes to the needy neighbours so they can progress too
        if (excess > 0f) {
            float leftover = distributeReserveToNeighbors(level, collectorPos, excess);
            if (leftover > 0f) {
                collector.setReserveCoziness(collector.getReserveCoziness() + leftover);
            }
        }
    }

    /**
     * Distributes reserve coziness evenly to all needy neighbouring chests (those that are
     * unactivated or below the tier cap). Returns the leftover that couldn't be placed.
     */
    private static float distributeReserveToNeighbors(ServerLevel level, BlockPos pos, float reserve) {
        if (reserve <= 0f) return 0f;
        float cap = FogRuleConfig.COZY_CHEST_TIER3_THRESHOLD.get().floatValue();

        List<net.minecraft.core.BlockPos> needy = findNeedyNeighbors(level, pos, cap);
        if (needy.isEmpty()) return reserve; // keep as reserve

        // The reserve is split evenly, and any share a neighbour cannot use becomes leftover. For
        // example, 30 split over 3 neighbours gives 10 each. If one neighbour needs only 4, the
        // result returns 6.
        float share = reserve / needy.size();
        float leftover = 0f;

        for (net.minecraft.core.BlockPos neighborPos : needy) {
            // A neighbour that has no block entity still took a share, but that share is not added
            // to the leftover.
            if (!(level.getBlockEntity(neighborPos) instanceof CozyChestBlockEntity neighbor)) continue;
            float remainingNeeded = Math.max(0f, cap - neighbor.getSwallowedCoziness());
            float give = Math.min(share, remainingNeeded);
            leftover += (share - give);
            if (give <= 0f) continue;

            float newTotal = neighbor.getSwallowedCoziness() + give;
            int neighborTier = tierForCoziness(newTotal);
            applyTierToBlock(level, neighborPos, neighborTier, newTotal);
            // Receiving coziness activates a neighbour, even one that has never run its own daily
            // process.
            neighbor.activated = true;
            neighbor.setChanged();
            net.minecraft.world.level.block.state.BlockState neighborState = level.getBlockState(neighborPos);
            level.sendBlockUpdated(neighborPos, neighborState, neighborState, 3);
            CozyChestSavedData.get(level).put(neighborPos, neighborTier);
        }
        return leftover;
    }

    /** Returns positions of tracked chests in the collection radius that are unactivated or below cap. */
    private static List<net.minecraft.core.BlockPos> findNeedyNeighbors(ServerLevel level, BlockPos pos, float cap) {
        Set<BlockPos> chests = ACTIVE_CHESTS.get(level.dimension());
        if (chests == null || chests.isEmpty()) return List.of();

        int radius = FogRuleConfig.COZY_CHEST_COLLECTION_RADIUS.get();
        int chestChunkX = pos.getX() >> 4;
        int chestChunkZ = pos.getZ() >> 4;

        List<net.minecraft.core.BlockPos> needy = new ArrayList<>();
        for (BlockPos otherPos : chests) {
            if (otherPos.equals(pos)) continue;
            int ocx = otherPos.getX() >> 4;
            int ocz = otherPos.getZ() >> 4;
            if (Math.abs(ocx - chestChunkX) > radius || Math.abs(ocz - chestChunkZ) > radius) continue;

            if (level.getBlockEntity(otherPos) instanceof CozyChestBlockEntity other) {
                // "Needy" means either not yet activated, or activated with a swallowed amount
                // below the tier-3 threshold.
                if (!other.activated || other.getSwallowedCoziness() < cap) {
                    needy.add(otherPos);
                }
            }
        }
        return needy;
    }

    /**
     * Drains up to {@code amountNeeded} of reserve coziness from nearby tracked chests
     * (closest first). Returns the total amount drained.
     */
    private static float drainNearbyReserves(ServerLevel level, BlockPos pos, float amountNeeded) {
        if (amountNeeded <= 0) return 0f;
        Set<BlockPos> chests = ACTIVE_CHESTS.get(level.dimension());
        if (chests == null || chests.isEmpty()) return 0f;

        int radius = FogRuleConfig.COZY_CHEST_COLLECTION_RADIUS.get();
        int chestChunkX = pos.getX() >> 4;
        int chestChunkZ = pos.getZ() >> 4;

        // Build candidate list (other tracked chests inside the radius), sort by distance
        List<net.minecraft.core.BlockPos> candidates = new ArrayList<>();
        for (BlockPos otherPos : chests) {
            if (otherPos.equals(pos)) continue;
            int ocx = otherPos.getX() >> 4;
            int ocz = otherPos.getZ() >> 4;
            // Chests are compared by chunk coordinates, so the range is a square in chunks, not a
            // circle in blocks. This matches the scan and refund loops.
            if (Math.abs(ocx - chestChunkX) > radius || Math.abs(ocz - chestChunkZ) > radius) continue;
            candidates.add(otherPos);
        }
        // Candidates are sorted nearest first, so the closest reserves are used up before the
        // distant ones.
        candidates.sort((a, b) -> Double.compare(pos.distSqr(a), pos.distSqr(b)));

        float drained = 0f;
        for (BlockPos otherPos : candidates) {
            if (drained >= amountNeeded) break;
            if (!(level.getBlockEntity(otherPos) instanceof CozyChestBlockEntity other)) continue;
            float available = other.getReserveCoziness();
            if (available <= 0) continue;

            // Only the amount still needed is taken. For example, needing 20 from reserves of 15
            // and 10 takes 15 and then 5, leaving 5 in the second chest.
            float take = Math.min(available, amountNeeded - drained);
            other.setReserveCoziness(available - take);
            drained += take;
        }
        return drained;
    }

    /**
     * Scans chunks within the given radius of pos, marks their raw coziness as consumed
     * in CozinessOffsetSavedData, and returns the total amount swallowed.
     */
    private static float scanAndSwallowRawCoziness(ServerLevel level, BlockPos pos, int radius) {
        int chestChunkX = pos.getX() >> 4;
        int chestChunkZ = pos.getZ() >> 4;
        float totalTaken = 0f;
        List<com.zendetia.fogrule.cozy.DimChunkPos> affectedChunks = new ArrayList<>();
        List<Float> chunkAdditions = new ArrayList<>();

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int cx = chestChunkX + dx;
                int cz = chestChunkZ + dz;

                com.zendetia.fogrule.cozy.DimChunkPos dimPos =
                        com.zendetia.fogrule.cozy.DimChunkPos.of(level, cx, cz);

                // Passing true loads or generates chunks that are not yet loaded. A large
                // collection radius can therefore force many chunks to load, (2r+1)^2 of them, for
                // example 25 chunks for r = 2.
                LevelChunk chunk = level.getChunkSource().getChunk(cx, cz, true);
                if (chunk == null) continue;

                ChunkCozinessData data = chunk.getData(ChunkCozinessData.CHUNK_DATA);

                float rawCoziness = 0;
                for (int packed : data.getPackedPositions()) {
                    BlockPos bPos = com.zendetia.fogrule.cozy.ChunkCozinessData.unpackPos(packed, chunk.getPos().x, chunk.getPos().z);
                    net.minecraft.world.level.block.state.BlockState state = chunk.getBlockState(bPos);
                    if (!state.isAir()) {
                        rawCoziness += com.zendetia.fogrule.cozy.CozinessRegistry.getCozinessValue(state);
                    }
                }

                // The chest-swallowed offset holds how much of a chunk's raw value is already used
                // up. Only the part above it can be taken, and it is never taken below zero. For
                // example, raw 40 with offset 25 gives 15 available.
                float existingOffset = com.zendetia.fogrule.cozy.CozinessEngine.chestSwallowedOffsets
                        .getOrDefault(dimPos, 0f);
                float availableInChunk = Math.max(0, rawCoziness - existingOffset);
                if (availableInChunk <= 0) continue;

                totalTaken += availableInChunk;
                affectedChunks.add(dimPos);
                chunkAdditions.add(availableInChunk);
            }
        }

        // The offsets are only written after the full scan. Chunks with nothing available are
        // never added to the list, so they keep no entry at all.
        if (totalTaken <= 0) return 0f;

        com.zendetia.fogrule.cozy.CozinessOffsetSavedData saved =
                com.zendetia.fogrule.cozy.CozinessOffsetSavedData.get(level);

        for (int i = 0; i < affectedChunks.size(); i++) {
            com.zendetia.fogrule.cozy.DimChunkPos dimPos = affectedChunks.get(i);
            float add = chunkAdditions.get(i);
            // The value is re-read from the map here instead of reusing the value from the scan,
            // so the new amount adds to whatever the map holds at this point.
            float newOffset = com.zendetia.fogrule.cozy.CozinessEngine.chestSwallowedOffsets
                    .getOrDefault(dimPos, 0f) + add;
            com.zendetia.fogrule.cozy.CozinessEngine.chestSwallowedOffsets.put(dimPos, newOffset);
            // The in-memory map and CozinessOffsetSavedData are kept in step. The map is what the
            // scans read, and the saved data is what persists.
            saved.addTo(dimPos, add);

            LevelChunk chunk = level.getChunkSource().getChunk(dimPos.x(), dimPos.z(), true);
            if (chunk != null) {
                ChunkCozinessData data = chunk.getData(ChunkCozinessData.CHUNK_DATA);
                CozinessEngine.recalculateCoziness(level, chunk, data);
                chunk.setUnsaved(true);
            }
        }
        return totalTaken;
    }

    /**
     * Called when the chest is removed from the world.
     */
    public static void onRemoved(ServerLevel level, BlockPos pos) {
        // Removal and breaking share one path, so the same refund runs whichever event happens.
        onBroken(level, pos);
    }

    /** Called when the chest block is broken. Refunds its swallowed and reserve coziness to the surrounding chunks. */
    public static void onBroken(ServerLevel level, BlockPos pos) {
        // The chest is untracked before the block entity is read, so the refund step below cannot
        // pick this chest as a neighbour or a source.
        unregisterChest(level, pos);
        CozyChestSavedData saved = CozyChestSavedData.get(level);
        saved.remove(pos);

        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof CozyChestBlockEntity chest)) return;

        // Both the kept coziness and the unspent reserve are refunded, because both came out of
        // the chunk offsets.
        float toRefund = chest.getSwallowedCoziness() + chest.getReserveCoziness();
        if (toRefund <= 0) return;

        int radius = FogRuleConfig.COZY_CHEST_COLLECTION_RADIUS.get();
        int chestChunkX = pos.getX() >> 4;
        int chestChunkZ = pos.getZ() >> 4;

        // First pass: identify all chunks with active offsets within the radius
        float totalExistingOffset = 0f;
        List<com.zendetia.fogrule.cozy.DimChunkPos> affectedChunks = new ArrayList<>();

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int cx = chestChunkX + dx;
                int cz = chestChunkZ + dz;

                com.zendetia.fogrule.cozy.DimChunkPos dimPos =
                        com.zendetia.fogrule.cozy.DimChunkPos.of(level, cx, cz);

                float existingOffset = com.zendetia.fogrule.cozy.CozinessEngine.chestSwallowedOffsets
                        .getOrDefault(dimPos, 0f);

                if (existingOffset > 0) {
                    totalExistingOffset += existingOffset;
                    affectedChunks.add(dimPos);
                }
            }
        }

        // If no chunk in range has an offset, there is nowhere to return the coziness to, and the
        // chest's amount is simply dropped.
        if (totalExistingOffset <= 0) return;

        // Second pass: distribute the swallowed coziness proportionally back to affected chunks
        com.zendetia.fogrule.cozy.CozinessOffsetSavedData savedOffsets =
                com.zendetia.fogrule.cozy.CozinessOffsetSavedData.get(level);

        for (com.zendetia.fogrule.cozy.DimChunkPos dimPos : affectedChunks) {
            LevelChunk chunk = level.getChunkSource().getChunk(dimPos.x(), dimPos.z(), true);
            if (chunk == null) continue;

            float existingOffset = com.zendetia.fogrule.cozy.CozinessEngine.chestSwallowedOffsets
                    .getOrDefault(dimPos, 0f);

            // The refund is shared out according to each chunk's current offset. For example, with
            // offsets of 30 and 10 and 20 to refund, the first chunk gets 15 back and the second
            // gets 5. Offsets are floored at 0 in memory, while the saved data gets the full
            // negative amount.
            float weight = existingOffset / totalExistingOffset;
            float portionToRefund = toRefund * weight;

            float newOffset = Math.max(0, existingOffset - portionToRefund);
            com.zendetia.fogrule.cozy.CozinessEngine.chestSwallowedOffsets.put(dimPos, newOffset);
            savedOffsets.addTo(dimPos, -portionToRefund);

            ChunkCozinessData data = chunk.getData(ChunkCozinessData.CHUNK_DATA);
            CozinessEngine.recalculateCoziness(level, chunk, data);
        }
    }

    // --- Helper methods ---

    private static int tierForCoziness(float coziness) {
        // The thresholds are checked from highest to lowest, so each one works as a lower bound.
        // With tier thresholds of 10, 30 and 60, a value of 45 gives tier 2 and a value of 5 gives
        // tier 0. The order assumes TIER1 <= TIER2 <= TIER3 in the config.
        if (coziness >= FogRuleConfig.COZY_CHEST_TIER3_THRESHOLD.get().floatValue()) return 3;
        if (coziness >= FogRuleConfig.COZY_CHEST_TIER2_THRESHOLD.get().floatValue()) return 2;
        if (coziness >= FogRuleConfig.COZY_CHEST_TIER1_THRESHOLD.get().floatValue()) return 1;
        return 0;
    }

    private static void applyTierToBlock(ServerLevel level, BlockPos pos, int tier, float totalCoziness) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof CozyChestBlockEntity chest) {
            // A new table and a new random seed are rolled every time the tier is applied, even if
            // the tier has not changed. The loot is therefore never seeded the same way twice.
            ResourceKey<LootTable> table = pickLootTable(tier, level.random);
            chest.setTier(tier, table, level.random.nextLong());
            chest.setSwallowedCoziness(totalCoziness);
        }

        // Update block state for visual tier
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof com.zendetia.fogrule.chest.CozyChestBlock
                && state.hasProperty(com.zendetia.fogrule.chest.CozyChestBlock.TIER)) {
            level.setBlock(pos, state.setValue(com.zendetia.fogrule.chest.CozyChestBlock.TIER, tier), 3);
        }
    }

    /**
     * This overload leaves the swallowed coziness as it is. Callers that have already updated the
     * coziness, such as processChest, use this one so it is not overwritten.
     */
    private static void applyTierToBlock(ServerLevel level, BlockPos pos, int tier) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof CozyChestBlockEntity chest) {
            ResourceKey<LootTable> table = pickLootTable(tier, level.random);
            chest.setTier(tier, table, level.random.nextLong());
        }

        // Update block state for visual tier
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof com.zendetia.fogrule.chest.CozyChestBlock
                && state.hasProperty(com.zendetia.fogrule.chest.CozyChestBlock.TIER)) {
            level.setBlock(pos, state.setValue(com.zendetia.fogrule.chest.CozyChestBlock.TIER, tier), 3);
        }
    }

    @Nullable
    private static ResourceKey<LootTable> pickLootTable(int tier, RandomSource random) {
        // Any tier outside 1 to 3, including 0, has no table list. In that case the method returns
        // null, meaning there is no loot table for the chest.
        List<? extends String> tables = switch (tier) {
            case 1 -> FogRuleConfig.COZY_CHEST_TIER1_LOOT_TABLES.get();
            case 2 -> FogRuleConfig.COZY_CHEST_TIER2_LOOT_TABLES.get();
            case 3 -> FogRuleConfig.COZY_CHEST_TIER3_LOOT_TABLES.get();
            default -> null;
        };

        if (tables == null || tables.isEmpty()) return null;

        String chosen = tables.get(random.nextInt(tables.size()));
        // ResourceLocation.parse throws on malformed ids, so every config entry must be a valid
        // namespaced id.
        return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(chosen));
    }

    /**
     * Tops up an already activated chest: drains neighbour reserves first, then absorbs raw
     * coziness from the surrounding radius if this is the oldest chest in range.
     * Does nothing if the chest is already at the tier cap.
     */
    private static void swallowMoreCoziness(ServerLevel level, BlockPos pos, CozyChestBlockEntity chest) {
        float cap = FogRuleConfig.COZY_CHEST_TIER3_THRESHOLD.get().floatValue();
        float remainingNeeded = Math.max(0f, cap - chest.getSwallowedCoziness());
        if (remainingNeeded <= 0f) return;

        // Drain reserves from neighbouring chests first
        float drawnFromReserves = drainNearbyReserves(level, pos, remainingNeeded);
        if (drawnFromReserves > 0f) {
            chest.setSwallowedCoziness(chest.getSwallowedCoziness() + drawnFromReserves);
            chest.setChanged();
        }

        // If reserves didn't cover everything, top up with raw coziness scan
        float stillNeeded = remainingNeeded - drawnFromReserves;
        if (stillNeeded <= 0f) return;

        if (!isOldestChestInRange(level, pos)) {
            // Delegate raw coziness collection to the oldest chest in this area
            triggerCollector(level, pos);
            return;
        }

        int radius = FogRuleConfig.COZY_CHEST_COLLECTION_RADIUS.get();
        float rawTaken = scanAndSwallowRawCoziness(level, pos, radius);
        if (rawTaken <= 0f) return;

        float forThisChest = Math.min(rawTaken, stillNeeded);
        float excess = Math.max(0f, rawTaken - stillNeeded);

        chest.setSwallowedCoziness(chest.getSwallowedCoziness() + forThisChest);
        chest.setChanged();

        // Send the overflow to needy neighbours
        if (excess > 0f) {
            float leftover = distributeReserveToNeighbors(level, pos, excess);
            if (leftover > 0f) {
                chest.setReserveCoziness(chest.getReserveCoziness() + leftover);
            }
        }
    }

    @Nullable
    public static BlockPos getNearestChest(ServerLevel level, BlockPos pos, double radius) {
        Set<BlockPos> chests = ACTIVE_CHESTS.get(level.dimension());
        if (chests == null || chests.isEmpty()) return null;

        BlockPos nearest = null;
        double nearestDistSq = Double.MAX_VALUE;

        for (BlockPos chestPos : chests) {
            if (level.getBlockEntity(chestPos) instanceof CozyChestBlockEntity chest) {
                if (chest.activated && chest.getTier() >= 1) {
                    double distSq = pos.distSqr(chestPos);
                    if (distSq <= radius * radius && distSq < nearestDistSq) {
                        nearestDistSq = distSq;
                        nearest = chestPos;
                    }
                }
            }
        }
        return nearest;
    }

    private static boolean isValidSpawnPosition(ServerLevel level, BlockPos candidate, Monster entityContext) {
        BlockPos below = candidate.below();
        net.minecraft.world.level.block.state.BlockState stateBelow = level.getBlockState(below);
        net.minecraft.world.level.block.state.BlockState stateCandidate = level.getBlockState(candidate);
        net.minecraft.world.level.block.state.BlockState stateAbove = level.getBlockState(candidate.above());

        // The block below must allow this mob type to spawn on it. The feet and head blocks must
        // have no collision, and the feet block must have no fluid. Fluid in the head block is not
        // checked.
        if (!stateBelow.isValidSpawn(level, below, entityContext.getType())) return false;
        if (!stateCandidate.getCollisionShape(level, candidate).isEmpty()) return false;
        if (!stateAbove.getCollisionShape(level, candidate.above()).isEmpty()) return false;
        if (!stateCandidate.getFluidState().isEmpty()) return false;

        return true;
    }

    private static void attractMobs(ServerLevel level) {
        if (!FogRuleConfig.ATTRACT_MOBS_ENABLED.get()) return;

        for (ServerPlayer player : level.players()) {
            double radius = FogRuleConfig.COZY_CHEST_SPAWN_BOOST_RADIUS.get();
            BlockPos nearestChest = getNearestChest(level, player.blockPosition(), radius);
            if (nearestChest == null) continue;

            double searchRadius = FogRuleConfig.ATTRACT_SEARCH_RADIUS.get();
            int maxPerTick = FogRuleConfig.ATTRACT_MOBS_PER_TICK.get();
            int cooldownTicks = FogRuleConfig.ATTRACT_COOLDOWN_TICKS.get();

            List<Monster> mobsToTeleport = new ArrayList<>();

            // Filter search area around nearest chest
            AABB searchBox = new AABB(nearestChest).inflate(searchRadius);
            List<Monster> allMobs = level.getEntitiesOfClass(Monster.class, searchBox);

            for (Monster mob : allMobs) {
                if (mob.isRemoved()) continue;
                
                // Ensure it is outside the chest's spawn boost radius
                double distToChest = mob.distanceToSqr(nearestChest.getX(), nearestChest.getY(), nearestChest.getZ());
                // Mobs already inside the boost radius are left where they are. Only mobs between
                // the boost radius and the search box get pulled in.
                if (distToChest <= radius * radius) continue;

                // Check mob cooldown
                if (mobCooldown.containsKey(mob.getUUID())) {
                    // The map stores the attract-counter value at which each cooldown ends, not
                    // the ticks left. attractTickCounter goes up once per 20-tick pass. So with a
                    // cooldown of 5 set at counter 100, the mob is skipped until the counter
                    // reaches 105, which is about 100 server ticks.
                    int ticksLeft = mobCooldown.get(mob.getUUID()) - attractTickCounter;
                    if (ticksLeft > 0) continue;
                }

                mobsToTeleport.add(mob);
            }

            // Teleport eligible mobs
            RandomSource random = level.getRandom();
            int teleported = 0;
            for (Monster mob : mobsToTeleport) {
                if (teleported >= maxPerTick) break;

                BlockPos target = getAttractSpawnPos(level, nearestChest, radius, random, mob);
                if (target != null) {
                    Vec3 oldPos = mob.position();
                    // Clear velocities before teleporting to avoid velocity packet conflicts
                    mob.setDeltaMovement(Vec3.ZERO);
                    // Setting hurtMarked makes the server send the zeroed velocity to clients on
                    // the next tracking update.
                    mob.hurtMarked = true;

                    // 1. Move mob to new safe position
                    mob.teleportTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5);

                    // Synchronize old tracking coordinates with the new position to avoid interpolation
                    mob.xOld = target.getX() + 0.5;
                    mob.yOld = target.getY();
                    mob.zOld = target.getZ() + 0.5;
                    mob.xo = target.getX() + 0.5;
                    mob.yo = target.getY();
                    mob.zo = target.getZ() + 0.5;

                    // 2. Play portal particles at the old and new position
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.PORTAL, 
                            oldPos.x, oldPos.y, oldPos.z, 15, 0.5, 0.5, 0.5, 0.1);
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.PORTAL, 
                            target.getX() + 0.5, target.getY(), target.getZ() + 0.5, 15, 0.5, 0.5, 0.5, 0.1);

                    // 3. Register cooldown
                    mobCooldown.put(mob.getUUID(), attractTickCounter + cooldownTicks);
                    teleported++;
                }
            }
        }
    }

    private static BlockPos getAttractSpawnPos(ServerLevel level, BlockPos chestPos, double radius, RandomSource random, Monster mob) {
        // This uses 40 attempts, against 30 in the spawn helper, because each candidate here must
        // also pass the player-distance check.
        for (int attempt = 0; attempt < 40; attempt++) {
            // Calculate random polar coordinate within chest radius
            double angle = random.nextDouble() * 2.0 * Math.PI;
            // Both distance and angle are uniform, so the candidates cluster toward the chest
            // rather than spreading evenly over the disc. The 0.9 factor keeps them inside the
            // boost radius, so a teleported mob is not picked up again as "outside" on the next
            // pass.
            double dist = random.nextDouble() * radius * 0.9;

            int dx = (int) Math.round(Math.cos(angle) * dist);
            int dz = (int) Math.round(Math.sin(angle) * dist);
            // nextInt(21) gives 0 to 20. Subtracting 10 gives an even spread from -10 to +10
            // around the chest height.
            int dy = random.nextInt(21) - 10;

            BlockPos candidate = chestPos.offset(dx, dy, dz);

            // 1. Try the sampled position
            if (isValidSpawnPosition(level, candidate, mob)) {
                // Ensure it's not too close to any player (at least 16 blocks away)
                boolean tooClose = false;
                for (ServerPlayer player : level.players()) {
                    // 256.0 is 16 squared, so the check keeps a 16-block gap using squared
                    // distance. The distance is measured to the player's block position, not the
                    // exact position.
                    if (candidate.distSqr(player.blockPosition()) < 256.0) {
                        tooClose = true;
                        break;
                    }
                }
                if (!tooClose) return candidate;
            }

            // 2. Try one block higher (e.g. if standing inside a floor block)
            if (isValidSpawnPosition(level, candidate.above(), mob)) {
                BlockPos above = candidate.above();
                boolean tooClose = false;
                for (ServerPlayer player : level.players()) {
                    if (above.distSqr(player.blockPosition()) < 256.0) {
                        tooClose = true;
                        break;
                    }
                }
                if (!tooClose) return above;
            }
        }
        // Fallback: 3x5x3 column above chest
        for (int yOffset = 1; yOffset <= 5; yOffset++) {
            for (int xOffset = -1; xOffset <= 1; xOffset++) {
                for (int zOffset = -1; zOffset <= 1; zOffset++) {
                    BlockPos fallbackCandidate = chestPos.offset(xOffset, yOffset, zOffset);
                    if (isValidSpawnPosition(level, fallbackCandidate, mob)) {
                        boolean tooClose = false;
                        for (ServerPlayer player : level.players()) {
                            if (fallbackCandidate.distSqr(player.blockPosition()) < 256.0) {
                                tooClose = true;
                                break;
                            }
                        }
                        if (!tooClose) return fallbackCandidate;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Flicks off all powered levers within protection radius around the chest.
     */
    private static void flickOffLeversInRadius(ServerLevel level, BlockPos chestPos) {
        double radius = FogRuleConfig.COZY_CHEST_PROTECTION_RADIUS.get();
        // The cube is rounded up so that a fractional radius such as 4.5 still checks offsets of
        // 5. closerThan then cuts the cube down to a sphere.
        int blockRadius = (int) Math.ceil(radius);

        for (int x = -blockRadius; x <= blockRadius; x++) {
            for (int y = -blockRadius; y <= blockRadius; y++) {
                for (int z = -blockRadius; z <= blockRadius; z++) {
                    BlockPos currentPos = chestPos.offset(x, y, z);
                    // closerThan uses a strict "less than" on distance, so blocks exactly at the
                    // radius are not touched.
                    if (currentPos.closerThan(chestPos, radius)) {
                        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(currentPos);
                        if (state.is(net.minecraft.world.level.block.Blocks.LEVER)) {
                            // Only levers that are on are changed. This avoids extra sounds and
                            // neighbour updates for levers that are already off.
                            if (state.getValue(net.minecraft.world.level.block.LeverBlock.POWERED)) {
                                // Pull/flick off
                                net.minecraft.world.level.block.state.BlockState newState = state.setValue(net.minecraft.world.level.block.LeverBlock.POWERED, false);
                                level.setBlock(currentPos, newState, 3);

                                // Play vanilla lever sound
                                level.playSound(null, currentPos, net.minecraft.sounds.SoundEvents.LEVER_CLICK, net.minecraft.sounds.SoundSource.BLOCKS, 0.3F, 0.5F);

                                // Properly update neighbors so attached redstone dusts turn off too!
                                level.updateNeighborsAt(currentPos, state.getBlock());
                                
                                net.minecraft.world.level.block.state.properties.AttachFace face = state.getValue(net.minecraft.world.level.block.LeverBlock.FACE);
                                // Each lever also powers the block it is attached to. That block
                                // is found from the face: ceiling gives the block above, floor
                                // gives the block below, and wall gives the block behind the
                                // facing direction. Updating only the lever's own neighbours would
                                // leave redstone that is powered through that block switched on.
                                net.minecraft.core.Direction attachedFace = switch (face) {
                                    case CEILING -> net.minecraft.core.Direction.UP;
                                    case FLOOR -> net.minecraft.core.Direction.DOWN;
                                    case WALL -> state.getValue(net.minecraft.world.level.block.LeverBlock.FACING).getOpposite();
                                };
                                level.updateNeighborsAt(currentPos.relative(attachedFace), state.getBlock());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Upgrades ALL saved coziness chests immediately.
     * Must be called server-side.
     */
    public static void upgradeAll(net.minecraft.server.MinecraftServer server) {
        boolean anyProcessed = false;
        // Iterate all active dimensions
        for (ServerLevel level : server.getAllLevels()) {
            CozyChestSavedData saved = CozyChestSavedData.get(level);
            Map<BlockPos, Integer> chests = saved.getChests();
            if (chests.isEmpty()) continue;

            // The keys are copied first because processChest writes back into the same saved data
            // while this loop runs.
            List<BlockPos> positions = new ArrayList<>(chests.keySet());
            // Linked maps keep the positions in insertion order, and the two maps use the same
            // keys. Each chest is only added together with its chunk, so every key in loadedChests
            // also has an entry in loadedChunks.
            Map<BlockPos, CozyChestBlockEntity> loadedChests = new java.util.LinkedHashMap<>();
            Map<BlockPos, LevelChunk> loadedChunks = new java.util.LinkedHashMap<>();

            // First ensure all chests are loaded
            for (BlockPos pos : positions) {
                // Loading the chunk at FULL status with the create flag means the block entity
                // exists even when no player is near. The IMMEDIATE creation type on the next line
                // forces the entity to be built rather than left pending.
                LevelChunk chunk = (LevelChunk) level.getChunk(pos.getX() >> 4, pos.getZ() >> 4, net.minecraft.world.level.chunk.status.ChunkStatus.FULL, true);
                BlockEntity be = chunk.getBlockEntity(pos, LevelChunk.EntityCreationType.IMMEDIATE);
                if (be instanceof CozyChestBlockEntity chest) {
                    loadedChests.put(pos, chest);
                    loadedChunks.put(pos, chunk);
                }
            }

            // Sort by oldest first (ticksAlive descending) so older chests absorb raw coziness
            // first, newer chests drain its reserve in the same cycle
            List<BlockPos> orderedPositions = new ArrayList<>(loadedChests.keySet());
            // The comparison has b before a, so the order is descending. With ticksAlive 500, 9000
            // and 40, the chests run in the order 9000, 500, 40. The oldest chest then collects
            // raw coziness before the newer ones try to drain its reserve.
            orderedPositions.sort((a, b) -> Long.compare(loadedChests.get(b).ticksAlive, loadedChests.get(a).ticksAlive));

            // Now process all of them in order
            for (BlockPos pos : orderedPositions) {
                CozyChestBlockEntity chest = loadedChests.get(pos);
                LevelChunk chunk = loadedChunks.get(pos);

                // Force lastLootDay to yesterday to bypass the once-per-day gate
                chest.lastLootDay = java.time.LocalDate.now().toEpochDay() - 1;
                // 1728001 is REAL_DAY_TICKS plus one (24000 * 72 = 1728000). The gates use a
                // strict "greater than", so exactly 1728000 would not pass. Every chest is aged by
                // that much rather than set to it, so the chests keep their order by age: 9000 and
                // 40 become 1737001 and 1728041, and the older one stays the collector.
                chest.ticksAlive += REAL_DAY_TICKS + 1; // ensure > REAL_DAY_TICKS
                chest.setChanged();

                // We call processChest directly
                processChest(level, pos, chest);
                anyProcessed = true;

                if (chest.getTier() >= 1) {
                    flickOffLeversInRadius(level, pos);
                }

                net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
                if (state.getBlock() instanceof com.zendetia.fogrule.chest.CozyChestBlock
                        && state.hasProperty(com.zendetia.fogrule.chest.CozyChestBlock.TIER)) {
                    level.setBlock(pos, state.setValue(com.zendetia.fogrule.chest.CozyChestBlock.TIER, chest.tier), 3);
                }

                // Mark the chunk so the updated block entity gets saved
                chunk.setUnsaved(true);

                // Notify client visually
                level.sendBlockUpdated(pos, state, state, 3);
            }

        }

        if (anyProcessed) {
            server.getPlayerList().broadcastSystemMessage(
                    net.minecraft.network.chat.Component.literal("§6[FogRule] The coziness chests stir... loot has been renewed."),
                    false);
        } else {
            server.getPlayerList().broadcastSystemMessage(
                    net.minecraft.network.chat.Component.literal("§e[FogRule] No coziness chests found to upgrade."),
                    false);
        }
    }
}

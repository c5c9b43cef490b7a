package com.zendetia.fogrule.cozy;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Computes chunk coziness from the tracked blocks and keeps the in-memory state that the scans
 * share: the coziness chests have swallowed per chunk and the players to refresh.
 */
public class CozinessEngine {
    /**
     * Coziness already swallowed by chests, per chunk. The scans read this map; the start refills
     * it from CozinessOffsetSavedData when a level loads.
     */
    public static final Map<DimChunkPos, Float> chestSwallowedOffsets = new ConcurrentHashMap<>();

    /** Players whose coziness is to be refreshed. */
    public static final Set<UUID> dirtyPlayers = ConcurrentHashMap.newKeySet();

    /**
     * Stores in data the sum of the tracked blocks' coziness, less what chests swallowed from the
     * chunk, never below 0. For example two campfires (10) with an offset of 4 give 6.
     */
    public static void recalculateCoziness(ServerLevel level, LevelChunk chunk, ChunkCozinessData data) {
        // Recounted from the blocks each time, so a broken or replaced block drops out without
        // separate bookkeeping.
        float raw = 0f;
        for (int packed : data.getPackedPositions()) {
            BlockPos pos = ChunkCozinessData.unpackPos(packed, chunk.getPos().x, chunk.getPos().z);
            BlockState state = chunk.getBlockState(pos);
            // Positions stay tracked after their block is gone; air is skipped here, and other
            // blocks outside the table count 0.
            if (!state.isAir()) {
                raw += CozinessRegistry.getCozinessValue(state);
            }
        }
        // Keyed by dimension as well as chunk, so chunk (0, 0) in the nether has no effect on the
        // overworld's.
        float offset = chestSwallowedOffsets.getOrDefault(DimChunkPos.of(level, chunk.getPos()), 0f);
        // The clamp covers an offset larger than what is left, for instance after swallowed blocks
        // were broken.
        data.setCoziness(Math.max(0f, raw - offset));
    }
}

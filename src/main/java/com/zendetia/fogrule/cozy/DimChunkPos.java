/*
 * Record key that joins a dimension with chunk x and z. Its generated equals and hashCode let it
 * key the offsets map, and both factories take the dimension from the given server level.
 */
package com.zendetia.fogrule.cozy;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Combines dimension + chunkX + chunkZ into a single key.
 */
public record DimChunkPos(ResourceKey<Level> dimension, int x, int z) {

    public static DimChunkPos of(ServerLevel level, ChunkPos pos) {
        return new DimChunkPos(level.dimension(), pos.x, pos.z);
    }

    public static DimChunkPos of(ServerLevel level, int x, int z) {
        return new DimChunkPos(level.dimension(), x, z);
    }
}

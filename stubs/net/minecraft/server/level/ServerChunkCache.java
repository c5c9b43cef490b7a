// Stand-in for Minecraft's ServerChunkCache: the loaded chunks of a level.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    ServerChunkCache(ServerLevel level) { this.level = level; }
    /** The chunk, loaded when load is true; null when it is not loaded and load is false. */
    public LevelChunk getChunk(int x, int z, boolean load) {
        long key = ((long) x << 32) ^ (z & 0xFFFFFFFFL);
        return load ? chunks.computeIfAbsent(key, k -> new LevelChunk(level, new ChunkPos(x, z))) : chunks.get(key);
    }
}

// Stand-in for Minecraft's ChunkStatus; the stand-in has fully generated chunks only.
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus();
}

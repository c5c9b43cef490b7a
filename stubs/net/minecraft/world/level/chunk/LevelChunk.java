// Stand-in for Minecraft's LevelChunk: a view on its level's blocks that holds NeoForge data attachments.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.attachment.AttachmentType;

public class LevelChunk {
    public enum EntityCreationType { IMMEDIATE }

    private final Level level;
    private final ChunkPos pos;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    public LevelChunk(Level level, ChunkPos pos) { this.level = level; this.pos = pos; }
    public ChunkPos getPos() { return pos; }
    public BlockState getBlockState(BlockPos p) { return level.getBlockState(p); }
    /**
     * The creation type is ignored; Minecraft's IMMEDIATE creates a missing block entity.
     */
    public BlockEntity getBlockEntity(BlockPos p, EntityCreationType type) { return level.getBlockEntity(p); }
    /** Saving chunks is not modeled. */
    public void setUnsaved(boolean unsaved) {}

    /** The attachment, made from its type's default on first use and kept. */
    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        AttachmentType<T> t = type.get();
        return (T) attachments.computeIfAbsent(t, k -> t.createDefault());
    }
}

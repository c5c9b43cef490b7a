// Stand-in for Minecraft's Level: block states by position (air where unset) and block entities.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("the_nether"));

    public final boolean isClientSide = false;
    /**
     * Seeded with zero so rolls repeat run to run; the game seeds its level random unpredictably.
     */
    public final RandomSource random = RandomSource.create(0L);
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    protected Level(ResourceKey<Level> dimension) { this.dimension = dimension; }
    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return isClientSide; }
    public RandomSource getRandom() { return random; }
    public BlockState getBlockState(BlockPos pos) { return states.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public abstract LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load);

    /**
     * Sets a state as the game does: the old state's onRemove runs on any change while its block
     * entity is still there; when the block itself changes, that block entity is removed and an
     * EntityBlock gets a new one (attached, then onLoad). A change of state alone keeps it.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored here; in the game they choose neighbour updates and client
        // syncing.
        getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, true);
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        states.put(pos, state);
        old.onRemove(this, pos, state, false);
        if (old.getBlock() != state.getBlock()) {
            removeBlockEntity(pos);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity be = entityBlock.newBlockEntity(pos, state);
                be.setLevel(this);
                blockEntities.put(pos, be);
                be.onLoad();
            }
        }
        return true;
    }
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }
    /** Breaking a block sets air through setBlock. */
    public boolean destroyBlock(BlockPos pos) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    // No-ops: the game only sends these to clients or plays them.
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void updateNeighborsAt(BlockPos pos, Block block) {}
}

// Stand-in for Minecraft's BlockState: a block and its property values, equal by both.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    BlockState(Block block, Map<Property<?>, Object> values) { this.block = block; this.values = values; }
    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    public boolean isAir() { return block.properties().isAir; }
    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> p) {
        if (!hasProperty(p)) throw new IllegalArgumentException("No property " + p.getName());
        return (T) values.get(p);
    }
    public <T, V extends T> BlockState setValue(Property<T> p, V value) {
        getValue(p);
        Map<Property<?>, Object> copy = new LinkedHashMap<>(values);
        copy.put(p, value);
        // Makes a new state on each call, where Minecraft hands back the one shared state for that
        // combination; hence the value-based equals below.
        return new BlockState(block, copy);
    }

    /** A mob may spawn on a solid block. */
    public boolean isValidSpawn(LevelAccessor level, BlockPos pos, EntityType<?> type) { return block.properties().hasCollision; }
    /**
     * Only empty or full here; Minecraft gives the block's real shape.
     */
    public VoxelShape getCollisionShape(LevelAccessor level, BlockPos pos) { return new VoxelShape(!block.properties().hasCollision); }
    public FluidState getFluidState() { return new FluidState(block.properties().liquid); }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) { block.onRemove(this, level, pos, newState, movedByPiston); }
    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) { return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit); }

    @Override public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.values.equals(values); }
    @Override public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }
}

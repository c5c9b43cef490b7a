// Stand-in for Minecraft's ServerPlayer, with the player's block actions as the game runs them.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level) { super(level); }
    public ServerLevel serverLevel() { return (ServerLevel) level; }

    /**
     * Places a block: sets it, runs the block's setPlacedBy, then posts EntityPlaceEvent; when
     * the event is canceled the block is put back as it was. Returns whether the block stays.
     */
    public boolean placeBlock(BlockPos pos, BlockState state) {
        BlockState before = level.getBlockState(pos);
        level.setBlock(pos, state, 11);
        state.getBlock().setPlacedBy(level, pos, state, this, ItemStack.EMPTY);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, this)).isCanceled()) {
            level.setBlock(pos, before, 11);
            return false;
        }
        return true;
    }
    /** Uses the block with an empty hand. */
    public InteractionResult useBlock(BlockPos pos) {
        return level.getBlockState(pos).useWithoutItem(level, this, new BlockHitResult(pos));
    }
    public boolean destroyBlock(BlockPos pos) { return level.destroyBlock(pos); }
}

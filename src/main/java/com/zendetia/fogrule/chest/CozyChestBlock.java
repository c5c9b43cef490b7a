package com.zendetia.fogrule.chest;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The cozy chest block: its TIER state shows the chest's tier, and it hands placing, opening,
 * ticking and removal on to its block entity and the CozyChestManager.
 */
public class CozyChestBlock extends Block implements EntityBlock {
    /** 0 until the chest has coziness for tier 1; the placement preview sets it too. */
    public static final IntegerProperty TIER = IntegerProperty.create("tier", 0, 3);

    public CozyChestBlock(Properties properties) {
        super(properties);
        // A new chest starts at tier 0 until the placement preview sets TIER.
        registerDefaultState(this.stateDefinition.any().setValue(TIER, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TIER);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CozyChestBlockEntity(CozyChestRegistry.COZY_CHEST_BE.get(), pos, state);
    }

    /**
     * Only the server ages the chest, which is what makes it due for its daily process.
     */
    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker, and the type check is what makes the cast in the ticker below
        // hold.
        if (level.isClientSide || type != CozyChestRegistry.COZY_CHEST_BE.get()) return null;
        return (lvl, pos, st, be) -> CozyChestBlockEntity.serverTick(lvl, pos, st, (CozyChestBlockEntity) be);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The parent's placement handling runs before the chest is tracked.
        super.setPlacedBy(level, pos, state, placer, stack);
        // Placement on a client level is never tracked; only the server level has the saved data.
        if (level instanceof ServerLevel serverLevel) {
            CozyChestManager.onPlaced(serverLevel, pos);
        }
    }

    /**
     * A due chest runs its daily process, which opens it; otherwise it just opens.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // On the client, or without a cozy chest block entity, nothing opens, but SUCCESS is still
        // returned.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof CozyChestBlockEntity chest) {
            // Returns true when the daily process ran; that run already opened the chest, so it
            // must not open twice.
            if (!chest.tryGenerateTimedLoot(serverPlayer)) {
                chest.openFor(serverPlayer);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Runs while the block entity is still there, so its coziness can be refunded. A new TIER
     * value on the same block is no removal.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Comparing blocks rather than states keeps a TIER change from counting as removal and
        // refunding coziness.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel serverLevel) {
            CozyChestManager.onRemoved(serverLevel, pos);
        }
        // super comes last: it removes the block entity the refund reads.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}

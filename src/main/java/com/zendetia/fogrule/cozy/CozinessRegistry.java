package com.zendetia.fogrule.cozy;

import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The coziness that each kind of block adds to its chunk.
 */
public class CozinessRegistry {
    /**
     * Keyed by block, so every state of a block, a lit or unlit campfire alike, counts the same.
     */
    private static final Map<Block, Float> VALUES = Map.of(
            Blocks.CAMPFIRE, 5f,
            Blocks.LANTERN, 3f,
            Blocks.BOOKSHELF, 2f,
            Blocks.TORCH, 1f
    );

    /**
     * The block's coziness; blocks outside the table give 0.
     */
    public static float getCozinessValue(BlockState state) {
        return VALUES.getOrDefault(state.getBlock(), 0f);
    }
}

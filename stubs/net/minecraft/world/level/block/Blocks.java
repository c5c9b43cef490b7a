// Stand-in for Minecraft's Blocks: the vanilla blocks that the mod and its host's part use.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public class Blocks {
    public static final Block AIR = new Block(Properties.of().air());
    public static final Block STONE = new Block(Properties.of());
    public static final Block WATER = new Block(Properties.of().liquid());
    /**
     * Chest and campfire are plain blocks here, without the block entities they have in Minecraft.
     */
    public static final Block CHEST = new Block(Properties.of());
    public static final Block LEVER = new LeverBlock(Properties.of().noCollission());
    public static final Block CAMPFIRE = new Block(Properties.of());
    public static final Block LANTERN = new Block(Properties.of());
    public static final Block BOOKSHELF = new Block(Properties.of());
    public static final Block TORCH = new Block(Properties.of().noCollission());
}

// Stand-in for Minecraft's LeverBlock with its POWERED, FACE and FACING properties.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class LeverBlock extends Block {
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");
    public static final EnumProperty<AttachFace> FACE = EnumProperty.create("face", AttachFace.class);
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class);

    /**
     * No default state is registered, unlike Minecraft, whose lever starts unpowered, facing
     * north, on a wall.
     */
    public LeverBlock(Properties properties) { super(properties); }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(POWERED, FACE, FACING); }
}

// Stand-in for Minecraft's VoxelShape: only whether a block has any collision.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
    private final boolean empty;

    public VoxelShape(boolean empty) { this.empty = empty; }
    public boolean isEmpty() { return empty; }
}

// Stand-in for Minecraft's AbstractContainerMenu; syncing to the client is a no-op.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    public final int containerId;

    protected AbstractContainerMenu(int containerId) { this.containerId = containerId; }
    public void sendAllDataToRemote() {}
}

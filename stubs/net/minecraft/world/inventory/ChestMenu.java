// Stand-in for Minecraft's ChestMenu: keeps its container and row count.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int rows;

    private ChestMenu(int containerId, Container container, int rows) { super(containerId); this.container = container; this.rows = rows; }
    /**
     * The player inventory is ignored and no slots are built, unlike Minecraft's menu.
     */
    public static ChestMenu threeRows(int containerId, Inventory inventory, Container container) { return new ChestMenu(containerId, container, 3); }
    public Container getContainer() { return container; }
    public int getRowCount() { return rows; }
}

// Stand-in for Minecraft's Player: game mode, permission level, open menu and the messages it received.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    public final AbstractContainerMenu inventoryMenu = new AbstractContainerMenu(0) {};
    public AbstractContainerMenu containerMenu = inventoryMenu;
    private final List<Component> messages = new ArrayList<>();
    private GameType gameMode = GameType.SURVIVAL;
    private int permissionLevel;
    private int containerCounter;

    protected Player(Level level) { super(EntityType.PLAYER, level); }
    public void setGameMode(GameType gameMode) { this.gameMode = gameMode; }
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
    public void setPermissionLevel(int level) { permissionLevel = level; }
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    public void sendSystemMessage(Component message) { messages.add(message); }
    public void displayClientMessage(Component message, boolean actionBar) { messages.add(message); }
    /** Every message, chat, action bar or broadcast, in the order it arrived. */
    public List<Component> getMessages() { return messages; }

    /**
     * Ids count up without end and a null menu is stored, unlike Minecraft, which wraps ids from 1
     * to 100 and keeps the old menu when none is made.
     */
    public void openMenu(MenuProvider provider) { containerMenu = provider.createMenu(++containerCounter, inventory, this); }
}

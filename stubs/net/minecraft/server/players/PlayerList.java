// Stand-in for Minecraft's PlayerList.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** A player joins the server, in the level it was made for. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().players().add(player);
    }
    /**
     * The actionBar flag is ignored here; the game shows such messages above the hotbar.
     */
    public void broadcastSystemMessage(Component message, boolean actionBar) {
        for (ServerPlayer player : players) player.sendSystemMessage(message);
    }
}

// Stand-in for Minecraft's server: an overworld and a nether, a player list and the server tick.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private int tickCount;

    /** A server of the same save as the previous one (null for a new save): its levels read the saved data it wrote. */
    public MinecraftServer(MinecraftServer previous) {
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER)) {
            Map<String, CompoundTag> disk = previous == null ? Map.of() : previous.getLevel(dimension).getDataStorage().save();
            levels.put(dimension, new ServerLevel(this, dimension, new DimensionDataStorage(disk)));
        }
    }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public int getTickCount() { return tickCount; }

    /** One tick: block entity tickers of each level, LevelTickEvent.Post for each level, then ServerTickEvent.Post. */
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tickBlockEntities();
            // No Pre events are posted here; the game also posts ServerTickEvent.Pre and
            // LevelTickEvent.Pre.
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}

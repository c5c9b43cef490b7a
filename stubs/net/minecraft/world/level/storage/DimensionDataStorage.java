// Stand-in for Minecraft's DimensionDataStorage: one object per name, read from the save when there is one.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> disk;

    /** The disk holds what an earlier server of this save wrote. */
    public DimensionDataStorage(Map<String, CompoundTag> disk) { this.disk = disk; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, n -> disk.containsKey(n)
                ? factory.deserializer().apply(disk.get(n), HolderLookup.Provider.EMPTY)
                : factory.constructor().get());
    }

    /** Writes every data object, as the game does when the server stops. */
    public Map<String, CompoundTag> save() {
        Map<String, CompoundTag> written = new HashMap<>(disk);
        // Writes every cached object, dirty or not; Minecraft saves only dirty ones.
        cache.forEach((name, data) -> written.put(name, data.save(new CompoundTag(), HolderLookup.Provider.EMPTY)));
        return written;
    }
}

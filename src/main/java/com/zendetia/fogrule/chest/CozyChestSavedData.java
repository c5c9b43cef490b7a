package com.zendetia.fogrule.chest;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The tracked cozy chests of one level, position to tier, so that the manager can find them
 * again after a restart and upgradeAll can reach chests whose chunks are not loaded.
 */
public class CozyChestSavedData extends SavedData {
    /**
     * Keys must not be mutable positions, since a key whose coordinates change after insertion
     * breaks the hash lookup; put stores an immutable copy.
     */
    private final Map<BlockPos, Integer> chests = new HashMap<>();

    public static CozyChestSavedData create() {
        return new CozyChestSavedData();
    }

    public static CozyChestSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        CozyChestSavedData data = new CozyChestSavedData();
        // Type 10 selects compound entries; a missing list loads no chests.
        ListTag list = tag.getList("Chests", 10);

        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            BlockPos pos = new BlockPos(entry.getInt("X"), entry.getInt("Y"), entry.getInt("Z"));
            // A missing Tier key loads as 0.
            data.chests.put(pos, entry.getInt("Tier"));
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();

        // HashMap order, so the saved list order is arbitrary; load does not depend on it.
        for (Map.Entry<BlockPos, Integer> entry : chests.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.putInt("X", entry.getKey().getX());
            entryTag.putInt("Y", entry.getKey().getY());
            entryTag.putInt("Z", entry.getKey().getZ());
            entryTag.putInt("Tier", entry.getValue());
            list.add(entryTag);
        }

        tag.put("Chests", list);
        return tag;
    }

    /**
     * The live map; changes made through it skip setDirty.
     */
    public Map<BlockPos, Integer> getChests() {
        return chests;
    }

    public void put(BlockPos pos, int tier) {
        chests.put(pos.immutable(), tier);
        // Marks the data for saving; changes made through getChests do not.
        setDirty();
    }

    public void remove(BlockPos pos) {
        // Marks dirty even when pos was not tracked.
        chests.remove(pos);
        setDirty();
    }

    public static CozyChestSavedData get(ServerLevel level) {
        // The file name keys the saved chests; another name would start empty and lose them. The
        // null data-fix type means no data fixing on load.
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(CozyChestSavedData::create, CozyChestSavedData::load, null),
                "fogrule_cozy_chests"
        );
    }
}

/*
 * Stores a float offset for each chunk, keyed by dimension and chunk coordinates, as world saved
 * data. load rebuilds the map from an "Offsets" list of compound entries, and save writes the same
 * four keys back, so the two must stay in step. put, remove and addTo call setDirty so the change
 * is written on the next save. getOffsets returns the live map, so edits made through it do not
 * mark the data dirty.
 */
package com.zendetia.fogrule.cozy;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class CozinessOffsetSavedData extends SavedData {
    /**
     * A position with no entry counts as an offset of 0 in addTo.
     */
    private final Map<DimChunkPos, Float> offsets = new HashMap<>();

    public static CozinessOffsetSavedData create() {
        return new CozinessOffsetSavedData();
    }

    public static CozinessOffsetSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        CozinessOffsetSavedData data = new CozinessOffsetSavedData();
        // Type id 10 is the compound tag type, so the list is read as a list of compound entries.
        ListTag list = tag.getList("Offsets", 10);

        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            String dim = entry.getString("Dimension");
            int x = entry.getInt("X");
            int z = entry.getInt("Z");
            float value = entry.getFloat("Value");

            // The dimension string is parsed back into a resource location, for example
            // "minecraft:the_nether", and wrapped as a dimension key.
            DimChunkPos pos = new DimChunkPos(
                    ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dim)),
                    x, z
            );

            // If two entries share a position, the later one overwrites the earlier.
            data.offsets.put(pos, value);
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();

        for (Map.Entry<DimChunkPos, Float> entry : offsets.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            DimChunkPos pos = entry.getKey();

            entryTag.putString("Dimension", pos.dimension().location().toString());
            entryTag.putInt("X", pos.x());
            entryTag.putInt("Z", pos.z());
            entryTag.putFloat("Value", entry.getValue());

            list.add(entryTag);
        }

        tag.put("Offsets", list);
        return tag;
    }

    // --- Map ops ---

    public Map<DimChunkPos, Float> getOffsets() {
        return offsets;
    }

    public void put(DimChunkPos pos, float value) {
        offsets.put(pos, value);
        setDirty();
    }

    public void remove(DimChunkPos pos) {
        offsets.remove(pos);
        setDirty();
    }

    public void addTo(DimChunkPos pos, float amount) {
        float current = offsets.getOrDefault(pos, 0f);
        // The sum is clamped at zero. For example, a current value of 0.5 plus an amount of -2
        // gives -1.5, which becomes 0.
        float newVal = Math.max(0f, current + amount);
        // A zero result removes the key, so addTo never leaves a zero or negative entry behind.
        if (newVal == 0f) {
            offsets.remove(pos);
        } else {
            offsets.put(pos, newVal);
        }
        // The data is marked dirty even when the value did not change.
        setDirty();
    }

    // --- SavedData constructor wiring ---

    public static CozinessOffsetSavedData get(ServerLevel level) {
        // No data fixer type is registered for this data. Every level reads the overworld's
        // storage, so the nether's offsets sit in the same single store as the overworld's.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        CozinessOffsetSavedData::create,
                        CozinessOffsetSavedData::load,
                        null
                ),
                "fogrule_coziness_offsets"
        );
    }
}

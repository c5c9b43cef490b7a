// Stand-in for Minecraft's RandomizableContainerBlockEntity: a container with a loot table and seed.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    protected ResourceKey<LootTable> lootTable;
    protected long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }
    public ResourceKey<LootTable> getLootTable() { return lootTable; }
    public void setLootTable(ResourceKey<LootTable> lootTable, long seed) { this.lootTable = lootTable; this.lootTableSeed = seed; }
    /** The stand-in has no loot tables to roll. */
    public void unpackLootTable(Player player) {}

    protected boolean trySaveLootTable(CompoundTag tag) {
        if (lootTable == null) return false;
        tag.putString("LootTable", lootTable.location().toString());
        if (lootTableSeed != 0L) tag.putLong("LootTableSeed", lootTableSeed);
        return true;
    }
    protected boolean tryLoadLootTable(CompoundTag tag) {
        if (!tag.contains("LootTable")) return false;
        lootTable = ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(tag.getString("LootTable")));
        lootTableSeed = tag.getLong("LootTableSeed");
        return true;
    }
}

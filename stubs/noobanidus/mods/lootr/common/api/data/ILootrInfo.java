// Stand-in for the Lootr API's ILootrInfo: what Lootr reads of a loot container.
package noobanidus.mods.lootr.common.api.data;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import noobanidus.mods.lootr.common.api.ILootrType;
import noobanidus.mods.lootr.common.api.LootrAPI;

public interface ILootrInfo {
    static String generateInfoKey(UUID id) { return "lootr/" + id; }

    UUID getInfoUUID();
    String getInfoKey();
    BlockPos getInfoPos();
    Component getInfoDisplayName();
    ResourceKey<Level> getInfoDimension();
    int getInfoContainerSize();
    NonNullList<ItemStack> getInfoReferenceInventory();
    boolean isInfoReferenceInventory();
    void markChanged();
    Level getInfoLevel();
    ResourceKey<LootTable> getInfoLootTable();
    long getInfoLootSeed();
    LootrBlockType getInfoBlockType();
    ILootrType getInfoNewType();

    /** The players who opened the inventories of this container's id. */
    default Set<UUID> getActualOpeners() { return LootrAPI.getOpeners(getInfoUUID()); }
}

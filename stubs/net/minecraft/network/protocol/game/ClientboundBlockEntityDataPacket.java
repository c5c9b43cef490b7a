// Stand-in for Minecraft's block entity data packet; it is never sent, only carries the update tag.
package net.minecraft.network.protocol.game;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket {
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(CompoundTag tag) { this.tag = tag; }
    public static ClientboundBlockEntityDataPacket create(BlockEntity be) {
        // Passes an empty lookup, not the level's registries.
        return new ClientboundBlockEntityDataPacket(be.getUpdateTag(HolderLookup.Provider.EMPTY));
    }
    public CompoundTag getTag() { return tag; }
}

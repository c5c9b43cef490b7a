package com.zendetia.fogrule.cozy;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Per-chunk data attachment: the packed positions of the blocks placed in the chunk and the
 * chunk's coziness as last recalculated. It is saved with its chunk.
 */
public class ChunkCozinessData implements INBTSerializable<CompoundTag> {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "fogrule");

    /**
     * A serializable attachment is written and read with its chunk through serializeNBT and
     * deserializeNBT.
     */
    public static final Supplier<AttachmentType<ChunkCozinessData>> CHUNK_DATA = ATTACHMENT_TYPES.register(
            "chunk_coziness", () -> AttachmentType.serializable(ChunkCozinessData::new).build());

    /**
     * A Set, so placing on the same position twice keeps one entry.
     */
    private final Set<Integer> packedPositions = new HashSet<>();
    /**
     * Only a cached result; recalculateCoziness overwrites it.
     */
    private float coziness = 0f;

    /**
     * The live set; positions added to it are tracked from then on.
     */
    public Set<Integer> getPackedPositions() {
        return packedPositions;
    }

    public float getCoziness() {
        return coziness;
    }

    public void setCoziness(float coziness) {
        this.coziness = coziness;
    }

    /**
     * Packs a position into one int: world y in the upper bits, then the local x and z in 4 bits
     * each. For example (-1, -64, 17) packs local x 15 and z 1 with y -64; the arithmetic shift
     * on unpacking keeps y negative.
     */
    public static int packPos(BlockPos pos) {
        // y takes the top 24 bits. Example (-1, -64, 17): (-64 << 8) | (15 << 4) | 1 = -16143, and
        // -16143 >> 8 gives -64 back. Two positions with the same local x and z and the same y
        // from different chunks pack alike, so the set must stay per chunk.
        return (pos.getY() << 8) | ((pos.getX() & 15) << 4) | (pos.getZ() & 15);
    }

    public static BlockPos unpackPos(int packed, int chunkX, int chunkZ) {
        // chunkX << 4 is the chunk's first block: chunk -1 gives -16, plus local 15 gives x -1.
        return new BlockPos((chunkX << 4) + ((packed >> 4) & 15), packed >> 8, (chunkZ << 4) + (packed & 15));
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putIntArray("Positions", packedPositions.stream().mapToInt(Integer::intValue).toArray());
        tag.putFloat("Coziness", coziness);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        // Cleared first, so loading replaces the set rather than merging into it.
        packedPositions.clear();
        for (int packed : tag.getIntArray("Positions")) {
            packedPositions.add(packed);
        }
        // Missing keys read as an empty array and 0.
        coziness = tag.getFloat("Coziness");
    }
}

/*
 * A 27-slot chest block entity that hands its loot to the Lootr API. When a loot table is set,
 * opening goes through Lootr with a per-chest id; otherwise it opens a plain three-row chest menu
 * over its own item list. On the server it adds its position to CozyChestManager.ACTIVE_CHESTS
 * when loaded and takes it out when removed. Daily loot is gated by the real calendar epoch day
 * kept in lastLootDay; regenerating rolls a new Lootr id and pushes a block update to clients. The
 * same NBT tag is written to disk and sent to clients.
 */
package com.zendetia.fogrule.chest;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

import noobanidus.mods.lootr.common.api.LootrAPI;
import noobanidus.mods.lootr.common.api.data.ILootrInfo;
import noobanidus.mods.lootr.common.api.data.ILootrInfoProvider;
import noobanidus.mods.lootr.common.api.data.LootrBlockType;
import noobanidus.mods.lootr.common.api.data.blockentity.ILootrBlockEntity;

import org.jetbrains.annotations.Nullable;

public class CozyChestBlockEntity extends RandomizableContainerBlockEntity implements ILootrBlockEntity {
    /**
     * 9 columns by 3 rows gives 27, which matches the ChestMenu.threeRows menu built in createMenu
     * and is reported both as the container size and as the Lootr info size.
     */
    public static final int SLOTS = 9 * 3;
    public long ticksAlive = 0;
    /**
     * -1 means never looted: any current epoch day is larger, so the first generateDailyLoot call
     * passes its day check.
     */
    public long lastLootDay = -1;
    public boolean activated = false;

    private float swallowedCoziness = 0f;
    private float reserveCoziness = 0f;
    /**
     * Stored as an immutable copy and written to NBT as three ints only when non-null.
     */
    private BlockPos parentPos = null;

    int tier = 0;

    /**
     * Starts random for a new chest, is replaced by the saved value on load if the tag has one,
     * and is re-rolled by setTier and by generateDailyLoot when a loot table is set.
     */
    private UUID lootrId = UUID.randomUUID();
    private NonNullList<ItemStack> items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);

    // --- ILOOTRBLOCKENTITY ADAPTERS ---
    @Override public java.util.UUID getInfoUUID() { return lootrId; }
    /**
     * The key is derived from lootrId, so every new id also gives a new info key.
     */
    @Override public String getInfoKey() { return ILootrInfo.generateInfoKey(lootrId); }
    @Override
    public boolean hasBeenOpened() {
        // A null opener set counts the same as an empty one: not opened.
        java.util.Set<java.util.UUID> openers = this.getActualOpeners();
        return openers != null && !openers.isEmpty();
    }

    public boolean isPhysicallyOpen() {
        return this.getPhysicalOpenerCount() > 0;
    }
    /**
     * Client open state is not tracked, so this always reports closed and the setter below ignores
     * its argument.
     */
    @Override public boolean isClientOpened() { return false; }
    @Override public void setClientOpened(boolean opened) {}
    @Override public net.minecraft.core.BlockPos getInfoPos() { return this.worldPosition; }
    @Override @org.jetbrains.annotations.Nullable public net.minecraft.network.chat.Component getInfoDisplayName() { return this.getDisplayName(); }
    /**
     * Before the entity has a level, the overworld is reported as its dimension.
     */
    @Override @org.jetbrains.annotations.NotNull public net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> getInfoDimension() { return this.level != null ? this.level.dimension() : net.minecraft.world.level.Level.OVERWORLD; }
    @Override public int getInfoContainerSize() { return SLOTS; }
    @Override @org.jetbrains.annotations.Nullable public NonNullList<ItemStack> getInfoReferenceInventory() { return items; }
    @Override public boolean isInfoReferenceInventory() { return false; }
    @Override public void markChanged() { this.setChanged(); }
    @Override public net.minecraft.world.level.Level getInfoLevel() { return this.level; }
    @Override public net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> getInfoLootTable() { return this.getLootTable(); }
    @Override public long getInfoLootSeed() { return this.lootTableSeed; }
    @Override public noobanidus.mods.lootr.common.api.data.LootrBlockType getInfoBlockType() { return LootrBlockType.CHEST; }

    @Override
    public noobanidus.mods.lootr.common.api.ILootrType getInfoNewType() {
        // A new anonymous type is built on each call; it names the vanilla chest as the
        // replacement block and has no replacement entity.
        return new noobanidus.mods.lootr.common.api.ILootrType() {
            @Override public net.minecraft.world.level.block.Block getReplacementBlock() { return net.minecraft.world.level.block.Blocks.CHEST; }
            @Override public String getName() { return "cozy_chest"; }
            @Override public net.minecraft.world.entity.EntityType<?> getReplacementEntity() { return null; }
        };
    }

    public float getSwallowedCoziness() { return swallowedCoziness; }
    public void setSwallowedCoziness(float amount) { this.swallowedCoziness = amount; setChanged(); }
    public float getReserveCoziness() { return reserveCoziness; }
    public void setReserveCoziness(float amount) { this.reserveCoziness = amount; setChanged(); }
    @Nullable public BlockPos getParentPos() { return parentPos; }
    /**
     * Copying with immutable() means a mutable position passed in cannot change the stored parent
     * later.
     */
    public void setParentPos(@Nullable BlockPos pos) { this.parentPos = pos == null ? null : pos.immutable(); setChanged(); }

    public CozyChestBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    @Override
    public void onLoad() {
        super.onLoad();
        // The assert only runs with assertions enabled; otherwise a null level fails on the next
        // line.
        assert level != null;
        if (!level.isClientSide && level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            // computeIfAbsent creates the dimension's set for its first chest, and being a set,
            // loading the same position twice leaves one entry.
            CozyChestManager.ACTIVE_CHESTS.computeIfAbsent(serverLevel.dimension(), k -> new java.util.HashSet<>()).add(worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        // Removal is done before super, and only on the server, matching onLoad, which registers
        // only server-side chests.
        if (level != null && !level.isClientSide) {
            var set = CozyChestManager.ACTIVE_CHESTS.get(level.dimension());
            if (set != null) set.remove(worldPosition);
        }
        super.setRemoved();
    }

    /**
     * Sets the tier, table and seed, then gives a fresh Lootr id so the change counts as a new
     * container, marks the entity for saving and, on the server, resends the unchanged state with
     * flag 3 so clients get the new data through getUpdatePacket.
     */
    public void setTier(int tier, @Nullable ResourceKey<LootTable> lootTable, long seed) {
        this.tier = tier;
        this.setLootTable(lootTable, seed);
        this.lootrId = UUID.randomUUID();
        this.setChanged();
        if (this.level != null && !this.level.isClientSide) {
            BlockState state = this.level.getBlockState(this.worldPosition);
            this.level.sendBlockUpdated(this.worldPosition, state, state, 3);
        }
    }

    // --- VANILLA INVENTORY HOOKS & MENU ---
    @Override protected NonNullList<ItemStack> getItems() { return this.items; }
    @Override protected void setItems(NonNullList<ItemStack> items) { this.items = items; }
    /**
     * Vanilla loot unpacking is a no-op here, so the table is not rolled into the shared items by
     * this method; loot reaches players through Lootr in openFor.
     */
    @Override public void unpackLootTable(@Nullable Player player) {}
    @Override public int getContainerSize() { return SLOTS; }
    @Override public void clearContent() { this.items.clear(); setChanged(); }
    @Override protected Component getDefaultName() { return Component.translatable("block.fogrule.cozy_chest"); }
    @Override protected AbstractContainerMenu createMenu(int containerId, Inventory playerInventory) { return ChestMenu.threeRows(containerId, playerInventory, this); }

    public void openFor(ServerPlayer player) {
        // Without a loot table the chest acts as a plain container and opens the menu from
        // createMenu.
        if (this.getLootTable() == null) { player.openMenu(this); return; }
        // The provider is built with the current lootrId, so a re-rolled id gives Lootr a new key
        // on the next open.
        var provider = ILootrInfoProvider.of(this, this.lootrId);
        LootrAPI.handleProviderOpen(provider, player);
    }

    // --- NBT ---
    @Override
    protected void saveAdditional(CompoundTag compound, HolderLookup.Provider registries) {
        super.saveAdditional(compound, registries);
        // trySaveLootTable writes the table and seed under its own keys, and the fields below
        // follow it. A chest without a loot table is a plain chest, so its items are written.
        if (!this.trySaveLootTable(compound)) net.minecraft.world.ContainerHelper.saveAllItems(compound, this.items, registries);

        // Custom fields follow the loot table or item data under their own keys.
        compound.putLong("TicksAlive", ticksAlive);
        compound.putLong("LastLootDay", lastLootDay);
        compound.putBoolean("Activated", activated);
        compound.putFloat("SwallowedCoziness", swallowedCoziness);
        compound.putFloat("ReserveCoziness", reserveCoziness);
        compound.putInt("Tier", tier);
        compound.putUUID("LootrId", lootrId);

        if (this.parentPos != null) {
            compound.putInt("ParentX", this.parentPos.getX());
            compound.putInt("ParentY", this.parentPos.getY());
            compound.putInt("ParentZ", this.parentPos.getZ());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag compound, HolderLookup.Provider registries) {
        super.loadAdditional(compound, registries);
        // Mirrors saveAdditional: items are read only when no loot table was loaded.
        if (!this.tryLoadLootTable(compound)) net.minecraft.world.ContainerHelper.loadAllItems(compound, this.items, registries);

        // Missing keys read as zero or false; an older tag without LastLootDay loads as 0, which
        // is still below today's epoch day, so loot can generate.
        this.ticksAlive = compound.getLong("TicksAlive");
        this.lastLootDay = compound.getLong("LastLootDay");
        this.activated = compound.getBoolean("Activated");
        this.swallowedCoziness = compound.getFloat("SwallowedCoziness");
        this.reserveCoziness = compound.getFloat("ReserveCoziness");
        this.tier = compound.getInt("Tier");

        // Without a saved id, the random id from construction is kept.
        if (compound.hasUUID("LootrId")) this.lootrId = compound.getUUID("LootrId");

        // The presence of ParentX alone decides; a tag without it clears any parent held before.
        if (compound.contains("ParentX")) {
            this.parentPos = new BlockPos(compound.getInt("ParentX"), compound.getInt("ParentY"), compound.getInt("ParentZ"));
        } else { this.parentPos = null; }
    }

    /**
     * Skips the day check by forcing generation; does nothing and sends no message on the client.
     */
    public void forceGenerateLoot(Player player) {
        if (this.level != null && !this.level.isClientSide()) {
            this.generateDailyLoot(true);
            player.sendSystemMessage(net.minecraft.network.chat.Component.literal("Successfully forced loot generation for this Cozy Chest."));
        }
    }

    public boolean tryGenerateTimedLoot(net.minecraft.server.level.ServerPlayer player) {
        if (this.level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            // The day logic lives in CozyChestManager.tryDailyProcess; off the server this reports
            // false.
            return CozyChestManager.tryDailyProcess(serverLevel, this.worldPosition, this, player);
        }
        return false;
    }

    public void generateDailyLoot(boolean force) {
        // Uses the server's real calendar date in its default time zone, not in-game time. With
        // lastLootDay 20000, a call on day 20000 changes nothing, while a call on day 20001 passes
        // and stores 20001.
        long currentEpochDay = java.time.LocalDate.now().toEpochDay();
        if (force || this.lastLootDay < currentEpochDay) {

            // Only roll a new Lootr id when a loot table is set; chests without one keep theirs
            if (this.getLootTable() != null) {
                this.lootrId = java.util.UUID.randomUUID();
            }

            this.lastLootDay = currentEpochDay;
            this.setChanged();

            if (this.level != null && !this.level.isClientSide) {
                BlockState state = this.level.getBlockState(this.worldPosition);
                this.level.sendBlockUpdated(this.worldPosition, state, state, 3);
            }
        }
    }

    /**
     * Counts server ticks only; the count is saved with the entity as TicksAlive.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, CozyChestBlockEntity be) { be.ticksAlive++; }

    // --- CLIENT SYNC DATA ---
    @Override public net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket getUpdatePacket() { return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this); }
    /**
     * Clients get the same fields as disk saves, so a plain chest's items are included as well.
     */
    @Override public net.minecraft.nbt.CompoundTag getUpdateTag(HolderLookup.Provider registries) { CompoundTag tag = new CompoundTag(); this.saveAdditional(tag, registries); return tag; }
    /**
     * Clients are always given an empty opener set.
     */
    @Override @Nullable public java.util.Set<UUID> getClientOpeners() { return java.util.Set.of(); }

    public int getTier() { return tier; }
}

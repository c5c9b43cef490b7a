package com.zendetia.fogrule.example;

import com.zendetia.fogrule.chest.CozyChestBlock;
import com.zendetia.fogrule.chest.CozyChestBlockEntity;
import com.zendetia.fogrule.chest.CozyChestManager;
import com.zendetia.fogrule.chest.CozyChestRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModLoader;

/**
 * Starts the mod in the stand-in host (stubs/): a survival player places three campfires and a
 * cozy chest, the server ticks, and an administrator's call upgrades every chest at once.
 */
public class FogRuleExample {

    /**
     * Prints the chest's previewed tier, then its tier, loot table and the player's messages
     * after upgradeAll.
     */
    public static void main(String[] args) throws Exception {
        ModLoader.load("fogrule");
        MinecraftServer server = ModLoader.startServer(null);
        ServerLevel level = server.overworld();

        ServerPlayer player = new ServerPlayer(level);
        // The player stands in chunk (0, 1), inside the 4-chunk playerChunkRadius of the campfires
        // and the chest in chunk (0, 0), so its coziness is refreshed and it gets the upgrade
        // messages.
        player.moveTo(8.5, 64, 24.5, 0f, 0f);
        server.getPlayerList().placeNewPlayer(player);

        // Three campfires of coziness 5 each make 15, enough for tier 1 (threshold 10).
        for (int i = 0; i < 3; i++) {
            player.placeBlock(new BlockPos(4 + 2 * i, 64, 4), Blocks.CAMPFIRE.defaultBlockState());
        }
        BlockPos chestPos = new BlockPos(8, 64, 8);
        player.placeBlock(chestPos, CozyChestRegistry.COZY_CHEST.get().defaultBlockState());

        for (int i = 0; i < 100; i++) {
            server.tickServer();
        }
        // The TIER state holds the placement preview; the chest's own tier stays 0 until its
        // process runs.
        System.out.println("Previewed tier: " + level.getBlockState(chestPos).getValue(CozyChestBlock.TIER));

        // Processes every saved chest at once, whatever the hour or the chest's age.
        CozyChestManager.upgradeAll(server);
        CozyChestBlockEntity chest = (CozyChestBlockEntity) level.getBlockEntity(chestPos);
        System.out.println("Tier after upgradeAll: " + chest.getTier());
        System.out.println("Loot table: " + chest.getLootTable().location());
        for (Component message : player.getMessages()) {
            System.out.println("Message: " + message.getString());
        }
    }
}

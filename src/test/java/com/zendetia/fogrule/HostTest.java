package com.zendetia.fogrule;

import com.zendetia.fogrule.chest.CozyChestBlockEntity;
import com.zendetia.fogrule.chest.CozyChestManager;
import com.zendetia.fogrule.chest.CozyChestRegistry;
import com.zendetia.fogrule.cozy.CozinessEngine;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.TimeZone;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Each test gets the mod loaded by the stand-in's loading, a new server and a clean static state;
 * the config values and the time zone that a test changes are put back after it.
 */
abstract class HostTest {
    static final BlockPos CHEST = new BlockPos(8, 64, 8);

    MinecraftServer server;
    ServerLevel level;
    private final Deque<Runnable> restore = new ArrayDeque<>();

    @BeforeEach
    void startServer() throws Exception {
        ModLoader.load("fogrule");
        // These static collections outlive a server; left filled, one test's chests and offsets
        // would carry into the next.
        CozyChestManager.ACTIVE_CHESTS.clear();
        CozinessEngine.chestSwallowedOffsets.clear();
        CozinessEngine.dirtyPlayers.clear();
        // null starts a new save with empty saved data.
        server = ModLoader.startServer(null);
        level = server.overworld();
    }

    @AfterEach
    void putBack() {
        // push puts each entry at the front, so restores run newest first and a value set twice
        // ends at its first old value.
        restore.forEach(Runnable::run);
    }

    <T> void set(ModConfigSpec.ConfigValue<T> value, T newValue) {
        T old = value.get();
        restore.push(() -> value.set(old));
        value.set(newValue);
    }

    /** Sets the default time zone to an offset where the local hour is the one given. */
    void atLocalHour(int hour) {
        TimeZone old = TimeZone.getDefault();
        restore.push(() -> TimeZone.setDefault(old));
        // The offset lies in -12..11. With UTC at hour 3 and hour 21 asked: floorMod(30, 24) - 12
        // = -6, and 3 at UTC is 21 at -6.
        int offset = Math.floorMod(hour - LocalTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
    }

    ServerPlayer join(double x, double z) {
        ServerPlayer player = new ServerPlayer(level);
        player.moveTo(x, 64, z, 0f, 0f);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** The player places campfires (coziness 5 each) in a row along x from the position. */
    void campfires(ServerPlayer player, BlockPos from, int count) {
        for (int i = 0; i < count; i++) {
            player.placeBlock(from.offset(i, 0, 0), Blocks.CAMPFIRE.defaultBlockState());
        }
    }

    CozyChestBlockEntity placeChest(ServerPlayer player, BlockPos pos) {
        player.placeBlock(pos, CozyChestRegistry.COZY_CHEST.get().defaultBlockState());
        return (CozyChestBlockEntity) level.getBlockEntity(pos);
    }

    /** Three campfires (15, tier 1) and a chest at CHEST, activated by upgradeAll. */
    CozyChestBlockEntity activeChest(ServerPlayer player) {
        campfires(player, new BlockPos(2, 64, 2), 3);
        CozyChestBlockEntity chest = placeChest(player, CHEST);
        CozyChestManager.upgradeAll(server);
        return chest;
    }

    /** Ticks the server up to the next 20-tick pass. */
    void tickPass() {
        // do-while ticks at least once, so a call on a multiple of 20 moves on to the next pass.
        do {
            server.tickServer();
        } while (server.getTickCount() % 20 != 0);
    }
}

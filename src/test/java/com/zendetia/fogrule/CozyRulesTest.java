/*
 * Each test builds its world by having a joined player place campfires, lanterns, torches and
 * chests. It then calls the mod's chest and coziness code directly and checks block state or the
 * chest's own fields. HostTest gives every test a fresh server with the static chest and coziness
 * maps emptied, and it undoes config and time zone changes afterwards, so a test that raises a
 * threshold or shifts the clock cannot affect the next one. Limits are tested from both sides: a
 * value exactly at the limit and one just short of it.
 */
package com.zendetia.fogrule;

import static org.junit.jupiter.api.Assertions.*;

import com.zendetia.fogrule.chest.CozyChestBlock;
import com.zendetia.fogrule.chest.CozyChestBlockEntity;
import com.zendetia.fogrule.chest.CozyChestManager;
import com.zendetia.fogrule.cozy.ChunkCozinessData;
import com.zendetia.fogrule.cozy.CozinessOffsetSavedData;
import com.zendetia.fogrule.cozy.DimChunkPos;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/**
 * The rules that the jobs rest on: tier bounds, position packing, offsets, the reserve drain,
 * and the gates of the daily process.
 */
class CozyRulesTest extends HostTest {

    @Test
    void tiersStartAtEachThresholdAndNotJustBelow() {
        // Coziness {campfires, lanterns, torches}: 10, 9, 30, 29, 60 and 59 against thresholds 10, 30, 60.
        int[][] cases = {{2, 0, 0, 1}, {1, 1, 1, 0}, {6, 0, 0, 2}, {5, 1, 1, 1}, {12, 0, 0, 3}, {11, 1, 1, 2}};
        ServerPlayer player = join(0, 0);
        for (int i = 0; i < cases.length; i++) {
            // Chests 200 blocks apart collect from chunks of their own.
            BlockPos base = new BlockPos(i * 200, 64, 0);
            campfires(player, base, cases[i][0]);
            if (cases[i][1] > 0) player.placeBlock(base.offset(0, 0, 1), Blocks.LANTERN.defaultBlockState());
            if (cases[i][2] > 0) player.placeBlock(base.offset(1, 0, 1), Blocks.TORCH.defaultBlockState());
            placeChest(player, base.offset(0, 0, 4));
            // The tier is read straight after placing, so it is worked out when the chest is
            // placed, with no upgrade pass.
            assertEquals(cases[i][3], level.getBlockState(base.offset(0, 0, 4)).getValue(CozyChestBlock.TIER), "case " + i);
        }
    }

    @Test
    void packedPositionsUnpackToTheSamePositionAtChunkEdgesAndNegativeY() {
        for (BlockPos pos : List.of(new BlockPos(0, -64, 0), new BlockPos(15, 319, 15), new BlockPos(-1, -1, -16),
                new BlockPos(-16, -64, 31), new BlockPos(31, 0, -17))) {
            int packed = ChunkCozinessData.packPos(pos);
            // The arithmetic shift floors negatives, so x -1 gives chunk -1 and z -17 gives chunk
            // -2, the chunks those positions lie in.
            assertEquals(pos, ChunkCozinessData.unpackPos(packed, pos.getX() >> 4, pos.getZ() >> 4));
        }
    }

    @Test
    void addToNeverGoesBelowZeroAndDropsAnEntryAtZero() {
        CozinessOffsetSavedData data = CozinessOffsetSavedData.create();
        DimChunkPos pos = DimChunkPos.of(level, 0, 0);
        data.addTo(pos, 2.5f);
        assertEquals(2.5f, data.getOffsets().get(pos));
        // 2.5 - 4 would be -1.5; the entry is removed instead of being kept at a negative or zero
        // value.
        data.addTo(pos, -4f);
        assertFalse(data.getOffsets().containsKey(pos));
        data.addTo(pos, 3f);
        data.addTo(pos, -3f);
        assertFalse(data.getOffsets().containsKey(pos));
        assertTrue(data.isDirty());
    }

    @Test
    void theDrainTakesTheNearestReservesFirstAndOnlyWhatIsNeeded() {
        ServerPlayer player = join(8, 30);
        // The farther chest comes before the nearer one in the tracked set's order, so only
        // sorting by distance drains the nearer one first.
        CozyChestBlockEntity far = placeChest(player, CHEST.offset(-15, 0, 0));
        CozyChestBlockEntity near = placeChest(player, CHEST.offset(2, 0, 0));
        CozyChestBlockEntity needy = placeChest(player, CHEST);
        far.ticksAlive = 1000;
        near.ticksAlive = 500;
        far.setReserveCoziness(10f);
        near.setReserveCoziness(15f);
        set(FogRuleConfig.COZY_CHEST_TIER3_THRESHOLD, 20.0);

        // CHEST needs 20: near, 2 blocks off, gives all of its 15, then far, 15 blocks off, gives
        // 5 of its 10, which leaves it 5.
        CozyChestManager.activateChest(level, CHEST);
        assertEquals(20f, needy.getSwallowedCoziness());
        assertEquals(0f, near.getReserveCoziness());
        assertEquals(5f, far.getReserveCoziness());
        assertEquals(CHEST.offset(-15, 0, 0), needy.getParentPos());
    }

    @Test
    void aChestIsDueOnlyWhenOlderThanADayFromHourTwentyAndNotYetLootedToday() {
        ServerPlayer player = join(8, 30);
        campfires(player, new BlockPos(2, 64, 2), 3);
        CozyChestBlockEntity chest = placeChest(player, CHEST);

        atLocalHour(21);
        // Being exactly one day old is not enough; the age must be above REAL_DAY_TICKS.
        chest.ticksAlive = CozyChestManager.REAL_DAY_TICKS;
        assertFalse(chest.tryGenerateTimedLoot(player));
        chest.ticksAlive = CozyChestManager.REAL_DAY_TICKS + 1;
        // LocalDate.now() reads the default zone that atLocalHour just shifted, so this is today
        // in the test's local time.
        chest.lastLootDay = java.time.LocalDate.now().toEpochDay();
        assertFalse(chest.tryGenerateTimedLoot(player));
        chest.lastLootDay = -1;
        atLocalHour(19);
        assertFalse(chest.tryGenerateTimedLoot(player));
        // A refused attempt leaves the chest unactivated.
        assertFalse(chest.activated);

        // Hour 20 is the first hour allowed, one after the 19 just refused.
        atLocalHour(20);
        assertTrue(chest.tryGenerateTimedLoot(player));
        assertTrue(chest.activated);
    }
}

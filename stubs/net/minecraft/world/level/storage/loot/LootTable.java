// Stand-in for Minecraft's LootTable; only its keys are used.
package net.minecraft.world.level.storage.loot;

public class LootTable {
}

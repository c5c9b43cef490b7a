// Stand-in for Minecraft's Mob.
package net.minecraft.world.entity;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public abstract class Mob extends LivingEntity {
    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }
    /** The stand-in's mobs have no gear or group data to roll. */
    public Object finalizeSpawn(LevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, Object groupData) {
        return groupData;
    }
}

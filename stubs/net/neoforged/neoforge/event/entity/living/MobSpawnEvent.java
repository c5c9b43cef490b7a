// Stand-in for NeoForge's MobSpawnEvent.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.Event;

public abstract class MobSpawnEvent extends Event {
    private final Mob entity;
    private final LevelAccessor level;

    protected MobSpawnEvent(Mob entity, LevelAccessor level) { this.entity = entity; this.level = level; }
    public Mob getEntity() { return entity; }
    public LevelAccessor getLevel() { return level; }
    public double getX() { return entity.position().x; }
    public double getY() { return entity.position().y; }
    public double getZ() { return entity.position().z; }

    /** Posted before a mob spawns at its position; FAIL stops the spawn. */
    public static class PositionCheck extends MobSpawnEvent {
        /**
         * Has no SUCCEED, which NeoForge offers to let a spawn skip the usual position checks.
         */
        public enum Result { DEFAULT, FAIL }

        private final MobSpawnType spawnType;
        private Result result = Result.DEFAULT;

        public PositionCheck(Mob entity, LevelAccessor level, MobSpawnType spawnType) { super(entity, level); this.spawnType = spawnType; }
        public MobSpawnType getSpawnType() { return spawnType; }
        public Result getResult() { return result; }
        public void setResult(Result result) { this.result = result; }
    }
}

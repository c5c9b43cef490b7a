// Stand-in for Minecraft's Entity: a position in a level, with the fields the mod reads and writes.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    protected Level level;
    private final UUID uuid = UUID.randomUUID();
    private final CompoundTag persistentData = new CompoundTag();
    private double x, y, z;
    public double xo, yo, zo, xOld, yOld, zOld;
    private Vec3 deltaMovement = Vec3.ZERO;
    public boolean hurtMarked;

    protected Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }
    public EntityType<?> getType() { return type; }
    public UUID getUUID() { return uuid; }
    public CompoundTag getPersistentData() { return persistentData; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    /**
     * The rotation arguments are ignored, unlike Minecraft, where moveTo also sets the entity's
     * yaw and pitch.
     */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = xOld = x;
        yo = yOld = y;
        zo = zOld = z;
    }
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }
    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    /** The stand-in never removes entities. */
    public boolean isRemoved() { return false; }
}

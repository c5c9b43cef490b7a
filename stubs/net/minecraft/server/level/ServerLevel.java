// Stand-in for Minecraft's ServerLevel: chunks, saved data, players and entities, and a natural spawn attempt.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionDataStorage dataStorage) {
        super(dimension);
        this.server = server;
        this.dataStorage = dataStorage;
    }
    public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    @Override public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) { return chunkSource.getChunk(x, z, load); }
    public List<ServerPlayer> players() { return players; }
    /**
     * This stub returns a fixed instance; the game derives it from difficulty, chunk inhabited
     * time and moon phase.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(); }

    /**
     * This stub always adds and returns true; the game can refuse an entity and return false.
     */
    public boolean addFreshEntity(Entity entity) { return entities.add(entity); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        // Here an entity counts only when its position lies in the box; the game takes every
        // entity whose bounding box meets it.
        return entities.stream().filter(e -> type.isInstance(e) && box.contains(e.position())).map(type::cast).toList();
    }
    /** Particles are only drawn by clients. */
    public int sendParticles(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return 0; }

    /** Runs the ticker that each block entity's block gives on the server. */
    @SuppressWarnings("unchecked")
    public void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            BlockState state = getBlockState(be.getBlockPos());
            if (!(state.getBlock() instanceof EntityBlock block)) continue;
            BlockEntityTicker<BlockEntity> ticker = block.getTicker(this, state, (BlockEntityType<BlockEntity>) be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }

    /** A spawn attempt as the game makes it: PositionCheck is posted, and the mob is added unless the result is FAIL. */
    public Mob trySpawn(EntityType<? extends Mob> type, BlockPos pos, MobSpawnType spawnType) {
        Mob mob = type.create(this);
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0f, 0f);
        MobSpawnEvent.PositionCheck check = NeoForge.EVENT_BUS.post(new MobSpawnEvent.PositionCheck(mob, this, spawnType));
        // On the default result NeoForge still runs the mob's own spawn checks; this stub spawns
        // on any result but FAIL.
        if (check.getResult() == MobSpawnEvent.PositionCheck.Result.FAIL) return null;
        mob.finalizeSpawn(this, getCurrentDifficultyAt(pos), spawnType, null);
        addFreshEntity(mob);
        return mob;
    }
}

// Stand-in for Minecraft's EntityType: the monsters that the mod spawns, and the player.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /**
     * Each monster type builds a plain Monster, unlike Minecraft, where each type makes its own
     * class, such as a zombie.
     */
    public static final EntityType<Monster> ZOMBIE = new EntityType<>(Monster::new);
    public static final EntityType<Monster> SKELETON = new EntityType<>(Monster::new);
    public static final EntityType<Monster> SPIDER = new EntityType<>(Monster::new);
    public static final EntityType<Monster> CREEPER = new EntityType<>(Monster::new);
    public static final EntityType<Monster> WITCH = new EntityType<>(Monster::new);
    public static final EntityType<Monster> ENDERMAN = new EntityType<>(Monster::new);
    public static final EntityType<Monster> HUSK = new EntityType<>(Monster::new);
    public static final EntityType<Monster> STRAY = new EntityType<>(Monster::new);
    public static final EntityType<Monster> CAVE_SPIDER = new EntityType<>(Monster::new);
    /** Players join through the player list and are never made from their type. */
    public static final EntityType<Player> PLAYER = new EntityType<>((type, level) -> null);

    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(BiFunction<EntityType<T>, Level, T> factory) { this.factory = factory; }
    public T create(Level level) { return factory.apply(this, level); }
}

// Stand-in for Minecraft's DifficultyInstance; the stand-in's mobs do not read it.
package net.minecraft.world;

public class DifficultyInstance {
}

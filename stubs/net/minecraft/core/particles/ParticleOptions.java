// Stand-in for Minecraft's ParticleOptions; particles are only drawn by clients.
package net.minecraft.core.particles;

public interface ParticleOptions {
}

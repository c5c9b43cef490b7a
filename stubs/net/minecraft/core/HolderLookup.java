// Stand-in for Minecraft's HolderLookup; the registries' lookup is only handed through here.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
        Provider EMPTY = new Provider() {};
    }
}

// Stand-in for Minecraft's ResourceLocation: a namespaced id.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    /** Parses "namespace:path" (namespace minecraft when left out); throws on characters ids may not hold. */
    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        // A leading colon throws here; Minecraft assumes minecraft.
        String ns = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        if (!ns.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in id " + id);
        }
        return new ResourceLocation(ns, path);
    }
    @Override public String toString() { return namespace + ":" + path; }
}

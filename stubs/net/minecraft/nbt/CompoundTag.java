// Stand-in for Minecraft's CompoundTag: named values that read back as written, 0 or empty when missing.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new HashMap<>();

    private <T> T read(String key, Class<T> type, T fallback) {
        Object v = values.get(key);
        return type.isInstance(v) ? type.cast(v) : fallback;
    }
    public boolean contains(String key) { return values.containsKey(key); }
    public void put(String key, Tag tag) { values.put(key, tag); }
    public void putString(String key, String v) { values.put(key, v); }
    public void putInt(String key, int v) { values.put(key, v); }
    public void putLong(String key, long v) { values.put(key, v); }
    public void putFloat(String key, float v) { values.put(key, v); }
    public void putBoolean(String key, boolean v) { values.put(key, v); }
    public void putIntArray(String key, int[] v) { values.put(key, v.clone()); }
    public void putUUID(String key, UUID v) { values.put(key, v); }
    public String getString(String key) { return read(key, String.class, ""); }
    /**
     * Only a value put with putInt reads back here; Minecraft's getInt also converts other numeric
     * tags.
     */
    public int getInt(String key) { return read(key, Integer.class, 0); }
    public long getLong(String key) { return read(key, Long.class, 0L); }
    public float getFloat(String key) { return read(key, Float.class, 0f); }
    public boolean getBoolean(String key) { return read(key, Boolean.class, false); }
    public int[] getIntArray(String key) { return read(key, int[].class, new int[0]).clone(); }
    public boolean hasUUID(String key) { return values.get(key) instanceof UUID; }
    public UUID getUUID(String key) { return read(key, UUID.class, null); }

    /** The list under the key when all its entries are of the type asked (10: compounds), else an empty list. */
    public ListTag getList(String key, int type) {
        ListTag list = read(key, ListTag.class, new ListTag());
        // Only type 10 is checked here; Minecraft compares the element type with any type asked
        // and gives an empty list on a mismatch.
        boolean typed = type != 10 || list.stream().allMatch(CompoundTag.class::isInstance);
        return typed ? list : new ListTag();
    }
}

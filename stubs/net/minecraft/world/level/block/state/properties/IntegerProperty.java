// Stand-in for Minecraft's IntegerProperty; the default state holds the minimum.
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty extends Property<Integer> {
    private IntegerProperty(String name, int min) { super(name, min); }
    /**
     * Max is ignored here, unlike Minecraft, which checks it.
     */
    public static IntegerProperty create(String name, int min, int max) { return new IntegerProperty(name, min); }
}

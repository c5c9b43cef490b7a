// Stand-in for Minecraft's ItemStack; the mod only uses the empty stack.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack();

    private ItemStack() {}
}

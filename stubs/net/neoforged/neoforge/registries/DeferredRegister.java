// Stand-in for NeoForge's DeferredRegister: its entries register when their RegisterEvent reaches the bus it is attached to.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    private final Map<DeferredHolder<T, ?>, Supplier<?>> entries = new LinkedHashMap<>();

    protected DeferredRegister(Registry<T> registry, String namespace) { this.registry = registry; this.namespace = namespace; }
    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) { return new DeferredRegister<>(registry, namespace); }
    public static Blocks createBlocks(String namespace) { return new Blocks(namespace); }
    public static Items createItems(String namespace) { return new Items(namespace); }

    /**
     * Takes a repeated name without complaint, where NeoForge throws on a duplicate registration.
     */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        DeferredHolder<T, I> holder = createHolder(ResourceKey.create(registry.key(), ResourceLocation.parse(namespace + ":" + name)));
        entries.put(holder, supplier);
        return holder;
    }
    protected <I extends T> DeferredHolder<T, I> createHolder(ResourceKey<T> key) { return new DeferredHolder<>(key); }

    /** Attaches the register to a mod bus; without it, its entries never register. */
    public void register(IEventBus bus) {
        // Can be attached to several buses here; NeoForge throws when one register is attached to
        // a second bus.
        bus.addListener(RegisterEvent.class, event -> {
            if (!event.getRegistryKey().equals(registry.key())) return;
            entries.forEach((holder, supplier) -> {
                @SuppressWarnings("unchecked") T value = (T) supplier.get();
                registry.register(holder.getId(), value);
                holder.bind(value);
            });
        });
    }

    public static class Blocks extends DeferredRegister<Block> {
        private Blocks(String namespace) { super(BuiltInRegistries.BLOCK, namespace); }
        @SuppressWarnings("unchecked")
        @Override public <B extends Block> DeferredBlock<B> register(String name, Supplier<? extends B> supplier) { return (DeferredBlock<B>) super.register(name, supplier); }
        @Override protected <I extends Block> DeferredHolder<Block, I> createHolder(ResourceKey<Block> key) { return new DeferredBlock<>(key); }
    }

    public static class Items extends DeferredRegister<Item> {
        private Items(String namespace) { super(BuiltInRegistries.ITEM, namespace); }
        @SuppressWarnings("unchecked")
        public DeferredItem<BlockItem> registerSimpleBlockItem(String name, Supplier<? extends Block> block) {
            return (DeferredItem<BlockItem>) register(name, () -> new BlockItem(block.get(), new Item.Properties()));
        }
        @Override protected <I extends Item> DeferredHolder<Item, I> createHolder(ResourceKey<Item> key) { return new DeferredItem<>(key); }
    }
}

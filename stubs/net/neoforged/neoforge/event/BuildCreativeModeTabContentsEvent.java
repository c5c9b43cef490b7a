// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent: what is accepted goes into that tab.
package net.neoforged.neoforge.event;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<Item> entries;

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey, List<Item> entries) { this.tabKey = tabKey; this.entries = entries; }
    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }
    public void accept(Supplier<? extends Item> item) { entries.add(item.get()); }
}

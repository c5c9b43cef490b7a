// Stand-in for FML's loading and the server start: the host's part, kept once for the example and the tests.
package net.neoforged.fml;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final Map<String, ModContainer> LOADED = new HashMap<>();
    private static final Map<ResourceKey<CreativeModeTab>, List<Item>> TAB_CONTENTS = new LinkedHashMap<>();

    private ModLoader() {}

    /**
     * Loads a mod once in the JVM (asking again hands back the loaded one): builds its bus,
     * constructs its @Mod class, registers its @EventBusSubscriber classes on the game bus, posts
     * the RegisterEvents in the game's order, then builds the creative tabs.
     */
    public static synchronized ModContainer load(String modId) throws Exception {
        if (LOADED.containsKey(modId)) return LOADED.get(modId);
        List<Class<?>> classes = scanClasses();
        Class<?> modClass = classes.stream()
                .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\")"));
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId, modBus);
        modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        for (Class<?> c : classes) {
            EventBusSubscriber subscriber = c.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId)) {
                NeoForge.EVENT_BUS.register(c);
            }
        }
        // Only these five registries get a RegisterEvent; NeoForge posts one for every registry.
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.MENU,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, NeoForgeRegistries.ATTACHMENT_TYPES)) {
            modBus.post(new RegisterEvent(registry));
        }
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.TABS) {
            modBus.post(new BuildCreativeModeTabContentsEvent(tab, TAB_CONTENTS.computeIfAbsent(tab, k -> new ArrayList<>())));
        }
        LOADED.put(modId, container);
        return container;
    }

    /** The items that the loaded mods put in a creative tab. */
    public static List<Item> getTabContents(ResourceKey<CreativeModeTab> tab) { return TAB_CONTENTS.getOrDefault(tab, List.of()); }

    /** Starts a server (of the previous one's save, or a new one when null) and posts LevelEvent.Load for each level. */
    public static MinecraftServer startServer(MinecraftServer previous) {
        MinecraftServer server = new MinecraftServer(previous);
        for (ServerLevel level : server.getAllLevels()) NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        return server;
    }

    /** Every class compiled beside the loader, loaded without being initialized. */
    private static List<Class<?>> scanClasses() throws Exception {
        Path root = Path.of(ModLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                classes.add(Class.forName(name.substring(0, name.length() - 6), false, ModLoader.class.getClassLoader()));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Can't scan " + root, e);
        }
        return classes;
    }
}

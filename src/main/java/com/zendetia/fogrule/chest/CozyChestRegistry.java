/*
 * Sets up deferred registers under the "fogrule" namespace for the cozy chest block, its block
 * entity type and its block item, and adds the item to the Building Blocks creative tab. Entries
 * are only created once register(bus) has attached each deferred register to the mod event bus.
 * The block entity type's factory reads COZY_CHEST_BE itself, so it resolves only after
 * registration.
 */
package com.zendetia.fogrule.chest;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CozyChestRegistry {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("fogrule");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("fogrule");
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(BuiltInRegistries.MENU, "fogrule");
    public static final DeferredRegister<net.minecraft.world.level.block.entity.BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "fogrule");

    /**
     * Breaking strength 2.5 with wood sounds; noOcclusion stops the block from hiding the faces of
     * neighbouring blocks.
     */
    public static final DeferredBlock<com.zendetia.fogrule.chest.CozyChestBlock> COZY_CHEST =
            BLOCKS.register("cozy_chest",
                    () -> new com.zendetia.fogrule.chest.CozyChestBlock(
                            net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                                    .strength(2.5f)
                                    .sound(net.minecraft.world.level.block.SoundType.WOOD)
                                    .noOcclusion()
                    ));

    // The block entity factory looks up its own type lazily through the holder
    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.level.block.entity.BlockEntityType<?>, net.minecraft.world.level.block.entity.BlockEntityType<com.zendetia.fogrule.chest.CozyChestBlockEntity>> COZY_CHEST_BE =
            BLOCK_ENTITIES.register("cozy_chest", () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder.of((pos, state) -> new com.zendetia.fogrule.chest.CozyChestBlockEntity(CozyChestRegistry.COZY_CHEST_BE.get(), pos, state), COZY_CHEST.get()).build(null));

    /**
     * A plain block item that places COZY_CHEST, under the same name.
     */
    public static final DeferredItem<net.minecraft.world.item.BlockItem> COZY_CHEST_ITEM = ITEMS.registerSimpleBlockItem("cozy_chest", COZY_CHEST);

    /**
     * Blocks are attached before block entities, whose type is built from COZY_CHEST.get(), and
     * before the item that wraps the block.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        BLOCK_ENTITIES.register(bus);
        ITEMS.register(bus);
        MENUS.register(bus);
    }

    /**
     * Called for every creative tab as it builds its contents; only the Building Blocks tab gets
     * the chest item, and other tabs are left unchanged.
     */
    @SubscribeEvent
    public static void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.BUILDING_BLOCKS) {
            event.accept(COZY_CHEST_ITEM);
        }
    }
}

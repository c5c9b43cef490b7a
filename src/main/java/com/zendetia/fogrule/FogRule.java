package com.zendetia.fogrule;

import com.zendetia.fogrule.chest.CozyChestManager;
import com.zendetia.fogrule.chest.CozyChestRegistry;
import com.zendetia.fogrule.cozy.ChunkCozinessData;
import com.zendetia.fogrule.cozy.CozinessEngine;
import com.zendetia.fogrule.cozy.CozinessOffsetSavedData;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * The mod's entry point, constructed by the loader: attaches the registers and the creative tab
 * listener to the mod bus, registers the config, and restores the saved chest state whenever a
 * server level loads.
 */
@Mod("fogrule")
public class FogRule {

    /**
     * The registers go on the mod bus here, in the constructor, so they are attached before the
     * loader fires its registry events.
     */
    public FogRule(IEventBus modBus, ModContainer container) {
        CozyChestRegistry.register(modBus);
        modBus.addListener(BuildCreativeModeTabContentsEvent.class, CozyChestRegistry::addCreative);
        ChunkCozinessData.ATTACHMENT_TYPES.register(modBus);
        container.registerConfig(ModConfig.Type.COMMON, FogRuleConfig.SPEC);
        NeoForge.EVENT_BUS.addListener(LevelEvent.Load.class, FogRule::onLevelLoad);
    }

    /**
     * Refills the tracked chests and the swallowed offsets from the level's saved data, so that
     * after a restart chests neither lose track of each other nor swallow the same coziness again.
     */
    private static void onLevelLoad(LevelEvent.Load event) {
        // Load also fires for client levels, which have no saved data.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        CozyChestManager.loadChestsForLevel(level);
        // The offset store covers the whole save with dimension-keyed entries, so each level load
        // puts the same entries again and the latest saved values win.
        CozinessEngine.chestSwallowedOffsets.putAll(CozinessOffsetSavedData.get(level).getOffsets());
    }
}

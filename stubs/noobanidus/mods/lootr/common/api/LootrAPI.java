// Stand-in for the Lootr API: one inventory per info id and player, opened as a chest menu. Rolling loot into them is Minecraft's loot system, which the stand-in has no tables for, so they open empty.
package noobanidus.mods.lootr.common.api;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import noobanidus.mods.lootr.common.api.data.ILootrInfo;
import noobanidus.mods.lootr.common.api.data.ILootrInfoProvider;

public class LootrAPI {
    /**
     * Kept only in memory, so inventories and openers are lost on restart, unlike Lootr, which
     * saves them with the world.
     */
    private static final Map<UUID, Map<UUID, Container>> INVENTORIES = new ConcurrentHashMap<>();
    private static final Map<UUID, Set<UUID>> OPENERS = new ConcurrentHashMap<>();

    /** Opens the player's own inventory of the provider's id, made on first use, and records the player as an opener. */
    public static void handleProviderOpen(ILootrInfoProvider provider, ServerPlayer player) {
        ILootrInfo info = provider.getInfo();
        UUID id = provider.getInfoUUID();
        Container inventory = INVENTORIES.computeIfAbsent(id, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(player.getUUID(), k -> info::getInfoContainerSize);
        OPENERS.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet()).add(player.getUUID());
        player.openMenu(new MenuProvider() {
            @Override public Component getDisplayName() { return info.getInfoDisplayName(); }
            @Override public AbstractContainerMenu createMenu(int containerId, Inventory inv, Player p) { return ChestMenu.threeRows(containerId, inv, inventory); }
        });
    }
    public static Set<UUID> getOpeners(UUID id) { return OPENERS.getOrDefault(id, Set.of()); }
    /** Whether the player's open menu is over one of the id's inventories. */
    public static boolean isViewing(Player player, UUID id) {
        return player.containerMenu instanceof ChestMenu menu && INVENTORIES.getOrDefault(id, Map.of()).containsValue(menu.getContainer());
    }
}

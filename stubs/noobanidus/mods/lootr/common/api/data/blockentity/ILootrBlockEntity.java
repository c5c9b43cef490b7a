// Stand-in for the Lootr API's ILootrBlockEntity.
package noobanidus.mods.lootr.common.api.data.blockentity;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import noobanidus.mods.lootr.common.api.LootrAPI;
import noobanidus.mods.lootr.common.api.data.ILootrInfo;

public interface ILootrBlockEntity extends ILootrInfo {
    boolean hasBeenOpened();
    boolean isClientOpened();
    void setClientOpened(boolean opened);
    Set<UUID> getClientOpeners();

    /** The players of its level whose open menu is one of this container's inventories. */
    default int getPhysicalOpenerCount() {
        return getInfoLevel() instanceof ServerLevel level
                ? (int) level.players().stream().filter(p -> LootrAPI.isViewing(p, getInfoUUID())).count() : 0;
    }
}

// Stand-in for the Lootr API's ILootrInfoProvider: a container's loot info with the id that keys its inventories.
package noobanidus.mods.lootr.common.api.data;

import java.util.UUID;

public interface ILootrInfoProvider {
    ILootrInfo getInfo();

    UUID getInfoUUID();

    static ILootrInfoProvider of(ILootrInfo info, UUID id) {
        return new ILootrInfoProvider() {
            @Override public ILootrInfo getInfo() { return info; }
            @Override public UUID getInfoUUID() { return id; }
        };
    }
}

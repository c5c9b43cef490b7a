// Stand-in for the Lootr API's ILootrType.
package noobanidus.mods.lootr.common.api;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

public interface ILootrType {
    Block getReplacementBlock();

    String getName();

    EntityType<?> getReplacementEntity();
}

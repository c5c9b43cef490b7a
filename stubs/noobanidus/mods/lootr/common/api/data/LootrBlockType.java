// Stand-in for the Lootr API's LootrBlockType.
package noobanidus.mods.lootr.common.api.data;

public enum LootrBlockType {
    CHEST
}

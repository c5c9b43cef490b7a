// Stand-in for Minecraft's StateDefinition: the properties of a block's states.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final S any;

    private StateDefinition(S any) { this.any = any; }
    /** The state holding each property's default value. */
    public S any() { return any; }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<Property<?>, Object> values = new LinkedHashMap<>();

        public Builder(O owner) { this.owner = owner; }
        public Builder<O, S> add(Property<?>... properties) {
            for (Property<?> p : properties) values.put(p, p.defaultValue());
            return this;
        }
        /**
         * Makes only the default state; Minecraft builds a state for each combination of values.
         */
        @SuppressWarnings("unchecked")
        public StateDefinition<O, S> create() { return new StateDefinition<>((S) new BlockState((Block) owner, values)); }
    }
}

// Stand-in for NeoForge's AttachmentType: the default value of a data attachment.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

import net.neoforged.neoforge.common.util.INBTSerializable;

public class AttachmentType<T> {
    private final Supplier<T> defaultValue;

    private AttachmentType(Supplier<T> defaultValue) { this.defaultValue = defaultValue; }
    public T createDefault() { return defaultValue.get(); }
    /** An attachment saved with its holder through its own serializeNBT and deserializeNBT. */
    public static <S extends INBTSerializable<?>> Builder<S> serializable(Supplier<S> defaultValue) { return new Builder<>(defaultValue); }

    public static class Builder<T> {
        private final Supplier<T> defaultValue;

        private Builder(Supplier<T> defaultValue) { this.defaultValue = defaultValue; }
        public AttachmentType<T> build() { return new AttachmentType<>(defaultValue); }
    }
}

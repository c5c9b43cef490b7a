// Stand-in for Minecraft's Component: a literal text or a translation key.
package net.minecraft.network.chat;

public class Component {
    private final String text;
    private final boolean translatable;

    private Component(String text, boolean translatable) { this.text = text; this.translatable = translatable; }
    public static Component literal(String text) { return new Component(text, false); }
    public static Component translatable(String key) { return new Component(key, true); }
    /** The literal text, or the key of a translatable component (there is no language loaded). */
    public String getString() { return text; }
}

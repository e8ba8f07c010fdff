// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.inventory.meta.components;

import java.util.List;
import java.util.Objects;

/** Custom model data values; colours are kept as given (the plugin only ever sets none). */
public final class CustomModelDataComponent {
    private List<Float> floats = List.of();
    private List<Boolean> flags = List.of();
    private List<String> strings = List.of();
    /**
     * Colours are held as untyped values here, where Paper's component holds org.bukkit.Color
     * values.
     */
    private List<?> colors = List.of();

    public CustomModelDataComponent() {
    }

    public CustomModelDataComponent(CustomModelDataComponent source) {
        floats = source.floats;
        flags = source.flags;
        strings = source.strings;
        colors = source.colors;
    }

    public List<Float> getFloats() {
        return floats;
    }

    public void setFloats(List<Float> floats) {
        this.floats = List.copyOf(floats);
    }

    public List<Boolean> getFlags() {
        return flags;
    }

    public void setFlags(List<Boolean> flags) {
        this.flags = List.copyOf(flags);
    }

    public List<String> getStrings() {
        return strings;
    }

    public void setStrings(List<String> strings) {
        this.strings = List.copyOf(strings);
    }

    public List<?> getColors() {
        return colors;
    }

    public void setColors(List<?> colors) {
        this.colors = List.copyOf(colors);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CustomModelDataComponent that && floats.equals(that.floats)
                && flags.equals(that.flags) && strings.equals(that.strings) && colors.equals(that.colors);
    }

    @Override
    public int hashCode() {
        return Objects.hash(floats, flags, strings, colors);
    }
}

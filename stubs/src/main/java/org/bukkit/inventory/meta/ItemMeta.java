// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Item metadata. Names and lore are kept as Adventure components; the legacy String forms
 * store the text as it is given and read it back through the plain-text serializer.
 */
public class ItemMeta implements Damageable {
    private Component displayName;
    private List<Component> lore;
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private CustomModelDataComponent customModelData;
    private final PersistentDataContainer data;

    public ItemMeta() {
        data = new PersistentDataContainer();
    }

    protected ItemMeta(ItemMeta source) {
        displayName = source.displayName;
        lore = source.lore;
        enchants.putAll(source.enchants);
        flags.addAll(source.flags);
        unbreakable = source.unbreakable;
        customModelData = source.customModelData == null ? null : new CustomModelDataComponent(source.customModelData);
        data = new PersistentDataContainer(source.data);
    }

    @Override
    public ItemMeta clone() {
        return new ItemMeta(this);
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        // Paper gives this name back in legacy section-sign form with its colours; the plain
        // serializer here drops all styling.
        return displayName == null ? "" : plain(displayName);
    }

    public void setDisplayName(String name) {
        // Paper parses legacy section-sign codes into styling; here the string becomes literal
        // text, codes included.
        displayName = name == null ? null : Component.text(name);
    }

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component name) {
        displayName = name;
    }

    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    public List<String> getLore() {
        // As with the name, lines come back as plain text, where Paper keeps legacy colour codes.
        return lore == null ? null : new ArrayList<>(lore.stream().map(ItemMeta::plain).toList());
    }

    public void setLore(List<String> lines) {
        lore = lines == null ? null : lines.stream().map(line -> (Component) Component.text(line)).toList();
    }

    public List<Component> lore() {
        return lore;
    }

    public void lore(List<? extends Component> lines) {
        lore = lines == null ? null : List.copyOf(lines);
    }

    /** Adds the enchantment unless the level is outside its range and restrictions apply; true if the meta changed. */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < enchantment.getStartLevel() || level > enchantment.getMaxLevel()))
            return false;
        Integer previous = enchants.put(enchantment, level);
        return previous == null || previous != level;
    }

    public Map<Enchantment, Integer> getEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(enchants));
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    public Set<ItemFlag> getItemFlags() {
        return Collections.unmodifiableSet(EnumSet.copyOf(flags));
    }

    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    public boolean hasCustomModelData() {
        return customModelData != null && !customModelData.getFloats().isEmpty();
    }

    public int getCustomModelData() {
        if (!hasCustomModelData()) throw new IllegalStateException("The item has no custom model data");
        return customModelData.getFloats().get(0).intValue();
    }

    public void setCustomModelData(Integer value) {
        if (value == null) {
            customModelData = null;
            return;
        }
        customModelData = new CustomModelDataComponent();
        customModelData.setFloats(List.of(value.floatValue()));
    }

    public boolean hasCustomModelDataComponent() {
        return customModelData != null;
    }

    public CustomModelDataComponent getCustomModelDataComponent() {
        return customModelData == null ? new CustomModelDataComponent() : new CustomModelDataComponent(customModelData);
    }

    public void setCustomModelDataComponent(CustomModelDataComponent component) {
        customModelData = component == null ? null : new CustomModelDataComponent(component);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** The stand-in neither wears items nor gives them attribute modifiers. */
    @Override
    public boolean hasDamage() {
        return false;
    }

    public boolean hasAttributeModifiers() {
        return false;
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta that && getClass() == that.getClass()
                && Objects.equals(displayName, that.displayName) && Objects.equals(lore, that.lore)
                && enchants.equals(that.enchants) && flags.equals(that.flags) && unbreakable == that.unbreakable
                && Objects.equals(customModelData, that.customModelData) && data.equals(that.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), displayName, lore, enchants, flags, unbreakable, customModelData, data);
    }
}

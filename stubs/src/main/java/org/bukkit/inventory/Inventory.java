// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Objects;

/** Slots with a holder and a title; empty slots hold null, set items are stored as copies. */
public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] slots;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = Objects.requireNonNull(title, "title");
        this.slots = new ItemStack[size];
    }

    public int getSize() {
        return slots.length;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    String title() {
        return title;
    }

    public int getMaxStackSize() {
        return 64;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType().isAir() ? null : item.clone();
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    /** The slots that take ordinary items: all of them here, 0-35 for a player. */
    protected int storageSize() {
        return slots.length;
    }

    public ItemStack[] getStorageContents() {
        ItemStack[] storage = new ItemStack[storageSize()];
        System.arraycopy(slots, 0, storage, 0, storage.length);
        return storage;
    }

    public void setStorageContents(ItemStack[] items) {
        if (items.length > storageSize()) throw new IllegalArgumentException("Too many items for the storage slots");
        for (int slot = 0; slot < storageSize(); slot++) setItem(slot, slot < items.length ? items[slot] : null);
    }

    public int firstEmpty() {
        for (int slot = 0; slot < storageSize(); slot++) {
            if (slots[slot] == null) return slot;
        }
        return -1;
    }

    /** Tops up similar stacks, then fills empty storage slots; returns what did not fit by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            ItemStack item = items[index];
            // A null item fails here with NullPointerException, whereas Paper rejects it with
            // IllegalArgumentException.
            int limit = Math.min(getMaxStackSize(), item.getMaxStackSize());
            int remaining = item.getAmount();
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                ItemStack present = slots[slot];
                if (present == null || !present.isSimilar(item) || present.getAmount() >= limit) continue;
                int moved = Math.min(remaining, limit - present.getAmount());
                present.setAmount(present.getAmount() + moved);
                remaining -= moved;
            }
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                if (slots[slot] != null) continue;
                ItemStack placed = item.clone();
                placed.setAmount(Math.min(remaining, limit));
                slots[slot] = placed;
                remaining -= placed.getAmount();
            }
            if (remaining > 0) {
                ItemStack leftover = item.clone();
                leftover.setAmount(remaining);
                leftovers.put(index, leftover);
            }
        }
        return leftovers;
    }
}

package com.quavaren.customitems.runtime;

import org.bukkit.inventory.ItemStack;

/** Reads one detached, immutable fact snapshot for a candidate stack. */
@FunctionalInterface
interface QuavaRenItemFactsReader {
    /**
     * The returned snapshot must stay valid after the stack changes.
     */
    QuavaRenItemFacts read(ItemStack item);
}

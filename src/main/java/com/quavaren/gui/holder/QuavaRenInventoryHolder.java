package com.quavaren.gui.holder;

import org.bukkit.inventory.InventoryHolder;

/**
 * Marker for inventory holders created by QuavaRen, used to tell its
 * inventories apart from foreign and vanilla ones.
 */
public interface QuavaRenInventoryHolder extends InventoryHolder {
}

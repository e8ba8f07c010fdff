package com.quavaren.gui.holder;

/**
 * Marker for a GUI action vocabulary owned by a specific QuavaRen inventory.
 */
public interface QuavaRenInventoryAction {
}

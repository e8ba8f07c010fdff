package com.quavaren.admin;

import java.util.Optional;

import org.bukkit.event.inventory.ClickType;

/** The small, non-shift click vocabulary used by QuavaRen admin inventories. */
public enum AdminClickGesture {
    LEFT,
    RIGHT;

    /**
     * Every other click type, including shift and middle clicks, yields empty.
     */
    public static Optional<AdminClickGesture> from(ClickType click) {
        if (click == ClickType.LEFT) return Optional.of(LEFT);
        if (click == ClickType.RIGHT) return Optional.of(RIGHT);
        return Optional.empty();
    }
}

/*
 * Clears or finds an item in the two hand slots, reading and writing slots only through the
 * supplied functions. clearCurrent checks that a slot is a hand, reads its item, asks the
 * predicate, and writes null to empty the slot. uniqueMatchingHand checks the main hand, then the
 * off hand, and names a slot only when exactly one of them holds an exact match.
 */
package com.quavaren.tools;

import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;

import org.bukkit.inventory.EquipmentSlot;

public final class ExactEquipmentSlotRemoval {
    private ExactEquipmentSlotRemoval() {
    }

    /**
     * Returns true only when a hand slot holds a non-null item that removable accepts. A null or
     * non-hand slot returns false before currentItems is read, and slotWriter is never called on
     * any false path.
     */
    public static <T> boolean clearCurrent(Function<EquipmentSlot, T> currentItems,
                                           BiConsumer<EquipmentSlot, T> slotWriter,
                                           EquipmentSlot slot,
                                           Predicate<T> removable) {
        Objects.requireNonNull(currentItems, "currentItems");
        Objects.requireNonNull(slotWriter, "slotWriter");
        Objects.requireNonNull(removable, "removable");
        if (slot == null || !slot.isHand()) {
            return false;
        }
        T current = currentItems.apply(slot);
        if (current == null || !removable.test(current)) {
            return false;
        }
        slotWriter.accept(slot, null);
        return true;
    }

    /**
     * Example: a main-hand match with a non-matching off hand gives HAND. Matches in both hands
     * give empty. A null presented item gives empty without reading either slot.
     */
    public static <T> Optional<EquipmentSlot> uniqueMatchingHand(Function<EquipmentSlot, T> currentItems,
                                                                 T presented,
                                                                 BiPredicate<T, T> exactMatch) {
        Objects.requireNonNull(currentItems, "currentItems");
        Objects.requireNonNull(exactMatch, "exactMatch");
        if (presented == null) {
            return Optional.empty();
        }

        EquipmentSlot matched = null;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HAND, EquipmentSlot.OFF_HAND}) {
            T current = currentItems.apply(slot);
            if (current == null || !exactMatch.test(current, presented)) {
                continue;
            }
            // Both hands match: the slot is ambiguous, so report none.
            if (matched != null) {
                return Optional.empty();
            }
            matched = slot;
        }
        return Optional.ofNullable(matched);
    }
}

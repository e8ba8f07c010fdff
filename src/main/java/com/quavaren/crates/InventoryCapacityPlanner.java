/*
 * Checks, from slot descriptions alone, whether an amount of one item fits into storage slots.
 */
package com.quavaren.crates;

import java.util.List;

/** Decides whether a whole stack fits into storage slots before anything is moved. */
public final class InventoryCapacityPlanner {
    private InventoryCapacityPlanner() {
    }

    /**
     * Free room is summed in a long so that many slots cannot overflow an int. With maxStackSize
     * 64, the slots empty() and similar(60) give 64 + 4 = 68, so 68 fits and 69 does not. An
     * amount of zero or less always fits.
     */
    public static boolean canFit(int amount, int maxStackSize, List<Slot> slots) {
        long free = 0L;
        for (Slot slot : slots) {
            free += slot.freeCapacity(maxStackSize);
        }
        return free >= amount;
    }

    public record Slot(boolean accepts, int existingAmount) {
        public static Slot empty() {
            return new Slot(true, 0);
        }

        public static Slot similar(int existingAmount) {
            return new Slot(true, existingAmount);
        }

        public static Slot occupied() {
            return new Slot(false, 0);
        }

        private long freeCapacity(int maxStackSize) {
            return accepts ? Math.max(0L, (long) maxStackSize - existingAmount) : 0L;
        }
    }
}

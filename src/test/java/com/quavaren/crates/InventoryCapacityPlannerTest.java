package com.quavaren.crates;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class InventoryCapacityPlannerTest {
    private static final List<InventoryCapacityPlanner.Slot> SLOTS = List.of(
            InventoryCapacityPlanner.Slot.similar(60),
            InventoryCapacityPlanner.Slot.occupied(),
            InventoryCapacityPlanner.Slot.similar(70),
            InventoryCapacityPlanner.Slot.empty());

    @Test
    void wholeStackFitsInSummedFreeSpace() {
        assertTrue(InventoryCapacityPlanner.canFit(68, 64, SLOTS));
    }

    @Test
    void oneItemTooManyIsRefused() {
        assertFalse(InventoryCapacityPlanner.canFit(69, 64, SLOTS));
    }
}

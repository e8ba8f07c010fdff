/*
 * Checks that breadthFirst stops after the given count of nodes and returns only nodes the filter
 * accepts.
 */
package com.quavaren.libs.common.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class BoundedTraversalTest {

    @Test
    void stopsAtTheBoundAndOnlyCrossesIncludedNodes() {
        // From 0 with neighbours one below and above, the level order is 0, -1, 1, -2, 2, and a
        // bound of 5 ends it there.
        assertEquals(List.of(0, -1, 1, -2, 2),
                BoundedTraversal.breadthFirst(0, 5, node -> true, node -> List.of(node - 1, node + 1)));
        assertEquals(List.of(0, 1, 2),
                BoundedTraversal.breadthFirst(0, 100, node -> node >= 0 && node <= 2,
                        node -> List.of(node - 1, node + 1)));
    }
}

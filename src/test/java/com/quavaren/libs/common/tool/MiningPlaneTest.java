/*
 * Checks MiningPlane. orientationFor picks the plane lying across the largest look component, and
 * offsets gives size squared distinct offsets, centre first, staying flat on the axis the plane
 * leaves out.
 */
package com.quavaren.libs.common.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class MiningPlaneTest {

    @Test
    void theDominantLookAxisPicksThePlaneAcrossIt() {
        // Y has the largest magnitude here (0.9), so the plane is XZ, the one lying across a
        // vertical look.
        assertEquals(PlaneOrientation.XZ, MiningPlane.orientationFor(0.1, -0.9, 0.2));
        assertEquals(PlaneOrientation.XY, MiningPlane.orientationFor(0.3, 0.2, -0.9));
        assertEquals(PlaneOrientation.YZ, MiningPlane.orientationFor(0.9, 0.2, 0.3));
    }

    @Test
    void planesHoldSizeSquaredDistinctBlocksInTheirTwoAxesNearestFirst() {
        for (int size = 2; size <= 6; size++) {
            List<BlockOffset> offsets = MiningPlane.offsets(size, PlaneOrientation.YZ);
            assertEquals(size * size, new HashSet<>(offsets).size());
            assertEquals(new BlockOffset(0, 0, 0), offsets.get(0));
            for (BlockOffset offset : offsets) {
                assertEquals(0, offset.x());
                // The bound is size / 2 with integer division; for size 4 that is 2, a five-wide
                // range, so the test does not fix which side gets the extra row.
                assertTrue(Math.abs(offset.y()) <= size / 2 && Math.abs(offset.z()) <= size / 2);
            }
        }
        // An XZ plane keeps y at 0 and an XY plane keeps z at 0.
        assertTrue(MiningPlane.offsets(3, PlaneOrientation.XZ).stream().allMatch(offset -> offset.y() == 0));
        assertTrue(MiningPlane.offsets(3, PlaneOrientation.XY).stream().allMatch(offset -> offset.z() == 0));
    }
}

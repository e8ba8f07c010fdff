package com.quavaren.libs.common.tool;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The square plane an area-mine tool breaks, facing the player's look direction. */
public final class MiningPlane {
  private MiningPlane() {}

  /** The plane across the dominant axis of the look vector. */
  public static PlaneOrientation orientationFor(double dx, double dy, double dz) {
    double x = Math.abs(dx);
    double y = Math.abs(dy);
    double z = Math.abs(dz);
    if (y >= x && y >= z) {
      return PlaneOrientation.XZ;
    }
    return x >= z ? PlaneOrientation.YZ : PlaneOrientation.XY;
  }

  /** A size-by-size plane holding (0, 0, 0), nearest first; even sizes reach one further on the positive side. */
  public static List<BlockOffset> offsets(int size, PlaneOrientation orientation) {
    int low = -((size - 1) / 2);
    int high = low + size - 1;
    List<int[]> cells = new ArrayList<>(size * size);
    for (int a = low; a <= high; a++) {
      for (int b = low; b <= high; b++) {
        cells.add(new int[] {a, b});
      }
    }
    cells.sort(Comparator.comparingInt(cell -> cell[0] * cell[0] + cell[1] * cell[1]));
    List<BlockOffset> offsets = new ArrayList<>(cells.size());
    for (int[] cell : cells) {
      offsets.add(
          switch (orientation) {
            case XZ -> new BlockOffset(cell[0], 0, cell[1]);
            case XY -> new BlockOffset(cell[0], cell[1], 0);
            case YZ -> new BlockOffset(0, cell[0], cell[1]);
          });
    }
    return List.copyOf(offsets);
  }
}

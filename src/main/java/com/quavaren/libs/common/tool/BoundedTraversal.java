package com.quavaren.libs.common.tool;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/** Breadth-first search that stops after a fixed number of nodes. */
public final class BoundedTraversal {
  private BoundedTraversal() {}

  /** The included nodes reachable from start through included nodes, start first, at most maxNodes. */
  public static <T> List<T> breadthFirst(
      T start, int maxNodes, Predicate<T> include, Function<T, ? extends Iterable<T>> neighbours) {
    List<T> found = new ArrayList<>();
    Set<T> seen = new HashSet<>();
    ArrayDeque<T> queue = new ArrayDeque<>();
    seen.add(start);
    queue.add(start);
    while (!queue.isEmpty() && found.size() < maxNodes) {
      T node = queue.poll();
      if (!include.test(node)) {
        continue;
      }
      found.add(node);
      for (T next : neighbours.apply(node)) {
        if (seen.add(next)) {
          queue.add(next);
        }
      }
    }
    return found;
  }
}

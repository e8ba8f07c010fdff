package com.quavaren.libs.common.tool;

/** Keeps the events an ability causes (secondary breaks, sweep damage) from starting it again. */
public final class AbilityReentryGuard {
  private boolean running;

  public void runGuarded(Runnable action) {
    if (running) {
      return;
    }
    running = true;
    try {
      action.run();
    } finally {
      running = false;
    }
  }
}

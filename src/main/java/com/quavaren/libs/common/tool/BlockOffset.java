package com.quavaren.libs.common.tool;

/** A block position relative to the broken block. */
public record BlockOffset(int x, int y, int z) {}

package com.quavaren.libs.common.tool;

/** The two axes a mining plane spans. */
public enum PlaneOrientation {
  XZ,
  XY,
  YZ
}

package com.quavaren.libs.common.tool;

import org.bukkit.Material;
import org.bukkit.Tag;

/** Tells logs from other blocks for the tree feller. */
public final class BukkitLogClassifier {
  public boolean isLog(Material material) {
    return Tag.LOGS.isTagged(material);
  }
}

package com.quavaren.libs.common.tool;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/** Breaks an ability's extra blocks through the server, so break events fire and protections apply. */
public final class NativeSecondaryBlockBreaker {
  public boolean breakBlock(Player player, Block block) {
    return player.breakBlock(block);
  }
}

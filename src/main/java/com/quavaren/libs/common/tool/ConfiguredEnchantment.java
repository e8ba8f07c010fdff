package com.quavaren.libs.common.tool;

/** One tool-enchantments entry: a bare vanilla key and its level. */
public record ConfiguredEnchantment(String key, int level) {}

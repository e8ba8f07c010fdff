/*
 * Pairs decoded player data with the parsed root map it came from.
 */
package com.quavaren.data;

import java.util.Map;

record DecodedPlayerData(PlayerData data, Map<String, Object> sourceRoot) {
}

/*
 * Round-trips player YAML through PlayerDataCodec. Known fields must survive with an edit applied,
 * and a key the codec does not model must stay in the source root.
 */
package com.quavaren.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PlayerDataCodecTest {

    @Test
    void roundTripKeepsUnknownKeys() {
        UUID id = UUID.randomUUID();
        PlayerDataCodec codec = new PlayerDataCodec();
        DecodedPlayerData first = codec.decode(id, "uuid: " + id + "\nfangs: 12\nkeys:\n  pup: 3\n"
            + "last-transform: 5\nbooster:\n  multiplier: 2\n  end-time: 99\nnickname: Ren\n");
        // Changing fangs before encoding shows that encode writes the current data, not the
        // original text.
        first.data().setFangs(20);

        // Passing the first source root to encode is what lets the unmodelled nickname key reach
        // the second decode.
        DecodedPlayerData second = codec.decode(id, codec.encode(first.data(), first.sourceRoot()));

        assertEquals(20, second.data().getFangs());
        assertEquals(Map.of("pup", 3), second.data().getKeysSnapshot());
        assertEquals(5L, second.data().getLastTransform());
        assertEquals(2, second.data().getStoredBoosterMultiplier());
        assertEquals(99L, second.data().getBoosterEndTime());
        assertEquals("Ren", second.sourceRoot().get("nickname"));
    }
}

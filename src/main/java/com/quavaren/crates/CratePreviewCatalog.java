package com.quavaren.crates;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * Selects reward records that can actually be rendered as preview icons.
 *
 * <p>The renderer decides which rewards are renderable; this catalog skips
 * missing, blank, oversized and duplicate reward IDs.</p>
 */
public final class CratePreviewCatalog {
    private static final String REWARD_ID = "reward-id";

    private CratePreviewCatalog() {}

    /**
     * @param rewards stored reward maps, including non-renderable rewards
     * @param renderer returns an icon value only for a renderable reward
     * @return immutable first-occurrence mapping in stored-reward order
     */
    public static <T> Map<String, T> collectRenderable(
            List<? extends Map<String, ?>> rewards,
            Function<String, Optional<T>> renderer) {
        Objects.requireNonNull(rewards, "rewards");
        Objects.requireNonNull(renderer, "renderer");

        LinkedHashMap<String, T> renderable = new LinkedHashMap<>();
        // Null reward entries are skipped silently instead of failing the whole preview.
        for (Map<String, ?> reward : rewards) {
            if (reward == null) {
                continue;
            }
            Object rewardId = reward.get(REWARD_ID);
            // A duplicate is skipped only once an earlier copy has rendered; if the first
            // occurrence rendered nothing, a later record with the same ID is still tried.
            if (!(rewardId instanceof String id) ||
                    id.isBlank() ||
                    id.length() > 256 ||
                    renderable.containsKey(id)) {
                continue;
            }
            // The renderer must return an Optional; a null result throws instead of being treated
            // as empty.
            Optional<T> rendered = Objects.requireNonNull(
                    renderer.apply(id),
                    "renderer result");
            rendered.ifPresent(value -> renderable.put(id, Objects.requireNonNull(value, "rendered value")));
        }
        // The unmodifiable view keeps insertion order, which is stored-reward order.
        return Collections.unmodifiableMap(renderable);
    }
}

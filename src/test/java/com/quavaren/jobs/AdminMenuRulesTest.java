/*
 * Checks the admin menu's refusals in one session. A non-op gets no menu and the console is told
 * it is for players only. A non-numeric prompt answer is refused, and a cancelled prompt frees
 * chat. Enchantment toggles can empty a list, and a reward delete needs a confirming click. A
 * spawner item without spawner state is refused. Saved files are checked alongside messages.
 */
package com.quavaren.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The admin menu's gates: who may open it, refused and cancelled prompts, bounded edits, tool enchantment pages,
 * confirmed deletes and refused held items.
 */
class AdminMenuRulesTest {

    @Test
    void menuRefusesOutsidersBadValuesAndUnconfirmedDeletes(@TempDir Path root) throws Exception {
        try (StandInSession s = new StandInSession(root)) {
            s.run("join Steve op", "join Alex");
            // Alex joined without op, so the command must open nothing for him.
            assertTrue(s.run("cmd Alex /wolflootadmin", "view Alex").contains("Alex has no menu open"));
            assertTrue(s.run("cmd console /wolflootadmin").contains("only be used by players"));

            // "12abc" is refused and "cancel" ends the second prompt. The final "12" then shows as
            // ordinary chat, proving no prompt was left waiting.
            String prompts = s.run("cmd Steve /wolflootadmin", "click Steve 24", "click Steve 11", "chat Steve 12abc",
                    "click Steve 11", "chat Steve cancel", "chat Steve 12");
            assertTrue(prompts.contains("outside the allowlisted type or bounds; nothing was saved")
                    && prompts.contains("Prompt cancelled.") && prompts.contains("<Steve> 12"));
            // fangs-per-kill is still 8, so neither the refused value nor the chat after
            // cancelling was saved.
            assertTrue(Files.readString(s.dataFolder().resolve("config.yml")).contains("fangs-per-kill: 8"));

            // A left click and then a right click on slot 23 leave the wolf-sword list empty,
            // saved as a flow list.
            s.run("cmd Steve /wolflootadmin", "click Steve 16", "click Steve 10", "click Steve 53", "click Steve 23",
                    "click Steve 23 right");
            assertTrue(Files.readString(s.dataFolder().resolve("config.yml")).contains("wolf-sword: ["));
            assertTrue(s.run("cmd Steve /wolflootadmin", "click Steve 16", "click Steve 53", "click Steve 10",
                    "view Steve").contains("slot 10: BOOK x1 \"&dminecraft:aqua_affinity\""));

            // The two right clicks on slot 20 leave days at 1, which the crates.yml check confirms
            // was saved.
            s.run("cmd Steve /wolflootadmin", "click Steve 10", "click Steve 10", "click Steve 21", "click Steve 47",
                    "click Steve 13", "click Steve 10", "click Steve 10", "click Steve 20 right", "click Steve 20 right");
            assertTrue(Files.readString(s.dataFolder().resolve("crates.yml")).contains("days: 1"));
            // Slot 43 only asks for confirmation; the reward stays in the file until slot 11
            // confirms the delete.
            assertTrue(s.run("click Steve 43", "view Steve").contains("Delete reward?"));
            assertTrue(Files.readString(s.dataFolder().resolve("crates.yml")).contains("tool: wolf-sword"));
            s.run("click Steve 11");
            assertFalse(Files.readString(s.dataFolder().resolve("crates.yml")).contains("tool: wolf-sword"));

            // A held SPAWNER lacking creature spawner state is refused instead of copied into a
            // reward.
            assertTrue(s.run("give Steve SPAWNER", "cmd Steve /wolflootadmin", "click Steve 10", "click Steve 10",
                    "click Steve 21", "click Steve 47", "click Steve 11")
                    .contains("cannot be copied safely: That item does not contain creature spawner state"));
        }
    }
}

/*
 * Checks that each of six workstation events refuses an item claimed as a wolf tool and lets a
 * plain netherite sword through. The test claims a wolf sword for Steve with
 * WolfToolsJobTest.claimTools inside a StandInSession that closes when the test ends. It puts the
 * item from his inventory slot 0 into each station and fires all six events through the plugin
 * manager. A refusal is read as a cleared result for the three prepare events, or a cancelled flag
 * for the other three.
 */
package com.quavaren.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Crafter;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockCookEvent;
import org.bukkit.event.block.CrafterCraftEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareGrindstoneEvent;
import org.bukkit.event.inventory.PrepareSmithingEvent;
import org.bukkit.event.inventory.SmithItemEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.GrindstoneInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.SmithingInventory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J14: anvils, grindstones, smithing tables, furnaces and crafters refuse a claimed wolf tool; a plain item passes. */
class WorkstationRulesTest {

    @Test
    void workstationsRefuseWolfToolsOnly(@TempDir Path root) throws Exception {
        try (StandInSession session = WolfToolsJobTest.claimTools(root, "wolf-sword")) {
            Player steve = Bukkit.getPlayer("Steve");
            // The booleans follow the order refusals returns: anvil, grindstone, smithing preview,
            // smithing take, furnace cook, crafter.
            assertEquals(List.of(true, true, true, true, true, true), refusals(steve, steve.getInventory().getItem(0)));
            assertEquals(List.of(false, false, false, false, false, false),
                    refusals(steve, new ItemStack(Material.NETHERITE_SWORD)));
        }
    }

    /** Fires each workstation's event with the input as the server would, and answers which refused it. */
    private static List<Boolean> refusals(Player player, ItemStack input) {
        // Each prepare event starts with this non-null result, so a null afterwards means a
        // listener cleared it.
        ItemStack result = new ItemStack(Material.NETHERITE_SWORD);
        AnvilInventory anvil = new AnvilInventory(null);
        anvil.setItem(0, input);
        GrindstoneInventory grindstone = new GrindstoneInventory(null);
        grindstone.setItem(1, input);
        SmithingInventory smithing = new SmithingInventory(null);
        smithing.setItem(1, input);
        InventoryView smithingView = new InventoryView(smithing, player);
        // The block is set to CRAFTER first so its state can be cast to Crafter, and the input
        // goes into slot 4 of that crafter's inventory.
        Block crafter = player.getWorld().getBlockAt(0, 70, 0);
        crafter.setType(Material.CRAFTER);
        ((Crafter) crafter.getState()).getInventory().setItem(4, input);

        var prepareAnvil = new PrepareAnvilEvent(new InventoryView(anvil, player), result);
        var prepareGrindstone = new PrepareGrindstoneEvent(new InventoryView(grindstone, player), result);
        var prepareSmithing = new PrepareSmithingEvent(smithingView, result);
        var smith = new SmithItemEvent(smithingView, InventoryType.SlotType.RESULT, 3, ClickType.LEFT);
        var cook = new BlockCookEvent(player.getWorld().getBlockAt(1, 70, 0), input);
        var craft = new CrafterCraftEvent(crafter);
        List.of(prepareAnvil, prepareGrindstone, prepareSmithing, smith, cook, craft)
                .forEach(Bukkit.getPluginManager()::callEvent);
        // callEvent has returned for every event above, so listeners have already set these
        // results and flags.
        return List.of(prepareAnvil.getResult() == null, prepareGrindstone.getResult() == null,
                prepareSmithing.getResult() == null, smith.isCancelled(), cook.isCancelled(), craft.isCancelled());
    }
}

/*
 * Turns a crate list and a wallet map of crate ID to key count into display entries plus a key
 * total, and pages those entries. build first checks and sums every wallet balance, then walks the
 * crates in list order, then adds wallet IDs no crate claims. page rebuilds the whole view on each
 * call before slicing it.
 */
package com.quavaren.keys;

import com.quavaren.crates.CrateDefinition;
import com.quavaren.libs.common.gui.model.PageSlice;
import com.quavaren.libs.common.gui.model.Pagination;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** Arranges key balances without mutating wallet state. */
public final class KeyWalletCatalog {
    /**
     * Entries per page handed to Pagination.slice, so 45 entries give three pages.
     */
    public static final int PAGE_SIZE = 21;

    private KeyWalletCatalog() {
    }

    public static KeyWalletView build(List<CrateDefinition> crates, Map<String, Integer> wallet) {
        Objects.requireNonNull(crates, "crates");
        Objects.requireNonNull(wallet, "wallet");

        long total = 0L;
        // The total counts every wallet entry, including IDs with no crate; addExact throws
        // ArithmeticException on long overflow.
        for (Map.Entry<String, Integer> balance : wallet.entrySet()) {
            if (balance.getKey() == null || balance.getKey().isBlank()
                    || balance.getValue() == null || balance.getValue() < 0) {
                throw new IllegalArgumentException("Wallet entries require a stable ID and non-negative balance");
            }
            total = Math.addExact(total, balance.getValue().longValue());
        }

        List<KeyWalletEntry> entries = new ArrayList<>();
        Set<String> registeredIds = new HashSet<>();
        for (CrateDefinition crate : crates) {
            Objects.requireNonNull(crate, "crate");
            registeredIds.add(crate.id());
            // A crate absent from the wallet shows a balance of zero.
            int balance = wallet.getOrDefault(crate.id(), 0);
            // Active crates always appear, even at zero keys; inactive crates appear only while
            // the wallet still holds keys for them.
            if (crate.active()) {
                entries.add(new KeyWalletEntry(crate.id(), crate.displayName(), crate.icon(), balance,
                        KeyWalletState.AVAILABLE));
            } else if (balance > 0) {
                entries.add(new KeyWalletEntry(crate.id(), crate.displayName(), crate.icon(), balance,
                        KeyWalletState.UNAVAILABLE));
            }
        }

        // Wallet IDs matching no crate with a positive balance become RETIRED rows, using the ID
        // as display name; they follow all crate rows.
        for (Map.Entry<String, Integer> balance : wallet.entrySet()) {
            if (!registeredIds.contains(balance.getKey()) && balance.getValue() > 0) {
                entries.add(new KeyWalletEntry(
                        balance.getKey(), balance.getKey(), "BARRIER", balance.getValue(),
                        KeyWalletState.RETIRED));
            }
        }
        return new KeyWalletView(entries, total);
    }

    public static PageSlice<KeyWalletEntry> page(List<CrateDefinition> crates,
                                                  Map<String, Integer> wallet,
                                                  int requestedPage) {
        // Pagination clamps the requested page, so an out-of-range page shows the nearest valid
        // one.
        return Pagination.slice(build(crates, wallet).entries(), requestedPage, PAGE_SIZE);
    }
}

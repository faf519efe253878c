// Stand-in for Dynasty Salary's bank accounts: a balance per player; a withdrawal the balance does not cover is refused.
package com.norralor.salary.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class Comptes {
    final Map<UUID, Long> soldes = new HashMap<>();

    long solde(UUID player) {
        return soldes.getOrDefault(player, 0L);
    }

    boolean deposer(UUID player, long amount) {
        if (amount < 0) return false;
        soldes.merge(player, amount, Long::sum);
        return true;
    }

    boolean retirer(UUID player, long amount) {
        if (amount < 0 || solde(player) < amount) return false;
        soldes.merge(player, -amount, Long::sum);
        return true;
    }
}

// Stand-in for Dynasty Salary's DynastySalaryAPI: counts sales toward the player's job rules; each full threshold pays the
// rule's reward in MoonCoins.
package com.norralor.salary.api;

import com.norralor.salary.job.SalaryTrigger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class DynastySalaryAPI {
    static final Map<UUID, Map<SalaryTrigger, Integer>> PROGRESS = new HashMap<>();

    private DynastySalaryAPI() {
    }

    /** true when the player's job has a rule for this trigger, and the count was added. */
    public static boolean recordEvent(class_3222 player, SalaryTrigger trigger, int count) {
        DynastyJobs.Job job = DynastyJobs.getJob(player.method_5667());
        if (job == null) return false;
        boolean counted = false;
        for (DynastyJobs.Rule rule : job.rules()) {
            if (rule.trigger() != trigger || rule.threshold() <= 0) continue;
            counted = true;
            Map<SalaryTrigger, Integer> progress = PROGRESS.computeIfAbsent(player.method_5667(), k -> new HashMap<>());
            int done = progress.getOrDefault(trigger, 0) + count;
            int paid = done / rule.threshold();
            progress.put(trigger, done % rule.threshold());
            if (paid > 0) {
                DynastyEconomy.deposit(player.method_5667(), (long) paid * rule.reward(), "salaire " + trigger);
                player.method_7353(class_2561.method_43470("Salaire : +" + DynastyEconomy.format((long) paid * rule.reward())
                        + " (" + trigger + ")"), false);
            }
        }
        return counted;
    }
}

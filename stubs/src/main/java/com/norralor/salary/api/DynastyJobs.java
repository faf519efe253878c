// Stand-in for Dynasty Salary's jobs (DynastyJobs): a player's job and its rules (trigger, threshold, reward in MoonCoins).
package com.norralor.salary.api;

import com.norralor.salary.job.SalaryTrigger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class DynastyJobs {
    static final Map<UUID, Job> JOBS = new HashMap<>();

    public record Rule(SalaryTrigger trigger, int threshold, int reward) {
    }

    public record Job(String id, List<Rule> rules) {
    }

    private DynastyJobs() {
    }

    public static void setJob(UUID player, Job job) {
        JOBS.put(player, job);
    }

    public static String getJobId(UUID player) {
        Job job = JOBS.get(player);
        return job == null ? null : job.id();
    }

    public static Job getJob(UUID player) {
        return JOBS.get(player);
    }
}

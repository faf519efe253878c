// Stand-in for Dynasty Salary's own mod start: its banks, jobs and salary progress start empty, are read from the world
// folder (dynasty_salary.json) when the server starts and written there when it stops.
package com.norralor.salary.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public class SalaryStandIn implements ModInitializer {
    private static final Gson GSON = new Gson();

    record Saved(Map<UUID, Long> moon, Map<UUID, Long> solar, Map<UUID, DynastyJobs.Job> jobs) {
    }

    @Override
    public void onInitialize() {
        DynastyEconomy.COMPTES.soldes.clear();
        DynastySolar.COMPTES.soldes.clear();
        DynastyJobs.JOBS.clear();
        DynastySalaryAPI.PROGRESS.clear();
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            try {
                if (!Files.exists(file(server))) return;
                Saved s = GSON.fromJson(Files.readString(file(server)), new TypeToken<Saved>() { }.getType());
                DynastyEconomy.COMPTES.soldes.putAll(s.moon());
                DynastySolar.COMPTES.soldes.putAll(s.solar());
                DynastyJobs.JOBS.putAll(s.jobs());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            try {
                Files.createDirectories(file(server).getParent());
                Files.writeString(file(server), GSON.toJson(
                        new Saved(DynastyEconomy.COMPTES.soldes, DynastySolar.COMPTES.soldes, DynastyJobs.JOBS)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static Path file(MinecraftServer server) {
        return server.method_27050(class_5218.field_24188).resolve("dynasty_salary.json");
    }
}

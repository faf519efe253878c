/*
 * Wires the mod into the Fabric server lifecycle. Services are built once when the object is
 * created and share one SaleProcessor, Ledger and Journal. onInitialize runs the bridges,
 * configuration and commands, then registers callbacks: saved data loads only once the server has
 * started and knows its world folder, and it is saved again when the server stops. A tick counter
 * runs the periodic quota save and offer cleanup, while block, entity and connection events are
 * passed to the shop, merchant and sale services.
 */
package com.norralor.commerce;

import com.norralor.commerce.api.CommerceAPI;
import com.norralor.commerce.marchand.Evaluateur;
import com.norralor.commerce.marchand.MarchandCommands;
import com.norralor.commerce.marchand.MarchandConfig;
import com.norralor.commerce.marchand.MarchandService;
import com.norralor.commerce.marchand.Ponts;
import com.norralor.commerce.marchand.Quotas;

import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_5218;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynastyCommerceMod implements ModInitializer {

    public static final String MOD_ID = "dynasty_commerce";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static final int EXPIRE_CHECK_TICKS = 100; // 5 s

    /**
     * The order of these fields matters because the processor needs ledger and journal, and both
     * sale services need the processor.
     */
    private final Ledger ledger = new Ledger();
    private final Journal journal = new Journal();
    private final ShopStore shopStore = new ShopStore();
    private final SaleProcessor processor = new SaleProcessor(ledger, journal);
    private final DirectSaleService direct = new DirectSaleService(processor);
    private final ShopService shops = new ShopService(shopStore, processor);

    private final MarchandService marchand = new MarchandService(journal);

    /**
     * Counts ticks since the last periodic task and goes back to 0 each time the tasks run.
     */
    private int ticks = 0;

    @Override
    public void onInitialize() {
        SalaryBridge.init();
        MoonBank.init();
        MailBridge.init();
        CommerceConfig.load();
        Ponts.init();
        MarchandConfig.load();
        MarchandCommands.register();
        new CommerceCommands(direct, shops, journal).register();

        CommerceAPI.init(shops);

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // The world save folder is only known once the server has started, so every load runs
            // here and not in onInitialize.
            Path root = server.method_27050(class_5218.field_24188).normalize();
            // Journal.add writes nothing until journal.load has set its path here, so entries from
            // before this point are not saved.
            processor.setServer(server);
            ledger.load(root);
            journal.load(root);
            shopStore.load(server, root);

            // Evaluation runs after the data has loaded, and runs again after each successful data
            // pack reload.
            Evaluateur.calculer(server);
            Quotas.start(root);
        });

        // Réévaluation après chaque rechargement réussi des données.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resourceManager, success) -> {
            if (success) {
                Evaluateur.calculer(server);
            }
        });

        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) ->
                marchand.onUseEntity(player, world, hand, entity));

        // Oublie le joueur qui se déconnecte.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                marchand.oublier(handler.field_14140.method_5667()));

        // Sauvegarde à l'arrêt du serveur.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // The journal is not saved here because each entry is added to its file as soon as it
            // is written.
            ledger.save();
            shopStore.save();
            Quotas.save();
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                processor.onJoin(handler.field_14140));

        UseBlockCallback.EVENT.register(shops::onUseBlock);

        // Casser un stand : contrôle avant la casse, nettoyage après.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, be) ->
                shops.beforeBreak(world, player, pos));
        // The BEFORE callback's result decides whether the break goes ahead, and AFTER then tidies
        // up after a break that happened.
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, be) ->
                shops.afterBreak(world, player, pos));

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Every 100 end-of-tick events the counter resets, quotas are saved and expired direct
            // offers are removed.
            if (++ticks >= EXPIRE_CHECK_TICKS) {
                ticks = 0;
                Quotas.save();
                direct.expireOld();
            }
        });

        LOGGER.info("[Dynasty Commerce] Prêt.");
    }
}

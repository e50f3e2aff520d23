package com.norvifen;
import com.norvifen.client.DaemonengespraechEmpfang;
import com.norvifen.client.FaeEmpfang;
import com.norvifen.client.FluesternEmpfang;
import com.norvifen.client.GespraechEmpfang;
import com.norvifen.client.Koboldaugen;
import com.norvifen.client.OrbFlug;
import com.norvifen.client.PoststationScreen;
import com.norvifen.client.ToastEmpfang;
import com.norvifen.daemonologie.AbbildEntity;
import com.norvifen.daemonologie.Gespraeche;
import com.norvifen.daemonologie.Lehrmeister;
import com.norvifen.entity.FaeEntity;
import com.norvifen.entity.RabeEntity;
import com.norvifen.fortschritt.Fortschritt;
import com.norvifen.fortschritt.FortschrittClient;
import com.norvifen.fortschritt.FortschrittPayload;
import com.norvifen.fortschritt.GelesenPayload;
import com.norvifen.item.KoboldkreideItem;
import com.norvifen.item.StundenglasItem;
import com.norvifen.netzwerk.AugenPaket;
import com.norvifen.netzwerk.BriefFertigPaket;
import com.norvifen.netzwerk.BriefPaket;
import com.norvifen.netzwerk.FaeOeffnenPaket;
import com.norvifen.netzwerk.FaePaket;
import com.norvifen.netzwerk.FluesternPaket;
import com.norvifen.netzwerk.GespraechAntwortPaket;
import com.norvifen.netzwerk.GespraechOeffnenPaket;
import com.norvifen.netzwerk.HetzPaket;
import com.norvifen.netzwerk.LehrgespraechPaket;
import com.norvifen.netzwerk.LehrwahlPaket;
import com.norvifen.netzwerk.OrbFlugPaket;
import com.norvifen.netzwerk.PostPaket;
import com.norvifen.netzwerk.PostStandPaket;
import com.norvifen.netzwerk.RitualruestungPaket;
import com.norvifen.netzwerk.StundenglasPaket;
import com.norvifen.netzwerk.ToastPaket;
import com.norvifen.netzwerk.ZeichenPaket;
import com.norvifen.post.BriefMenu;
import com.norvifen.post.BrieftischMenu;
import com.norvifen.post.PoststationMenu;
import com.norvifen.ritual.Ritualruestung;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredItem;

@Mod("fyr")
public class FyrMod {

    /** Zielzeiten des Stundenglases in Ticks: Mitternacht, Morgen, Mittag, Abend. */
    public static final long[] ZIELZEITEN = {18000, 23500, 6000, 12500};
    public static final String[] ZIELTEXTE = {
            "fyr.stundenglas.mitternacht",
            "fyr.stundenglas.morgen",
            "fyr.stundenglas.mittag",
            "fyr.stundenglas.abend"};

    public static final DeferredItem<Item> STUNDENGLAS = ITEMS.register("stundenglas",
            () -> new StundenglasItem(new Item.Properties().stacksTo(1)));

    /** Registriert die Pakete fuer Client- und Server-Seite. */
    @EventBusSubscriber(modid = "fyr")
    public static class ModBusEvents {

        @SubscribeEvent
        static void onPakete(RegisterPayloadHandlersEvent event) {
            // Protokollversion "1"
            final PayloadRegistrar registrar = event.registrar("1");
            // Fortschritt — direkt, ohne enqueueWork
            registrar.playToClient(FortschrittPayload.TYPE, FortschrittPayload.CODEC,
                    (payload, context) -> FortschrittClient.uebernimm(payload));
            registrar.playToServer(GelesenPayload.TYPE, GelesenPayload.CODEC,
                    (payload, context) -> {
                        final Player ausloeser = context.player();
                        if (ausloeser instanceof ServerPlayer spieler) {
                            Fortschritt.markiereGelesen(spieler,
                                    payload.buch(), payload.kapitel(), payload.seite());
                        }
                    });
            // Toast
            registrar.playToClient(ToastPaket.TYP, ToastPaket.CODEC, (paket, kontext) ->
                    kontext.enqueueWork(() -> ToastEmpfang.zeige(paket)));
            // Lehrmeister — Gespraech oeffnen und Wahl der Lehre
            registrar.playToClient(LehrgespraechPaket.TYP, LehrgespraechPaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() ->
                            DaemonengespraechEmpfang.oeffne(paket)));
            registrar.playToServer(LehrwahlPaket.TYP, LehrwahlPaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() -> {
                        final Player ausloeser = kontext.player();
                        if (ausloeser instanceof ServerPlayer sp) {
                            final Entity gefunden = sp.level().getEntity(paket.wesen());
                            if (gefunden instanceof Lehrmeister wer) {
                                wer.nimmWahl(sp, paket.lehre());
                            }
                        }
                    }));
            // Ritualruestung — Fehlertext wird dem Spieler zugefluestert
            registrar.playToServer(RitualruestungPaket.TYP, RitualruestungPaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() -> {
                        final Player ausloeser = kontext.player();
                        if (ausloeser instanceof ServerPlayer spieler) {
                            final String fehler = Ritualruestung.stelle(spieler, paket.ritual());
                            if (fehler != null) {
                                fluestere(spieler, Component.translatable(fehler));
                            }
                        }
                    }));
            // Stundenglas — nur mit dem Stundenglas in der Haupthand
            registrar.playToServer(StundenglasPaket.TYP, StundenglasPaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() -> {
                        final Player ausloeser = kontext.player();
                        if (ausloeser instanceof ServerPlayer spieler
                                && spieler.getMainHandItem().is(STUNDENGLAS.get())) {
                            // Nur mit Operatorrechten oder im Kreativmodus
                            if (!spieler.hasPermissions(2) && !spieler.isCreative()) {
                                spieler.displayClientMessage(
                                        Component.translatable("fyr.stundenglas.verwehrt"), true);
                                return;
                            }
                            StundenglasItem.spuleZu(spieler,
                                    ZIELZEITEN[Math.floorMod(paket.ziel(), ZIELZEITEN.length)],
                                    ZIELTEXTE[Math.floorMod(paket.ziel(), ZIELTEXTE.length)]);
                        }
                    }));
            // Briefe — Versiegeln am Brieftisch, Lesen fertig
            registrar.playToServer(BriefPaket.TYP, BriefPaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() -> {
                        final Player ausloeser = kontext.player();
                        if (ausloeser instanceof ServerPlayer schreiber
                                && schreiber.containerMenu instanceof BrieftischMenu pult) {
                            pult.versiegle(schreiber, paket.text());
                        }
                    }));
            registrar.playToServer(BriefFertigPaket.TYP, BriefFertigPaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() -> {
                        final Player ausloeser = kontext.player();
                        if (ausloeser instanceof ServerPlayer leser
                                && leser.containerMenu instanceof BriefMenu brief) {
                            brief.fertig(leser);
                        }
                    }));
            // Poststation
            registrar.playToServer(PostPaket.TYP, PostPaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() -> {
                        final Player ausloeser = kontext.player();
                        if (ausloeser instanceof ServerPlayer wer
                                && wer.containerMenu instanceof PoststationMenu station) {
                            station.bearbeite(wer, paket);
                        }
                    }));
            registrar.playToClient(PostStandPaket.TYP, PostStandPaket.CODEC, (paket, kontext) ->
                    kontext.enqueueWork(() -> PoststationScreen.empfange(paket.stand())));
            // Raben auf ein Ziel hetzen — nur beim Schleichen
            registrar.playToServer(HetzPaket.TYP, HetzPaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() -> {
                        final Player ausloeser = kontext.player();
                        if (ausloeser instanceof ServerPlayer hexe && hexe.isShiftKeyDown()) {
                            final Entity gefunden = hexe.level().getEntity(paket.ziel());
                            if (gefunden instanceof LivingEntity ziel) {
                                RabeEntity.hetzAuf(hexe, ziel);
                            }
                        }
                    }));
            // Koboldkreide — Zeichen vom Rad waehlen
            registrar.playToServer(ZeichenPaket.TYP, ZeichenPaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() -> {
                        final Player ausloeser = kontext.player();
                        if (ausloeser instanceof ServerPlayer spieler) {
                            KoboldkreideItem.waehleVomRad(spieler, paket.zeichen());
                        }
                    }));
            // Koboldaugen und Orbflug
            registrar.playToClient(AugenPaket.TYP, AugenPaket.CODEC, (paket, kontext) ->
                    kontext.enqueueWork(() -> Koboldaugen.empfange(paket, kontext)));
            registrar.playToClient(OrbFlugPaket.TYP, OrbFlugPaket.CODEC, (paket, kontext) ->
                    kontext.enqueueWork(() -> OrbFlug.empfange(paket, kontext)));
            // Fae
            registrar.playToClient(FaeOeffnenPaket.TYP, FaeOeffnenPaket.CODEC, (paket, kontext) ->
                    kontext.enqueueWork(() -> FaeEmpfang.oeffne(paket)));
            registrar.playToServer(FaePaket.TYP, FaePaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() -> {
                        final Player ausloeser = kontext.player();
                        if (ausloeser instanceof ServerPlayer spieler
                                && spieler.level().getEntity(paket.fae()) instanceof FaeEntity fae) {
                            // Nur die eigene Fae, hoechstens 16 Bloecke entfernt
                            if (!fae.gehoertZu(spieler)
                                    || fae.distanceToSqr(spieler) > 16.0 * 16.0) {
                                return;
                            }
                            if (paket.zuhoeren()) {
                                fae.unterrichte(spieler);
                            } else {
                                // Abgelehnt — die Fae verabschiedet sich
                                fluestere(spieler, Component.translatable("fyr.fae.abgelehnt"));
                                fae.verabschiede();
                            }
                        }
                    }));
            // Gespraeche mit den Abbildern
            registrar.playToClient(GespraechOeffnenPaket.TYP, GespraechOeffnenPaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() -> GespraechEmpfang.zeige(paket)));
            registrar.playToServer(GespraechAntwortPaket.TYP, GespraechAntwortPaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() -> {
                        final Player ausloeser = kontext.player();
                        if (ausloeser instanceof ServerPlayer spieler
                                && spieler.level().getEntity(paket.wesen()) instanceof AbbildEntity abbild) {
                            Gespraeche.antworte(spieler, abbild, paket.zug(), paket.antwort());
                        }
                    }));
            registrar.playToClient(FluesternPaket.TYP, FluesternPaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() -> FluesternEmpfang.zeige(paket)));
        }
    }
}

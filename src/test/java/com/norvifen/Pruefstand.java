package com.norvifen;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Für die Tests: Fyr, einmal gestartet wie vom Start (Client und Server), und für jeden Test ein eigener
 * Platz und ein eigener Spieler; dazu Klicks und Ticks, wie das Spiel sie weiterreicht.
 */
public final class Pruefstand {
    private static final AtomicInteger ZAEHLER = new AtomicInteger();

    private Pruefstand() {
    }

    public static StandInLauncher fyr() {
        return StandInLauncher.start(true);
    }

    public static MinecraftServer server() {
        return fyr().getServer();
    }

    public static ServerLevel welt() {
        return fyr().getLevel();
    }

    /** Ein eigener Platz, weit weg von allen anderen: die erste Luftschicht über einem 9×9-Steinboden. */
    public static BlockPos platz() {
        BlockPos mitte = new BlockPos(ZAEHLER.incrementAndGet() * 200, 64, 0);
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                welt().setBlock(mitte.offset(dx, -1, dz), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        return mitte;
    }

    /** Ein neuer Spieler auf dem Platz, angemeldet wie der Spieler des Starts. */
    public static ServerPlayer spieler(BlockPos wo) {
        ServerPlayer spieler = new ServerPlayer(server(), welt(),
                new GameProfile(UUID.randomUUID(), "Pruefling" + ZAEHLER.incrementAndGet()));
        spieler.moveTo(wo.getX() + 0.5, wo.getY(), wo.getZ() + 0.5);
        spieler.connection = new ServerGamePacketListenerImpl(server(), spieler);
        server().getPlayerList().getPlayers().add(spieler);
        welt().addFreshEntity(spieler);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(spieler));
        return spieler;
    }

    /** Ein Spieler mit diesem Gegenstand in der Haupthand. */
    public static ServerPlayer spieler(BlockPos wo, ItemStack inDerHand) {
        ServerPlayer spieler = spieler(wo);
        spieler.setItemInHand(InteractionHand.MAIN_HAND, inDerHand);
        return spieler;
    }

    /** Lässt den Server so viele Ticks laufen. */
    public static void ticks(int anzahl) {
        for (int i = 0; i < anzahl; i++) {
            server().tickServer(() -> true);
        }
    }

    /** Ein Rechtsklick mit der Haupthand auf die Oberseite eines Blocks, in der Reihenfolge des Spiels. */
    public static InteractionResult klicke(ServerPlayer spieler, BlockPos pos) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        BlockHitResult treffer = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        PlayerInteractEvent.RightClickBlock klick = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickBlock(spieler, hand, pos, treffer));
        if (klick.isCanceled()) {
            return klick.getCancellationResult();
        }
        BlockState zustand = welt().getBlockState(pos);
        ItemStack stack = spieler.getItemInHand(hand);
        // Wer schleicht und etwas in der Hand hat, übergeht den Block.
        boolean amBlockVorbei = spieler.isShiftKeyDown()
                && !(spieler.getMainHandItem().isEmpty() && spieler.getOffhandItem().isEmpty());
        if (amBlockVorbei) {
            return stack.useOn(new UseOnContext(spieler, hand, treffer));
        }
        ItemInteractionResult mitItem = zustand.useItemOn(stack, welt(), spieler, hand, treffer);
        if (mitItem.consumesAction()) {
            return mitItem.result();
        }
        if (mitItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
            InteractionResult ohne = zustand.useWithoutItem(welt(), spieler, treffer);
            if (ohne.consumesAction()) {
                return ohne;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(spieler, hand, treffer));
    }

    /** Ein Rechtsklick mit der Haupthand in die Luft, in der Reihenfolge des Spiels. */
    public static InteractionResultHolder<ItemStack> benutze(ServerPlayer spieler) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        PlayerInteractEvent.RightClickItem klick = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(spieler, hand));
        if (klick.isCanceled()) {
            return new InteractionResultHolder<>(klick.getCancellationResult(), spieler.getItemInHand(hand));
        }
        ItemStack stack = spieler.getItemInHand(hand);
        // Was noch abklingt, lässt das Spiel gar nicht erst benutzen.
        if (spieler.getCooldowns().isOnCooldown(stack.getItem())) {
            return InteractionResultHolder.pass(stack);
        }
        InteractionResultHolder<ItemStack> ergebnis = stack.use(welt(), spieler, hand);
        if (ergebnis.getObject() != stack) {
            spieler.setItemInHand(hand, ergebnis.getObject());
        }
        return ergebnis;
    }

    /**
     * Wie ein Datenpaket, das ein Vanilla-Tag füllt: hier fehlen Minecrafts eigene Daten, also sind dessen Tags leer.
     * Gilt nur während {@code lauf}; danach sind die Tags wie zuvor.
     */
    public static <T> void mitTag(Registry<T> register, TagKey<T> tag, List<? extends T> werte, Runnable lauf) {
        MappedRegistry<T> tags = (MappedRegistry<T>) register;
        Map<TagKey<T>, List<Holder<T>>> vorher = new LinkedHashMap<>();
        tags.getTagNames().forEach(t -> vorher.put(t, tags.getTag(t).orElseThrow().contents()));
        Map<TagKey<T>, List<Holder<T>>> mit = new LinkedHashMap<>(vorher);
        List<Holder<T>> inhalt = new ArrayList<>(mit.getOrDefault(tag, List.of()));
        werte.forEach(w -> inhalt.add(tags.wrapAsHolder(w)));
        mit.put(tag, inhalt);
        tags.bindTags(mit);
        try {
            lauf.run();
        } finally {
            tags.bindTags(vorher);
        }
    }

    /** Ein Paket an den Empfänger, den Fyr beim Start dafür gemeldet hat, so wie das Netz es reicht. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void empfange(T paket, Player von) {
        IPayloadContext kontext = new IPayloadContext() {
            @Override
            public Player player() {
                return von;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable arbeit) {
                arbeit.run();
                return CompletableFuture.completedFuture(null);
            }
        };
        for (PayloadRegistrar registrar : fyr().getPayloadRegistrars()) {
            for (PayloadRegistrar.Registration<?> eintrag : registrar.getRegistrations()) {
                if (eintrag.type().id().equals(paket.type().id())) {
                    ((IPayloadHandler<T>) eintrag.handler()).handle(paket, kontext);
                    return;
                }
            }
        }
        throw new AssertionError("kein Empfänger für " + paket.type().id());
    }
}

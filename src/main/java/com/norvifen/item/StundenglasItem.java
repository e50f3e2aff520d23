package com.norvifen.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

/**
 * Stundenglas: spult die Zeit der Dimension schrittweise bis zur gewünschten
 * Tageszeit vor.
 */
public class StundenglasItem extends Item {

    /** Zeit-Ticks je Server-Tick beim Vorspulen. */
    private static final int TEMPO = 200;

    /** Zielzeit je Dimension, solange das Glas dort läuft. */
    private static final Map<ResourceKey<Level>, Long> LAEUFT = new HashMap<>();

    public StundenglasItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Use itself changes nothing. Advancing time only starts through spuleZu.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    /**
     * Setzt als Ziel die nächste Tageszeit {@code zielImTag} (notfalls am
     * Folgetag) und startet das Vorspulen, sofern in der Dimension keines läuft.
     */
    public static void spuleZu(ServerPlayer spieler, long zielImTag, String meldung) {
        if (!(spieler.level() instanceof ServerLevel level)) {
            return;
        }
        if (LAEUFT.containsKey(level.dimension())) {
            spieler.displayClientMessage(Component.translatable("fyr.stundenglas.laeuft"), true);
            return;
        }
        long jetzt = level.getDayTime();
        // Example: at 30500 with zielImTag 6000, the target is 24000 + 6000 = 30000. That is not
        // later than now, so it becomes 54000. A target equal to now also moves to the next day.
        long ziel = jetzt - (jetzt % 24000L) + zielImTag;
        if (ziel <= jetzt) {
            ziel += 24000L;
        }
        LAEUFT.put(level.dimension(), ziel);
        level.playSound(null, spieler.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8F, 0.7F);
        spieler.displayClientMessage(Component.translatable(meldung), true);
    }

    /** Ein Takt: dreht die Zeit jeder laufenden Dimension einen Schritt weiter und meldet es den Spielern. */
    public static void tickeAlle(MinecraftServer server) {
        if (LAEUFT.isEmpty()) {
            return;
        }
        // One pass drops unloaded dimensions and those that reached their target.
        LAEUFT.entrySet().removeIf(eintrag -> {
            ServerLevel level = server.getLevel(eintrag.getKey());
            if (level == null) {
                return true;
            }
            long rest = eintrag.getValue() - level.getDayTime();
            // The last step is clipped so the time lands exactly on the target.
            long schritt = Math.min(TEMPO, rest);
            long neu = level.getDayTime() + schritt;
            level.setDayTime(neu);
            if (level.getDayTime() != neu) {
                return true; // Zeit dieser Dimension lässt sich nicht direkt setzen
            }
            // den Clients einen Schritt voraus melden, mit laufendem Tageslicht
            long vorlauf = neu + schritt;
            ClientboundSetTimePacket paket = new ClientboundSetTimePacket(level.getGameTime(), vorlauf, true);
            for (ServerPlayer spieler : level.players()) {
                spieler.connection.send(paket);
            }
            // Equality ends the run.
            if (neu < eintrag.getValue()) {
                return false; // läuft weiter
            }
            // Ziel erreicht: echte Zeit und Tageslicht-Regel senden
            ClientboundSetTimePacket schluss = new ClientboundSetTimePacket(
                    level.getGameTime(), neu, level.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT));
            for (ServerPlayer spieler : level.players()) {
                spieler.connection.send(schluss);
            }
            for (ServerPlayer spieler : level.players()) {
                level.playSound(null, spieler.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.7F, 1.4F);
            }
            return true; // fertig
        });
    }

    /** Ob in der Dimension von {@code level} gerade vorgespult wird. */
    public static boolean laeuft(Level level) {
        return LAEUFT.containsKey(level.dimension());
    }

    public static void raeumeAuf() {
        // Drops every run at once, with no final time packet.
        LAEUFT.clear();
    }
}

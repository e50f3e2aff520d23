package com.norvifen.block.entity;

import com.norvifen.FyrMod;
import com.norvifen.entity.FaeEntity;
import com.norvifen.rezept.Infusion;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Die Schleierschale — die Infusion. Ein Stück mit passendem Rezept hinein,
 * ein Ritualstein-Altar in der Nähe liefert die Ladung, und nach DAUER Ticks
 * liegt das Ergebnis in der Schale.
 */
public class SchleierschaleBlockEntity extends SyncbarBlockEntity {

    /** Ticks, bis die Infusion fertig ist */
    private static final int DAUER = 100;

    /** alle so viele Ticks sucht sie den nächsten Altar */
    private static final int SUCHTAKT = 40;

    /** das eingelegte Stück, immer nur eins */
    private ItemStack inhalt = ItemStack.EMPTY;

    /** auf dem Client als Spiegel, auf dem Server als Zähler */
    private int fortschritt;

    /**
     * Set on the server only after the full cost is paid and an altar is in reach. The client
     * mirror advances only while this is true.
     */
    private boolean laeuft;

    /** Position des Altars, aus dem sie die Ladung zieht — null, solange keiner gefunden ist */
    @Nullable
    private BlockPos altar;
    /**
     * Counts ticks that have content and a recipe. The search runs when takt % SUCHTAKT is 1, i.e.
     * at 1, 41, 81. Since neither takt nor altar is saved, the first tick after loading searches
     * at once.
     */
    private int takt;

    /** schon bezahlte Ladung — wird das Stück herausgenommen, wandert sie zurück */
    private int bezahlt;

    /** Drehung und vorige für den Zug der Bilder — nur auf dem Client gesehen */
    private float drehung;
    private float drehungAlt;

    public SchleierschaleBlockEntity(BlockPos pos, BlockState state) {
        super(FyrMod.SCHLEIERSCHALE_BE.get(), pos, state);
    }

    public ItemStack inhalt() {
        return inhalt;
    }

    /** 0..1 — Fortschritt der Infusion für die Anzeige */
    public float fortschritt(float partialTick) {
        // Adds partialTick only while running, so the bar moves between ticks. The result is
        // clamped to 1. Example: fortschritt 50, partialTick 0.5 gives 50.5 / 100 = 0.505.
        return Math.min(1f, (fortschritt + (laeuft ? partialTick : 0f)) / (float) DAUER);
    }

    public boolean arbeitet() {
        return laeuft;
    }

    /** Liegt etwas darin, nimmt der Spieler es heraus; sonst legt er ein Stück aus der Hand hinein. */
    public void greifeZu(Player spieler, ItemStack hand) {
        // Taking the piece out refunds the paid charge and resets progress, so an interrupted
        // infusion costs nothing.
        if (!inhalt.isEmpty()) {
            FyrMod.gib(spieler, inhalt);
            inhalt = ItemStack.EMPTY;
            erstatte();
            fortschritt = 0;
            laeuft = false;
            geraeusch(SoundEvents.ITEM_PICKUP, 0.7f);
            sync();
            return;
        }

        if (hand.isEmpty()) return;

        // Items without a recipe are refused with a message above the hotbar, and nothing leaves
        // the hand.
        if (Infusion.fuer(hand) == null) {
            spieler.displayClientMessage(net.minecraft.network.chat.Component
                    .translatable("fyr.schale.nichts_dafuer"), true);
            return;
        }

        inhalt = hand.copyWithCount(1);
        // With infinite materials the held stack stays whole; a single copy goes into the bowl
        // either way.
        if (!spieler.hasInfiniteMaterials()) hand.shrink(1);
        fortschritt = 0;
        laeuft = false;
        geraeusch(SoundEvents.AMETHYST_BLOCK_PLACE, 0.8f);
        sync();
    }

    /** Inhalt fallen lassen. Die bezahlte Ladung bekommt der Stein zurück. */
    public void schuetteAus(Level level, BlockPos pos) {
        if (!inhalt.isEmpty()) {
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, inhalt);
            inhalt = ItemStack.EMPTY;
        }
        erstatte();
    }

    /**
     * Gibt die bezahlte Ladung an den Altar zurück. Steht der Stein
     * nicht mehr bereit, bleibt die Ladung weg.
     */
    private void erstatte() {
        // If no valid altar stands at the stored position, the charge is lost. bezahlt is reset in
        // every case, so no charge is refunded twice.
        if (bezahlt > 0 && level != null) {
            RitualsteinBlockEntity quelle = quelle(level);
            if (quelle != null) {
                quelle.gibZurueck(bezahlt);
                if (level instanceof ServerLevel serverLevel) {
                    // One orb per five charge, at least one: 12 gives 2, 3 gives 1.
                    com.norvifen.netzwerk.OrbFlugPaket.sendeZumBlock(serverLevel,
                            worldPosition, quelle.getBlockPos(), Math.max(1, bezahlt / 5));
                }
            }
        }
        bezahlt = 0;
    }

    public float drehung(float partialTick) {
        return net.minecraft.util.Mth.lerp(partialTick, drehungAlt, drehung);
    }

    public static void tick(Level level, BlockPos pos, SchleierschaleBlockEntity schale) {
        if (level.isClientSide) {
            // Spiegel des Fortschritts für die Anzeige
            if (schale.laeuft && schale.fortschritt < DAUER) schale.fortschritt++;

            // die Drehung wird mit dem Fortschritt schneller
            float t = schale.laeuft ? Math.min(1f, schale.fortschritt / (float) DAUER) : 0f;
            float steigen = t * t * (3f - 2f * t); // Smoothstep
            schale.drehungAlt = schale.drehung;
            // Speed rises from 0.8 degrees per tick at rest to 7.8 at full progress.
            schale.drehung = (schale.drehung + 0.8f + steigen * 7f) % 360f;
            // After wrapping past 360, the previous angle is shifted down so the lerp runs
            // forward. For example, 359 and 3 become -1 and 3.
            if (schale.drehungAlt > schale.drehung) schale.drehungAlt -= 360f;

            schale.funken(level, pos);
            return;
        }

        if (schale.inhalt.isEmpty()) {
            schale.halteAn();
            return;
        }

        Infusion rezept = Infusion.fuer(schale.inhalt);
        // Content without a recipe just lies there; there is no halt and no sync.
        if (rezept == null) return;

        // Die Schale zapft nie selbst — die Ladung kommt vom Altar
        schale.takt++;
        // Between searches, quelle() rechecks the stored altar and forgets it if it is gone, so
        // the bowl halts until the next search.
        if (schale.takt % SUCHTAKT == 1) schale.altar = schale.sucheAltar(level, pos);
        RitualsteinBlockEntity quelle = schale.quelle(level);
        if (quelle == null) {
            schale.halteAn();
            return;
        }

        // Erst den offenen Rest der Kosten zahlen
        if (schale.bezahlt < rezept.kosten()) {
            int offen = rezept.kosten() - schale.bezahlt;
            // Pays the whole open rest in one call. bezahlt only grows after nimm succeeds, and
            // since it is saved, a reload does not charge again.
            if (quelle.ladung() < offen || !quelle.nimm(offen)) {
                schale.halteAn(); // zu wenig Ladung: anhalten, bis wieder genug da ist
                return;
            }
            schale.bezahlt += offen;
        }

        // Sync and sound happen only on the switch to running, not every tick.
        if (!schale.laeuft) {
            schale.laeuft = true;
            schale.sync();
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 0.55f, 0.75f);
        }

        // Any halt resets progress to 0 but keeps bezahlt. A restart costs nothing extra but takes
        // the full DAUER again.
        schale.fortschritt++;
        if (schale.fortschritt >= DAUER) {
            // Only the server reaches this point, because the client returned above.
            schale.vollende((ServerLevel) level, pos, quelle, rezept);
        }
    }

    /**
     * Does not refund: the paid charge stays booked for the next attempt.
     */
    private void halteAn() {
        // schon still — kein weiterer Sync nötig
        if (fortschritt == 0 && !laeuft) return;
        fortschritt = 0;
        laeuft = false;
        sync();
    }

    @Nullable
    private BlockPos sucheAltar(Level level, BlockPos pos) {
        return RitualsteinBlockEntity.naechsteMitte(level, pos);
    }

    @Nullable
    private RitualsteinBlockEntity quelle(Level level) {
        if (altar == null) return null;
        BlockState st = level.getBlockState(altar);
        // Only the centre stone of a Ritualstein counts. Anything else at the position clears the
        // stored altar.
        if (st.is(FyrMod.RITUALSTEIN.get()) && st.getValue(com.norvifen.block.RitualsteinBlock.MITTE)
                && level.getBlockEntity(altar) instanceof RitualsteinBlockEntity stein) {
            return stein;
        }
        altar = null;
        return null;
    }

    private void vollende(ServerLevel level, BlockPos pos, RitualsteinBlockEntity quelle, Infusion rezept) {
        bezahlt = 0; // ausgegeben — nichts mehr zu erstatten
        // The result replaces the single piece. bezahlt was zeroed first, so taking the result out
        // refunds nothing.
        inhalt = rezept.ergebnis();
        fortschritt = 0;
        laeuft = false;
        sync();

        // Orbflug vom Altar zur Schale, einer je fünf Ladung
        com.norvifen.netzwerk.OrbFlugPaket.sendeZumBlock(level, quelle.getBlockPos(),
                pos, Math.max(1, rezept.kosten() / 5));

        level.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 2.0f),
                pos.getX() + 0.5, pos.getY() + 1.05, pos.getZ() + 0.5,
                45, 0.3, 0.25, 0.3, 0.12);
        level.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + 0.8,
                pos.getZ() + 0.5, 14, 0.1, 0.1, 0.1, 0.09);
        level.sendParticles(ParticleTypes.SOUL, pos.getX() + 0.5, pos.getY() + 0.8,
                pos.getZ() + 0.5, 8, 0.2, 0.15, 0.2, 0.03);

        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0f, 1.35f);
        level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.35f, 1.6f);
    }

    private void funken(Level level, BlockPos pos) {
        if (!arbeitet()) return;
        // Uses the client mirror without partialTick.
        float t = fortschritt(0f);
        double mx = pos.getX() + 0.5, my = pos.getY() + 0.62, mz = pos.getZ() + 0.5;
        long zeit = level.getGameTime();

        // drei Fäden kreisen über der Mündung, enger und größer zum Ende
        int arme = 3;
        for (int i = 0; i < arme; i++) {
            // Each thread shows on about 40% of ticks.
            if (level.random.nextFloat() > 0.4f) continue;
            double winkel = zeit * 0.11 + i * (Math.PI * 2 / arme);
            // Radius shrinks from 1.1 at the start to 0.25 at the end.
            double weite = 1.1 - t * 0.85;
            double hoehe = my + 0.15 + Math.sin(zeit * 0.07 + i) * 0.12;
            level.addParticle(new DustParticleOptions(FaeEntity.SCHLEIER, 0.5f + t * 0.5f),
                    mx + Math.cos(winkel) * weite, hoehe, mz + Math.sin(winkel) * weite,
                    -Math.cos(winkel) * 0.02, 0.004, -Math.sin(winkel) * 0.02);
        }

        // Dampf aus der Mündung — mit fortschreitender Infusion häufiger
        if (level.random.nextFloat() < 0.2f + t * 0.5f) {
            double winkel = level.random.nextDouble() * Math.PI * 2;
            double weite = 0.1 + level.random.nextDouble() * 0.18;
            level.addParticle(new DustParticleOptions(FaeEntity.SCHLEIER, 0.6f + t * 0.8f),
                    mx + Math.cos(winkel) * weite, my + t * 0.2, mz + Math.sin(winkel) * weite,
                    Math.sin(winkel) * 0.03, 0.012 + t * 0.02, -Math.cos(winkel) * 0.03);
        }

        // ab gut einem Drittel: Funken
        if (t > 0.35f && level.random.nextFloat() < (t - 0.35f) * 0.28f) {
            level.addParticle(ParticleTypes.END_ROD,
                    mx + (level.random.nextDouble() - 0.5) * 0.3, my + 0.1,
                    mz + (level.random.nextDouble() - 0.5) * 0.3,
                    (level.random.nextDouble() - 0.5) * 0.01, 0.02, (level.random.nextDouble() - 0.5) * 0.01);
        }

        // kurz vor Schluss: Seelenflammen, die nach innen ziehen
        if (t > 0.85f) {
            double winkel = level.random.nextDouble() * Math.PI * 2;
            // Radius shrinks from 0.45 at t = 0.85 to 0 at t = 1.
            double weite = (1f - t) * 3.0;
            level.addParticle(ParticleTypes.SOUL_FIRE_FLAME,
                    mx + Math.cos(winkel) * weite, my + 0.2, mz + Math.sin(winkel) * weite,
                    -Math.cos(winkel) * 0.04, 0.01, -Math.sin(winkel) * 0.04);
        }
    }

    private void geraeusch(net.minecraft.sounds.SoundEvent klang, float hoehe) {
        if (level != null) level.playSound(null, worldPosition, klang, SoundSource.BLOCKS, 0.7f, hoehe);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // takt and altar are not saved; the first search after loading rebuilds both.
        tag.putInt("Fortschritt", fortschritt);
        tag.putBoolean("Laeuft", laeuft);
        tag.putInt("Bezahlt", bezahlt);
        if (!inhalt.isEmpty()) tag.put("Inhalt", inhalt.save(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        fortschritt = tag.getInt("Fortschritt");
        laeuft = tag.getBoolean("Laeuft");
        bezahlt = tag.getInt("Bezahlt");
        inhalt = tag.contains("Inhalt")
                ? ItemStack.parse(registries, tag.getCompound("Inhalt")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
    }
}

package com.norvifen.block.entity;

import com.norvifen.FyrMod;
import com.norvifen.alchemie.Aufsatz;
import com.norvifen.block.RaeucherstaenderBlock;
import com.norvifen.block.RitualsteinBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Der Ritualstein. Hält seine Ladung in Orbs. Jeder aufgelegte {@link Aufsatz}
 * vergrößert Kapazität, Aufladung oder Abgabe; ein Quellstein macht den Altar
 * unerschöpflich.
 *
 * <p>Es gibt höchstens 3 Plätze: Ist alles belegt, darf nur noch ein Aufsatz
 * aufgelegt werden, der einen vorhandenen gleicher Art ersetzt, bzw. ein
 * Quellstein, der einen vorhandenen Quellstein ersetzt.</p>
 */
public class RitualsteinBlockEntity extends SyncbarBlockEntity {

    // === Steine-Verzeichnis ===
    // Die Positionen der geladenen Ritualsteine je Dimension (nur serverseitig).
    private static final Map<ResourceKey<Level>, Set<BlockPos>> GELADENE = new ConcurrentHashMap<>();

    /** Beim Setzen der Welt meldet sich der Stein serverseitig an. */
    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        if (!level.isClientSide) {
            // One concurrent set per dimension. Repeated calls add nothing new, and the client
            // never registers.
            GELADENE.computeIfAbsent(level.dimension(), k -> ConcurrentHashMap.newKeySet())
                    .add(worldPosition.immutable());
        }
    }

    /** Wird abgebaut oder sein Block wird überbaut, meldet er sich ab. */
    @Override
    public void setRemoved() {
        super.setRemoved();
        melde_ab();
    }

    /** Beim Entladen seines Chunks meldet er sich ebenfalls ab. */
    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        melde_ab();
    }

    private void melde_ab() {
        if (level == null || level.isClientSide) return;
        if (level instanceof net.minecraft.server.level.ServerLevel sl) {
            // Shifting by 4 turns block coordinates into chunk coordinates, at 16 blocks per
            // chunk. For a chunk that is not loaded, getChunkNow gives null, and the position is
            // then removed.
            var chunk = sl.getChunkSource().getChunkNow(worldPosition.getX() >> 4, worldPosition.getZ() >> 4);
            // Steht an unserer Position noch ein anderer Stein (z.B. nach einem Block-Tausch),
            // bleibt die Position eingetragen.
            if (chunk != null
                    && chunk.getBlockEntity(worldPosition, net.minecraft.world.level.chunk.LevelChunk.EntityCreationType.CHECK) instanceof RitualsteinBlockEntity anderer
                    && anderer != this && !anderer.isRemoved()) return;
        }
        Set<BlockPos> orte = GELADENE.get(level.dimension());
        if (orte != null) orte.remove(worldPosition);
    }

    /** Alle eingetragenen Ritualstein-Positionen der Welt. */
    public static Set<BlockPos> alleRegistrierten(Level level) {
        // Returns the live set from the map, not a copy, so it reflects later registrations and
        // removals.
        return GELADENE.getOrDefault(level.dimension(), Set.of());
    }

    /** Leert das Verzeichnis. */
    public static void raeumeAuf() {
        // Clears all dimensions at once.
        GELADENE.clear();
    }

    /**
     * Die nächste Mitte, in deren Abgabe-Reichweite {@code um} liegt, oder null.
     * Eingetragene Positionen ohne passende Mitte werden beim Prüfen übergangen.
     */
    @Nullable
    public static BlockPos naechsteMitte(Level level, BlockPos um) {
        BlockPos beste = null;
        double naechste = Double.MAX_VALUE;
        // Entries can be stale, so block type, MITTE and the block entity are checked again here.
        for (BlockPos p : GELADENE.getOrDefault(level.dimension(), Set.of())) {
            BlockState st = level.getBlockState(p);
            if (!st.is(FyrMod.RITUALSTEIN.get()) || !st.getValue(RitualsteinBlock.MITTE)) continue;
            if (!(level.getBlockEntity(p) instanceof RitualsteinBlockEntity stein)) continue;
            double abstand2 = p.distSqr(um);
            // Squared distances avoid a square root, and the cast makes the product a double.
            // Example: abgabe 16 gives 256, so a point 10 blocks east and 12 north (100 + 144 =
            // 244) is in reach. On equal distances the first one found wins, and the set has no
            // fixed order.
            if (abstand2 <= (double) stein.abgabe() * stein.abgabe() && abstand2 < naechste) {
                naechste = abstand2;
                beste = p.immutable();
            }
        }
        return beste;
    }

    /** Alle eingetragenen Mitten der Welt. */
    public static java.util.List<RitualsteinBlockEntity> mitten(Level level) {
        java.util.List<RitualsteinBlockEntity> raus = new java.util.ArrayList<>();
        for (BlockPos p : GELADENE.getOrDefault(level.dimension(), Set.of())) {
            BlockState st = level.getBlockState(p);
            if (!st.is(FyrMod.RITUALSTEIN.get()) || !st.getValue(RitualsteinBlock.MITTE)) continue;
            if (level.getBlockEntity(p) instanceof RitualsteinBlockEntity stein) raus.add(stein);
        }
        return raus;
    }

    // === Benachbarte Steine ===
    // Zwischengespeicherte Positionen der umliegenden Ritualsteine.
    private List<BlockPos> steineCache = List.of();
    /**
     * Starting at -100 forces a scan on the first call: at game time 0 the gap is 100, which is
     * above 40.
     */
    private long steineGesehen = -100L;
    private static final int MESSTAKT = 200, SAMMELTAKT = 40;

    /**
     * Die Positionen der Ritualsteine im 5x5-Umkreis, relativ zu unserer eigenen
     * (ohne uns selbst). Wird höchstens alle {@link #SAMMELTAKT} Takte neu gesucht.
     */
    public List<BlockPos> nachbarSteine() {
        if (level == null) return List.of();
        long jetzt = level.getGameTime();
        // The test is strictly greater, so a rescan comes at the earliest 41 ticks after the last
        // one.
        if (jetzt - steineGesehen > SAMMELTAKT) {
            steineGesehen = jetzt;
            List<BlockPos> gefunden = new java.util.ArrayList<>();
            for (int dx = -2; dx <= 2; dx++)
                for (int dz = -2; dz <= 2; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    // Offsets are stored relative to this stone and only at the same height. The
                    // 5x5 square without its centre gives up to 24 entries.
                    BlockPos p = worldPosition.offset(dx, 0, dz);
                    if (level.getBlockState(p).is(FyrMod.RITUALSTEIN.get()))
                        gefunden.add(new BlockPos(dx, 0, dz));
                }
            steineCache = gefunden;
        }
        return steineCache;
    }

    public static final int HOECHSTE_KAPAZITAET = 140; // 28 Orbs — maximale Reserve
    public static final int GRUNDKAPAZITAET = 20;      // 4 Orbs — leerer Stein
    public static final int GRUNDAUFLADUNG = 1;
    public static final int RAEUCHERBONUS = 2;         // je brennendem Räucherständer im Umfeld
    /** Ladung, die einen Orb ausmacht. */
    public static final int JE_ORB = 5;

    public static final int GRUNDABGABE = 16;
    public static final int HOECHSTE_ABGABE = 32;

    private int kapazitaet = GRUNDKAPAZITAET;
    private int ladung;
    private int aufladung = GRUNDAUFLADUNG;
    private int abgabe = GRUNDABGABE;
    private int takt;

    /**
     * Die aufgelegten Aufsätze. Max 3 Slots.
     */
    private final List<ItemStack> aufsaetze = new ArrayList<>();

    /** Quellstein liegt auf — die Ladung wird stets voll gehalten. */
    private boolean unerschoepflich;
    /** Für Tests gefüllt — die Ladung wird beim Vermessen nicht gekappt. */
    private boolean testfuellung;

    public RitualsteinBlockEntity(BlockPos pos, BlockState state) {
        super(FyrMod.RITUALSTEIN_BE.get(), pos, state);
    }

    /** Die vollen Orbs — jeder entspricht {@link #JE_ORB} Ladung. */
    public int orbs() { return ladung / JE_ORB; }

    public int ladung() { return ladung; }
    public int kapazitaet() { return kapazitaet; }
    public int abgabe() { return abgabe; }
    public List<ItemStack> aufsaetze() { return aufsaetze; }

    /**
     * Versucht, einen Aufsatz oder einen Quellstein aufzulegen.
     * @return true, wenn er gelegt wurde.
     */
    public boolean legeAuf(Player spieler, ItemStack stack) {
        Aufsatz neu = Aufsatz.fuer(stack);
        boolean quelle = stack.is(FyrMod.QUELLSTEIN.get());
        // Anything that is neither an Aufsatz nor a Quellstein is refused without a message.
        if (neu == null && !quelle) return false;

        // Der Quellstein ist Operatoren und dem Kreativmodus vorbehalten.
        if (quelle && !spieler.hasPermissions(2) && !spieler.isCreative()) {
            spieler.displayClientMessage(net.minecraft.network.chat.Component.translatable("fyr.quellstein.verwehrt"), true);
            return false;
        }

        // 1. Alle 3 Plätze belegt und nichts wird ersetzt?
        if (aufsaetze.size() >= 3 && !ersetztEtwas(neu, quelle)) {
            // Reached only when 3 or more slots are taken and nothing of the same kind would be
            // replaced. Replacing on a full altar still works because the removal below comes
            // before the add, which keeps the count at 3.
            spieler.displayClientMessage(net.minecraft.network.chat.Component.translatable("fyr.altar.kein_platz"), true);
            return false;
        }

        // 2. SPERRE FÜR RÜCKSTUFUNG: Hält der Altar schon einen stärkeren Aufsatz,
        // darf der schwächere nicht aufgelegt werden.
        if (neu != null) {
            // Runs before any removal, so a rejected item leaves the altar unchanged.
            for (ItemStack liegt : aufsaetze) {
                Aufsatz alt = Aufsatz.fuer(liegt);
                if (neu.istRueckschritt(alt)) {
                    spieler.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                            "fyr.altar.haelt_schon_mehr", liegt.getHoverName()), true);
                    return false;
                }
            }
        }

        // 3. TAUSCH / ERSATZ: Aufsätze gleicher Art (bzw. ein vorhandener Quellstein)
        // werden entfernt und dem Spieler zurückgegeben.
        aufsaetze.removeIf(vorhanden -> {
            // A Quellstein only displaces a Quellstein, since gleicheArt is false when neu is
            // null.
            boolean gleich = quelle ? vorhanden.is(FyrMod.QUELLSTEIN.get()) : gleicheArt(vorhanden, neu);
            // A displaced item goes back into the inventory, or is dropped at the player when the
            // inventory is full.
            if (gleich && !spieler.getInventory().add(vorhanden.copy())) {
                spieler.drop(vorhanden.copy(), false);
            }
            return gleich;
        });

        // Only one item is stored, as its own copy. The held stack then loses one unless the
        // player has infinite materials.
        aufsaetze.add(stack.copyWithCount(1));
        if (!spieler.hasInfiniteMaterials()) stack.shrink(1);
        if (level != null) {
            level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_PLACE, SoundSource.BLOCKS, 0.8f, 1.1f);
        }

        // Recomputed before sync so clients receive the new values.
        vermesse(level);
        sync();
        return true;
    }

    /** Prüft, ob der neue Gegenstand bereits existente Aufsätze ersetzen würde. */
    private boolean ersetztEtwas(@Nullable Aufsatz neu, boolean quelle) {
        for (ItemStack vorhanden : aufsaetze) {
            if (quelle ? vorhanden.is(FyrMod.QUELLSTEIN.get()) : gleicheArt(vorhanden, neu)) {
                return true;
            }
        }
        return false;
    }

    private boolean gleicheArt(ItemStack vorhanden, @Nullable Aufsatz neu) {
        Aufsatz alt = Aufsatz.fuer(vorhanden);
        return neu != null && alt != null && alt.art() == neu.art();
    }

    /**
     * Nimmt einen Aufsatz vom Altar und gibt ihn dem Spieler zurück.
     * Bevorzugt den Gegenstand, den der Spieler gerade in der HAND hält!
     */
    public boolean nimmHerunter(Player spieler) {
        if (aufsaetze.isEmpty()) return false;

        ItemStack hand = spieler.getMainHandItem();
        int stelle = aufsaetze.size() - 1; // Standard: das zuletzt aufgelegte Element.

        // Gibt es eine Übereinstimmung in der Mainhand? Dann den entfernen.
        for (int i = 0; i < aufsaetze.size(); i++) {
            // Matches by item, not by Aufsatz type. The first match in list order wins, and an
            // empty hand keeps the last one.
            if (!hand.isEmpty() && aufsaetze.get(i).is(hand.getItem())) {
                stelle = i;
                break;
            }
        }

        ItemStack weg = aufsaetze.remove(stelle);
        FyrMod.gib(spieler, weg);

        if (level != null) {
            level.playSound(null, worldPosition, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.7f, 0.9f);
        }

        vermesse(level);
        sync();
        return true;
    }

    /** Alle Aufsätze fallen auf den Boden. */
    public void schuetteAus(Level level, BlockPos pos) {
        for (ItemStack stack : aufsaetze) {
            // Each stack drops at the top centre of the block. This method does not sync.
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, stack);
        }
        aufsaetze.clear();
    }

    // === Vermessung ===

    private void vermesse(@Nullable Level level) {
        if (level == null) return;
        BlockPos pos = worldPosition;

        int extraKapazitaet = 0;
        int extraAbgabe = 0;
        int extraAufladung = 0;
        // Reset before the loop so that a removed Quellstein stops counting.
        unerschoepflich = false;

        for (ItemStack stack : aufsaetze) {
            if (stack.is(FyrMod.QUELLSTEIN.get())) { unerschoepflich = true; continue; }
            Aufsatz a = Aufsatz.fuer(stack);
            if (a == null) continue;

            switch (a.art()) {
                case KAPAZITAET -> extraKapazitaet += a.staerke();
                case SAMMELN    -> extraAufladung  += a.staerke();
                case ABGABE     -> extraAbgabe     += a.staerke();
            }
        }

        // Räucherständer im Umfeld verstärken das Sammeln.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-3, -1, -3), pos.offset(3, 2, 3))) {
            // The loop covers a 7x4x7 box: 3 blocks out on each side horizontally, from one below
            // to two above, 196 positions. Each burning stand adds RAEUCHERBONUS.
            BlockState st = level.getBlockState(p);
            // hasProperty keeps getValue from failing on a state without BRENNT.
            if (st.is(FyrMod.RAEUCHERSTAENDER.get()) && st.hasProperty(RaeucherstaenderBlock.BRENNT)
                    && st.getValue(RaeucherstaenderBlock.BRENNT)) {
                extraAufladung += RAEUCHERBONUS;
            }
        }

        // Base 20 plus the summed strengths, never above 140 (28 orbs).
        kapazitaet = Math.min(HOECHSTE_KAPAZITAET, GRUNDKAPAZITAET + extraKapazitaet);
        abgabe     = Math.min(HOECHSTE_ABGABE,     GRUNDABGABE     + extraAbgabe);
        // The cap runs before the Quellstein override. testfuellung skips it even when later
        // measurements lower kapazitaet again, so ladung can then stay above kapazitaet.
        if (!testfuellung) ladung = Math.min(ladung, kapazitaet);

        if (unerschoepflich) {
            kapazitaet = HOECHSTE_KAPAZITAET;
            abgabe = HOECHSTE_ABGABE;
            aufladung = 5;
            ladung = kapazitaet;
        } else {
            // The cap of 5 is already reached by the base of 1 plus two burning stands (1 + 2·2);
            // a third stand adds nothing.
            aufladung = Math.min(5, GRUNDAUFLADUNG + extraAufladung);
        }
    }

    public static void tick(Level level, BlockPos pos, RitualsteinBlockEntity altar) {
        // The client only draws particles. All charge logic runs on the server, and only on the
        // MITTE stone.
        if (level.isClientSide) {
            altar.schimmer(level, pos);
            return;
        }
        // Nur die Mitte arbeitet als Altar.
        if (!altar.getBlockState().getValue(RitualsteinBlock.MITTE)) return;
        altar.takt++;
        // Using remainder 1 instead of 0 measures on the very first tick. This matters because
        // takt is not saved: after loading it restarts at 0, and unerschoepflich stays false until
        // this first measurement. Later measurements follow at ticks 201, 401 and so on.
        if (altar.takt % MESSTAKT == 1) altar.vermesse(level);

        if (altar.unerschoepflich && altar.ladung < altar.kapazitaet) {
            altar.ladung = altar.kapazitaet;
            altar.sync();
        }

        // Füllt sich langsam aus eigener Kraft — umso schneller, je mehr Aufladung er hat.
        if (altar.takt % SAMMELTAKT == 0 && altar.ladung < altar.kapazitaet) {
            // Synchronisiert wird nur, wenn sich die Zahl der vollen Orbs ändert.
            int vorher = altar.orbs();
            // Charging runs every 40 ticks. With aufladung 1, five steps fill one orb, so one orb
            // takes 200 ticks. Example: ladung 18, aufladung 5 and kapazitaet 20 give 20, never
            // more.
            altar.ladung = Math.min(altar.kapazitaet, altar.ladung + altar.aufladung);
            // Clients only hear of changes that cross a whole orb, so with aufladung 1 their
            // ladung can lag up to 4 points behind. For example, 18 to 19 stays at 3 orbs and
            // sends nothing.
            if (altar.orbs() != vorher) altar.sync();
        }
    }

    /** Clientseitige Partikel, abhängig vom Füllstand. */
    private void schimmer(Level level, BlockPos pos) {
        if (!getBlockState().getValue(RitualsteinBlock.MITTE)) return;

        // Die Kandelaber auf den Nachbarsteinen brennen unabhängig von der Ladung.
        kerzenflammen(level, pos);

        if (ladung <= 0) return;

        // Math.max keeps a zero capacity from dividing by zero; fuelle runs from 0 to 1. The dust
        // chance per tick rises from 10% to 35%, and the spark chance from 0 to 5% when full.
        float fuelle = (float) ladung / Math.max(1, kapazitaet);
        // Gelegentlich steigt ein Staubpartikel über dem Stein auf.
        if (level.random.nextFloat() < 0.1f + fuelle * 0.25f) {
            double winkel = level.random.nextDouble() * Math.PI * 2.0;
            double weite = level.random.nextDouble() * 0.3;
            level.addParticle(
                    new net.minecraft.core.particles.DustParticleOptions(com.norvifen.entity.FaeEntity.SCHLEIER, 0.5f + level.random.nextFloat() * 0.4f),
                    pos.getX() + 0.5 + Math.cos(winkel) * weite,
                    pos.getY() + 0.95,
                    pos.getZ() + 0.5 + Math.sin(winkel) * weite,
                    0.0, 0.008 + level.random.nextDouble() * 0.012, 0.0
            );
        }
        // Ein Funke steigt auf — je voller der Stein, desto häufiger.
        if (level.random.nextFloat() < fuelle * 0.05f) {
            level.addParticle(net.minecraft.core.particles.ParticleTypes.END_ROD,
                    pos.getX() + 0.35 + level.random.nextDouble() * 0.3,
                    pos.getY() + 0.9,
                    pos.getZ() + 0.35 + level.random.nextDouble() * 0.3,
                    (level.random.nextDouble() - 0.5) * 0.008, 0.015, (level.random.nextDouble() - 0.5) * 0.008
            );
        }
    }

    /**
     * Flammen für aufgelegte Kandelaber, jeweils über einem der Nachbarsteine.
     * Jede der drei Kerzen flammt pro Aufruf mit einer Wahrscheinlichkeit von 1/3.
     */
    private void kerzenflammen(Level level, BlockPos pos) {
        List<ItemStack> liegend = aufsaetze();
        List<BlockPos> steine = nachbarSteine();
        if (steine.isEmpty()) return;
        for (int i = 0; i < liegend.size(); i++) {
            // A Kandelaber is paired with a neighbour stone by its slot in aufsaetze, wrapping
            // around by remainder. Removing an earlier item shifts later ones to another stone.
            if (!liegend.get(i).is(FyrMod.KANDELABER_ITEM.get())) continue;
            // Der Kandelaber steht auf einem Nachbarstein, leicht versetzt.
            BlockPos stein = steine.get(i % steine.size());
            // The offset is fixed per slot so the flame does not jump: slot 0 gives -0.12, slot 1
            // +0.04, slot 2 -0.08, always between -0.12 and +0.12.
            double mx = pos.getX() + stein.getX() + 0.5 + (i * 53 % 7 - 3) * 0.04;
            double mz = pos.getZ() + stein.getZ() + 0.5 + (i * 31 % 7 - 3) * 0.04;
            // Feste Drehung je Kandelaber.
            double winkel = Math.toRadians(i * 49.0 + 17.0);
            double mass = 0.62; // Kerzengröße
            for (double dx : new double[]{0.0, -0.281, 0.281}) {
                // Each of the three candles skips two calls in three.
                if (level.random.nextInt(3) != 0) continue; // nur etwa jede dritte
                // Versatz der Kerze entlang der gedrehten Achse.
                double lx = dx * mass;
                // Rotates the candle offset about the vertical axis. The slot angles are 17°, 66°
                // and 115° for slots 0 to 2, and with size 0.62 the outer candles sit 0.174 blocks
                // from the middle.
                double x = mx + lx * Math.cos(winkel);
                double z = mz - lx * Math.sin(winkel);
                // 0.875 + 0.62 puts the flames about 1.5 blocks above the stone's base.
                double y = pos.getY() + 0.875 + 1.0 * mass;
                level.addParticle(net.minecraft.core.particles.ParticleTypes.SMALL_FLAME, x, y, z, 0.0, 0.0, 0.0);
                if (level.random.nextInt(4) == 0)
                    level.addParticle(net.minecraft.core.particles.ParticleTypes.SMOKE, x, y + 0.05, z, 0.0, 0.005, 0.0);
            }
        }
    }

    // === Spieler-Interaktionen ===

    /** Entnimmt Ladung; false, wenn nicht genug vorhanden ist. */
    public boolean nimm(int menge) {
        if (ladung < menge) return false;
        ladung -= menge;
        // The amount must still be present before a Quellstein refills the stone.
        if (unerschoepflich) ladung = kapazitaet;
        sync();
        return true;
    }

    /** Gibt Ladung zurück, höchstens bis zur Kapazität. */
    public void gibZurueck(int menge) {
        // Zero or negative amounts change nothing and do not sync.
        if (menge <= 0) return;
        ladung = Math.min(kapazitaet, ladung + menge);
        sync();
    }

    /** Füllt den Stein für Tests voll; die Ladung wird danach nicht mehr gekappt. */
    public void fuelleFuerTest() {
        // The flag is not saved, so after a reload capping applies again.
        testfuellung = true;
        kapazitaet = HOECHSTE_KAPAZITAET;
        abgabe = HOECHSTE_ABGABE;
        ladung = kapazitaet;
        sync();
    }

    public boolean unerschoepflich() { return unerschoepflich; }

    public void zeigeLadung(Player spieler) {
        spieler.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                "fyr.altar.stand", ladung, kapazitaet, aufladung, abgabe), true);
    }

    // === NBT ===

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Only these four values and aufsaetze are stored. unerschoepflich is rebuilt from
        // aufsaetze by the next measurement.
        super.saveAdditional(tag, registries);
        tag.putInt("Ladung", ladung);
        tag.putInt("Kapazitaet", kapazitaet);
        tag.putInt("Aufladung", aufladung);
        tag.putInt("Abgabe", abgabe);
        var liste = new net.minecraft.nbt.ListTag();
        for (ItemStack stack : aufsaetze) {
            liste.add(stack.save(registries));
        }
        tag.put("Aufsaetze", liste);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        ladung = tag.getInt("Ladung");
        // Missing keys fall back to the base values; a missing Ladung reads as 0.
        kapazitaet = tag.contains("Kapazitaet") ? tag.getInt("Kapazitaet") : GRUNDKAPAZITAET;
        aufladung = tag.contains("Aufladung") ? tag.getInt("Aufladung") : GRUNDAUFLADUNG;
        abgabe = tag.contains("Abgabe") ? tag.getInt("Abgabe") : GRUNDABGABE;
        
        // Cleared first so a repeated load does not duplicate entries.
        aufsaetze.clear();
        var liste = tag.getList("Aufsaetze", 10); // 10 = CompoundTag
        for (var e : liste) {
            // Entries that cannot be parsed are left out without an error.
            ItemStack.parse(registries, (CompoundTag) e).ifPresent(aufsaetze::add);
        }
    }
}

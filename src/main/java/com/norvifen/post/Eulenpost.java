package com.norvifen.post;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.BriefkastenBlockEntity;
import com.norvifen.entity.EuleEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Alles, was die Eulen gerade unterwegs tun: Briefe zu einer Station bringen,
 * einen Trank zu einem Empfänger oder zurück nach Hause fliegen.
 */
public class Eulenpost extends SavedData {

    private static final String NAME = "fyr_eulenpost";

    /** Wie lange ein Flug dauert, in Ticks. */
    public static final int FLUGDAUER = 600;
    /** So lange wartet eine Eule mit Trank höchstens auf ihren Empfänger, bevor sie heimkehrt. */
    public static final long WARTET_HOECHSTENS = 72_000L;
    /** Ist ein Spieler so nah an der Zielstation, landet die Eule dort sichtbar. */
    public static final double ZUSCHAUER = 48.0D;
    /** So weit vom Ziel entfernt taucht die Eule auf. */
    public static final double AUFTAUCHWEITE = 12.0D;

    /** Ein Botengang einer Eule, samt ihrer Heimadresse. */
    public static final class Botengang {
        public enum Art { BRIEFE, TRANK, HEIMWEG }

        public Art art = Art.HEIMWEG;
        /** Die gespeicherten Daten der fliegenden Eule. */
        public CompoundTag eule = new CompoundTag();
        /** Was die Eule trägt: Briefe oder einen Trank. */
        public final List<ItemStack> fracht = new ArrayList<>();

        /** Die Station, zu der die Briefe sollen. */
        @Nullable
        public UUID zielStation;
        /** Wer den Trank bekommen soll. */
        @Nullable
        public UUID zielSpieler;

        /** Wo die Eule zu Hause ist. */
        public ResourceKey<Level> heimWelt = Level.OVERWORLD;
        @Nullable
        public BlockPos heimStaender;
        @Nullable
        public UUID heimStation;
        @Nullable
        public UUID hexe;

        /** Spielzeit, ab der sie frühestens ankommt. */
        public long faellig;
        /** Früheste Tageszeit für die Heimkehr. */
        public long heimAbend;
        /** Wann sie losgeflogen ist. */
        public long abflug;

        private static Botengang heim(EuleEntity eule) {
            Botengang g = new Botengang();
            g.heimWelt = eule.level().dimension();
            g.heimStaender = eule.staender();
            g.hexe = eule.getOwnerUUID();
            // A home station is taken only from a box directly under the stand.
            if (g.heimStaender != null
                    && eule.level().getBlockEntity(g.heimStaender.below()) instanceof BriefkastenBlockEntity be) {
                g.heimStation = be.kennung();
            }
            return g;
        }

        public static Botengang briefe(EuleEntity eule, List<ItemStack> briefe, UUID zielStation) {
            Botengang g = heim(eule);
            g.art = Art.BRIEFE;
            g.zielStation = zielStation;
            // Copies the stacks, so later changes to the caller's stacks leave the booked cargo
            // alone.
            for (ItemStack b : briefe) g.fracht.add(b.copy());
            return g;
        }

        public static Botengang trank(EuleEntity eule, ItemStack trank, UUID zielSpieler) {
            Botengang g = heim(eule);
            g.art = Art.TRANK;
            g.zielSpieler = zielSpieler;
            g.fracht.add(trank.copy());
            return g;
        }

        public static Botengang heimweg(EuleEntity eule, long heimAbend) {
            Botengang g = heim(eule);
            g.art = Art.HEIMWEG;
            g.heimAbend = heimAbend;
            return g;
        }

        /** Übernimmt die Heimadresse eines anderen Botengangs. */
        public Botengang mitHeim(Botengang von) {
            this.heimWelt = von.heimWelt;
            this.heimStaender = von.heimStaender;
            this.heimStation = von.heimStation;
            this.hexe = von.hexe;
            return this;
        }

        public CompoundTag save(HolderLookup.Provider registries) {
            CompoundTag t = new CompoundTag();
            t.putString("Art", art.name());
            t.put("Eule", eule);
            ListTag liste = new ListTag();
            // Empty stacks are not saved.
            for (ItemStack s : fracht) if (!s.isEmpty()) liste.add(s.save(registries));
            t.put("Fracht", liste);
            if (zielStation != null) t.putUUID("ZielStation", zielStation);
            if (zielSpieler != null) t.putUUID("ZielSpieler", zielSpieler);
            t.putString("HeimWelt", heimWelt.location().toString());
            if (heimStaender != null) t.put("HeimStaender", NbtUtils.writeBlockPos(heimStaender));
            if (heimStation != null) t.putUUID("HeimStation", heimStation);
            if (hexe != null) t.putUUID("Hexe", hexe);
            t.putLong("Faellig", faellig);
            t.putLong("HeimAbend", heimAbend);
            t.putLong("Abflug", abflug);
            return t;
        }

        public static Botengang laden(CompoundTag t, HolderLookup.Provider registries) {
            Botengang g = new Botengang();
            try {
                // An unknown or missing kind becomes a home trip.
                g.art = Art.valueOf(t.getString("Art"));
            } catch (IllegalArgumentException e) {
                g.art = Art.HEIMWEG;
            }
            g.eule = t.getCompound("Eule");
            for (Tag s : t.getList("Fracht", Tag.TAG_COMPOUND)) {
                // Stacks that cannot be parsed are left out.
                ItemStack.parse(registries, s).ifPresent(g.fracht::add);
            }
            g.zielStation = t.hasUUID("ZielStation") ? t.getUUID("ZielStation") : null;
            g.zielSpieler = t.hasUUID("ZielSpieler") ? t.getUUID("ZielSpieler") : null;
            g.heimWelt = ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(t.getString("HeimWelt")));
            g.heimStaender = NbtUtils.readBlockPos(t, "HeimStaender").orElse(null);
            g.heimStation = t.hasUUID("HeimStation") ? t.getUUID("HeimStation") : null;
            g.hexe = t.hasUUID("Hexe") ? t.getUUID("Hexe") : null;
            g.faellig = t.getLong("Faellig");
            g.heimAbend = t.getLong("HeimAbend");
            g.abflug = t.getLong("Abflug");
            return g;
        }
    }

    private final List<Botengang> unterwegs = new ArrayList<>();

    /**
     * One instance for the whole server, kept in the overworld's data storage and created empty on
     * first use.
     */
    public static Eulenpost von(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(Eulenpost::new, Eulenpost::laden), NAME);
    }

    public List<Botengang> unterwegs() {
        return unterwegs;
    }

    /**
     * Bucht den Flug: die Daten der Eule werden ohne Fracht und Auftrag
     * gespeichert, und der Heimkasten wird als „unterwegs“ markiert.
     */
    public void abflug(EuleEntity eule, Botengang gang) {
        // On the client nothing is booked.
        if (!(eule.level() instanceof ServerLevel hier)) return;
        CompoundTag tag = new CompoundTag();
        // saveWithoutId leaves out the type id, but EntityType.create in erwecke needs it to
        // rebuild the owl from this tag.
        tag.putString("id", eule.getEncodeId());
        eule.saveWithoutId(tag);
        // The cargo now lives only in gang.fracht; if these keys stayed in the saved owl, erwecke
        // would rebuild the owl with a second copy of its load and task.
        tag.remove("Fracht");   // die liegt nun sicher in der Buchung
        tag.remove("Auftrag");
        tag.remove("ZielSpieler");
        gang.eule = tag;
        // faellig and abflug come from the overworld game time, whatever dimension the owl left
        // from, so they may only be compared against that clock. Unlike the day time, it runs on
        // when the daylight cycle is off and never goes back. heimAbend is a day time.
        long jetzt = hier.getServer().overworld().getGameTime();
        gang.abflug = jetzt;
        // Example: departure at game time 1000 makes the gang due at 1600, 30 seconds later at 20
        // ticks per second.
        gang.faellig = jetzt + FLUGDAUER;
        unterwegs.add(gang);
        if (gang.heimStaender != null
                && hier.getBlockEntity(gang.heimStaender.below()) instanceof BriefkastenBlockEntity be) {
            be.setzeUnterwegs(true);
        }
        setDirty();
    }

    /** Macht alle Botengänge sofort fällig. */
    public void sofort() {
        for (Botengang gang : unterwegs) {
            // Clearing heimAbend too lets home trips pass their extra wait on the next tick.
            gang.faellig = 0L;
            gang.heimAbend = 0L;
        }
        setDirty();
    }

    /**
     * Ein Ständer oder der Kasten darunter ist abgebaut worden. Eulen, die dort
     * zu Hause waren, kehren stattdessen zu ihrer Hexe zurück.
     */
    public void staenderAbgebaut(ServerLevel level, BlockPos pos) {
        boolean geaendert = false;
        for (Botengang gang : unterwegs) {
            // Matches a removed stand or the box directly below it. The dimension must match too,
            // because the same coordinates exist in every world. tick sends these owls to the
            // witch.
            if ((pos.equals(gang.heimStaender) || pos.above().equals(gang.heimStaender))
                    && level.dimension().equals(gang.heimWelt)) {
                gang.heimStaender = null;
                gang.heimStation = null;
                geaendert = true;
            }
        }
        if (geaendert) setDirty();
    }

    public void tick(MinecraftServer server) {
        if (unterwegs.isEmpty()) return;
        long jetzt = server.overworld().getGameTime();
        List<Botengang> erledigt = new ArrayList<>();

        // Loops over a copy, so changes to unterwegs during the loop cannot break the iteration;
        // finished gangs are removed together afterwards.
        for (Botengang gang : new ArrayList<>(unterwegs)) {
            if (gang.faellig > jetzt) continue;
            // Heimwege warten zusätzlich bis heimAbend.
            if (gang.art == Botengang.Art.HEIMWEG && server.overworld().getDayTime() < gang.heimAbend) continue;
            boolean fertig = switch (gang.art) {
                case BRIEFE -> stelleBriefeZu(server, gang, jetzt);
                case TRANK -> bringeTrank(server, gang, jetzt);
                case HEIMWEG -> kehreHeim(server, gang);
            };
            // A gang that is not finished and is still due is retried 200 ticks later. Example:
            // bringeTrank switches to HEIMWEG with faellig = jetzt, so the home trip runs 200
            // ticks later.
            if (fertig) {
                erledigt.add(gang);
            } else if (gang.faellig <= jetzt) {
                // Ziel gerade nicht da: weiter kreisen, nicht festhängen.
                gang.faellig = jetzt + 200;
            }
        }
        if (!erledigt.isEmpty()) unterwegs.removeAll(erledigt);
        // Marked dirty on every tick with gangs underway, because faellig may have changed.
        setDirty();
    }

    /** Findet die Station, lässt die Eule dort landen — oder legt ihre Briefe ab. */
    private boolean stelleBriefeZu(MinecraftServer server, Botengang gang, long jetzt) {
        Postverzeichnis verzeichnis = Postverzeichnis.von(server);
        Postverzeichnis.Station ziel = verzeichnis.hole(gang.zielStation);
        // If the target station is gone, the letters go to the sender's own station.
        if (ziel == null) ziel = verzeichnis.hole(gang.heimStation);
        if (ziel != null) {
            BriefkastenBlockEntity station = station(server, ziel);
            if (station == null) {
                // Der Kasten ist weg: Eintrag entfernen, sonst jagt er jede Eule ins Leere.
                verzeichnis.entferne(ziel.kennung());
            } else {
                // Keeps the station that was actually reached, possibly the home fallback, so
                // liefereBriefe resolves the same box.
                gang.zielStation = ziel.kennung();
                if (station.getLevel() instanceof ServerLevel welt
                        && welt.hasNearbyAlivePlayer(ziel.pos().getX() + 0.5, ziel.pos().getY(),
                        ziel.pos().getZ() + 0.5, ZUSCHAUER)) {
                    EuleEntity eule = erwecke(welt, gang);
                    if (eule != null) {
                        BlockPos k = ziel.pos();
                        eule.moveTo(k.getX() + 0.5, k.getY() + EuleEntity.BRIEF_AUFTAUCHEN, k.getZ() + 0.5,
                                welt.random.nextFloat() * 360.0F, 0.0F);
                        eule.bringeBriefe(ziel.pos(), gang);
                        welt.addFreshEntity(eule);
                        eule.playSound(FyrMod.EULE_RUF.get(), 1.0F, 1.1F);
                        // The gang ends here; the landed owl gets the letters and this gang. If
                        // the owl cannot be rebuilt, the letters are dropped into the box
                        // directly.
                        return true;
                    }
                }
                // Niemand da: lieber den Brief direkt einwerfen als warten.
                liefereBriefe(server, gang);
            }
        }

        // Briefe abgegeben oder kein Ziel gefunden: ab nach Hause.
        gang.art = Botengang.Art.HEIMWEG;
        gang.faellig = jetzt + FLUGDAUER;
        gang.heimAbend = 0L;
        return false;
    }

    /** Legt die Briefe beim Empfänger ab und benachrichtigt ihn. */
    public static void liefereBriefe(MinecraftServer server, Botengang gang) {
        Postverzeichnis verzeichnis = Postverzeichnis.von(server);
        Postverzeichnis.Station ziel = verzeichnis.hole(gang.zielStation);
        if (ziel == null) ziel = verzeichnis.hole(gang.heimStation);
        BriefkastenBlockEntity station = ziel == null ? null : station(server, ziel);
        // Without a reachable box, fracht stays untouched and the letters go home with the owl.
        if (station == null) return; // der Brief fliegt heim

        // The sender is passed only for foreign boxes; letters that come back to their own home
        // box arrive without one.
        boolean fremd = !ziel.kennung().equals(gang.heimStation);
        station.empfange(gang.fracht, fremd ? gang.heimStation : null);
        // Emptied after handing over, so the home trip cannot deliver the same stacks a second
        // time.
        gang.fracht.clear();

        ServerPlayer besitzer = spieler(server, ziel.besitzer());
        if (besitzer != null) {
            Postverzeichnis.Station von = verzeichnis.hole(gang.heimStation);
            FyrMod.fluestere(besitzer, Component.translatable("fyr.post.angekommen",
                    von == null ? "?" : von.name(), ziel.name()));
        }
    }

    /** Lädt den Chunk der Station und holt ihren Kasten — auch wenn kein Spieler in der Nähe ist. */
    @Nullable
    private static BriefkastenBlockEntity station(MinecraftServer server, Postverzeichnis.Station s) {
        ServerLevel welt = server.getLevel(s.welt());
        if (welt == null) return null;
        // Loads the chunk first, using chunk coordinates: block x 37 lies in chunk 2, x -1 in
        // chunk -1.
        welt.getChunk(s.pos().getX() >> 4, s.pos().getZ() >> 4);
        return welt.getBlockEntity(s.pos()) instanceof BriefkastenBlockEntity be ? be : null;
    }

    private boolean bringeTrank(MinecraftServer server, Botengang gang, long jetzt) {
        LivingEntity wem = ziel(server, gang.zielSpieler);
        if (wem == null || !(wem.level() instanceof ServerLevel welt)) {
            // kurz nachsehen, dann lieber heim als ewig rumhängen
            if (jetzt - gang.abflug > WARTET_HOECHSTENS) {
                gang.art = Botengang.Art.HEIMWEG;
                gang.faellig = jetzt;
            }
            return false;
        }
        EuleEntity eule = erwecke(welt, gang);
        // The gang is dropped together with its cargo.
        if (eule == null) return true; // Eule nicht wiederherstellbar: Gang aufgeben
        setzeFrei(welt, wem.getX(), wem.getY(), wem.getZ(), eule);
        eule.bringeTrank(gang.fracht.isEmpty() ? ItemStack.EMPTY : gang.fracht.get(0),
                gang.zielSpieler, Botengang.heimweg(eule, 0L).mitHeim(gang));
        welt.addFreshEntity(eule);
        eule.playSound(FyrMod.EULE_RUF.get(), 1.0F, 1.1F);
        return true;
    }

    /** Der Spieler mit dieser Kennung, sonst ein lebendes Wesen mit ihr in irgendeiner Welt. */
    @Nullable
    public static LivingEntity ziel(MinecraftServer server, @Nullable UUID wer) {
        ServerPlayer p = spieler(server, wer);
        if (p != null) return p;
        if (wer != null) {
            for (ServerLevel welt : server.getAllLevels()) {
                // Checks every world's entities, so a non-player living target is found as well.
                if (welt.getEntity(wer) instanceof LivingEntity l && l.isAlive()) return l;
            }
        }
        return null;
    }

    /** Fliegt zum Heimständer, wenn das geht — sonst zur Hexe. */
    private boolean kehreHeim(MinecraftServer server, Botengang gang) {
        if (gang.heimStaender != null) {
            ServerLevel heim = server.getLevel(gang.heimWelt);
            if (heim == null) {
                gang.heimStaender = null; // Dimension gibt es nicht mehr → Hexe
            } else if (!heim.isLoaded(gang.heimStaender)) {
                return false; // später erneut versuchen, wenn der Ständer geladen ist
            } else if (!heim.getBlockState(gang.heimStaender).is(FyrMod.EULENSTAENDER.get())) {
                gang.heimStaender = null; // abgebaut → zur Hexe
            } else {
                BriefkastenBlockEntity be = heim.getBlockEntity(gang.heimStaender.below()) instanceof BriefkastenBlockEntity k ? k : null;
                if (be == null || be.eulenKennung() == null
                        || be.eulenKennung().equals(gang.eule.getUUID("UUID"))) {
                    EuleEntity eule = erwecke(heim, gang);
                    if (eule == null) {
                        if (be != null) be.setzeUnterwegs(false);
                        // The owl is lost: the box's "underway" mark is cleared and the gang with
                        // its cargo ends.
                        return true;
                    }
                    BlockPos s = gang.heimStaender;
                    eule.moveTo(s.getX() + 0.5, s.getY() + 9.0, s.getZ() + 0.5,
                            heim.random.nextFloat() * 360.0F, 0.0F);
                    eule.kehreHeim(s);
                    if (be != null) {
                        be.setzeUnterwegs(false);
                        be.setzeEule(eule.getUUID());
                    }
                    heim.addFreshEntity(eule);
                    eule.playSound(FyrMod.EULE_RUF.get(), 0.9F, 1.1F);
                    if (be != null) {
                        legeAb(heim, be, gang.fracht);
                    } else {
                        for (ItemStack f : gang.fracht) {
                            Containers.dropItemStack(heim, s.getX() + 0.5, s.getY() + 1.0, s.getZ() + 0.5, f);
                        }
                    }
                    return true;
                }
                // The same call then falls through to the witch.
                gang.heimStaender = null; // ein anderer Vogel sitzt dort
            }
        }

        // Ohne Ständer geht es zur Hexe zurück.
        ServerPlayer hexe = spieler(server, gang.hexe);
        // While the witch is offline, the gang stays in the list and is retried every 200 ticks,
        // with no limit.
        if (hexe == null) return false; // später erneut versuchen
        EuleEntity eule = erwecke(hexe.serverLevel(), gang);
        if (eule == null) return true;
        setzeFrei(hexe.serverLevel(), hexe.getX(), hexe.getY(), hexe.getZ(), eule);
        eule.folgeWieder();
        hexe.serverLevel().addFreshEntity(eule);
        eule.playSound(FyrMod.EULE_RUF.get(), 0.9F, 1.1F);
        for (ItemStack s : gang.fracht) {
            Containers.dropItemStack(hexe.serverLevel(), eule.getX(), eule.getY(), eule.getZ(), s);
        }
        return true;
    }

    /** Briefe kommen in den Kasten, alles andere fällt über ihm heraus. */
    private static void legeAb(ServerLevel level, @Nullable BriefkastenBlockEntity be, List<ItemStack> fracht) {
        List<ItemStack> briefe = new ArrayList<>();
        for (ItemStack s : fracht) {
            if (be != null && s.is(FyrMod.BRIEF.get())) briefe.add(s);
            else if (be != null) {
                BlockPos p = be.getBlockPos();
                Containers.dropItemStack(level, p.getX() + 0.5, p.getY() + 1.0, p.getZ() + 0.5, s);
            }
        }
        if (!briefe.isEmpty() && be != null) be.empfange(briefe, null);
    }

    @Nullable
    private static EuleEntity erwecke(ServerLevel level, Botengang gang) {
        return EntityType.create(gang.eule, level).orElse(null) instanceof EuleEntity eule ? eule : null;
    }

    /** Sucht rund um das Ziel eine freie Stelle am Himmel, an der die Eule auftauchen kann. */
    private static void setzeFrei(ServerLevel welt, double mx, double my, double mz, EuleEntity eule) {
        // Tries 12 points on a circle of radius 12, 30 degrees apart, starting at a random angle.
        // The height is at least 4 above the target and 3 above the highest motion-blocking block
        // there.
        double start = welt.random.nextDouble() * Math.PI * 2.0D;
        for (int i = 0; i < 12; i++) {
            double winkel = start + i * Math.PI / 6.0D;
            double x = mx + Math.cos(winkel) * AUFTAUCHWEITE;
            double z = mz + Math.sin(winkel) * AUFTAUCHWEITE;
            int boden = welt.getHeight(Heightmap.Types.MOTION_BLOCKING,
                    (int) Math.floor(x), (int) Math.floor(z));
            double y = Math.max(my + 4.0D, boden + 3.0D);
            if (welt.noCollision(eule, eule.getType().getDimensions().makeBoundingBox(x, y, z))) {
                eule.moveTo(x, y, z, (float) Math.toDegrees(winkel) + 180.0F, 0.0F);
                return;
            }
        }
        // All 12 points blocked: appears 3 blocks above the target.
        eule.moveTo(mx, my + 3.0D, mz, welt.random.nextFloat() * 360.0F, 0.0F);
    }

    @Nullable
    public static ServerPlayer spieler(MinecraftServer server, @Nullable UUID wer) {
        if (wer == null) return null;
        // Online players first, then every world's entities.
        ServerPlayer p = server.getPlayerList().getPlayer(wer);
        if (p != null) return p;
        for (ServerLevel welt : server.getAllLevels()) {
            if (welt.getEntity(wer) instanceof ServerPlayer sp) return sp;
        }
        return null;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag liste = new ListTag();
        for (Botengang gang : unterwegs) liste.add(gang.save(registries));
        tag.put("Unterwegs", liste);
        return tag;
    }

    private static Eulenpost laden(CompoundTag tag, HolderLookup.Provider registries) {
        Eulenpost post = new Eulenpost();
        for (Tag t : tag.getList("Unterwegs", Tag.TAG_COMPOUND)) {
            post.unterwegs.add(Botengang.laden((CompoundTag) t, registries));
        }
        return post;
    }
}

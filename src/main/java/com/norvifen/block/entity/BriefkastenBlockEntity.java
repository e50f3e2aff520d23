/*
 * Holds a mailbox's letters in fourteen slots: an inbox in slots 0–8 and an outbox in slots 9–13.
 * It also keeps the box's address, owner, owl, travel flag and chosen target, all saved to NBT.
 * Assigning an owner registers the station in the server-wide Postverzeichnis, and serverTick
 * re-registers it every 200 ticks if the entry is missing or outdated. Client packets enter
 * through bearbeite, which dispatches by type and always answers with a fresh PostStand snapshot.
 * sende empties the outbox onto the perched owl, while empfange fills the first free inbox slots
 * and drops any overflow on the ground.
 */
package com.norvifen.block.entity;

import com.norvifen.FyrMod;
import com.norvifen.entity.EuleEntity;
import com.norvifen.entity.RabeEntity;
import com.norvifen.item.BriefItem;
import com.norvifen.netzwerk.PostPaket;
import com.norvifen.netzwerk.PostStandPaket;
import com.norvifen.post.Eulenpost;
import com.norvifen.post.PostStand;
import com.norvifen.post.Poststation;
import com.norvifen.post.PoststationMenu;
import com.norvifen.post.Postverzeichnis;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Der Briefkasten: Eingangs- und Ausgangsfach, eine Adresse, ein
 * Besitzer — und, mit einer Eule auf dem Ständer und gewähltem Ziel,
 * eine Station der Post.
 */
public class BriefkastenBlockEntity extends SyncbarBlockEntity implements Container, MenuProvider {

    /** Eingangsfach — dort landen eingehende Briefe. */
    public static final int EINGANG = 0;
    /**
     * Inbox slots are 0 to 8; AUSGANG must equal EINGANG + EINGAENGE, because empfange treats
     * AUSGANG as the end of the inbox.
     */
    public static final int EINGAENGE = 9;
    /** Ausgangsfach — dort warten Briefe auf den Versand. */
    public static final int AUSGANG = 9;
    /**
     * Outbox slots are 9 to 13; nimmAusgang and sende scan from AUSGANG up to PLAETZE.
     */
    public static final int AUSGAENGE = 5;

    /**
     * The total is 9 + 5 = 14, which is both the list size and getContainerSize.
     */
    public static final int PLAETZE = EINGAENGE + AUSGAENGE;

    /**
     * loadAdditional replaces this list with a new one, so a reference obtained earlier through
     * inhalt() no longer points at the live contents after a load.
     */
    private NonNullList<ItemStack> inhalt = NonNullList.withSize(PLAETZE, ItemStack.EMPTY);

    /** Kennung dieses Briefkastens, wird bei Bedarf erzeugt. */
    @Nullable
    private UUID kennung;
    /**
     * Stays empty until setzeBesitzer runs; benenne caps it at 24 characters.
     */
    private String name = "";

    /** Der Besitzer — er darf den Namen ändern. */
    @Nullable
    private UUID besitzer;
    /**
     * Copied from the player when ownership is assigned; it seeds freierName and is carried in
     * every Station record.
     */
    private String besitzerName = "";

    /** Die Eule dieser Station. */
    @Nullable
    private UUID eule;
    /**
     * While true, besetzt answers true and euleStand reports the owl as travelling, even if no owl
     * entity can be found.
     */
    private boolean unterwegs = false;

    /** Gewähltes Ziel für den Versand. */
    @Nullable
    private UUID ziel;

    /**
     * Counts server ticks only and is not saved, so the 200-tick rhythm restarts after a reload.
     */
    private int takt = 0;

    public BriefkastenBlockEntity(BlockPos pos, BlockState zustand) {
        super(FyrMod.BRIEFKASTEN_BE.get(), pos, zustand);
    }

    // --- Adresse und Eigentum ---

    public UUID kennung() {
        // The id is created on first use and setChanged marks the box dirty so the new id is
        // written; otherwise a reload could produce a different id than the one already
        // registered.
        if (kennung == null) {
            kennung = UUID.randomUUID();
            setChanged();
        }
        return kennung;
    }

    public String name() {
        return name;
    }

    @Nullable
    public UUID besitzer() {
        return besitzer;
    }

    public boolean gehoertSpieler(Player wer) {
        // Returns false for an ownerless box, whoever asks.
        return besitzer != null && besitzer.equals(wer.getUUID());
    }

    /** Ein Spieler wird Besitzer; der Stationsname wird aus seinem Namen abgeleitet. */
    public void setzeBesitzer(ServerLevel hier, Player wer) {
        // Ownership is simply overwritten; the new name is whatever the directory's freierName
        // returns for the player's name, and melde then registers it.
        besitzer = wer.getUUID();
        besitzerName = wer.getName().getString();
        Postverzeichnis verzeichnis = Postverzeichnis.von(hier.getServer());
        name = verzeichnis.freierName(besitzerName);
        melde(hier);
    }

    /** Der Briefkasten als Verzeichniseintrag — {@code null}, solange er keinen Besitzer hat. */
    @Nullable
    public Postverzeichnis.Station station(ServerLevel hier) {
        // Ownerless boxes have no directory entry, so melde does nothing for them except sync.
        if (besitzer == null) return null;
        // Calling kennung() here may create and persist the id on the spot.
        return new Postverzeichnis.Station(kennung(), name, besitzer, besitzerName,
                hier.dimension(), worldPosition.immutable());
    }

    public void melde(ServerLevel hier) {
        Postverzeichnis.Station s = station(hier);
        if (s != null) Postverzeichnis.von(hier.getServer()).melde(s);
        // Runs even when there is no station, so owner, name and owl changes are always synced.
        sync();
    }

    public void entmelde(ServerLevel hier) {
        // Removes the directory entry stored under this box's id; kennung() creates an id first if
        // none exists yet.
        Postverzeichnis.von(hier.getServer()).entferne(kennung());
    }

    // --- Die Adresse benennen ---

    /**
     * Benennt den Briefkasten um (höchstens 24 Zeichen). Ein leerer oder
     * vergebener Name wird abgelehnt.
     *
     * @return leerer Text, wenn es klappte, sonst der Übersetzungsschlüssel des Fehlers
     */
    public String benenne(ServerLevel hier, String neu) {
        // Input is stripped before the checks: "  Eulenhof  " becomes "Eulenhof", and a
        // 30-character name keeps its first 24 characters.
        String gewuenscht = neu.strip();
        if (gewuenscht.isEmpty()) return "fyr.post.name_leer";
        if (gewuenscht.length() > 24) gewuenscht = gewuenscht.substring(0, 24);
        // Keeping the same name counts as success without asking the directory or re-registering.
        if (gewuenscht.equals(name)) return "";
        // The box's own id is passed with the name, so the directory can tell whether the name is
        // held by another station.
        if (!Postverzeichnis.von(hier.getServer()).nameFrei(gewuenscht, kennung())) {
            return "fyr.post.name_vergeben";
        }
        name = gewuenscht;
        melde(hier);
        return "";
    }

    // --- Takt: Abgleich mit dem Verzeichnis ---

    public static void serverTick(Level zustand, BlockPos pos, BriefkastenBlockEntity be) {
        // The instanceof test runs first, so takt only advances on the server; the check passes at
        // 200, 400 and so on, about every ten seconds at 20 ticks per second.
        if (!(zustand instanceof ServerLevel hier) || ++be.takt % 200 != 0) return;
        if (be.besitzer == null) return;
        // Weicht der Verzeichniseintrag ab oder fehlt er, meldet sich der Briefkasten neu an.
        Postverzeichnis verzeichnis = Postverzeichnis.von(hier.getServer());
        Postverzeichnis.Station bekannt = verzeichnis.hole(be.kennung());
        // A missing entry, a moved block or a changed name each trigger a full re-registration.
        if (bekannt == null || !bekannt.pos().equals(pos) || !bekannt.name().equals(be.name)) {
            be.melde(hier);
        }
    }

    // --- Eule, Ziel, Zustellung ---

    @Nullable
    public UUID eulenKennung() {
        return eule;
    }

    /** Setzt oder löscht die Eule dieser Station. */
    public void setzeEule(@Nullable UUID kennung) {
        // Only the reference to the owl changes; the travel flag is left as it is.
        eule = kennung;
        sync();
    }

    /** Ist diese Station von einer Eule besetzt — zu Hause oder unterwegs? */
    public boolean besetzt(ServerLevel level) {
        return unterwegs || eule(level) != null;
    }

    public boolean istUnterwegs() {
        return unterwegs;
    }

    /** Markiert, ob die Eule unterwegs ist. */
    public void setzeUnterwegs(boolean weg) {
        unterwegs = weg;
        sync();
    }

    /** Gehört diese Eule zu dieser Station? */
    public boolean gehoert(EuleEntity wer) {
        return eule != null && eule.equals(wer.getUUID());
    }

    @Nullable
    public EuleEntity eule(ServerLevel level) {
        if (eule == null) return null;
        // Resolves the stored UUID through the level, so an owl that is unloaded, dead or not an
        // EuleEntity yields null.
        return level.getEntity(eule) instanceof EuleEntity e && e.isAlive() ? e : null;
    }

    /** Der Bauwerksbefund rund um den Briefkasten. */
    @Nullable
    public Poststation.Befund bauwerk() {
        // Returns null before the entity is attached to a level, and callers treat that as "no
        // structure".
        return level == null ? null : Poststation.lies(level, worldPosition);
    }

    public boolean hatStaender() {
        Poststation.Befund befund = bauwerk();
        return befund != null && befund.sendet();
    }

    public boolean hatTisch() {
        Poststation.Befund befund = bauwerk();
        return befund != null && befund.tisch() != null;
    }

    /** Eulenzustand für die Anzeige: 0 keine, 1 sitzt auf dem Ständer, 2 unterwegs, 3 anderswo. */
    public int euleStand(ServerLevel hier) {
        // The travel flag is checked before entity lookup, so a flying owl counts as travelling
        // even while unloaded.
        if (unterwegs) return PostStand.EULE_UNTERWEGS;
        EuleEntity e = eule(hier);
        if (e == null) return PostStand.EULE_KEINE;
        // Any live owl that is not perched, for example one circling nearby, is reported as
        // "elsewhere".
        return e.zustand() == EuleEntity.Zustand.SITZT_AUF_STAENDER ? PostStand.EULE_SITZT : PostStand.EULE_FLIEGT;
    }

    @Nullable
    public UUID ziel() {
        return ziel;
    }

    public void setzeZiel(@Nullable UUID wohin) {
        // Only marks the box dirty and does not call sync; the client learns the target through
        // the PostStand reply.
        ziel = wohin;
        setChanged();
    }

    /** Nimmt alle Briefe aus dem Ausgangsfach. */
    public List<ItemStack> nimmAusgang() {
        // The stacks themselves are handed out and their slots are emptied; if the outbox is empty
        // the list is empty but the box is still marked changed.
        List<ItemStack> raus = new ArrayList<>();
        for (int i = AUSGANG; i < PLAETZE; i++) {
            ItemStack s = inhalt.get(i);
            if (!s.isEmpty()) {
                raus.add(s);
                inhalt.set(i, ItemStack.EMPTY);
            }
        }
        setChanged();
        return raus;
    }

    /**
     * Legt angekommene Briefe ins Eingangsfach. Stammen sie von der Station
     * eines anderen Besitzers, merkt sich das Verzeichnis deren Adresse.
     */
    public void empfange(List<ItemStack> briefe, @Nullable UUID vonStation) {
        // Each letter takes a whole empty slot, with no merging: with slots 0 and 2 free, three
        // letters fill 0 and 2 and the third is dropped.
        for (ItemStack brief : briefe) {
            boolean gelegt = false;
            for (int i = EINGANG; i < AUSGANG; i++) {
                if (inhalt.get(i).isEmpty()) {
                    inhalt.set(i, brief.copy());
                    gelegt = true;
                    break;
                }
            }
            // Volles Fach: der Brief wird ausgeschüttet — lieber auf dem
            // Boden als im Nichts.
            if (!gelegt && level != null) {
                // The drop point is the block's horizontal centre, one block above its base.
                Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 1,
                        worldPosition.getZ() + 0.5, brief.copy());
            }
        }
        // An address is remembered only if the sender is known, this box has an owner, and the
        // sending station belongs to someone else; it is stored under this box's owner.
        if (vonStation != null && besitzer != null && level instanceof ServerLevel hier) {
            Postverzeichnis verzeichnis = Postverzeichnis.von(hier.getServer());
            Postverzeichnis.Station von = verzeichnis.hole(vonStation);
            if (von != null && !von.besitzer().equals(besitzer)) {
                verzeichnis.merke(besitzer, vonStation);
            }
        }
        if (level != null) {
            // The sound plays even if every letter was dropped.
            level.playSound(null, worldPosition, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.6f, 1.2f);
        }
        setChanged();
    }

    /**
     * Schickt die Briefe aus dem Ausgangsfach mit der Eule zum Ziel.
     *
     * @return Übersetzungsschlüssel des Ergebnisses, bei Erfolg {@code "fyr.post.gesendet"}
     */
    public String sende(ServerLevel hier, ServerPlayer wer) {
        boolean leer = true;
        // leer stays true only if all five outbox slots are empty.
        for (int i = AUSGANG; i < PLAETZE; i++) leer &= inhalt.get(i).isEmpty();
        if (leer) return "fyr.post.keine_briefe";

        Postverzeichnis verzeichnis = Postverzeichnis.von(hier.getServer());
        Postverzeichnis.Station dorthin = verzeichnis.hole(ziel);
        // A null ziel and a target that has left the directory produce different messages.
        if (dorthin == null) return ziel == null ? "fyr.post.kein_ziel" : "fyr.post.ziel_fort";
        // The checks run in a fixed order of target, stand, owl, readiness and sky, so the player
        // sees the first failing one.
        if (!hatStaender()) return "fyr.briefkasten.kein_staender";

        EuleEntity botin = eule(hier);
        if (botin == null) {
            // A missing owl that is marked as travelling gets "owl away" rather than "no owl".
            return unterwegs ? "fyr.post.eule_unterwegs" : "fyr.post.keine_eule";
        }
        if (botin.zustand() != EuleEntity.Zustand.SITZT_AUF_STAENDER) return "fyr.post.eule_nicht_bereit";
        // The check is made at the block above the box, not at the owl's position.
        if (!RabeEntity.himmelFrei(hier, worldPosition.above())) return "fyr.post.kein_himmel";

        // Fach räumen, mit dem Stationsnamen stempeln, Eule losschicken.
        List<ItemStack> briefe = nimmAusgang();
        // Each letter is stamped with this station's id and name and the target's name before the
        // owl takes it.
        for (ItemStack brief : briefe) BriefItem.stempel(brief, kennung(), name, dorthin.name());
        // briefe.get(0) cannot fail here, because the emptiness check above guarantees at least
        // one letter.
        botin.fliegeFort(Eulenpost.Botengang.briefe(botin, briefe, dorthin.kennung()), briefe.get(0));
        hier.playSound(null, worldPosition, FyrMod.EULE_RUF.get(), SoundSource.NEUTRAL, 0.8f, 1.1f);
        return "fyr.post.gesendet";
    }

    // --- Protokoll ---

    public PostStand stand(ServerPlayer wer, String hinweis) {
        ServerLevel hier = wer.serverLevel();
        Poststation.Befund befund = bauwerk();
        // If no structure can be read, the snapshot reports 1 for teile.
        return new PostStand(name, besitzerName, gehoertSpieler(wer), ziel,
                Postverzeichnis.von(hier.getServer()).adressen(wer.getUUID(), kennung()),
                euleStand(hier), hinweis, befund == null ? 1 : befund.teile());
    }

    public void bearbeite(ServerPlayer wer, PostPaket paket) {
        ServerLevel hier = wer.serverLevel();
        Postverzeichnis verzeichnis = Postverzeichnis.von(hier.getServer());
        String hinweis = "";
        String beigabe = "";
        // Packet types: 0 rename, 1 set target, 2 send, 3 remember an address by name, 4 forget an
        // address.
        switch (paket.art()) {
            // umbenennen
            case 0 -> {
                // Only the owner, or a player with permission level 2, may rename.
                if (gehoertSpieler(wer) || wer.hasPermissions(2)) {
                    hinweis = benenne(hier, paket.text());
                    // The current name is passed to the message, which is the new name after a
                    // successful rename.
                    beigabe = name;
                } else {
                    hinweis = "fyr.post.nur_besitzer";
                }
            }
            // Ziel setzen
            case 1 -> {
                UUID k = paket.kennungOderNull();
                // Only targets known to the directory are accepted; anything else clears the
                // target.
                setzeZiel(k != null && verzeichnis.hole(k) != null ? k : null);
            }
            // senden
            case 2 -> hinweis = sende(hier, wer);
            // Adresse per Name merken
            case 3 -> {
                Postverzeichnis.Station s = verzeichnis.findeName(paket.text());
                // A player cannot remember their own station; any other match is stored under the
                // player's UUID, not under the box's owner.
                if (s == null) hinweis = "fyr.post.unbekannt";
                else if (s.besitzer().equals(wer.getUUID())) hinweis = "fyr.post.eigene_station";
                else {
                    verzeichnis.merke(wer.getUUID(), s.kennung());
                    hinweis = "fyr.post.adresse_gemerkt";
                    beigabe = s.name();
                }
            }
            // Adresse vergessen
            case 4 -> {
                UUID k = paket.kennungOderNull();
                if (k != null) {
                    verzeichnis.vergiss(wer.getUUID(), k);
                    // Forgetting the address currently selected as target also clears that target.
                    if (k.equals(ziel)) setzeZiel(null);
                    hinweis = "fyr.post.vergessen";
                }
            }
            // Unknown types change nothing, but the player still gets a status reply.
            default -> {
            }
        }
        // The message is translated on the server with beigabe as its single argument; an empty
        // hinweis means no message.
        String text = hinweis.isEmpty() ? "" : Component.translatable(hinweis, beigabe).getString();
        PacketDistributor.sendToPlayer(wer, new PostStandPaket(stand(wer, text)));
    }

    // --- MenuProvider ---

    @Override
    public Component getDisplayName() {
        return Component.translatable("fyr.post.titel");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventar, Player wer) {
        // For a non-server player a placeholder is used: not the owner, no addresses, no owl and 1
        // for teile.
        PostStand stand = wer instanceof ServerPlayer sp ? stand(sp, "")
                : new PostStand(name, besitzerName, false, ziel, List.of(), PostStand.EULE_KEINE, "", 1);
        return new PoststationMenu(id, inventar, this, stand);
    }

    // --- Container ---

    @Override
    public int getContainerSize() {
        return PLAETZE;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack s : inhalt) if (!s.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int platz) {
        return inhalt.get(platz);
    }

    @Override
    public ItemStack removeItem(int platz, int menge) {
        // The box is marked changed only when something was actually removed.
        ItemStack raus = ContainerHelper.removeItem(inhalt, platz, menge);
        if (!raus.isEmpty()) setChanged();
        return raus;
    }

    @Override
    public ItemStack removeItemNoUpdate(int platz) {
        // Unlike removeItem, this does not call setChanged.
        return ContainerHelper.takeItem(inhalt, platz);
    }

    @Override
    public void setItem(int platz, ItemStack stack) {
        inhalt.set(platz, stack);
        setChanged();
    }

    /**
     * The same rule holds for every slot, inbox included; empfange writes to the list directly and
     * does not go through this check.
     */
    @Override
    public boolean canPlaceItem(int platz, ItemStack stack) {
        // Nur Briefe dürfen hinein.
        return stack.is(FyrMod.BRIEF.get());
    }

    @Override
    public boolean stillValid(Player wer) {
        return Container.stillValidBlockEntity(this, wer);
    }

    @Override
    public void clearContent() {
        // Every slot is reset to empty, and the list keeps its size of 14.
        inhalt.clear();
        setChanged();
    }

    /**
     * This is the live list, so writes to it bypass setChanged.
     */
    public NonNullList<ItemStack> inhalt() {
        return inhalt;
    }

    // --- Persistenz ---

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, inhalt, registries);
        // Optional ids are written only when set; strings and the flag are always written.
        if (kennung != null) tag.putUUID("Kennung", kennung);
        tag.putString("Name", name);
        if (besitzer != null) tag.putUUID("Besitzer", besitzer);
        tag.putString("BesitzerName", besitzerName);
        if (eule != null) tag.putUUID("Eule", eule);
        tag.putBoolean("Unterwegs", unterwegs);
        if (ziel != null) tag.putUUID("Ziel", ziel);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A fresh list ensures that slots missing from the tag load as empty instead of keeping
        // old stacks.
        inhalt = NonNullList.withSize(PLAETZE, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, inhalt, registries);
        // Missing keys restore null ids; getString gives "" and getBoolean gives false when a key
        // is absent.
        kennung = tag.hasUUID("Kennung") ? tag.getUUID("Kennung") : null;
        name = tag.getString("Name");
        besitzer = tag.hasUUID("Besitzer") ? tag.getUUID("Besitzer") : null;
        besitzerName = tag.getString("BesitzerName");
        eule = tag.hasUUID("Eule") ? tag.getUUID("Eule") : null;
        unterwegs = tag.getBoolean("Unterwegs");
        ziel = tag.hasUUID("Ziel") ? tag.getUUID("Ziel") : null;
    }
}

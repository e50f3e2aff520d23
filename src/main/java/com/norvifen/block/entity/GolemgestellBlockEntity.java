/*
 * Builds a golem on a frame, one piece at a time, with the pieces sorted into body sections
 * (Stelle). The first recognised piece fixes the material (Golemstoff), which must match the frame
 * size, and each section takes pieces until its size-dependent demand is met. Once every section
 * is full, a core for which Werk.beseelt holds records the inserting player as owner and starts an
 * awakening counter. The server tick advances this counter, sends particles, breaks the frame at
 * RAHMEN_FAELLT and, at ERWACHEN, replaces the blocks with a golem entity. That entity receives
 * the pieces, the owner and its home position. Pieces are kept per section so they can be dropped
 * again if the frame is broken before awakening.
 */
package com.norvifen.block.entity;

import com.norvifen.FyrMod;
import com.norvifen.block.GolemgestellBlock;
import com.norvifen.entity.GolemEntity;
import com.norvifen.geist.Golemstoff;
import com.norvifen.geist.Golemzonen;
import com.norvifen.geist.Stelle;
import com.norvifen.geist.Werk;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Das Gestell, auf dem ein Golem gebaut wird — Stelle für Stelle wird
 * Material eines Stoffs eingesetzt. Sind alle Stellen voll, erweckt ein
 * beseelter Kern den Leib; wer den Kern einsetzt, wird sein Besitzer.
 */
public class GolemgestellBlockEntity extends SyncbarBlockEntity {

    /** Wie lange das Erwachen dauert (Ticks) */
    public static final int ERWACHEN = 70;

    /** Wann der Rahmen während des Erwachens zerspringt */
    private static final int RAHMEN_FAELLT = 45;

    /**
     * Colour of the green dust used both for the idle shimmer of a finished body and during
     * awakening.
     */
    private static final Vector3f GRUEN = new Vector3f(0.37F, 0.55F, 0.23F);

    /**
     * Null until the first piece is recognised in nimm; apart from loading, nothing here resets
     * it.
     */
    @Nullable
    private Golemstoff stoff;

    /** Die verbauten Stücke, je Stelle (für die Ausgabe beim Abbau) */
    private final Map<Stelle, List<ItemStack>> gesetzt = new EnumMap<>(Stelle.class);

    /** Zähler des Erwachens; -1 = noch nicht erweckt */
    private int erwacht = -1;

    /**
     * Set only when a core is inserted in nimmKern and handed on to the golem in stehAuf.
     */
    @Nullable
    private UUID besitzer;

    public GolemgestellBlockEntity(BlockPos pos, BlockState zustand) {
        super(FyrMod.GOLEMGESTELL_BE.get(), pos, zustand);
        // Every section gets its list up front, so gesetzt.get never returns null in the methods
        // below.
        for (Stelle s : Stelle.values()) {
            gesetzt.put(s, new ArrayList<>());
        }
    }

    @Nullable
    public Golemstoff stoff() {
        return stoff;
    }

    /** Wie viel in einer Stelle steckt */
    public int gefuellt(Stelle stelle) {
        // Adds the stack counts; pieces stored by nimm always have count 1, so this equals the
        // number of pieces in that section.
        return gesetzt.get(stelle).stream().mapToInt(ItemStack::getCount).sum();
    }

    /** Ist es ein großes Gestell */
    public boolean gross() {
        // The hasProperty guard avoids the exception getValue throws when the current block state
        // lacks GROSS; such states count as small.
        return getBlockState().hasProperty(GolemgestellBlock.GROSS)
                && getBlockState().getValue(GolemgestellBlock.GROSS);
    }

    public Direction blick() {
        return GolemgestellBlock.blick(getBlockState());
    }

    /**
     * Höhe einer Stelle über dem Boden. Ein bekannter Stoff nimmt sie
     * aus {@link Golemzonen}, sonst gelten feste Werte je Größe
     */
    public double hoeheVon(Stelle stelle) {
        // Once a material is known its own zone centre decides the height; the fixed values apply
        // only to an empty frame.
        if (stoff != null) {
            return Golemzonen.mitte(stoff, stelle).y;
        }
        boolean g = gross();
        return switch (stelle) {
            case BEINE -> g ? 0.5 : 0.2;
            case RUMPF -> g ? 1.3 : 0.5;
            case ARME -> g ? 1.4 : 0.55;
            case KOPF -> g ? 1.85 : 0.85;
        };
    }

    public boolean voll(Stelle stelle) {
        // The demand depends on frame size, so the same count can fill a small section but not a
        // large one.
        return gefuellt(stelle) >= stelle.bedarf(gross());
    }

    public boolean vollstaendig() {
        for (Stelle s : Stelle.values()) {
            if (!voll(s)) {
                return false;
            }
        }
        // Returns true only when every section has reached its demand and a material has been set.
        return stoff != null;
    }

    public boolean erwacht() {
        return erwacht >= 0;
    }

    public float erwachenAnteil() {
        // Fraction of the awakening for rendering, e.g. counter 35 gives 35 / 70 = 0.5; capped at
        // 1 and 0 before awakening.
        return erwacht < 0 ? 0 : Math.min(1, erwacht / (float) ERWACHEN);
    }

    // ── Fügen ────────────────────────────────────────────────

    /**
     * Die Stelle, auf die der Spieler blickt
     */
    public Stelle stelleFuer(ItemStack stack, Vec3 augen, BlockHitResult treffer, boolean oben) {
        // Before a material is fixed, the held stack is identified as a torso piece so the aim is
        // mapped onto that material's geometry.
        Golemstoff schau = stoff != null ? stoff : Golemstoff.erkenne(Stelle.RUMPF, stack);
        return Stelle.vonBlick(schau, augen, treffer, worldPosition, gross(), oben, blick());
    }

    /** Nimmt es diesen Gegenstand auf? (Ohne etwas zu verändern) */
    public boolean nimmtAn(Vec3 augen, ItemStack stack, BlockHitResult treffer, boolean oben) {
        if (erwacht()) {
            return false;
        }
        // Ein Kern wird nur beseelt angenommen
        if (stack.is(FyrMod.GOLEMKERN.get())) {
            // Cores skip the section and material checks; only whether they are soul-bound
            // decides.
            return Werk.beseelt(stack);
        }
        Stelle stelle = stelleFuer(stack, augen, treffer, oben);
        // An empty frame accepts whatever material the stack is recognised as for the aimed
        // section; afterwards only the fixed material counts.
        Golemstoff will = stoff == null ? Golemstoff.erkenne(stelle, stack) : stoff;
        return will != null && will.passt(stelle, stack);
    }

    /**
     * Setzt ein Stück an die angeblickte Stelle. Gibt zurück, ob die
     * Handlung behandelt wurde
     */
    public boolean nimm(Player spieler, ItemStack stack, BlockHitResult treffer, boolean oben) {
        // An awakening frame takes nothing more, and without a level no sounds or messages can be
        // sent.
        if (erwacht() || level == null) {
            return false;
        }

        // Ein Kern wird nicht verbaut, sondern erweckt den Leib
        if (stack.is(FyrMod.GOLEMKERN.get())) {
            return nimmKern(spieler, stack);
        }

        Stelle stelle = stelleFuer(stack, spieler.getEyePosition(), treffer, oben);

        if (stoff == null) {
            Golemstoff erkannt = Golemstoff.erkenne(stelle, stack);
            if (erkannt == null) {
                return false;
            }
            // A size mismatch reports the reason and counts as handled, but leaves the material
            // unset so a fitting piece can still start the frame.
            if (erkannt.gross() != gross()) {
                spieler.displayClientMessage(Component.translatable(
                        erkannt.gross() ? "fyr.gestell.zu_klein" : "fyr.gestell.zu_gross"), true);
                return true;
            }
            stoff = erkannt;
        }

        // Wrong material is reported and consumes the action; a full section instead returns false
        // so the click passes on.
        if (!stoff.passt(stelle, stack)) {
            spieler.displayClientMessage(Component.translatable("fyr.gestell.falscher_stoff"), true);
            return true;
        }
        if (voll(stelle)) {
            return false;  // nichts geschah
        }

        // Stores a single-item copy so the record survives the hand stack shrinking; creative
        // players lose nothing.
        ItemStack eins = stack.copyWithCount(1);
        if (!spieler.hasInfiniteMaterials()) {
            stack.shrink(1);
        }
        gesetzt.get(stelle).add(eins);

        bestaetige(spieler, stelle, eins);
        sync();
        return true;
    }

    private void bestaetige(Player spieler, Stelle stelle, ItemStack stueck) {
        // Items that are not blocks fall back to oak planks for the place sound and break
        // particles.
        BlockState block = stueck.getItem() instanceof BlockItem bi
                ? bi.getBlock().defaultBlockState()
                : Blocks.OAK_PLANKS.defaultBlockState();
        level.playSound(null, worldPosition, block.getSoundType().getPlaceSound(),
                SoundSource.BLOCKS, 0.9F, 0.9F);
        // Particles are sent only from the server, which forwards them to nearby clients.
        if (level instanceof ServerLevel welt) {
            welt.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, block),
                    worldPosition.getX() + 0.5, worldPosition.getY() + hoeheVon(stelle),
                    worldPosition.getZ() + 0.5, 12, 0.25, 0.15, 0.25, 0.05);
        }

        // Reports in order of priority: a complete body first, then a full section, otherwise the
        // section's count against its demand.
        if (vollstaendig()) {
            level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.BLOCKS, 1.0F, 1.3F);
            spieler.displayClientMessage(Component.translatable("fyr.gestell.leib_ganz"), true);
        } else if (voll(stelle)) {
            // Eine Stelle ist voll
            spieler.displayClientMessage(Component.translatable("fyr.gestell.stelle_voll",
                    stelle.anzeige()), true);
        } else {
            spieler.displayClientMessage(Component.translatable("fyr.gestell.stand",
                    stelle.anzeige(), gefuellt(stelle), stelle.bedarf(gross())), true);
        }
    }

    // ── Beseelen ─────────────────────────────────────────────

    /** Ein beseelter Kern erweckt den fertigen Leib */
    private boolean nimmKern(Player spieler, ItemStack kern) {
        // An unbound core returns false so the click is not consumed.
        if (!Werk.beseelt(kern)) {
            return false;  // unbeseelt: nicht angenommen
        }
        // An unfinished body reports it and keeps the core.
        if (!vollstaendig()) {
            spieler.displayClientMessage(Component.translatable("fyr.gestell.unfertig"), true);
            return true;
        }
        if (!spieler.hasInfiniteMaterials()) {
            kern.shrink(1);
        }
        // The core is consumed before the owner is recorded; setting the counter to 0 makes
        // erwacht() true, which blocks further insertion.
        besitzer = spieler.getUUID();
        erwacht = 0;
        level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.BLOCKS, 1.0F, 0.7F);
        sync();
        return true;
    }

    // ── Abbau ────────────────────────────────────────────────

    /** Das Gestell fällt — alles Eingebaute zurück, der Kern gar nicht erst (er kam nie rein) */
    public void schuetteAus(Level level, BlockPos pos) {
        // Drops copies of every piece at the block centre, then clears each list so a second call
        // drops nothing.
        for (List<ItemStack> liste : gesetzt.values()) {
            for (ItemStack s : liste) {
                level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5,
                        pos.getZ() + 0.5, s.copy()));
            }
            liste.clear();
        }
    }

    // ── Belebung ─────────────────────────────────────────────

    public static void tick(Level level, BlockPos pos, GolemgestellBlockEntity gestell) {
        // Runs only on the server and only once a material is set; an empty frame does nothing.
        if (!(level instanceof ServerLevel welt) || gestell.stoff == null) {
            return;
        }
        double x = pos.getX() + 0.5;
        double y = pos.getY();
        double z = pos.getZ() + 0.5;
        double brust = gestell.hoeheVon(Stelle.RUMPF);

        if (!gestell.erwacht()) {
            // Ein fertiger Leib schimmert in Abständen
            if (gestell.vollstaendig() && welt.getGameTime() % 15 == 0) {
                // A finished, not yet awakened body sends two green specks at chest height every
                // 15 game ticks.
                welt.sendParticles(new DustParticleOptions(GRUEN, 0.7F),
                        x, y + brust, z, 2, 0.08, 0.08, 0.08, 0);
            }
            return;
        }

        int t = gestell.erwacht;
        // Large frames double the dust spread below.
        double mass = gestell.gross() ? 2 : 1;

        // Grüner Staub, der sich bis zum Fall des Rahmens ausweitet
        if (t < 20) {
            welt.sendParticles(new DustParticleOptions(GRUEN, 0.8F),
                    x, y + brust, z, 2, 0.05, 0.05, 0.05, 0);
        } else if (t < RAHMEN_FAELLT) {
            // Spread grows linearly from 0 at tick 20 to 1 just before the frame breaks, e.g. t =
            // 32 gives 12 / 25 = 0.48, doubled to 0.96 on a large frame.
            double weit = (t - 20) / 25.0 * mass;
            welt.sendParticles(new DustParticleOptions(GRUEN, 0.6F),
                    x, y + brust, z, 3, 0.35 * weit, 0.4 * weit, 0.2 * weit, 0);
        }

        // Der Rahmen zerspringt, beim großen Gestell auch der obere Block
        if (t == RAHMEN_FAELLT) {
            // Exactly at RAHMEN_FAELLT the frame breaks with sound and wood particles.
            welt.playSound(null, pos, SoundEvents.WOOD_BREAK, SoundSource.BLOCKS, 0.9F, 0.8F);
            BlockParticleOption holz = new BlockParticleOption(
                    ParticleTypes.BLOCK, Blocks.OAK_PLANKS.defaultBlockState());
            welt.sendParticles(holz, x, y + 0.5, z, 30, 0.35, 0.35, 0.35, 0.08);

            boolean gross = gestell.gross();
            // Flag 3 updates neighbours and sends the change to clients; only the RAHMEN property
            // changes, so the block entity stays.
            welt.setBlock(pos, gestell.getBlockState().setValue(GolemgestellBlock.RAHMEN, false), 3);
            // The upper half is changed only if it is still a frame block, so a replaced block
            // above is left alone.
            if (gross && welt.getBlockState(pos.above()).is(FyrMod.GOLEMGESTELL.get())) {
                welt.setBlock(pos.above(), welt.getBlockState(pos.above())
                        .setValue(GolemgestellBlock.RAHMEN, false), 3);
                welt.sendParticles(holz, x, y + 1.5, z, 30, 0.35, 0.35, 0.35, 0.08);
            }
        }

        // The awakening sound plays ten ticks before the golem rises.
        if (t == 60) {
            welt.playSound(null, pos, FyrMod.GOLEM_ERWACHT.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        }

        // t is the value before this tick's increment, so the counter runs 0 to 70 and the golem
        // rises on the tick that sees 70.
        if (t >= ERWACHEN) {
            gestell.stehAuf(welt, pos);
            return;
        }

        // Clients receive the counter every ten ticks, so erwachenAnteil on the client advances in
        // steps of 10 / 70.
        gestell.erwacht++;
        if (t % 10 == 0) {
            gestell.sync();  // Fortschritt an die Clients senden
        }
    }

    /** Der Leib steht als Golem auf */
    private void stehAuf(ServerLevel welt, BlockPos pos) {
        // The entity is created before the blocks are removed, while stoff is still available.
        GolemEntity wesen = (GolemEntity) stoff.wesen().create(welt);

        // Die verbauten Teile gehen an den Golem
        List<ItemStack> leib = new ArrayList<>();
        // Pieces move from the section lists into a single list for the golem; the cleared lists
        // keep any later drop empty.
        for (List<ItemStack> liste : gesetzt.values()) {
            leib.addAll(liste);
            liste.clear();
        }

        // Erst das Gestell entfernen, dann das Wesen setzen
        if (gross() && welt.getBlockState(pos.above()).is(FyrMod.GOLEMGESTELL.get())) {
            // The frame blocks are removed before the golem is added, so it is not spawned inside
            // them.
            welt.removeBlock(pos.above(), false);
        }
        welt.removeBlock(pos, false);

        if (wesen instanceof GolemEntity golem) {
            // The golem faces the way the frame faced, with body and head turned the same way.
            float blick = blick().toYRot();
            golem.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, blick, 0);
            golem.setYBodyRot(blick);
            golem.setYHeadRot(blick);
            golem.setzeHeimat(pos);
            golem.setzeBesitzer(besitzer);
            golem.setzeLeib(leib);
            welt.addFreshEntity(golem);
            welt.sendParticles(ParticleTypes.CLOUD, pos.getX() + 0.5, pos.getY() + 0.1,
                    pos.getZ() + 0.5, 12, 0.3, 0.05, 0.3, 0.02);
        }
    }

    // ── Speichern ────────────────────────────────────────────

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The material is stored by its serialized name and left out while unset.
        if (stoff != null) {
            tag.putString("Stoff", stoff.getSerializedName());
        }
        ListTag liste = new ListTag();
        // One entry per stored piece, tagged with its section name so loading can sort it back.
        for (var e : gesetzt.entrySet()) {
            for (ItemStack s : e.getValue()) {
                CompoundTag eintrag = new CompoundTag();
                eintrag.putString("Stelle", e.getKey().getSerializedName());
                eintrag.put("Item", s.save(registries));
                liste.add(eintrag);
            }
        }
        tag.put("Gesetzt", liste);
        // The counter is always written, including -1 for a frame that has not awakened.
        tag.putInt("Erwacht", erwacht);
        if (besitzer != null) {
            tag.putUUID("Besitzer", besitzer);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key leaves the material unset.
        stoff = tag.contains("Stoff") ? Golemstoff.ausNamen(tag.getString("Stoff")) : null;
        // Lists are cleared before reading so a reload into an existing entity does not duplicate
        // pieces.
        for (List<ItemStack> l : gesetzt.values()) {
            l.clear();
        }
        for (Tag element : tag.getList("Gesetzt", Tag.TAG_COMPOUND)) {
            CompoundTag eintrag = (CompoundTag) element;
            ItemStack s = ItemStack.parse(registries, eintrag.getCompound("Item")).orElse(ItemStack.EMPTY);
            if (!s.isEmpty()) {
                // Empty or unparsable stacks are skipped; the rest go back into their named
                // section.
                gesetzt.get(Stelle.ausNamen(eintrag.getString("Stelle"))).add(s);
            }
        }
        // A missing counter means not awakened; a missing owner stays null.
        erwacht = tag.contains("Erwacht") ? tag.getInt("Erwacht") : -1;
        besitzer = tag.hasUUID("Besitzer") ? tag.getUUID("Besitzer") : null;
    }
}

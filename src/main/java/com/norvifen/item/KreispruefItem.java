package com.norvifen.item;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.FokusstaenderBlockEntity;
import com.norvifen.block.entity.RitualsteinBlockEntity;
import com.norvifen.ritual.Ritual;
import com.norvifen.ritual.Ritualkreis;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * # Der Kreisprüfer
 *
 * Sucht das nächste Ritualmal um den Benutzer (oder um den angeklickten Block)
 * und schreibt das Ergebnis in den Chat.
 *
 * ## Was er berichtet — in dieser Reihenfolge
 *
 * 1. **Wissen.**  Ob der Spieler das Wissen der Rituale hat.
 * 2. **Jeder einzelne Ring** — geschlossen, offen oder gar nicht angelegt.  Bei
 *    offenen Ringen werden einige fehlende Felder mit ihrem Block und dem Block
 *    darunter genannt und alle mit Flammen markiert.
 * 3. **Die Fokusständer** im Umkreis und was in ihnen liegt — auch die, die
 *    außerhalb des äußersten geschlossenen Ringes stehen.
 * 4. **Welche Rituale erkannt werden**, samt fehlendem Buch und zeitlichen
 *    Hindernissen.
 * 5. **Ob der nächste Ritualstein reicht** — in Reichweite und mit genug Ladung.
 *
 * Passt kein Ritual, nennt er die nächstliegenden Kandidaten.
 */
public class KreispruefItem extends Item {

    /** Suchradius um den Benutzer, in dem nach dem Ritualmal gesucht wird. */
    private static final int SUCHE = 10;
    /** Wie viele offene Felder wir je Ring nennen, bevor wir abkürzen. */
    private static final int BEISPIELE = 4;

    public KreispruefItem(Properties eigenschaften) {
        super(eigenschaften);
    }

    /* ====================================================================== */
    /*  Auslöser                                                              */
    /* ====================================================================== */

    @Override
    public InteractionResult useOn(UseOnContext kontext) {
        if (kontext.getPlayer() instanceof ServerPlayer spieler) {
            pruefe(spieler, kontext.getClickedPos());
        }
        // The check only runs for a server player. The client still gets a success result, so the
        // click counts as handled on both sides.
        return InteractionResult.sidedSuccess(kontext.getLevel().isClientSide);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player spieler, InteractionHand hand) {
        if (spieler instanceof ServerPlayer sp) {
            // When used in the air, the search centres on the block the player stands in.
            pruefe(sp, sp.blockPosition());
        }
        return InteractionResultHolder.sidedSuccess(spieler.getItemInHand(hand), level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext kontext, List<Component> zeilen, TooltipFlag flag) {
        zeilen.add(t("hinweis").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }

    /* ====================================================================== */
    /*  Prüfen                                                                */
    /* ====================================================================== */

    /** Sucht das nächste Ritualmal im Umkreis {@link #SUCHE}. */
    @Nullable
    private static BlockPos sucheMal(ServerLevel level, BlockPos um) {
        BlockPos beste = null;
        double naechste = Double.MAX_VALUE;
        // The search box reaches SUCHE blocks sideways and 3 up and down, so 21 × 7 × 21
        // positions. It keeps the nearest mark by squared distance, and on a tie the first one
        // found stays.
        for (BlockPos p : BlockPos.betweenClosed(um.offset(-SUCHE, -3, -SUCHE), um.offset(SUCHE, 3, SUCHE))) {
            if (level.getBlockState(p).is(FyrMod.RITUALMAL.get())) {
                double d = p.distSqr(um);
                if (d < naechste) {
                    naechste = d;
                    // betweenClosed hands out one mutable position that keeps moving, so without
                    // immutable() the result would end up as the last position visited.
                    beste = p.immutable();
                }
            }
        }
        return beste;
    }

    private static void sage(ServerPlayer spieler, MutableComponent zeile) {
        spieler.sendSystemMessage(zeile);
    }

    /** Baut eine übersetzbare Meldung unter {@code fyr.kreispruefer.}. */
    private static MutableComponent t(String schluessel, Object... werte) {
        return Component.translatable("fyr.kreispruefer." + schluessel, werte);
    }

    private static String ort(BlockPos p) {
        return p.getX() + " " + p.getY() + " " + p.getZ();
    }

    /** Anzeigename eines Items. */
    private static Component name(Item item) {
        return new ItemStack(item).getHoverName();
    }

    private static MutableComponent liste(java.util.List<Item> dinge) {
        MutableComponent z = Component.empty();
        for (int i = 0; i < dinge.size(); i++) {
            if (i > 0) {
                z.append(", ");
            }
            z.append(name(dinge.get(i)));
        }
        return z;
    }

    /** Prüft um {@code um} — fürs Benutzen in der Luft und am Block. */
    public static void pruefe(ServerPlayer spieler, BlockPos um) {
        ServerLevel level = spieler.serverLevel();
        BlockPos mal = sucheMal(level, um);

        sage(spieler, t("kopf").withStyle(ChatFormatting.GOLD));
        if (mal == null) {
            sage(spieler, t("kein_mal", SUCHE).withStyle(ChatFormatting.RED));
            return;
        }

        sage(spieler, t("mal", ort(mal)));

        // --- Wissen? --------------------------------------------------------
        if (!(boolean) spieler.getData(FyrMod.ATT_RITUALE)) {
            sage(spieler, t("kein_wissen").withStyle(ChatFormatting.RED));
        }

        // --- Die Ringe ------------------------------------------------------
        java.util.List<Integer> ringe = new java.util.ArrayList<>();
        // Closed radii are collected in RADIEN order. aussen later takes the last entry as the
        // outermost ring, which holds only if RADIEN goes from small to large.
        for (int radius : Ritualkreis.RADIEN) {
            java.util.List<BlockPos> fehlt = Ritualkreis.fehlendeFelder(level, mal, radius);
            int alle = Ritualkreis.schablone(radius).size();

            if (fehlt.isEmpty()) {
                ringe.add(radius);
                sage(spieler, t("ring_zu", radius, alle).withStyle(ChatFormatting.GREEN));
                continue;
            }

            if (fehlt.size() == alle) {
                // Kein einziges Feld angelegt: der Ring ist gar nicht gebaut.
                sage(spieler, t("ring_nicht", radius).withStyle(ChatFormatting.GRAY));
                continue;
            }

            sage(spieler, t("ring_offen", radius, fehlt.size(), alle).withStyle(ChatFormatting.YELLOW));
            // Only the first BEISPIELE fields are named. With 7 missing, 4 are listed and line 182
            // reports the remaining 3.
            for (int i = 0; i < Math.min(BEISPIELE, fehlt.size()); i++) {
                BlockPos p = fehlt.get(i);
                sage(spieler,
                        t("feld",
                        ort(p), level.getBlockState(p).getBlock().getName(), level.getBlockState(p.below()).getBlock().getName()));
            }
            if (fehlt.size() > BEISPIELE) {
                sage(spieler, t("feld_mehr", fehlt.size() - BEISPIELE));
            }

            // Flammen an die offenen Stellen — sehen, statt rechnen.
            for (BlockPos p : fehlt) {
                // Only this player receives the particles. Passing true forces them to show at
                // long range, so distant fields stay visible; each field gets 6 flames.
                level.sendParticles(spieler, net.minecraft.core.particles.ParticleTypes.FLAME, true,
                        p.getX() + 0.5, p.getY() + 0.3, p.getZ() + 0.5, 6, 0.15, 0.3, 0.15, 0.01);
            }
        }

        // Without at least one closed ring, there is no outer bound for stands and no ring list to
        // match, so the check stops here.
        if (ringe.isEmpty()) {
            sage(spieler, t("kein_ring").withStyle(ChatFormatting.RED));
            return;
        }

        // --- Die Ständer ----------------------------------------------------
        // Alle, die hier stehen — auch die außerhalb des äußersten Ringes,
        // deren Gaben nicht mitzählen.
        int aussen = ringe.get(ringe.size() - 1);
        int hoehe = Ritualkreis.hoehe();
        java.util.List<Item> liegend = new java.util.ArrayList<>();
        // This scans the same 21 × 7 × 21 box around the mark, so a stand outside it is never
        // listed.
        for (BlockPos p : BlockPos.betweenClosed(mal.offset(-SUCHE, -3, -SUCHE), mal.offset(SUCHE, 3, SUCHE))) {
            if (!(level.getBlockEntity(p) instanceof FokusstaenderBlockEntity s)) {
                continue;
            }
            int dx = p.getX() - mal.getX();
            int dy = p.getY() - mal.getY();
            int dz = p.getZ() - mal.getZ();
            // A stand is inside if it lies within a square of half-width aussen and from hoehe
            // below to hoehe + 1 above the mark. With aussen 3 and hoehe 1, that means dx and dz
            // from -3 to 3 and dy from -1 to 2.
            boolean drin = Math.abs(dx) <= aussen && Math.abs(dz) <= aussen && dy >= -hoehe && dy <= hoehe + 1;
            Component gabe = s.gabe().isEmpty() ? t("leer") : s.gabe().getHoverName();
            if (drin) {
                sage(spieler, t("staender", dx, dy, dz, gabe));
                if (!s.gabe().isEmpty()) {
                    // Only stands inside count as offerings for matching. Stands outside are
                    // reported but ignored.
                    liegend.add(s.gabe().getItem());
                }
            } else {
                sage(spieler,
                        t("staender_draussen", dx, dy, dz, gabe, aussen)
                        .withStyle(ChatFormatting.YELLOW));
            }
        }

        // With no offering, no ritual can match, so neither the ritual nor the candidate report
        // follows.
        if (liegend.isEmpty()) {
            sage(spieler, t("keine_gaben").withStyle(ChatFormatting.RED));
            return;
        }

        // --- Das Ritual -----------------------------------------------------
        java.util.List<Ritual> reihe = Ritual.reihe(ringe, liegend);
        if (reihe.isEmpty()) {
            sage(spieler, t("kein_ritual").withStyle(ChatFormatting.RED));
            naechste(spieler, ringe, liegend);
            return;
        }

        // kosten stays 0 if every recognised ritual pays its own souls. In that case the stone
        // check at the end is skipped.
        int kosten = 0;
        for (Ritual r : reihe) {
            sage(spieler,
                    t("erkannt", Component.translatable("fyr.ritual." + r.name()), r.ringe().toString())
                    .withStyle(ChatFormatting.GREEN));
            if (r.wissen() != null && !FyrMod.hatErreicht(spieler, r.wissen())) {
                sage(spieler, t("buch_fehlt", r.wissen()).withStyle(ChatFormatting.RED));
            }
            // Zeitliche Hindernisse, die die Wirkung gerade verhindern.
            String zeit = r.zeitHindernis(level);
            if (zeit != null) {
                sage(spieler, Component.translatable(zeit).withStyle(ChatFormatting.RED));
            }
            // Nur Rituale, die nicht selbst Seelen zahlen, gehen in die Kosten ein.
            if (!r.zahltSeelen()) {
                kosten += r.kosten();
            }
        }

        // --- Reichen die Seelen? --------------------------------------------
        // Der nächste Ritualstein: reicht seine Abgabe bis zum Mal, und hat er
        // genug Ladung für die Kosten?
        if (kosten > 0) {
            RitualsteinBlockEntity bester = null;
            for (RitualsteinBlockEntity a : RitualsteinBlockEntity.mitten(level)) {
                // Nearest by squared distance; on a tie, the stone listed first by mitten stays.
                if (bester == null || a.getBlockPos().distSqr(mal) < bester.getBlockPos().distSqr(mal)) {
                    bester = a;
                }
            }
            if (bester == null) {
                sage(spieler, t("kein_altar", kosten).withStyle(ChatFormatting.RED));
            } else {
                // The range is given in blocks, so the root is needed. A squared distance of 50
                // gives 7.1.
                double weit = Math.sqrt(bester.getBlockPos().distSqr(mal));
                boolean reicht = weit <= bester.abgabe();
                boolean voll = bester.ladung() >= kosten;
                // The line is green only if the stone both reaches the mark and holds at least
                // kosten charge.
                sage(spieler,
                        t("altar", ort(bester.getBlockPos()), String.format("%.1f", weit), bester.abgabe(), bester.ladung(), kosten)
                        .withStyle(reicht && voll ? ChatFormatting.GREEN : ChatFormatting.RED));
            }
        }
    }

    /**
     * Passt kein Ritual, nennen wir die nächsten Möglichkeiten: höchstens drei
     * Rituale mit den meisten passenden Gaben, bei Gleichstand die mit den
     * wenigsten fehlenden Gaben und Ringen — und sagen, welche Ringe und Gaben
     * noch fehlen und was zu viel liegt.
     */
    private static void naechste(ServerPlayer spieler, java.util.List<Integer> ringe, java.util.List<Item> liegend) {
        // Je Kandidat: welche Gaben noch fehlen, welche zu viel liegen und
        // welche Ringe noch nicht geschlossen sind.
        record Kandidat(Ritual r, java.util.List<Item> fehlt, java.util.List<Item> zuviel,
                java.util.List<Integer> ringeFehlen, int treffer) {}

        java.util.List<Kandidat> alle = new java.util.ArrayList<>();
        for (Ritual r : Ritual.alle()) {
            // Each ritual matches against a fresh copy of the offerings. remove takes out a single
            // occurrence, so a gift required twice needs two lying items. Whatever is left in
            // offen becomes the surplus.
            java.util.List<Item> offen = new java.util.ArrayList<>(liegend);
            java.util.List<Item> fehlt = new java.util.ArrayList<>();
            for (java.util.function.Supplier<Item> g : r.gaben()) {
                if (!offen.remove(g.get())) {
                    fehlt.add(g.get());
                }
            }
            java.util.List<Integer> ringeFehlen = new java.util.ArrayList<>(r.ringe());
            // Closed radii are removed, so only rings the ritual needs that are still open remain.
            ringeFehlen.removeAll(ringe);
            int treffer = r.gaben().size() - fehlt.size();
            // Wenigstens eine Gabe muss stimmen.
            if (treffer > 0) {
                alle.add(new Kandidat(r, fehlt, offen, ringeFehlen, treffer));
            }
        }
        // Most hits first, then the fewest missing gifts plus rings. List.sort is stable, so full
        // ties keep the order of Ritual.alle().
        alle.sort(Comparator.comparingInt((Kandidat k) -> -k.treffer())
                .thenComparingInt(k -> k.fehlt().size() + k.ringeFehlen().size()));

        for (int i = 0; i < Math.min(3, alle.size()); i++) {
            Kandidat k = alle.get(i);
            sage(spieler,
                    t("kandidat", Component.translatable("fyr.ritual." + k.r().name()), k.treffer(), k.r().gaben().size())
                    .withStyle(ChatFormatting.AQUA));
            if (!k.ringeFehlen().isEmpty()) {
                sage(spieler, t("kandidat_ringe", k.ringeFehlen().toString()));
            }
            if (!k.fehlt().isEmpty()) {
                sage(spieler, t("kandidat_fehlt", liste(k.fehlt())));
            }
            if (!k.zuviel().isEmpty()) {
                sage(spieler, t("kandidat_zuviel", liste(k.zuviel())));
            }
        }
    }
}

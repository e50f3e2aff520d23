package com.norvifen.block.entity;

import com.norvifen.Config;
import com.norvifen.FyrMod;
import com.norvifen.block.RaeucherstaenderBlock;
import com.norvifen.entity.KoboldEntity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class RaeucherstaenderBlockEntity extends SyncbarBlockEntity {

    /** Milchgaben bis zur Koboldnotiz. */
    public static final int MILCH_BIS_NOTIZ = 3;
    /** Mondbrotgaben, bis sich der Kobold zeigt. */
    public static final int BROT_BIS_SICHTBAR = 2;
    /** Vertrauen (Mondbrot beim sichtbaren Kobold) bis zur Nadel. */
    public static final int VERTRAUEN_BIS_NADEL = 3;
    /** Wirkradius in Blöcken. */
    public static final int RADIUS = 8;
    /**
     * Pakt ohne lebenden, gezähmten Kobold und nichts mehr fällig: Nadel und
     * Pakt werden zurückgesetzt, damit der Spieler Ersatz bekommen kann.
     */
    private static boolean ohneVertrauten(net.minecraft.server.level.ServerPlayer spieler) {
        // There is no reset while no pact exists or while a Koboldgang is still due.
        if (!spieler.getData(FyrMod.ATT_PAKT)) return false;
        if (spieler.getData(FyrMod.ATT_KOBOLDGANG).faellig() > 0) return false;
        // Every level the server holds is searched, and one tame kobold owned by the player is
        // enough to keep the pact.
        for (net.minecraft.server.level.ServerLevel welt : spieler.server.getAllLevels()) {
            for (KoboldEntity kobold : welt.getEntities(
                    net.minecraft.world.level.entity.EntityTypeTest.forClass(KoboldEntity.class),
                    k -> k.isTame() && k.isOwnedBy(spieler))) {
                return false; // ein Vertrauter lebt noch
            }
        }
        spieler.setData(FyrMod.ATT_NADEL, false);
        spieler.setData(FyrMod.ATT_PAKT, false);
        return true;
    }

    /** Buendel-Items und ihre Rauchfarbe. */
    public static final Map<String, Integer> BUENDEL_FARBEN = Map.of(
            "fyr:traumrauch",   0xC7CBD8,
            "fyr:segensrauch",  0x9AB87C,
            "fyr:lockrauch",    0xC9973F,
            "fyr:lindrauch",    0xD6C892);

    private String buendel = "";       // "" = leer
    private boolean brennt = false;
    /** Nach dem Ausbrennen oder Löschen: Asche liegt oben. */
    private boolean asche = false;
    private int restTicks = 0;          // verbleibende Brenndauer in Ticks
    /** Traumrauch wurde entzündet; gilt bis zum nächsten Morgen. */
    private boolean traumBereit = false;
    /** Nächtliche Wartezeit des Lockrauchs, bis sich der Kobold meldet. */
    private int rufTimer = 0;
    /** Um so viele Ticks verkürzt Lindrauch schädliche Effekte je Wirkung. */
    private static final int RUHEZEIT = 20;
    /** Essfortschritt an der Gabe. */
    private int essTicks = 0;
    /** Verhaltensmerker: Kobold da, Warnung schon geflüstert? */
    private boolean praesenzDa = false;
    private boolean scheuGewarnt = false;
    /** Tag, ab dem der Traum vorbei ist. -1 = keiner aktiv. */
    private long traumMorgen = -1L;
    /** Für den Burn-Fortschritt im Render. */
    private long zuendZeit = 0L;
    private int brennDauer = 1;

    /** Brennfortschritt 0..1. */
    public float fortschritt(long gameTime) {
        if (!brennt) return 0f;
        // Worked example: zuendZeit 1000, brennDauer 2400 and gameTime 2200 give 0.5. The result
        // is clamped to 0..1.
        return Math.min(1f, Math.max(0f, (float) (gameTime - zuendZeit) / brennDauer));
    }

    /** Verkürzt schädliche, endliche Effekte von Spielern im Umkreis;
     * den Verwünschungseffekt lässt sie unberührt. */
    public static void lindere(net.minecraft.server.level.ServerLevel level, AABB umkreis) {
        for (net.minecraft.world.entity.player.Player spieler : level.players()) {
            if (!umkreis.contains(spieler.position())) continue;
            // The effects are collected first so that active effects are not changed while they
            // are being iterated.
            java.util.List<net.minecraft.world.effect.MobEffectInstance> schlechte = new java.util.ArrayList<>();
            for (net.minecraft.world.effect.MobEffectInstance aktiv : spieler.getActiveEffects()) {
                if (aktiv.getEffect().value().getCategory()
                        == net.minecraft.world.effect.MobEffectCategory.HARMFUL
                        && !(aktiv.getEffect().value() instanceof com.norvifen.effect.VerwuenschungEffect)
                        && !aktiv.isInfiniteDuration()) {
                    schlechte.add(aktiv);
                }
            }
            for (net.minecraft.world.effect.MobEffectInstance alt : schlechte) {
                spieler.removeEffect(alt.getEffect());
                // Effects of 20 ticks or less are removed outright; longer ones are re-added 20
                // ticks shorter. Since this runs once per second, 100 ticks become 80, so a
                // harmful effect runs out about twice as fast.
                if (alt.getDuration() > RUHEZEIT) {
                    spieler.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                            alt.getEffect(), alt.getDuration() - RUHEZEIT, alt.getAmplifier(),
                            alt.isAmbient(), alt.isVisible(), alt.showIcon()));
                }
            }
        }
    }

    /** dimension → Rauchständer-Positionen mit aktivem Segensrauch. */
    private static final java.util.Map<net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level>,
            java.util.Set<BlockPos>> AKTIVE_SEGENSKREISE = new java.util.concurrent.ConcurrentHashMap<>();

    /** Liegt die Position im Radius eines aktiven Segensrauchs? */
    public static boolean istImSegenskreis(net.minecraft.world.level.Level level, net.minecraft.world.phys.Vec3 position) {
        java.util.Set<BlockPos> kreise = AKTIVE_SEGENSKREISE.get(level.dimension());
        if (kreise == null) return false;
        for (BlockPos p : kreise) {
            // This is a sphere of RADIUS around the block center, while the effects use the cube
            // from AABB.inflate.
            if (position.closerThan(net.minecraft.world.phys.Vec3.atCenterOf(p), RADIUS)) return true;
        }
        return false;
    }

    private void meldeSegenskreis(net.minecraft.world.level.Level level, boolean aktiv) {
        java.util.Set<BlockPos> kreise = AKTIVE_SEGENSKREISE.computeIfAbsent(
                level.dimension(), k -> java.util.concurrent.ConcurrentHashMap.newKeySet());
        // The stored key must not change later. remove() below finds it by equality, so the
        // position passed there need not be immutable.
        if (aktiv) kreise.add(worldPosition.immutable());
        else kreise.remove(worldPosition);
    }

    @Override
    public void setRemoved() {
        // Drops the stand from the static registry so that istImSegenskreis stops counting it.
        if (level != null && !level.isClientSide) meldeSegenskreis(level, false);
        super.setRemoved();
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        if (level != null && !level.isClientSide) meldeSegenskreis(level, false);
    }

    public static void raeumeAuf() {
        // Empties every dimension at once, because the static map outlives the levels.
        AKTIVE_SEGENSKREISE.clear();
    }

    public RaeucherstaenderBlockEntity(BlockPos pos, BlockState state) {
        super(FyrMod.RAEUCHERSTAENDER_BE.get(), pos, state);
    }

    public static boolean istBuendel(ItemStack stack) {
        // Bundles are matched by their registry id string.
        return BUENDEL_FARBEN.containsKey(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
    }

    public String getBuendel()   { return buendel; }
    public boolean hatBuendel()  { return !buendel.isEmpty(); }
    public boolean brennt()      { return brennt; }
    public boolean traeumtHier() { return traumBereit; }
    public long traumMorgen()    { return traumMorgen; }

    /** Beendet den Traum, sobald der Tag {@code traumMorgen} erreicht ist. */
    public boolean morgen(long tag) {
        // Ends on the morning day itself or any later day.
        if (traumBereit && tag >= traumMorgen) {
            traumBereit = false;
            traumMorgen = -1L;
            // Ein noch brennender Traumrauch geht am Morgen aus.
            if (brennt) restTicks = 0;
            setChanged();
            return true;
        }
        return false;
    }

    public boolean hatAsche()    { return asche; }

    public int getRauchFarbe() {
        // Grey is used for an empty or unknown bundle.
        return BUENDEL_FARBEN.getOrDefault(buendel, 0x9A9A9A);
    }

    /** Bündel auflegen. true = aufgenommen. */
    public boolean legeAuf(ItemStack stack) {
        // A stand with ash takes no bundle until the ash is cleared.
        if (hatBuendel() || asche || !istBuendel(stack)) return false;
        buendel = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        sync();
        return true;
    }

    /** Bündel zurück nehmen — nur solange es nicht brennt. */
    public ItemStack nimmAb() {
        if (!hatBuendel() || brennt || asche) return ItemStack.EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(
                net.minecraft.resources.ResourceLocation.parse(buendel)));
        buendel = "";
        sync();
        return stack;
    }

    /** Anzünden. Der Block wechselt zu {@code brennt=true}. */
    public boolean zuende(Level level, BlockPos pos, BlockState state) {
        // Lighting needs a bundle, no flame and no ash.
        if (!hatBuendel() || brennt || asche) return false;
        brennt = true;
        restTicks = Config.BRENNDAUER.get();
        if ("fyr:traumrauch".equals(buendel)) {
            traumBereit = true;
            // The day index is dayTime / 24000. Lit at dayTime 30000 (day 1), traumMorgen is 2, so
            // the dream ends once dayTime reaches 48000.
            traumMorgen = level.getDayTime() / 24000L + 1L; // morgen. Nicht sofort.
        }
        zuendZeit = level.getGameTime();
        brennDauer = restTicks;
        level.setBlockAndUpdate(pos, state.setValue(RaeucherstaenderBlock.BRENNT, true));
        sync();
        return true;
    }

    /** Löschen: Bündel und Glut werden zu Asche. */
    public boolean loesche(Level level, BlockPos pos, BlockState state) {
        // An unlit bundle can be put out too; it is lost and turns into ash. The block state
        // changes only if it was burning.
        if (!hatBuendel() && !brennt) return false;
        boolean brannte = brennt;
        brennt = false;
        restTicks = 0;
        buendel = "";
        // Übrig bleibt Asche bis zum Abräumen.
        asche = true;
        // Gelöscht: kein Traum.
        traumBereit = false;
        traumMorgen = -1L;
        meldeSegenskreis(level, false);
        if (brannte) {
            level.setBlockAndUpdate(pos, state.setValue(RaeucherstaenderBlock.BRENNT, false));
        }
        sync();
        return true;
    }

    /** Koboldnotiz, an {@code spieler} gerichtet. */
    private static ItemStack notizFuer(net.minecraft.server.level.ServerPlayer spieler) {
        ItemStack stack = new ItemStack(com.norvifen.FyrMod.KOBOLDNOTIZ.get());
        com.norvifen.item.NotizItem.richteAn(stack, spieler);
        return stack;
    }

    /** Koboldbrief, an {@code spieler} gerichtet. */
    private static ItemStack briefFuer(net.minecraft.server.level.ServerPlayer spieler) {
        ItemStack stack = new ItemStack(com.norvifen.FyrMod.KOBOLDBRIEF.get());
        com.norvifen.item.NotizItem.richteAn(stack, spieler);
        return stack;
    }

    private static ItemStack nadelFuer(net.minecraft.server.level.ServerPlayer spieler) {
        return new ItemStack(com.norvifen.FyrMod.KOBOLDNADEL.get());
    }

    /** Asche einsammeln. */
    public ItemStack raeumeAsche() {
        if (!asche) return ItemStack.EMPTY;
        asche = false;
        buendel = "";
        sync();
        return new ItemStack(com.norvifen.FyrMod.ASCHE.get());
    }

    /** Tick-Logik: Brennen + Wirkung. Server-only. */
    public static void serverTick(
            Level level, BlockPos pos, BlockState state, RaeucherstaenderBlockEntity be) {
        // The client does nothing here.
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Traumrauch endet mit dem neuen Tag.
        if (be.morgen(level.getDayTime() / 24000L) && !be.brennt) be.sync();
        if (!be.brennt) return;

        // Segensrauch meldet seinen Kreis an, alles andere meldet ihn ab.
        be.meldeSegenskreis(level, "fyr:segensrauch".equals(be.buendel));

        be.restTicks--;

        // Regen löscht (einmal pro Sekunde geprüft).
        if (be.restTicks % 20 == 0 && level.isRainingAt(pos.above())) {
            be.restTicks = 0;
            level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.7F, 1.0F);
        }

        // Einmal pro Sekunde wirken.
        if (be.restTicks > 0 && be.restTicks % 20 == 0) {
            be.wirkeImRadius(serverLevel, pos);
        }

        // Lockrauch ruft jeden Tick nach dem Kobold.
        if (be.restTicks > 0 && "fyr:lockrauch".equals(be.buendel)) {
            be.lockrauchTick(serverLevel, pos);
        }

        if (be.restTicks <= 0) {
            be.brennt = false;
            // The bundle id stays set next to the ash until raeumeAsche clears both.
            be.asche = true; // nach dem Ausbrennen bleibt Asche
            be.meldeSegenskreis(level, false);
            level.setBlockAndUpdate(pos, state.setValue(RaeucherstaenderBlock.BRENNT, false));
            be.sync();
        }
    }

    /**
     * Wirkung je Bündel im Umkreis.
     */
    private void wirkeImRadius(ServerLevel level, BlockPos pos) {
        AABB umkreis = new AABB(pos).inflate(RADIUS);
        switch (buendel) {
            case "fyr:segensrauch" -> {
                // Untote verlieren ihr Ziel und laufen vom Ständer weg.
                net.minecraft.world.phys.Vec3 mitte = net.minecraft.world.phys.Vec3.atCenterOf(pos);
                for (net.minecraft.world.entity.Mob mob
                        : level.getEntitiesOfClass(net.minecraft.world.entity.Mob.class, umkreis.inflate(2))) {
                    if (!mob.getType().is(net.minecraft.tags.EntityTypeTags.UNDEAD)) continue;
                    mob.setTarget(null);
                    mob.setLastHurtByMob(null);
                    // Richtung weg vom Ständer
                    net.minecraft.world.phys.Vec3 weg = mob.position().subtract(mitte);
                    // A mob straight above or below the center has almost no horizontal offset. It
                    // would get no horizontal target, so +x is used instead.
                    if (weg.horizontalDistanceSqr() < 0.01) weg = new net.minecraft.world.phys.Vec3(1, 0, 0);
                    // Fourteen blocks along the offset puts the target beyond the search box of
                    // RADIUS + 2. The mob keeps its own height.
                    net.minecraft.world.phys.Vec3 ziel = mob.position().add(weg.normalize().scale(14));
                    mob.getNavigation().moveTo(ziel.x, mob.getY(), ziel.z, 1.35D);
                }
            }
            case "fyr:lindrauch" -> lindere(level, umkreis);
            default -> {}
        }
    }

    /**
     * Der Wartende: der nächste Spieler in 12 Blöcken, der heute noch keine
     * Begegnung hatte.
     */
    @javax.annotation.Nullable
    private static net.minecraft.server.level.ServerPlayer wartenden(
            net.minecraft.server.level.ServerLevel level, BlockPos pos) {
        long heute = level.getDayTime() / 24000L;
        net.minecraft.server.level.ServerPlayer bester = null;
        double naechste = Double.MAX_VALUE;
        for (net.minecraft.server.level.ServerPlayer kandidat : level.players()) {
            if (kandidat.isSpectator()) continue;
            // Players whose encounter already falls on today are skipped.
            if (kandidat.getData(com.norvifen.FyrMod.ATT_LETZTER_TAG) == heute) continue;
            double weite = kandidat.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
            // 144 is 12², a 12-block radius measured squared from the block center.
            if (weite <= 144.0 && weite < naechste) { naechste = weite; bester = kandidat; }
        }
        return bester;
    }

    /** Lockrauch: nach 30 s Warten in der Nacht meldet sich der Kobold
     * und nimmt danach Milch oder Mondbrot an. */
    private void lockrauchTick(net.minecraft.server.level.ServerLevel level, BlockPos pos) {
        if (!level.isNight()) {
            // Tagsüber beginnt der Ruf von vorn.
            rufTimer = 0;
            praesenzDa = false;
            return;
        }
        net.minecraft.server.level.ServerPlayer spieler = wartenden(level, pos);
        if (spieler == null) return;

        if (!praesenzDa) {
            // 600 ticks is 30 s, counted only on night ticks that have a waiting player.
            if (++rufTimer < 600) return;
            praesenzDa = true;
            scheuGewarnt = false;
            boolean kennt = spieler.getData(com.norvifen.FyrMod.ATT_BROT)
                    >= BROT_BIS_SICHTBAR;
            com.norvifen.FyrMod.fluestere(spieler, Component.translatable(
                    kennt ? "fyr.kobold.wartet" : "fyr.kobold.praesenz"));
            return;
        }

        // Milch oder Mondbrot im Umkreis suchen.
        java.util.List<ItemEntity> gaben = level.getEntitiesOfClass(
                ItemEntity.class, new AABB(pos).inflate(RADIUS),
                it -> it.getItem().is(net.minecraft.world.item.Items.MILK_BUCKET)
                        || it.getItem().is(com.norvifen.FyrMod.MONDBROT.get()));
        // Without an offering, eating starts over from zero.
        if (gaben.isEmpty()) { essTicks = 0; return; }
        // Only the first offering found is handled.
        ItemEntity gabe = gaben.get(0);

        // Mit genug Brot zeigt sich der Kobold selbst.
        boolean sichtbar = spieler.getData(com.norvifen.FyrMod.ATT_BROT) >= BROT_BIS_SICHTBAR;
        if (sichtbar) {
            // Ist schon ein Kobold in der Nähe, kommt kein zweiter.
            if (!level.getEntitiesOfClass(KoboldEntity.class,
                    new AABB(pos).inflate(RADIUS * 2.0)).isEmpty()) return;
            // Die Gabe muss ruhig liegen.
            if (!gabeLiegt(gabe)) return;
            // begegnungVorbei sets restTicks to 0, so the smoke burns out at the end of this
            // serverTick and leaves ash. It also marks the day, which keeps wartenden from picking
            // this player again until the next day.
            begegnungVorbei(level, spieler);
            // A milk gift to the visible kobold brings no reward.
            java.util.List<ItemStack> lohn = java.util.List.of();
            if (gabe.getItem().is(com.norvifen.FyrMod.MONDBROT.get())) {
                int vertrauen = spieler.getData(com.norvifen.FyrMod.ATT_VERTRAUEN) + 1;
                spieler.setData(com.norvifen.FyrMod.ATT_VERTRAUEN, vertrauen);
                if (vertrauen >= VERTRAUEN_BIS_NADEL
                        && !spieler.getData(com.norvifen.FyrMod.ATT_NADEL)) {
                    spieler.setData(com.norvifen.FyrMod.ATT_NADEL, true);
                    lohn = java.util.List.of(nadelFuer(spieler), briefFuer(spieler));
                } else if (vertrauen >= VERTRAUEN_BIS_NADEL
                        && (!spieler.getData(com.norvifen.FyrMod.ATT_PAKT)
                            || ohneVertrauten(spieler))) {
                    // Nadel schon vergeben: fehlende Nadel oder fehlenden
                    // Brief ersetzen, sonst gewöhnlicher Lohn.
                    java.util.List<ItemStack> fehlt = new java.util.ArrayList<>();
                    if (!spieler.getInventory().hasAnyMatching(st
                            -> st.is(com.norvifen.FyrMod.KOBOLDNADEL.get())))
                        fehlt.add(nadelFuer(spieler));
                    // The letter is not replaced once pilzring_wissen has been reached.
                    if (!com.norvifen.FyrMod.hatErreicht(spieler, "pilzring_wissen")
                            && !spieler.getInventory().hasAnyMatching(st
                                -> st.is(com.norvifen.FyrMod.KOBOLDBRIEF.get())))
                        fehlt.add(briefFuer(spieler));
                    lohn = fehlt.isEmpty()
                            ? java.util.List.of(com.norvifen.FyrMod.koboldLohn(level.random))
                            : fehlt;
                } else {
                    lohn = java.util.List.of(com.norvifen.FyrMod.koboldLohn(level.random));
                }
            }
            com.norvifen.entity.KoboldEntity.besuche(level, pos, spieler, gabe, lohn);
            return;
        }

        // Noch scheu: nicht fressen, solange der Spieler zur Gabe hinsieht.
        net.minecraft.world.phys.Vec3 zurGabe = gabe.position()
                .subtract(spieler.getEyePosition()).normalize();
        // A dot product above 0 means the offering lies less than 90° from the view direction.
        // Looking resets the eating progress.
        if (spieler.getLookAngle().dot(zurGabe) > 0.0) {
            // The warning comes only if eating had already begun, and only once per presence; line
            // 363 resets the flag.
            if (essTicks > 0 && !scheuGewarnt) {
                scheuGewarnt = true; // nur beim ersten Mal nennen
                com.norvifen.FyrMod.fluestere(spieler, Component.translatable(
                        spieler.getData(com.norvifen.FyrMod.ATT_BROT) >= BROT_BIS_SICHTBAR
                                ? "fyr.kobold.scheu_bekannt" : "fyr.kobold.scheu"));
            }
            essTicks = 0;
            return;
        }
        essTicks++;
        // Halbzeit: bei Milch ein leises Trinkgeräusch.
        if (essTicks == 25 && gabe.getItem().is(net.minecraft.world.item.Items.MILK_BUCKET)) {
            level.playSound(null, gabe.blockPosition(), SoundEvents.GENERIC_DRINK,
                    SoundSource.NEUTRAL, 0.5f, 0.75f);
        }
        if (essTicks < 50) return;

        begegnungVorbei(level, spieler);
        if (gabe.getItem().is(net.minecraft.world.item.Items.MILK_BUCKET)) {
            // Milch: der Eimer bleibt leer zurück; mit der dritten Gabe
            // liegt stattdessen die Notiz da.
            level.playSound(null, gabe.blockPosition(), SoundEvents.GENERIC_DRINK,
                    SoundSource.NEUTRAL, 0.9f, 0.85f);
            int milch = spieler.getData(com.norvifen.FyrMod.ATT_MILCH);
            // The counter stops at MILCH_BIS_NOTIZ. Gifts 1 and 2 leave an empty bucket, and gift
            // 3 leaves the note in the bucket's place.
            if (milch < MILCH_BIS_NOTIZ) {
                spieler.setData(com.norvifen.FyrMod.ATT_MILCH, milch + 1);
                if (milch + 1 >= MILCH_BIS_NOTIZ) {
                    // Genug. Die Notiz liegt jetzt an Stelle der Gabe.
                    gabe.setItem(notizFuer(spieler));
                    // The note then never despawns while it lies there.
                    gabe.setUnlimitedLifetime();
                    return;
                }
            }
            gabe.setItem(new ItemStack(net.minecraft.world.item.Items.BUCKET));
            // Once the counter is full, a later milk gift leaves a note only if mondbrot_wissen is
            // not reached and no note is in the inventory.
            if (spieler.getData(com.norvifen.FyrMod.ATT_MILCH) >= MILCH_BIS_NOTIZ) {
                // Neue Notiz nur, wenn das Wissen fehlt und keine Notiz
                // im Inventar ist.
                boolean liegtNochWas = com.norvifen.FyrMod.hatErreicht(spieler, "mondbrot_wissen")
                        || spieler.getInventory().hasAnyMatching(st
                            -> st.is(com.norvifen.FyrMod.KOBOLDNOTIZ.get()));
                if (!liegtNochWas) {
                    gabe.setItem(notizFuer(spieler));
                    gabe.setUnlimitedLifetime();
                    return;
                }
                // Sonst nur ein Hinweis.
                com.norvifen.FyrMod.fluestere(spieler, Component.translatable("fyr.kobold.milch_genug"));
            }
            return;
        }
        // Mondbrot wird gefressen.
        level.playSound(null, gabe.blockPosition(), SoundEvents.GENERIC_EAT,
                SoundSource.NEUTRAL, 0.9f, 0.9f);
        com.norvifen.entity.KoboldEntity.nimmEines(gabe);
        int brot = spieler.getData(com.norvifen.FyrMod.ATT_BROT) + 1;
        spieler.setData(com.norvifen.FyrMod.ATT_BROT, brot);
        if (brot >= BROT_BIS_SICHTBAR) {
            // Genug Brot: der Kobold zeigt sich und bringt Lohn.
            com.norvifen.FyrMod.fluestere(spieler, Component.translatable("fyr.kobold.weniger_scheu"));
            com.norvifen.FyrMod.schalteFrei(spieler, "praesenz");
            // No offering is passed, because the bread was already eaten.
            com.norvifen.entity.KoboldEntity.besuche(level, pos, spieler, null,
                    java.util.List.of(com.norvifen.FyrMod.koboldLohn(level.random)));
        } else {
            // Noch scheu: der Lohn erscheint an der Stelle der Gabe.
            ItemStack lohn = com.norvifen.FyrMod.koboldLohn(level.random);
            ItemEntity drop = new ItemEntity(level, gabe.getX(), gabe.getY(), gabe.getZ(), lohn);
            // A slight upward push makes the reward visibly appear.
            drop.setDeltaMovement(0, 0.05, 0);
            level.addFreshEntity(drop);
        }
    }

    /** Nach jeder Begegnung: Zähler zurücksetzen, Rauch aus, den Tag für
     * den Spieler vermerken. */
    private void begegnungVorbei(
            net.minecraft.server.level.ServerLevel level,
            net.minecraft.server.level.ServerPlayer spieler) {
        essTicks = 0;
        praesenzDa = false;
        rufTimer = 0;
        restTicks = 0; // der Rauch geht nach der Begegnung aus
        spieler.setData(com.norvifen.FyrMod.ATT_LETZTER_TAG, level.getDayTime() / 24000L);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("Buendel", buendel);
        tag.putBoolean("Brennt", brennt);
        tag.putBoolean("Asche", asche);
        tag.putInt("RestTicks", restTicks);
        tag.putBoolean("TraumBereit", traumBereit);
        tag.putLong("TraumMorgen", traumMorgen);
        tag.putLong("ZuendZeit", zuendZeit);
        // rufTimer, essTicks, praesenzDa and scheuGewarnt are not saved. After a reload the
        // 30-second call and the eating progress start over.
        tag.putInt("BrennDauer", brennDauer);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        buendel     = tag.getString("Buendel");
        brennt      = tag.getBoolean("Brennt");
        asche       = tag.getBoolean("Asche");
        restTicks   = tag.getInt("RestTicks");
        traumBereit = tag.getBoolean("TraumBereit");
        // A missing key gives -1 instead of getLong's 0. With 0, a set traumBereit would end at
        // once, on day 0.
        traumMorgen = tag.contains("TraumMorgen") ? tag.getLong("TraumMorgen") : -1L;
        zuendZeit = tag.getLong("ZuendZeit");
        // At least 1, so fortschritt never divides by zero.
        brennDauer = Math.max(1, tag.getInt("BrennDauer"));
    }

    /** Liegt die Gabe seit mindestens einer Sekunde und bewegt sich kaum noch? */
    public static boolean gabeLiegt(net.minecraft.world.entity.item.ItemEntity gabe) {
        // The offering must have existed for 20 ticks and move slower than 0.1 blocks per tick,
        // since 0.1² is 0.01.
        return gabe.tickCount >= 20 && gabe.getDeltaMovement().lengthSqr() < 0.01;
    }
}

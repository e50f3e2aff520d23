package com.norvifen.nekromantie;

import com.norvifen.FyrMod;
import com.norvifen.ritual.Ritual;

import java.util.EnumSet;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

/**
 * Verwaltet einen beschworenen Diener: seinen Herrn, seine Dienstzeit, ob er
 * wartet oder einen Posten haelt, seine Ausruestung und seine Ziele.
 */
public final class Dienerschaft {

    /** Dienstzeit in Ticks, wenn der Diener selbst keine angibt. */
    public static final int DIENSTZEIT = 6000;

    /** Hoechstes Gesamtgewicht der Diener eines Herrn. */
    public static final int GRENZE = 4;

    /** Ab dieser Entfernung folgt ein Diener seinem Herrn, ab HOLT_AUF springt er zu ihm. */
    private static final double FOLGT_AB = 6.0;
    private static final double HOLT_AUF = 30.0;

    private final PathfinderMob mob;

    @Nullable
    private UUID herr;
    private int rest;
    private boolean wartet;
    @Nullable
    private BlockPos posten;

    /** Angriffsziele je Waffe, einmal angelegt in {@link #waehleWaffe}. */
    @Nullable
    private Goal bogenGoal;
    @Nullable
    private Goal armbrustGoal;
    @Nullable
    private Goal nahGoal;

    public Dienerschaft(PathfinderMob mob) {
        this.mob = mob;
        // A new servant starts with its own service time, or DIENSTZEIT if it is not a Diener.
        this.rest = mob instanceof Diener d ? d.dienstzeit() : DIENSTZEIT;
        // soll nicht wie ein gewoehnliches Monster verschwinden
        mob.setPersistenceRequired();
    }

    /** Ruft einen Diener fuer den Wirker herbei, ohne Erstattung eines Rituals. */
    @Nullable
    public static <T extends PathfinderMob & Diener> T rufe(ServerLevel level, BlockPos mitte, ServerPlayer wirker, EntityType<T> art) {
        // Without a ritual, a refused summon refunds nothing.
        return rufe(level, mitte, wirker, art, null);
    }

    /** Gibt den Uebersetzungsschluessel zurueck, wenn der Wirker fuer diese Art
     *  schon zu viele Diener hat - sonst {@code null}. */
    @Nullable
    public static <T extends PathfinderMob & Diener> String hindernis(ServerLevel level, ServerPlayer wirker, EntityType<T> art) {
        return zaehle(level, wirker) + wiegt(level, art) > GRENZE ? "fyr.ritual.zu_viele_diener" : null;
    }

    /** Wie viel ein Diener dieser Art zaehlt; 1, wenn sich keiner erzeugen laesst. */
    private static <T extends PathfinderMob & Diener> int wiegt(ServerLevel level, EntityType<T> art) {
        // This probe entity is created only to read its weight. It is never added to a level and
        // is discarded at once.
        @Nullable
        T probe = art.create(level);
        // If creation fails, the weight is taken as 1.
        int wiegt = probe == null ? 1 : probe.zaehltAls();
        if (probe != null) {
            probe.discard();
        }
        return wiegt;
    }

    /**
     * Ruft einen Diener fuer den Wirker herbei. Hat der Wirker schon zu viele,
     * wird keiner gerufen und, falls ein Ritual angegeben ist, dieses erstattet.
     */
    @Nullable
    public static <T extends PathfinderMob & Diener> T rufe(ServerLevel level, BlockPos mitte, ServerPlayer wirker, EntityType<T> art, @Nullable Ritual ritual) {
        int hat = zaehle(level, wirker);
        // A summon is refused only when it would go over the limit, not when it would reach it.
        // For example, holding 3 and adding weight 2 gives 5 > 4, which is refused, while 2 + 2 =
        // 4 is allowed. hindernis uses the same test.
        if (hat + wiegt(level, art) > GRENZE) {
            FyrMod.fluestere(wirker, Component.translatable("fyr.diener.zu_viele", hat, GRENZE));
            if (ritual != null) {
                erstatte(level, mitte, wirker, ritual);
            }
            // This null means the limit was hit. The null at 133 means creation failed, and then
            // the ritual is not refunded.
            return null;
        }
        T diener = art.create(level);
        if (diener == null) {
            return null;
        }
        // The 0.5 offsets stand the servant in the middle of the block with a random facing.
        diener.moveTo(mitte.getX() + 0.5, mitte.getY(), mitte.getZ() + 0.5, level.random.nextFloat() * 360F, 0);
        // The master is set before the entity joins the level, so it is already bound and has its
        // long remaining time on its first tick.
        diener.dienst().setzeHerrn(wirker);
        diener.grundausstattung();
        level.addFreshEntity(diener);

        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, level.getBlockState(mitte.below())),
                mitte.getX() + 0.5, mitte.getY() + 0.2, mitte.getZ() + 0.5, 40, 0.5, 0.2, 0.5, 0.1);
        level.sendParticles(ParticleTypes.SOUL, mitte.getX() + 0.5, mitte.getY() + 0.8, mitte.getZ() + 0.5, 20, 0.3, 0.5, 0.3, 0.02);
        // A null player means the sound also reaches the caster.
        level.playSound(null, mitte, SoundEvents.SOUL_ESCAPE.value(), SoundSource.BLOCKS, 1f, 0.5f);
        diener.playAmbientSound();
        FyrMod.fluestere(wirker, Component.translatable("fyr.diener.kommt"));
        return diener;
    }

    /** Summiert das Gewicht aller lebenden Diener dieses Herrn in allen Welten. */
    public static int zaehle(ServerLevel level, ServerPlayer wer) {
        int zahl = 0;
        // Each call walks every entity of every server level, so the cost grows with the total
        // entity count and not with the number of servants.
        for (ServerLevel welt : level.getServer().getAllLevels()) {
            for (Entity wesen : welt.getEntities().getAll()) {
                // Dying or removed servants no longer count towards the limit.
                if (wesen instanceof Diener d && wesen.isAlive() && d.dienst().istHerr(wer)) {
                    zahl += d.zaehltAls();
                }
            }
        }
        return zahl;
    }

    /** Gibt die Kosten des Rituals an die Sichel und die Gaben als Gegenstaende zurueck. */
    private static void erstatte(ServerLevel level, BlockPos mitte, ServerPlayer wirker, Ritual ritual) {
        // The cost goes only to the first hand holding a sickle, main hand before off hand.
        // Without a sickle nothing is returned, but the gifts below still drop.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack sichel = wirker.getItemInHand(hand);
            if (sichel.getItem() instanceof SichelItem) {
                SichelItem.ernte(sichel, ritual.kosten());
                break;
            }
        }
        // Each gift entry drops exactly one item at the ritual centre.
        for (Supplier<Item> gabe : ritual.gaben()) {
            Containers.dropItemStack(level, mitte.getX() + 0.5, mitte.getY() + 1.0, mitte.getZ() + 0.5,
                    new ItemStack(gabe.get()));
        }
        FyrMod.fluestere(wirker, Component.translatable("fyr.diener.erstattet"));
    }

    /** Setzt den Herrn; ein so gebundener Diener zerfaellt praktisch nicht mehr von selbst. */
    public void setzeHerrn(ServerPlayer wer) {
        // Integer.MAX_VALUE ticks at 20 ticks per second is about 3.4 years, so a bound servant
        // will not reach zero in any real session. This replaces the service time the constructor
        // set.
        this.rest = Integer.MAX_VALUE;
        this.herr = wer.getUUID();
    }

    @Nullable
    public UUID herr() {
        return herr;
    }

    /** Der Herr, sofern er gerade in dieser Welt ist. */
    @Nullable
    public Player herrWesen() {
        // This gives null when the master is offline or in another level. Following, defending and
        // the decay message all depend on it.
        return herr == null ? null : mob.level().getPlayerByUUID(herr);
    }

    public boolean istHerr(@Nullable Entity wer) {
        return wer != null && herr != null && herr.equals(wer.getUUID());
    }

    public int rest() {
        return rest;
    }

    public void setzeRest(int ticks) {
        this.rest = ticks;
    }

    public boolean wartet() {
        return wartet;
    }

    @Nullable
    public BlockPos posten() {
        return posten;
    }

    /** Setzt einen neuen Posten, hebt das Warten auf und vergisst das Ziel. */
    public void postiere(BlockPos wo) {
        // The position is made immutable so that a mutable position passed in cannot move the post
        // afterwards.
        this.posten = wo.immutable();
        this.wartet = false;
        mob.setTarget(null);
    }

    /** Schickt den Diener auf ein Ziel. Der Herr selbst, andere Diener und
     *  Tote werden verschont. */
    public void hetze(LivingEntity ziel) {
        // Servants of any master are spared, not only this master's own.
        if (!istHerr(ziel) && !(ziel instanceof Diener) && ziel.isAlive()) {
            mob.setTarget(ziel);
        }
    }

    /** Nimmt den Posten, das Warten und den Angriff zurueck. */
    public void zurueck() {
        this.posten = null;
        this.wartet = false;
        mob.setTarget(null);
        mob.getNavigation().stop();
    }

    // - Tick ----

    public void tick() {
        if (mob.level().isClientSide || !mob.isAlive()) {
            return;
        }
        // At the default of 6000 ticks this is five minutes of game time. The count runs only on
        // the server and only while alive.
        rest--;
        if (rest <= 0) {
            zerfalle();
        }
    }

    /**
     * Laesst den Diener zerfallen: seine Ausruestung faellt zu Boden, der Herr
     * wird benachrichtigt und der Diener verschwindet.
     */
    public void zerfalle() {
        if (!(mob.level() instanceof ServerLevel level)) {
            return;
        }
        // Each slot is emptied after its stack is dropped, so that stack exists only once.
        for (EquipmentSlot platz : EquipmentSlot.values()) {
            ItemStack stueck = mob.getItemBySlot(platz);
            if (!stueck.isEmpty()) {
                mob.spawnAtLocation(stueck);
                mob.setItemSlot(platz, ItemStack.EMPTY);
            }
        }
        level.sendParticles(ParticleTypes.SOUL, mob.getX(), mob.getY() + 0.8, mob.getZ(), 15, 0.3, 0.5, 0.3, 0.02);
        level.sendParticles(ParticleTypes.CLOUD, mob.getX(), mob.getY() + 0.5, mob.getZ(), 10, 0.3, 0.3, 0.3, 0.02);
        level.playSound(null, mob.blockPosition(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.NEUTRAL, 0.8f, 0.7f);
        if (herrWesen() instanceof ServerPlayer h) {
            FyrMod.fluestere(h, Component.translatable("fyr.diener.zerfallen"));
        }
        mob.discard();
    }

    // - Umgang ---

    /**
     * Klick des Herrn auf seinen Diener.
     *
     * <ul>
     *   <li>Ein tragbarer Gegenstand in der Hand: der Diener legt ihn an, was er
     *       vorher trug, geht an den Herrn.</li>
     *   <li>Leere Hand, geduckt: zwischen Warten und Folgen umschalten.</li>
     *   <li>Leere Hand: sagen, wie es um ihn steht.</li>
     * </ul>
     */
    public InteractionResult interact(Player spieler, InteractionHand hand) {
        if (!istHerr(spieler)) {
            return InteractionResult.PASS;
        }
        ItemStack inHand = spieler.getItemInHand(hand);
        // Only stacks with a slot are handled. Anything else falls through to normal interaction,
        // even for the master.
        EquipmentSlot platz = inHand.isEmpty() ? null : platzFuer(inHand);
        // Gegenstaende ohne passenden Platz werden nicht angenommen
        if (!inHand.isEmpty() && platz == null) {
            return InteractionResult.PASS;
        }
        // The client only reports success for the hand animation, and all changes happen on the
        // server. From here on the player is a server player, which the cast relies on.
        if (mob.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }
        ServerPlayer herrSelbst = (ServerPlayer) spieler;
        // - Leere Hand ---
        if (inHand.isEmpty()) {
            if (spieler.isShiftKeyDown()) {
                // Navigation stops at once, so a servant told to wait halts where it stands.
                wartet = !wartet;
                mob.getNavigation().stop();
                FyrMod.fluestere(herrSelbst, Component.translatable(wartet
                        ? "fyr.diener.bleibt" : "fyr.diener.folgt"));
            } else { // - Zustand melden ---
                // Health is shown in hearts. For example, 15 of 20 health becomes 7.5, which
                // rounds to 8, out of 10.
                FyrMod.fluestere(herrSelbst, Component.translatable("fyr.diener.stand",
                        Math.round(mob.getHealth() / 2), Math.round(mob.getMaxHealth() / 2)));
            }
            return InteractionResult.CONSUME;
        }
        ItemStack vorher = mob.getItemBySlot(platz);
        // The servant takes exactly one item. Only a player not in creative mode loses it from the
        // stack.
        mob.setItemSlot(platz, inHand.copyWithCount(1));
        // das Angelegte faellt sicher, wenn der Diener stirbt
        mob.setDropChance(platz, 2.0f);
        if (!vorher.isEmpty()) {
            // The replaced piece goes back to the master's inventory.
            spieler.getInventory().placeItemBackInInventory(vorher);
        }
        if (!spieler.getAbilities().instabuild) {
            inHand.shrink(1);
        }
        Equipable ausruestbar = Equipable.get(mob.getItemBySlot(platz));
        mob.playSound(ausruestbar != null ? ausruestbar.getEquipSound().value() : SoundEvents.ITEM_PICKUP, 1f, 1f);
        return InteractionResult.CONSUME;
    }

    /** In welchen Platz der Diener den Gegenstand legt - {@code null}, wenn er
     *  ihn nicht tragen kann. */
    @Nullable
    static EquipmentSlot platzFuer(ItemStack stack) {
        Item item = stack.getItem();
        if (item instanceof ShieldItem) {
            return EquipmentSlot.OFFHAND;
        }
        if (item instanceof SwordItem || item instanceof AxeItem || item instanceof BowItem
                || item instanceof CrossbowItem || item instanceof TridentItem) {
            return EquipmentSlot.MAINHAND;
        }
        Equipable ausruestbar = Equipable.get(stack);
        if (ausruestbar != null && ausruestbar.getEquipmentSlot().isArmor()) {
            return ausruestbar.getEquipmentSlot();
        }
        return null;
    }

    // - Daten ----

    public void speichere(CompoundTag tag) {
        if (herr != null) {
            tag.putUUID("Herr", herr);
        }
        tag.putInt("Rest", rest);
        tag.putBoolean("Wartet", wartet);
        if (posten != null) {
            tag.putLong("Posten", posten.asLong());
        }
    }

    public void lade(CompoundTag tag) {
        this.herr = tag.hasUUID("Herr") ? tag.getUUID("Herr") : null;
        // A tag without a remaining time falls back to the same service time as the constructor. A
        // missing waiting flag reads as false.
        this.rest = tag.contains("Rest") ? tag.getInt("Rest")
                : (mob instanceof Diener d ? d.dienstzeit() : DIENSTZEIT);
        this.wartet = tag.getBoolean("Wartet");
        this.posten = tag.contains("Posten") ? BlockPos.of(tag.getLong("Posten")) : null;
    }

    // - Ziele ----

    /** Ein Goal fuer den Posten, eines fuers Folgen und das fuer den Kampf. */
    public void registriereZiele(GoalSelector ziele, GoalSelector gegner) {
        // PostenGoal at priority 2 wins over FolgeGoal at 3. Both claim MOVE, so only one runs at
        // a time.
        ziele.addGoal(2, new PostenGoal());
        ziele.addGoal(3, new FolgeGoal());
        gegner.addGoal(1, new HerrGoal(mob));
    }

    /** Setzt das Angriffsziel passend zur Waffe in der Haupthand: Bogen,
     *  Armbrust oder sonst das gelieferte Nahkampfziel. */
    public <T extends Monster & CrossbowAttackMob> void waehleWaffe(T selbst, GoalSelector ziele, Supplier<Goal> nahkampf) {
        if (selbst.level() == null || selbst.level().isClientSide) {
            return;
        }
        // The three goals are built once and reused. removeGoal finds them only as these same
        // instances.
        if (nahGoal == null) {
            bogenGoal = new RangedBowAttackGoal(selbst, 1.0, 20, 15.0f);
            armbrustGoal = new RangedCrossbowAttackGoal(selbst, 1.0, 8.0f);
            nahGoal = nahkampf.get();
        }
        // All three are removed before one is added, so exactly one attack goal sits at priority
        // 2.
        ziele.removeGoal(bogenGoal);
        ziele.removeGoal(armbrustGoal);
        ziele.removeGoal(nahGoal);
        Item waffe = selbst.getMainHandItem().getItem();
        ziele.addGoal(2, waffe instanceof BowItem ? bogenGoal
                : waffe instanceof CrossbowItem ? armbrustGoal : nahGoal);
    }

    /** Ob die Fernwaffe ein Bogen oder eine Armbrust ist. */
    public static boolean kannSchiessen(ProjectileWeaponItem waffe) {
        return waffe instanceof BowItem || waffe instanceof CrossbowItem;
    }

    /**
     * Schiesst mit der Waffe in der Haupthand auf das Ziel. Eine Armbrust nutzt
     * ihren eigenen Angriff, sonst wird ein Pfeil wie beim Skelett abgeschossen.
     */
    public static <T extends Monster & CrossbowAttackMob> void schiesse(T selbst, LivingEntity ziel, float kraft) {
        ItemStack waffe = selbst.getMainHandItem();
        if (waffe.getItem() instanceof CrossbowItem) {
            selbst.performCrossbowAttack(selbst, 1.6f);
            return;
        }
        ItemStack pfeil = selbst.getProjectile(waffe);
        AbstractArrow schuss = ProjectileUtil.getMobArrow(selbst, pfeil, kraft, waffe);
        if (waffe.getItem() instanceof ProjectileWeaponItem w) {
            schuss = w.customArrow(schuss, pfeil, waffe);
        }
        double dx = ziel.getX() - selbst.getX();
        // This aims at a third of the target's height and raises the aim by 0.2 per horizontal
        // block. For example, at 10 blocks away it aims 2 blocks higher.
        double dy = ziel.getY(0.3333333333333333) - schuss.getY();
        double dz = ziel.getZ() - selbst.getZ();
        double weit = Math.sqrt(dx * dx + dz * dz);
        // Spread shrinks with difficulty: peaceful 14, easy 10, normal 6, hard 2.
        schuss.shoot(dx, dy + weit * 0.20000000298023224, dz, 1.6f, 14 - selbst.level().getDifficulty().getId() * 4);
        // The pitch varies between about 0.83 and 1.25.
        selbst.playSound(SoundEvents.SKELETON_SHOOT, 1f, 1f / (selbst.getRandom().nextFloat() * 0.4f + 0.8f));
        selbst.level().addFreshEntity(schuss);
    }

    // - Ziele ----

    /** Greift an, wer den Herrn zuletzt verletzt hat - ausser den Herrn selbst und andere Diener. */
    private class HerrGoal extends TargetGoal {

        @Nullable
        private LivingEntity ziel;
        private int stempel;

        HerrGoal(Mob mob) {
            super(mob, false);
            setFlags(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            Player h = herrWesen();
            if (h == null) {
                return false;
            }
            ziel = h.getLastHurtByMob();
            int jetzt = h.getLastHurtByMobTimestamp();
            // A hurt timestamp that was already answered is ignored. The goal fires again only
            // after the master is hit anew.
            if (jetzt == stempel || ziel == null || istHerr(ziel) || ziel instanceof Diener) {
                return false;
            }
            return canAttack(ziel, TargetingConditions.DEFAULT);
        }

        @Override
        public void start() {
            mob.setTarget(ziel);
            Player h = herrWesen();
            if (h != null) {
                // The timestamp is recorded only when the attack starts, so a refused attacker can
                // be reconsidered later.
                stempel = h.getLastHurtByMobTimestamp();
            }
            super.start();
        }
    }

    /** Kehrt zum Posten zurueck, wenn der Diener weiter als 2,5 Bloecke davon entfernt ist. */
    private class PostenGoal extends Goal {

        private int takt;

        PostenGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        private boolean weitWeg() {
            // The comparison uses squared distances: 2.5 blocks is 6.25.
            return posten != null && mob.distanceToSqr(posten.getX() + 0.5, posten.getY(), posten.getZ() + 0.5) > 2.5 * 2.5;
        }

        @Override
        public boolean canUse() {
            // The post waits while the servant has a target and is taken up again once the fight
            // ends.
            return mob.getTarget() == null && weitWeg();
        }

        @Override
        public boolean canContinueToUse() {
            return mob.getTarget() == null && weitWeg();
        }

        @Override
        public void start() {
            takt = 0;
        }

        @Override
        public void stop() {
            mob.getNavigation().stop();
        }

        @Override
        public void tick() {
            if (posten == null) {
                return;
            }
            // takt starts at 0, so the first tick finds a path at once. After that it finds one
            // every 10 ticks.
            if (--takt > 0) {
                return;
            }
            takt = 10;
            mob.getNavigation().moveTo(posten.getX() + 0.5, posten.getY(), posten.getZ() + 0.5, 1.1);
        }
    }

    /** Laeuft dem Herrn nach und springt zu ihm, wenn er zu weit weg ist. */
    private class FolgeGoal extends Goal {

        private int takt;

        FolgeGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Waiting, holding a post or fighting each stop following.
            if (wartet || posten != null || mob.getTarget() != null) {
                return false;
            }
            Player h = herrWesen();
            // Following starts beyond 6 blocks (36 squared) but only ends within 4. The gap keeps
            // the goal from flickering on and off at one distance.
            return h != null && h.isAlive() && mob.distanceToSqr(h) > FOLGT_AB * FOLGT_AB;
        }

        @Override
        public boolean canContinueToUse() {
            if (wartet || posten != null || mob.getTarget() != null) {
                return false;
            }
            Player h = herrWesen();
            // laeuft weiter, bis er auf vier Bloecke heran ist
            return h != null && h.isAlive() && mob.distanceToSqr(h) > 16.0;
        }

        @Override
        public void start() {
            takt = 0;
        }

        @Override
        public void stop() {
            mob.getNavigation().stop();
        }

        @Override
        public void tick() {
            Player h = herrWesen();
            if (h == null) {
                return;
            }
            mob.getLookControl().setLookAt(h, 10, mob.getMaxHeadXRot());
            if (--takt > 0) {
                return;
            }
            takt = 10;
            // zu weit weg: neben den Herrn springen statt zu laufen
            if (mob.distanceToSqr(h) > HOLT_AUF * HOLT_AUF) {
                holeAuf(h);
            } else {
                mob.getNavigation().moveTo(h, 1.1);
            }
        }

        /** Sucht bis zu zehnmal einen freien Platz mit festem Boden nahe dem Herrn. */
        private void holeAuf(Player h) {
            BlockPos bei = h.blockPosition();
            for (int i = 0; i < 10; i++) {
                // The offsets are -3 to 3 sideways and -1 to 1 vertically around the master.
                BlockPos p = bei.offset(mob.getRandom().nextInt(7) - 3, mob.getRandom().nextInt(3) - 1, mob.getRandom().nextInt(7) - 3);
                // A spot needs two air blocks and solid ground below. If all ten tries fail, the
                // servant stays put until the next attempt 10 ticks later.
                if (!mob.level().getBlockState(p).isAir() || !mob.level().getBlockState(p.above()).isAir()
                        || !mob.level().getBlockState(p.below()).isSolid()) {
                    continue;
                }
                mob.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, mob.getYRot(), mob.getXRot());
                mob.getNavigation().stop();
                return;
            }
        }
    }
}

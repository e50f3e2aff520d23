package com.norvifen.block.entity;

import com.norvifen.FyrMod;
import com.norvifen.block.KoboldzeichenBlock;
import com.norvifen.zeichen.Zeichenart;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Zustand und Tick eines Koboldzeichens: Kochzeichen garen Essen,
 * Sammelzeichen ziehen Gegenstände heran, Wurf und Fessel wirken auf Wesen.
 * Jede Wirkung verbraucht das Zeichen am Ende.
 */
public class KoboldzeichenBlockEntity extends SyncbarBlockEntity {

    // -------- Kochzeichen --------

    /** Wie viele Gaben das Zeichen gart, bevor es verglimmt. */
    public static final int KOCH_MENGE = 4;
    /** Wie lang eine Gabe über dem Zeichen schwebt, bis sie fertig ist (~1,5 s). */
    private static final int KOCH_SCHWEBE = 30;

    // -------- Sammelzeichen --------

    /** Wie lange das Zeichen sammelt, bevor es verglimmt — zwei Spieltage. */
    public static final long SAMMEL_DAUER = 48_000L;
    /** Wie weit es nach Gaben greift. */
    public static final int SAMMEL_RADIUS = 4;

    // -------- Fessel --------

    /** Wie lange die Fessel haftet — fünf Sekunden. */
    public static final int FESSEL_DAUER = 100;

    // -------- Eigener Zustand --------

    /** Gekochte Gaben. */
    private int gekocht = 0;
    /** Innerer Takt in Ticks. */
    private int alter = 0;
    /** Sammelzeichen: Tageszeit, zu der das Zeichen verglimmt. 0 = noch nicht gestellt. */
    private long sammelBis = 0L;
    /** Kochzeichen: die Gabe, die gerade über dem Feuer schwebt. Leer = das Zeichen wartet. */
    private ItemStack schwebend = ItemStack.EMPTY;
    /**
     * Counts up from 0 while a gift hovers. It is reset to 0 both when a gift is taken and when it
     * drops out.
     */
    private int schwebeTicks = 0;
    /** Das Zeichen ist verbraucht. Beim Verbrauch wird der Block entfernt. */
    private boolean verbraucht = false;

    /** Zeichenart des stehenden Blocks. */
    private Zeichenart art() {
        return getBlockState().getValue(KoboldzeichenBlock.ART);
    }

    public KoboldzeichenBlockEntity(BlockPos pos, BlockState state) {
        super(FyrMod.KOBOLDZEICHEN_BE.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, KoboldzeichenBlockEntity be) {
        // All effects spawn particles and entities through ServerLevel, so client ticks do
        // nothing.
        if (!(level instanceof ServerLevel serverLevel)) return;
        // After verglimme the block is being removed, and this stops any further work on the same
        // tick.
        if (be.verbraucht) return;
        if (!state.hasProperty(KoboldzeichenBlock.ART)) return;
        // alter advances every tick and paces both the kitchen scan and the collector glow.
        be.alter++;
        switch (state.getValue(KoboldzeichenBlock.ART)) {
            case KOCH  -> be.kocheTick(serverLevel, pos);
            case SAMMEL -> be.sammleTick(serverLevel, pos);
            // Andere Arten haben keine Tick-Logik.
            default -> {}
        }
    }

    // =============================================================
    // Kochzeichen: gart rohes Essen, das auf dem Zeichen liegt, und
    // wirft es gegart wieder aus.
    // =============================================================

    /** Nimmt ein Stück Essen, lässt es über der Flamme schweben und gibt es gegart aus. */
    private void kocheTick(ServerLevel level, BlockPos pos) {
        double mx = pos.getX() + 0.5, mz = pos.getZ() + 0.5;

        // Schwebt gerade eine Gabe, steigt sie über der Flamme auf.
        if (!schwebend.isEmpty()) {
            schwebeTicks++;
            // Rises from y+0.35 to y+0.85 over the 30 hover ticks.
            double hoehe = pos.getY() + 0.35 + 0.5 * (schwebeTicks / (double) KOCH_SCHWEBE);
            level.sendParticles(ParticleTypes.FLAME, mx, hoehe, mz, 2, 0.12, 0.06, 0.12, 0.005);
            // A crackle every 6 ticks, which is five times per hover.
            if (schwebeTicks % 6 == 0) {
                level.playSound(null, pos, SoundEvents.CANDLE_AMBIENT,
                        SoundSource.BLOCKS, 0.4f, 1.5f);
            }
            if (schwebeTicks >= KOCH_SCHWEBE) {
                // Fertig: die gegarte Gabe fällt heraus.
                level.sendParticles(ParticleTypes.POOF, mx, hoehe, mz, 12, 0.2, 0.15, 0.2, 0.02);
                level.playSound(null, pos, SoundEvents.FIRECHARGE_USE,
                        SoundSource.BLOCKS, 0.5f, 1.4f);
                net.minecraft.world.entity.item.ItemEntity fertig = new net.minecraft.world.entity.item.ItemEntity(
                        level, mx, hoehe, mz, schwebend.copy());
                // A slight upward push lifts the finished item off the sign.
                fertig.setDeltaMovement(0.0, 0.05, 0.0);
                level.addFreshEntity(fertig);
                schwebend = ItemStack.EMPTY;
                schwebeTicks = 0;
                gekocht++;
                setChanged();
                // The fourth finished gift uses the sign up and removes the block.
                if (gekocht >= KOCH_MENGE) verglimme(level, pos);
            }
            // Only one gift hovers at a time, so scanning for raw food waits until it has dropped.
            return;
        }

        if ((alter % 10) != 0) return;   // prüft das Zeichen zwei mal pro Sekunde

        // Nur Gegenstände, die auf diesem Zeichen liegen.
        for (net.minecraft.world.entity.item.ItemEntity item : level.getEntitiesOfClass(
                net.minecraft.world.entity.item.ItemEntity.class,
                new net.minecraft.world.phys.AABB(pos).inflate(0.5, 0.6, 0.5),
                it -> it.isAlive() && gehoertZu(it, pos))) {
            ItemStack roh = item.getItem();
            if (!roh.has(DataComponents.FOOD)) continue;      // Nur Essen
            // Das Gegarte: aus den Ofenrezepten.
            java.util.Optional<ItemStack> gebraten = level.getRecipeManager()
                    .getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(roh), level)
                    .map(rezept -> rezept.value().getResultItem(level.registryAccess()));
            // Food without a smelting recipe, or with an empty result, stays lying on the sign.
            if (gebraten.isEmpty() || gebraten.get().isEmpty()) continue;
            // Ein Stück wird genommen; das Gegarte schwebt über dem Zeichen.
            schwebend = gebraten.get().copy();
            schwebeTicks = 0;
            // Exactly one raw piece is taken per cook. An emptied item entity is discarded instead
            // of being left with an empty stack.
            roh.shrink(1);
            if (roh.isEmpty()) item.discard();
            else item.setItem(roh);
            level.playSound(null, pos, SoundEvents.CANDLE_EXTINGUISH,
                    SoundSource.BLOCKS, 0.5f, 0.8f);
            setChanged();
            // At most one item is picked per scan.
            return;
        }
    }

    // =============================================================
    // Sammelzeichen: zieht Gegenstände im Umkreis heran, bis seine
    // Zeit um ist. Dann verglimmt es.
    // =============================================================

    /**
     * Stellt beim ersten Tick die Uhr, zieht danach jede Gabe im Umkreis zur
     * Mitte und verglimmt, sobald die Sammeldauer um ist.
     */
    private void sammleTick(ServerLevel level, BlockPos pos) {
        long jetzt = level.getDayTime();
        // 0 marks an unset clock, so the collection time starts on the first tick after placing,
        // not when the block entity is created.
        if (sammelBis == 0L) {                       // eben gestellt: die Uhr läuft
            // Day time 1000 gives an end at 49000, which is two days later.
            sammelBis = jetzt + SAMMEL_DAUER;
            setChanged();
        }
        // Compared against day time, so changing the time of day moves the end too. Setting it
        // past sammelBis ends the sign at once.
        if (jetzt >= sammelBis) {                    // die Zeit ist um
            verglimme(level, pos);
            return;
        }
        net.minecraft.world.phys.Vec3 mitte = net.minecraft.world.phys.Vec3.atCenterOf(pos)
                .add(0, 0.1, 0);

        // Jede Gabe wird zur Mitte gezogen; Gaben auf anderen Zeichen bleiben liegen.
        for (net.minecraft.world.entity.item.ItemEntity item : level.getEntitiesOfClass(
                net.minecraft.world.entity.item.ItemEntity.class,
                new net.minecraft.world.phys.AABB(pos).inflate(SAMMEL_RADIUS),
                net.minecraft.world.entity.Entity::isAlive)) {
            // Items lying on another kobold sign are left alone, so one collector does not pull
            // them away.
            if (liegtAufAnderemZeichen(level, item, pos)) continue;
            net.minecraft.world.phys.Vec3 richtung = mitte.subtract(item.position());
            double entfernung = richtung.length();
            // Items within 0.4 blocks of the centre get no push, so gathered items settle instead
            // of jittering.
            if (entfernung < 0.4) continue;          // angekommen
            // The old motion is damped to 70 % and a pull of 0.05 + 0.02 × distance is added,
            // capped at 0.22. At 4 blocks this is 0.13, and the cap is reached only from 8.5
            // blocks.
            item.setDeltaMovement(item.getDeltaMovement().scale(0.7)
                    .add(richtung.normalize().scale(
                            Math.min(0.22, 0.05 + entfernung * 0.02))));
            // Marks the changed motion for sending to clients.
            item.hasImpulse = true;
        }

        // Ein schwacher Schein über dem Zeichen.
        if (alter % 20 == 0) {
            level.sendParticles(ParticleTypes.END_ROD, mitte.x, mitte.y, mitte.z,
                    2, 0.3, 0.05, 0.3, 0.01);
        }
    }

    /** Tageszeit, zu der das Sammelzeichen verglimmt. */
    public long sammelBis() { return sammelBis; }

    /** Die Gabe liegt im Bodenfeld dieses Zeichens, nicht daneben. */
    public static boolean gehoertZu(net.minecraft.world.entity.item.ItemEntity item,
                                    BlockPos zeichen) {
        // containing() floors each coordinate, so the item's centre decides which cell it lies in.
        return net.minecraft.core.BlockPos.containing(item.position()).equals(zeichen);
    }

    /** Liegt die Gabe auf einem ANDEREN Koboldzeichen? */
    public static boolean liegtAufAnderemZeichen(Level level, net.minecraft.world.entity.item.ItemEntity item,
                                                 BlockPos dieses) {
        BlockPos zelle = net.minecraft.core.BlockPos.containing(item.position());
        // The item's own cell must differ from this sign and hold a kobold sign block.
        return !zelle.equals(dieses)
                && level.getBlockState(zelle).getBlock() instanceof KoboldzeichenBlock;
    }

    // =============================================================
    // Wirkungen auf Wesen.
    // =============================================================

    /** Letzte Wirkung je Wesen in Spielzeit, damit es nicht gleich noch einmal getroffen wird. */
    private static final java.util.Map<java.util.UUID, Long> ZULETZT_GEWIRKT =
            new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Measured in game ticks against getGameTime().
     */
    private static final int WIRKSPERRE = 10;      // eine halbe Sekunde

    /**
     * Checks and stamps in one call. An allowed hit records the current time, and a blocked call
     * does not extend the lock. A hit at tick 100 blocks until 109 and allows again at 110.
     */
    private static boolean gesperrt(Entity wesen, Level level) {
        Long zuletzt = ZULETZT_GEWIRKT.get(wesen.getUUID());
        if (zuletzt != null && level.getGameTime() - zuletzt < WIRKSPERRE) return true;
        ZULETZT_GEWIRKT.put(wesen.getUUID(), level.getGameTime());
        return false;
    }

    /** Schleudert das Wesen nach oben und verbraucht das Zeichen. */
    public void wirf(Entity entity) {
        if (verbraucht) return;
        if (!(level instanceof ServerLevel serverLevel)) return;
        if (gesperrt(entity, level)) return;
        // Only the vertical speed is replaced; horizontal motion is kept.
        entity.setDeltaMovement(entity.getDeltaMovement().x, 1.25,
                entity.getDeltaMovement().z);
        entity.hasImpulse = true;
        entity.hurtMarked = true;
        if (entity instanceof ServerPlayer spieler) {
            // Spieler bewegen sich clientseitig; die neue Bewegung wird ausdrücklich gesendet.
            spieler.connection.send(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(spieler));
        }
        // Rauch und Windknall.
        serverLevel.sendParticles(ParticleTypes.CLOUD,
                worldPosition.getX() + 0.5, worldPosition.getY() + 0.2,
                worldPosition.getZ() + 0.5, 12, 0.3, 0.05, 0.3, 0.05);
        serverLevel.playSound(null, worldPosition,
                net.minecraft.sounds.SoundEvents.BREEZE_WIND_CHARGE_BURST.value(),
                net.minecraft.sounds.SoundSource.BLOCKS, 0.7f, 1.2f);
        // Throwing always uses up the sign.
        verglimme(serverLevel, worldPosition);
    }

    /**
     * Fesselt ein Wesen mit starker Langsamkeit (Stufe 6) und nimmt ihm
     * die Sprungkraft, dann ist das Zeichen verbraucht.
     */
    public void fessle(LivingEntity wesen) {
        if (verbraucht) return;
        if (!(level instanceof ServerLevel serverLevel)) return;
        if (gesperrt(wesen, level)) return;
        // Amplifier 6 is level seven in-game. The particles of this effect are shown.
        wesen.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, FESSEL_DAUER, 6, false, true));
        // The jump strength drops to zero, with hidden particles, lasting as long as the slowness.
        wesen.addEffect(new MobEffectInstance(FyrMod.FESSEL, FESSEL_DAUER, 0, false, false));
        serverLevel.sendParticles(ParticleTypes.MYCELIUM,
                wesen.getX(), wesen.getY() + 0.1, wesen.getZ(),
                24, 0.3, 0.1, 0.3, 0.02);
        serverLevel.playSound(null, worldPosition,
                net.minecraft.sounds.SoundEvents.ROOTED_DIRT_BREAK,
                net.minecraft.sounds.SoundSource.BLOCKS, 0.9f, 0.7f);
        verglimme(serverLevel, worldPosition);
    }

    /** Lässt das Zeichen verglimmen und entfernt den Block — das Zeichen ist verbraucht. */
    private void verglimme(ServerLevel level, BlockPos pos) {
        // Guards against a second removal when a finishing cook and a throw or bind fall on the
        // same sign.
        if (verbraucht) return;
        verbraucht = true;
        level.sendParticles(ParticleTypes.POOF,
                pos.getX() + 0.5, pos.getY() + 0.2, pos.getZ() + 0.5,
                10, 0.3, 0.1, 0.3, 0.01);
        level.playSound(null, pos, SoundEvents.SAND_BREAK,
                SoundSource.BLOCKS, 0.6f, 1.4f);
        // Removing the block also removes this block entity.
        level.removeBlock(pos, false);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Gekocht", gekocht);
        tag.putInt("Alter", alter);
        tag.putLong("SammelBis", sammelBis);
        tag.putInt("SchwebeTicks", schwebeTicks);
        // Only a hovering gift is written, and an absent tag loads as EMPTY.
        if (!schwebend.isEmpty()) {
            tag.put("Schwebend", schwebend.save(registries));   // die Gabe, die gerade über dem Feuer schwebt
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        gekocht = tag.getInt("Gekocht");
        alter = tag.getInt("Alter");
        sammelBis = tag.getLong("SammelBis");
        schwebeTicks = tag.getInt("SchwebeTicks");
        // A stored stack that fails to parse loads as EMPTY, so the sign waits again and the
        // hovering gift is lost.
        schwebend = tag.contains("Schwebend")
                ? ItemStack.parse(registries, tag.getCompound("Schwebend")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
    }
}

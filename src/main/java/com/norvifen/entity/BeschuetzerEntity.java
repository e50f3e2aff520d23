package com.norvifen.entity;

import com.norvifen.nekromantie.Diener;
import com.norvifen.nekromantie.Kolossgang;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Eisengolem — der Beschützer. Er bewacht seine Heimat und kehrt dorthin
 * zurück, wenn er sich zu weit entfernt hat. Er greift Monster nahe der
 * Heimat an und wehrt sich gegen jeden, der ihn selbst angreift.
 *
 * <p>Sein Schlag richtet nicht nur Schaden an, er schleudert das Ziel
 * auch von ihm weg.
 */
public class BeschuetzerEntity extends GolemEntity {

    /** Ab dieser Entfernung von der Heimat kehrt er zurück. */
    private static final int HEIMWEG = 22;
    /** Wie weit er Wache hält, von der Heimat aus. */
    public static final int WACHWEITE = 16;

    public BeschuetzerEntity(EntityType<? extends BeschuetzerEntity> art, Level level) {
        super(art, level);
    }

    /** 80 Lebenspunkte, 9 Schaden, kaum ins Wanken zu bringen. */
    public static AttributeSupplier.Builder eigenschaften() {
        return GolemEntity.eigenschaften()
                .add(Attributes.MAX_HEALTH, 80.0)
                .add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Priority 2 for the return home. It only starts and only continues while he has no
        // target, so it never cuts a fight short.
        goalSelector.addGoal(2, new HeimkehrGoal());

        // Wehrt sich gegen alles, was ihn angreift.
        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers(BeschuetzerEntity.class));
        // Bewacht die Stelle: Monster innerhalb der Wachweite um seine Heimat.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Monster.class, 10, true, false,
                wesen -> istFeind(wesen)));
    }

    /** Wer zählt als Bedrohung — jedes Monster nah der Heimat, außer Golems, Kobolden und Dienern. */
    private boolean istFeind(LivingEntity wesen) {
        // Golems, kobolds and Diener are excluded before the distance check, so they are never
        // targets however close they stand to home.
        if (wesen instanceof GolemEntity || wesen instanceof KoboldEntity || wesen instanceof Diener) {
            // Die eigenen Leute, und die Diener — an die rührt er nicht.
            return false;
        }
        // Wer näher als Wächterweite an seiner Heimat steht, ist verdächtig.
        return wesen.distanceToSqr(Vec3.atCenterOf(heimat())) <= (double) (WACHWEITE * WACHWEITE);
    }

    @Override
    protected Goal arbeitsziel() {
        // The true keeps him chasing a target he can no longer see.
        return new MeleeAttackGoal(this, 1.1, true);
    }

    @Override
    protected String modell() {
        return "iron_golem";
    }

    @Override
    public List<String> animationen() {
        return List.of("idle", "walk", "attack");
    }

    @Override
    protected List<String> aktionen() {
        return List.of("attack");
    }

    /** Ein zackiger Golem, kein schlurfender. */
    @Override
    protected double aktionsTempo() {
        return 1.2;
    }

    // ---------------------------------------------------------
    //  Der Kinnhaken
    // ---------------------------------------------------------

    /** Der Schlag, der mit der Angriffsanimation ausgeholt und später ausgeteilt wird. */
    private final Kolossgang.Schlag schlag = new Kolossgang.Schlag("aktion", "attack", 10);

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            schlag.tick(this, this::trifft);
        }
    }

    @Override
    protected Component auskunft() {
        return Component.translatable(getTarget() != null ? "fyr.golem.wache.kampf" : "fyr.golem.wache.ruhig");
    }

    @Override
    public boolean doHurtTarget(Entity ziel) {
        // On the client the plain vanilla hit runs. On the server the blow goes to schlag, and
        // damage is dealt only through trifft, which schlag.tick receives in tick.
        if (level().isClientSide) {
            return super.doHurtTarget(ziel);
        }
        return schlag.holeAus(this, ziel);
    }

    /** Der Kinnhaken schleudert, was er trifft, vom Golem weg. */
    private boolean trifft(Entity ziel) {
        // This calls super.doHurtTarget, not this.doHurtTarget, because the override would hand
        // the hit back to schlag instead of dealing it.
        boolean traf = super.doHurtTarget(ziel);
        if (traf && ziel instanceof LivingEntity lebend) {
            double dx = ziel.getX() - getX();
            double dz = ziel.getZ() - getZ();
            // The floor of 0.01 avoids dividing by zero when the target stands exactly above or
            // below him. Then dx and dz are 0 and only the upward 0.45 remains.
            double laenge = Math.max(0.01, Math.sqrt(dx * dx + dz * dz));
            // The horizontal push is always 1.2 long. A target 3 east and 4 south gives length 5
            // and a push of (0.72, 0.45, 0.96).
            lebend.push(dx / laenge * 1.2, 0.45, dz / laenge * 1.2);
        }
        return traf;
    }

    /**
     * Kehrt zurück, wenn er kein Ziel hat und sein Platz
     * zu weit weg liegt.
     */
    private class HeimkehrGoal extends Goal {

        HeimkehrGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Distances are compared squared, so "beyond 22 blocks" means more than 484. Because
            // HEIMWEG exceeds WACHWEITE, he can stand up to 22 blocks out before he turns back.
            BlockPos heim = heimat();
            return getTarget() == null
                    && distanceToSqr(Vec3.atCenterOf(heim)) > (double) (HEIMWEG * HEIMWEG);
        }

        @Override
        public void start() {
            BlockPos heim = heimat();
            // Adding half a block on x and z aims at the block centre, matching the
            // Vec3.atCenterOf distance check.
            getNavigation().moveTo(heim.getX() + 0.5, heim.getY(), heim.getZ() + 0.5, 1.0);
        }

        @Override
        public boolean canContinueToUse() {
            // A new target or a finished path ends the return. If he is still too far, canUse
            // starts it again.
            return getTarget() == null && !getNavigation().isDone();
        }
    }
}

/*
 * A staff that commands every servant of its holder within WEITE blocks. Sneaking recalls them,
 * clicking a living creature sets them on it, and clicking a block sends them to the space in
 * front of the clicked face. useOn handles clicked blocks, use handles clicks in the air by
 * casting a sight ray, and interactLivingEntity handles clicked creatures. All three act only on
 * the server and end in befehle, which applies one Dienerschaft command to each servant found by
 * diener and answers with a message and a sound.
 */
package com.norvifen.nekromantie;

import com.norvifen.FyrMod;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Der Knochenstab. Rechtsklick auf eine Stelle schickt alle Diener dorthin.
 * Rechtsklick auf ein Wesen hetzt sie darauf.
 * Schleichend rechtsgeklickt ruft er sie zurueck.
 */
public class TotenstabItem extends Item {

    /** Reichweite der Befehle um den Herrn. */
    public static final double WEITE = 64.0;
    /** Wie weit das Auge schaut. */
    public static final double ZIELWEITE = 64.0;

    public TotenstabItem(Properties eigenschaften) {
        super(eigenschaften);
    }

    @Override
    public InteractionResult useOn(UseOnContext kontext) {
        Player spieler = kontext.getPlayer();
        Level welt = kontext.getLevel();
        if (spieler == null) return InteractionResult.PASS;
        // The client only reports success; the commands run on the server.
        if (welt.isClientSide) return InteractionResult.SUCCESS;

        if (spieler.isShiftKeyDown()) {
            return befehle(welt, spieler, Dienerschaft::zurueck, "fyr.totenstab.zurueck");
        }

        // Targets the space next to the clicked face. For example, clicking the top face of a
        // block at (10, 64, 5) gives (10, 65, 5).
        BlockPos ziel = kontext.getClickedPos().relative(kontext.getClickedFace());
        return befehle(welt, spieler, d -> d.postiere(ziel), "fyr.totenstab.hin");
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level welt, Player spieler, InteractionHand hand) {
        ItemStack stab = spieler.getItemInHand(hand);
        if (welt.isClientSide) return InteractionResultHolder.sidedSuccess(stab, true);

        // Sneaking recalls before any ray is cast, so where the player looks does not matter then.
        if (spieler.isShiftKeyDown()) {
            befehle(welt, spieler, Dienerschaft::zurueck, "fyr.totenstab.zurueck");
            return InteractionResultHolder.consume(stab);
        }

        Vec3 auge = spieler.getEyePosition();
        Vec3 weit = auge.add(spieler.getViewVector(1.0f).scale(ZIELWEITE));

        BlockHitResult block = welt.clip(new ClipContext(auge, weit,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, spieler));
        // The creature search stops at the first block hit, so creatures behind a wall cannot be
        // picked.
        Vec3 grenze = block.getType() == HitResult.Type.MISS ? weit : block.getLocation();

        // The box is widened by one block so creatures whose hitbox only grazes the sight line are
        // still found. The player's own servants are skipped, so one standing in the way does not
        // become the target.
        EntityHitResult wesen = ProjectileUtil.getEntityHitResult(welt, spieler, auge, grenze,
                new AABB(auge, grenze).inflate(1.0),
                e -> e instanceof LivingEntity l && l.isAlive() && !l.isSpectator()
                        && !(e instanceof Diener d && d.dienst().istHerr(spieler)));

        // A creature that is hit wins over the block behind it.
        if (wesen != null && wesen.getEntity() instanceof LivingEntity ziel) {
            befehle(welt, spieler, d -> d.hetze(ziel), "fyr.totenstab.hetzen");
            return InteractionResultHolder.consume(stab);
        }

        if (block.getType() == HitResult.Type.BLOCK) {
            BlockPos ziel = block.getBlockPos().relative(block.getDirection());
            befehle(welt, spieler, d -> d.postiere(ziel), "fyr.totenstab.hin");
            return InteractionResultHolder.consume(stab);
        }

        // Nothing within ZIELWEITE blocks was hit, so no command is given.
        return InteractionResultHolder.pass(stab);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stab, Player spieler,
                                                  LivingEntity ziel, InteractionHand hand) {
        if (spieler.level().isClientSide) return InteractionResult.SUCCESS;
        // A click on one of the player's own servants gives no command and returns PASS.
        if (ziel instanceof Diener d && d.dienst().istHerr(spieler)) return InteractionResult.PASS;
        return befehle(spieler.level(), spieler, d -> d.hetze(ziel), "fyr.totenstab.hetzen");
    }

    // -- hilfsmittel --

    /** Alle eigenen Diener in Reichweite. */
    public static List<Mob> diener(Level welt, Player herr) {
        // The box reaches WEITE blocks beyond the player's hitbox on every side. Only living
        // Diener whose master is this player are kept, which is what lets befehle cast each one to
        // Diener.
        return welt.getEntitiesOfClass(Mob.class, herr.getBoundingBox().inflate(WEITE),
                m -> m.isAlive() && m instanceof Diener d && d.dienst().istHerr(herr));
    }

    private static InteractionResult befehle(Level welt, Player spieler,
                                             Consumer<Dienerschaft> befehl,
                                             String gemeldet) {
        boolean getan = false;
        List<Mob> alle = diener(welt, spieler);
        // With nobody in reach, the message switches to the nobody key, getan stays false and no
        // command runs.
        if (alle.isEmpty()) gemeldet = "fyr.totenstab.niemand";
        for (Mob m : alle) {
            befehl.accept(((Diener) m).dienst());
            getan = true;
        }
        if (spieler instanceof ServerPlayer sp) {
            FyrMod.fluestere(sp, Component.translatable(gemeldet));
        }
        // A null player sends the sound to everyone nearby, the user included. The pitch is 0.6
        // after a command and 1.4 when nobody was in reach.
        welt.playSound(null, spieler.blockPosition(), SoundEvents.SOUL_ESCAPE.value(),
                SoundSource.PLAYERS, 0.6f, getan ? 0.6f : 1.4f);
        // Returns CONSUME even when no servant was reached.
        return InteractionResult.CONSUME;
    }

    /** Befehlsbereich um den Herrn. */
    public static AABB reichweite(Player herr) {
        // The same box that diener searches.
        return herr.getBoundingBox().inflate(WEITE);
    }
}

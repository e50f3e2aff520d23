package com.norvifen.item;

import com.norvifen.FyrMod;
import com.norvifen.block.KreidezeichenBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Kreide: zeichnet ein Zeichen (Nord/Ost/Sued/West oder Kreis) an die angeklickte Wand- oder Bodenfläche.
 * Welche Form entsteht, hängt davon ab, wo auf der Fläche man klickt.
 */
public class KreideItem extends Item {

    public static final int ZEICHNUNGEN = 16;

    /** Radius um die Flächenmitte, innerhalb dessen ein Kreis statt einer Richtung gemalt wird. */
    public static final double MITTE = 0.2;

    private final boolean leuchtet;

    public KreideItem(Properties properties) {
        this(properties, false);
    }

    /** @param leuchtet ob die gemalten Zeichen leuchten */
    public KreideItem(Properties properties, boolean leuchtet) {
        super(properties);
        this.leuchtet = leuchtet;
    }

    /**
     * Bestimmt die Form aus dem Auftreffpunkt relativ zur Mitte der angeklickten Fläche: nah an der Mitte
     * ({@link #MITTE}) ein Kreis, sonst die Richtung der größeren Abweichung.
     */
    public static KreidezeichenBlock.Form form(Vec3 auftreffpunkt, BlockPos block, Direction flaeche) {
        // Centre of the clicked face: block centre plus half the face normal. For the top of block
        // (0,0,0): (0.5,0.5,0.5)+(0,0.5,0) = (0.5,1,0.5).
        Vec3 mitte = Vec3.atCenterOf(block).add(Vec3.atLowerCornerOf(flaeche.getNormal()).scale(0.5));
        Vec3 d = auftreffpunkt.subtract(mitte);
        Direction hoch;
        Direction rechts;
        if (flaeche.getAxis().isVertical()) {
            // Boden oder Decke: "oben" ist Norden, "rechts" ist Osten.
            hoch = Direction.NORTH;
            rechts = Direction.EAST;
        } else {
            // Wand: "oben" ist oben, "rechts" entgegen dem Uhrzeigersinn von der Fläche aus.
            hoch = Direction.UP;
            rechts = flaeche.getCounterClockWise();
        }
        // u and v are the offsets along the face's up and right axes, each within about -0.5..0.5.
        double u = d.x * hoch.getStepX() + d.y * hoch.getStepY() + d.z * hoch.getStepZ();
        double v = d.x * rechts.getStepX() + d.y * rechts.getStepY() + d.z * rechts.getStepZ();
        // Compared squared to skip a root. u=0.1, v=0.1 gives 0.02 < 0.04, so a circle is drawn.
        if (u * u + v * v < MITTE * MITTE) return KreidezeichenBlock.Form.KREIS;
        // Equal offsets go to NORD/SUED. u=0.3, v=-0.3 gives NORD.
        if (Math.abs(u) >= Math.abs(v)) return u >= 0 ? KreidezeichenBlock.Form.NORD : KreidezeichenBlock.Form.SUED;
        return v >= 0 ? KreidezeichenBlock.Form.OST : KreidezeichenBlock.Form.WEST;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player spieler = context.getPlayer();
        // Durability is charged to the player, so without one nothing is drawn.
        if (spieler == null) return InteractionResult.PASS;

        Direction flaeche = context.getClickedFace();
        BlockPos ziel = context.getClickedPos().relative(flaeche);
        if (!level.getBlockState(ziel).canBeReplaced()) return InteractionResult.PASS;

        BlockState zeichen = FyrMod.KREIDEZEICHEN.get().defaultBlockState()
                .setValue(KreidezeichenBlock.FLAECHE, flaeche)
                .setValue(KreidezeichenBlock.LEUCHTET, leuchtet)
                .setValue(KreidezeichenBlock.FORM, form(context.getClickLocation(), context.getClickedPos(), flaeche));
        // The client runs the same checks, so it predicts PASS or success just as the server does.
        if (!zeichen.canSurvive(level, ziel)) return InteractionResult.PASS;

        // Only the server places the block and spends durability. The client just swings.
        if (!level.isClientSide) {
            level.setBlockAndUpdate(ziel, zeichen);
            level.playSound(null, ziel, SoundEvents.SAND_PLACE, SoundSource.BLOCKS, 0.6F, 1.6F);
            context.getItemInHand().hurtAndBreak(1, spieler, LivingEntity.getSlotForHand(context.getHand()));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}

package com.norvifen.item;

import com.norvifen.FyrMod;
import com.norvifen.block.RitualzeichenBlock;
import com.norvifen.ritual.Ritualkreis;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * # Der Kreiszirkel
 *
 * Zieht auf einem von oben angeklickten Block einen Ring aus Ritualzeichen nach
 * der Schablone von {@link Ritualkreis} für den eigenen Radius.  Nur für
 * Operatoren und Spieler im Kreativmodus.  Felder, die nicht ersetzt werden
 * können oder ein Zeichen nicht tragen, werden übersprungen und gemeldet.
 */
public class KreiszirkelItem extends Item {

    private final int radius;

    public KreiszirkelItem(int radius, Properties eigenschaften) {
        super(eigenschaften);
        this.radius = radius;
    }

    /** Die Felder des Rings, relativ zur Mitte. */
    private List<BlockPos> achteck() {
        return Ritualkreis.schablone(radius);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (!(context.getPlayer() instanceof ServerPlayer spieler)) {
            // On the client this returns success without checking anything; rights and placement
            // are decided and reported on the server only.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Nur Operatoren oder Spieler im Kreativmodus dürfen ziehen.
        if (!spieler.hasPermissions(2) && !spieler.isCreative()) {
            spieler.displayClientMessage(Component.translatable("fyr.zirkel.verwehrt"), true);
            return InteractionResult.FAIL;
        }
        // Nur von oben auf einen Block.
        if (context.getClickedFace() != Direction.UP) {
            spieler.displayClientMessage(Component.translatable("fyr.zirkel.nur_oben"), true);
            return InteractionResult.FAIL;
        }

        // The ring is drawn in the layer above the clicked block, centred straight over it.
        BlockPos mitte = context.getClickedPos().above();
        BlockState zeichen = FyrMod.RITUALZEICHEN.get().defaultBlockState();
        int gesetzt = 0;
        int daneben = 0;
        for (BlockPos versatz : achteck()) {
            BlockPos p = mitte.offset(versatz);
            // Schon gezogene Zeichen bleiben, wie sie sind.
            if (level.getBlockState(p).is(FyrMod.RITUALZEICHEN.get())) {
                continue;
            }
            // Occupied fields that cannot be replaced count as missed, and they stay untouched.
            if (!level.getBlockState(p).canBeReplaced()) {
                daneben++;
                continue;
            }
            // Jedes Zeichen bekommt eine zufällige Form.
            BlockState gewuerfelt = zeichen.setValue(RitualzeichenBlock.FORM, level.random.nextInt(16));
            // Survival is tested on the rolled state, the same one that gets placed.
            if (!gewuerfelt.canSurvive(level, p)) {
                daneben++;
                continue;
            }
            level.setBlockAndUpdate(p, gewuerfelt);
            gesetzt++;
        }
        // The sound plays even when no field was set.
        level.playSound(null, mitte, SoundEvents.ROOTED_DIRT_PLACE, SoundSource.BLOCKS, 0.9f, 1.2f);
        spieler.displayClientMessage(
                daneben > 0
                        ? Component.translatable("fyr.zirkel.teilweise", gesetzt, daneben)
                        : Component.translatable("fyr.zirkel.gezogen", gesetzt),
                true);
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }
}

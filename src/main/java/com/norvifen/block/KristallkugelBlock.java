package com.norvifen.block;

import com.norvifen.FyrMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Die Kristallkugel deutet einmal am Tag. Die Deutung wird am Spieler
 * vermerkt und tritt später ein: zu Mittag (Regen, Werkzeugschlag, Blitz)
 * oder beim Abbau (Eisensegen, Steinglanz).
 */
public class KristallkugelBlock extends Block {

    /** Alle Deutungen, die die Kugel geben kann. */
    public static final String[] DEUTUNGEN = {
            "mittagsregen", "werkzeugschlag", "mittagsblitz", "eisensegen", "steinglanz"};

    /** So viele Eisenerze verdoppelt der Eisensegen. */
    private static final int EISENSEGEN_ERZE = 3;

    // Kugel auf ihrem Fuß
    private static final VoxelShape FORM = Block.box(3, 0, 3, 13, 11, 13);

    public KristallkugelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FORM;
    }

    /**
     * Zieht eine Deutung, vermerkt sie am Spieler und sperrt die Kugel für ihn bis zum nächsten
     * Tag.
     *
     * @param heute der Tag der Welt, Tageszeit durch 24000
     * @return die gezogene Deutung, eine aus {@link #DEUTUNGEN}
     */
    public static String deute(ServerPlayer spieler, long heute, RandomSource random) {
        String deutung = DEUTUNGEN[random.nextInt(DEUTUNGEN.length)];
        spieler.setData(FyrMod.ATT_DEUTUNG, deutung);
        // The next reading is allowed from the following day on.
        spieler.setData(FyrMod.ATT_DEUTUNG_TAG, heute + 1);
        // Only the iron blessing counts its ores; the other readings need no rest.
        spieler.setData(FyrMod.ATT_DEUTUNG_REST, "eisensegen".equals(deutung) ? EISENSEGEN_ERZE : 0);
        return deutung;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer spieler)) return InteractionResult.PASS;
        long heute = level.getDayTime() / 24000L;
        // Once a day: the stored day is the first on which the ball reads again.
        if (spieler.getData(FyrMod.ATT_DEUTUNG_TAG) > heute) {
            spieler.displayClientMessage(Component.translatable("fyr.deutung.schon_gedeutet"), true);
            return InteractionResult.CONSUME;
        }
        String deutung = deute(spieler, heute, level.random);
        FyrMod.fluestere(spieler, Component.translatable("fyr.deutung." + deutung));
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.0F, 0.8F);
        return InteractionResult.SUCCESS;
    }
}

/*
 * Writes an action-bar hint for a golem frame. The frame is either the one the player looks at
 * directly or, with a building material in hand, the one Gestellklick.finde locates along the
 * view. Depending on the held item, the hint says whether the core can go in, that the frame is
 * empty, the fill state of the targeted Stelle, that the body is complete, or the remaining need
 * per Stelle. Awakened frames get no hint, and neither does an item the frame rejects while its
 * stoff() is null.
 */
package com.norvifen.client;

import com.norvifen.FyrMod;
import com.norvifen.block.GolemgestellBlock;
import com.norvifen.block.entity.GolemgestellBlockEntity;
import com.norvifen.geist.Gestellklick;
import com.norvifen.geist.Golemstoff;
import com.norvifen.geist.Stelle;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Zeigt in der Aktionsleiste, welche Stelle des anvisierten Golemgestells der gehaltene Gegenstand
 *  anspricht und was dem Gestell noch fehlt. **/
public final class Gestellhinweis {
    private Gestellhinweis() {}

    public static void zeige(Minecraft mc) {
        if (mc.player == null || mc.level == null) return;
        ItemStack hand = mc.player.getMainHandItem();
        GolemgestellBlockEntity gestell = null;
        BlockHitResult treffer = null;
        boolean oben = false;
        if (mc.hitResult instanceof BlockHitResult block
                && mc.level.getBlockState(block.getBlockPos()).is(FyrMod.GOLEMGESTELL.get())) {
            BlockState zustand = mc.level.getBlockState(block.getBlockPos());
            oben = zustand.getValue(GolemgestellBlock.OBEN);
            // An upper-half block is resolved to the block entity one block below it.
            BlockPos fuss = oben ? block.getBlockPos().below() : block.getBlockPos();
            if (mc.level.getBlockEntity(fuss) instanceof GolemgestellBlockEntity g) {
                gestell = g;
                treffer = block;
            }
        } else if (Gestellklick.baustoff(hand)) {
            // Mit Baustoff in der Hand ein Gestell entlang des Blicks suchen.
            Vec3 bis = mc.hitResult instanceof BlockHitResult b ? b.getLocation() : null;
            Optional<Gestellklick.Treffer> t = Gestellklick.finde(mc.level, mc.player, hand, bis);
            if (t.isPresent()) {
                gestell = t.get().gestell();
                treffer = t.get().alsKlick();
                oben = t.get().oben();
            }
        }
        if (gestell == null || gestell.erwacht()) return;
        Component text;
        if (hand.is(FyrMod.GOLEMKERN.get())) {
            text = Component.translatable(gestell.vollstaendig() ? "fyr.gestell.kern_bereit" : "fyr.gestell.unfertig");
        } else if (gestell.stoff() == null && Golemstoff.erkenne(Stelle.RUMPF, hand) == null) {
            text = Component.translatable("fyr.gestell.leer");
        } else if (gestell.nimmtAn(mc.player.getEyePosition(), hand, treffer, oben)) {
            Stelle stelle = gestell.stelleFuer(hand, mc.player.getEyePosition(), treffer, oben);
            // A Stelle that is not yet full shows filled against need, for example 2 of 4.
            text = gestell.voll(stelle)
                    ? Component.translatable("fyr.gestell.stelle_voll", stelle.anzeige())
                    : Component.translatable("fyr.gestell.stand", stelle.anzeige(),
                            gestell.gefuellt(stelle), stelle.bedarf(gestell.gross()));
        } else if (gestell.stoff() == null) {
            // An item the frame rejects gives no hint while the frame has no stoff.
            return;
        } else if (gestell.vollstaendig()) {
            text = Component.translatable("fyr.gestell.leib_ganz");
        } else {
            MutableComponent liste = Component.empty();
            boolean erster = true;
            for (Stelle s : Stelle.values()) {
                // For a need of 4 with 1 filled, the entry reads "<Stelle> 3"; full Stellen are
                // skipped.
                int rest = s.bedarf(gestell.gross()) - gestell.gefuellt(s);
                if (rest <= 0) continue;
                if (!erster) liste.append(", ");
                liste.append(s.anzeige()).append(" " + rest);
                erster = false;
            }
            text = Component.translatable("fyr.gestell.fehlt", liste);
        }
        // Passing true sends the message to the action bar, not to chat.
        mc.player.displayClientMessage(text, true);
    }
}

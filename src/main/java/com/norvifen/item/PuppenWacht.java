package com.norvifen.item;

import com.norvifen.block.entity.PuppenregalBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Findet die an einen Spieler gebundene Puppe — in der Hand oder im Puppenregal — und erlaubt,
 * sie abzunutzen oder zu zerbrechen.
 */
public final class PuppenWacht {

    private PuppenWacht() {}

    /**
     * Sucht die an den Spieler gebundene Puppe der Art zuerst in Schnellleiste und Nebenhand,
     * danach in den Puppenregalen.
     */
    @Nullable
    public static Griff finde(ServerPlayer spieler, Item art) {
        // Plätze 0–8 sind die Schnellleiste, 9 steht für die Nebenhand.
        for (int i = 0; i <= 9; i++) {
            // The main inventory beyond the hotbar is not searched.
            ItemStack stack = i == 9
                    ? spieler.getOffhandItem() : spieler.getInventory().getItem(i);
            // A free doll has no bearer, so it never matches.
            if (stack.is(art) && spieler.getUUID().equals(PuppeItem.traeger(stack))) {
                return new HandGriff(spieler, stack);
            }
        }
        // Shelves are searched only when no matching doll is held, so a held doll always wins.
        PuppenregalBlockEntity.Fund fund = PuppenregalBlockEntity.findePuppe(
                spieler.server, art, spieler.getUUID());
        return fund == null ? null : new RegalGriff(fund);
    }

    /** Eine gefundene Puppe — in der Hand oder im Regal —, die sich nutzen oder zerbrechen lässt. */
    public interface Griff {
        /** Zerstört die Puppe. */
        void zerbrich();

        /** Nutzt die Puppe um einen Punkt ab; ist sie verbraucht, zerbricht sie. */
        void nutzeAb();
    }

    private record HandGriff(ServerPlayer spieler, ItemStack stack) implements Griff {
        public void zerbrich() {
            // Removes only one doll from a stack that holds several.
            stack.shrink(1);
            spieler.level().playSound(null, spieler.blockPosition(),
                    SoundEvents.WOOL_BREAK, SoundSource.PLAYERS, 1.0F, 0.7F);
        }

        public void nutzeAb() {
            // The doll breaks instead of reaching full damage: with a max of 4 and damage 3 it
            // breaks. If the max is 0, the first use breaks it.
            if (stack.getDamageValue() + 1 >= stack.getMaxDamage()) zerbrich();
            else stack.setDamageValue(stack.getDamageValue() + 1);
        }
    }

    private record RegalGriff(PuppenregalBlockEntity.Fund fund) implements Griff {
        public void zerbrich() {
            fund.zerbrich();
        }

        public void nutzeAb() {
            fund.nutzeAb();
        }
    }
}

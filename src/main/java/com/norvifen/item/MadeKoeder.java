package com.norvifen.item;

import com.norvifen.FyrMod;
import com.norvifen.mixin.AngelhakenAccessor;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Made als Köder: hält der Angler eine Made in der Nebenhand, werden die
 * Wartezeiten seines Angelhakens gekürzt und dabei eine Made verbraucht.
 */
public final class MadeKoeder {

    private MadeKoeder() {}

    /** Obergrenze für beide Wartezeiten des Hakens. */
    private static final int KURZ = 15;

    /**
     * This remembers hooks by UUID so the bait is used only once per hook. Entries stay until
     * vergiss removes them. The set is concurrent.
     */
    private static final Set<UUID> GEKOEDERT = ConcurrentHashMap.newKeySet();

    /** Hält der Angler die Made in der Nebenhand? */
    public static boolean koedert(ServerPlayer angler) {
        return angler.getItemInHand(InteractionHand.OFF_HAND).is(FyrMod.MADE.get());
    }

    /**
     * Kürzt die Wartezeiten auf {@link #KURZ}.  Liefert {@code true}, wenn gekürzt
     * wurde und der Haken dabei zum ersten Mal gemerkt wird.
     */
    public static boolean kuerzeWarten(FishingHook haken) {
        AngelhakenAccessor uhr = (AngelhakenAccessor) haken;
        boolean gestellt = false;
        // Wait times are only ever lowered: 100 becomes 15, while 10 stays 10.
        if (uhr.fyr$wartezeit() > KURZ) {
            uhr.fyr$setzeWartezeit(KURZ);
            gestellt = true;
        }
        if (uhr.fyr$bisAnbiss() > KURZ) {
            uhr.fyr$setzeBisAnbiss(KURZ);
            gestellt = true;
        }
        // If neither time was above KURZ, the hook is not remembered and no bait is used.
        if (!gestellt) {
            return false;
        }
        // add returns false for a hook already remembered, so true comes only the first time.
        return GEKOEDERT.add(haken.getUUID());
    }

    public static void vergiss(FishingHook haken) {
        GEKOEDERT.remove(haken.getUUID());
    }

    /** Verbraucht eine Made aus der Nebenhand (außer bei unendlichem Material) und spielt ein Platschen. */
    public static void verbrauche(ServerPlayer angler) {
        ItemStack made = angler.getItemInHand(InteractionHand.OFF_HAND);
        if (!angler.hasInfiniteMaterials()) {
            made.shrink(1);
        }
        // The null player means the splash is sent to everyone nearby, the angler included.
        angler.level().playSound(null, angler.blockPosition(), SoundEvents.FISHING_BOBBER_SPLASH, SoundSource.PLAYERS, 0.5f, 1.5f);
    }
}

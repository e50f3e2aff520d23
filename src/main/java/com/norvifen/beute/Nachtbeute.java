package com.norvifen.beute;

import com.norvifen.FyrMod;

import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Zusätzliche Beute bestimmter Mobs, wenn ein Spieler sie erschlägt.
 *
 * <p>Mit dem Hexendolch in der Hand ist die Chance höher, Plünderung
 * erhöht sie weiter, bis zu einer Obergrenze.
 */
@EventBusSubscriber(modid = "fyr")
public final class Nachtbeute {

    /** Grundchance je Mob und Erschlagen. */
    public static final float CHANCE = 0.025f;

    /** Zuschlag je Stufe der Plünderung ohne Dolch. */
    public static final float JE_PLUENDERUNG = 0.025f;

    /** Grundchance mit dem Hexendolch. */
    public static final float CHANCE_DOLCH = 0.05f;

    /** Zuschlag je Stufe der Plünderung mit dem Hexendolch. */
    public static final float JE_PLUENDERUNG_DOLCH = 0.05f;

    /** Obergrenze der Chance. */
    public static final float HOECHSTENS = 0.3f;

    private Nachtbeute() {}

    /**
     * Map.of throws on duplicate keys when the class loads. Each item stays behind a Supplier so
     * it is only resolved on lookup.
     */
    private static final Map<EntityType<?>, Supplier<Item>> BEUTE = Map.of(
            EntityType.ZOMBIE, FyrMod.FAULIGES_HIRN,
            EntityType.HUSK, FyrMod.FAULIGES_HIRN,
            EntityType.DROWNED, FyrMod.FAULIGES_HIRN,
            EntityType.SKELETON, FyrMod.RUNENKNOCHEN,
            EntityType.STRAY, FyrMod.RUNENKNOCHEN,
            EntityType.SPIDER, FyrMod.SPINNENBEIN,
            EntityType.CAVE_SPIDER, FyrMod.SPINNENBEIN,
            EntityType.CREEPER, FyrMod.CREEPERMAGEN);

    /** Die Beute für diese Art, oder {@code null} wenn keine. */
    @Nullable
    public static Item beuteFuer(EntityType<?> art) {
        Supplier<Item> s = BEUTE.get(art);
        // Types not in the map get null, and the caller then adds nothing.
        return s == null ? null : s.get();
    }

    /** Chance ohne den Dolch: nur die Plünderung hilft. */
    public static float chance(int pluenderung) {
        // The empty stack never matches the dagger, so the plain rates apply.
        return chance(ItemStack.EMPTY, pluenderung);
    }

    /** Chance je nach Waffe und Plünderungsstufe, höchstens {@link #HOECHSTENS}. */
    public static float chance(ItemStack waffe, int pluenderung) {
        boolean dolch = waffe.is(FyrMod.HEXENDOLCH.get());
        float grund = dolch ? CHANCE_DOLCH : CHANCE;
        float schritt = dolch ? JE_PLUENDERUNG_DOLCH : JE_PLUENDERUNG;
        // Without the dagger, Looting 3 gives 0.025 + 3 * 0.025 = 0.1. With it, Looting 3 gives
        // 0.05 + 3 * 0.05 = 0.2. Looting 6 gives 0.35, which is capped to 0.3.
        return Math.min(HOECHSTENS, grund + schritt * pluenderung);
    }

    @SubscribeEvent
    public static void onErschlagen(LivingDropsEvent event) {
        LivingEntity wesen = event.getEntity();
        Item beute = beuteFuer(wesen.getType());
        // The map lookup comes first, so unlisted mobs never reach the enchantment lookup.
        if (beute == null) return;
        // Nur wenn ein Spieler das Wesen erschlagen hat.
        if (!(event.getSource().getEntity() instanceof ServerPlayer jaeger)) return;

        // Looting is read from the enchantment registry. getOrThrow throws if that registry has no
        // Looting entry.
        HolderLookup.RegistryLookup<Enchantment> verzauberungen = jaeger.serverLevel().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        ItemStack waffe = jaeger.getMainHandItem();
        int pluenderung = EnchantmentHelper.getItemEnchantmentLevel(
                verzauberungen.getOrThrow(Enchantments.LOOTING), waffe);

        // nextFloat is in [0, 1), so a chance of 0.3 succeeds 30% of the time.
        if (wesen.getRandom().nextFloat() < chance(waffe, pluenderung)) {
            // The drop is added to the event's list, not spawned directly. It appears 0.3 above
            // the mob's feet.
            event.getDrops().add(new ItemEntity(wesen.level(),
                    wesen.getX(), wesen.getY() + 0.3, wesen.getZ(), new ItemStack(beute)));
        }
    }
}

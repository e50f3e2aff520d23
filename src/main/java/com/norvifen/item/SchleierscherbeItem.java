/*
 * Throws a shard projectile on right-click. A sound is played, and the server alone creates and
 * launches the entity. Then the use stat and a 10-tick cooldown are applied on both sides, and one
 * item is taken unless the player has infinite materials. The sided result tells client and server
 * that the use succeeded.
 */
package com.norvifen.item;

import com.norvifen.entity.SchleierscherbeEntity;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Schleierscherbe: wirft eine Scherbe als Geschoss.
 * Verbraucht ein Stück pro Wurf, mit kurzer Abklingzeit.
 */
public class SchleierscherbeItem extends Item {

    public SchleierscherbeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player spieler, InteractionHand hand) {
        ItemStack stack = spieler.getItemInHand(hand);
        level.playSound(null, spieler.getX(), spieler.getY(), spieler.getZ(),
                SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 0.6F, 1.3F);
        // The projectile is spawned only on the server; doing it on the client as well would add a
        // client-only copy next to the synced entity.
        if (!level.isClientSide) {
            SchleierscherbeEntity scherbe = new SchleierscherbeEntity(level, spieler);
            // The stack is handed to the entity before the shrink further down, so it is set while
            // the stack still has its count before the throw.
            scherbe.setItem(stack);
            // Aims along the player's pitch and yaw, with no extra roll, speed 1.5 and inaccuracy
            // 1.0.
            scherbe.shootFromRotation(spieler, spieler.getXRot(), spieler.getYRot(), 0.0F, 1.5F, 1.0F);
            level.addFreshEntity(scherbe);
        }
        spieler.awardStat(Stats.ITEM_USED.get(this));
        spieler.getCooldowns().addCooldown(this, 10); // 0,5 s
        if (!spieler.hasInfiniteMaterials()) {
            stack.shrink(1);
        }
        // Returns success on the client and consume on the server, with the possibly shrunk stack.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}

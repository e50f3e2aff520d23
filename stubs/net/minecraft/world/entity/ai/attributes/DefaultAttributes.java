// Plain stand-in for Minecraft's DefaultAttributes, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

/** The attributes each living entity type starts with: vanilla ones here, mod ones put by the attribute event. */
public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    private static synchronized Map<EntityType<?>, AttributeSupplier> suppliers() {
        if (SUPPLIERS.isEmpty()) {
            SUPPLIERS.put(EntityType.ZOMBIE, Zombie.createAttributes().build());
            SUPPLIERS.put(EntityType.HUSK, Zombie.createAttributes().build());
            SUPPLIERS.put(EntityType.DROWNED, Zombie.createAttributes().build());
            SUPPLIERS.put(EntityType.SKELETON, AbstractSkeleton.createAttributes().build());
            SUPPLIERS.put(EntityType.STRAY, AbstractSkeleton.createAttributes().build());
            SUPPLIERS.put(EntityType.CREEPER, Creeper.createAttributes().build());
            SUPPLIERS.put(EntityType.SPIDER, Spider.createAttributes().build());
            SUPPLIERS.put(EntityType.CAVE_SPIDER, Spider.createAttributes().build());
            SUPPLIERS.put(EntityType.SLIME, Monster.createMonsterAttributes().build());
            SUPPLIERS.put(EntityType.PIG, Animal.createMobAttributes().add(Attributes.MAX_HEALTH, 10.0).add(Attributes.MOVEMENT_SPEED, 0.25).build());
            SUPPLIERS.put(EntityType.COW, Animal.createMobAttributes().add(Attributes.MAX_HEALTH, 10.0).add(Attributes.MOVEMENT_SPEED, 0.2).build());
            SUPPLIERS.put(EntityType.SHEEP, Animal.createMobAttributes().add(Attributes.MAX_HEALTH, 8.0).add(Attributes.MOVEMENT_SPEED, 0.23).build());
            SUPPLIERS.put(EntityType.CHICKEN, Animal.createMobAttributes().add(Attributes.MAX_HEALTH, 4.0).add(Attributes.MOVEMENT_SPEED, 0.25).build());
            SUPPLIERS.put(EntityType.VILLAGER, Villager.createAttributes().build());
            SUPPLIERS.put(EntityType.PLAYER, Player.createAttributes().build());
            SUPPLIERS.put(EntityType.IRON_GOLEM, IronGolem.createAttributes().build());
        }
        return SUPPLIERS;
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = suppliers().get(type);
        // An unlisted type falls back to plain mob attributes in this stub; Minecraft returns no
        // supplier for it.
        return supplier != null ? supplier : Mob.createMobAttributes().build();
    }

    /** Where the attribute-creation event puts a mod type's attributes. */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        // Minecraft has no such public method; there mod types get their attributes only through
        // the attribute-creation event.
        suppliers().put(type, supplier);
    }
}

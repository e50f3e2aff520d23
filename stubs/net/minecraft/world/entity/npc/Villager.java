// Plain stand-in for Minecraft's Villager, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.npc;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.level.Level;

/**
 * Villager keeping type, profession, level and gossip; getBreedOffspring always gives null, unlike
 * Minecraft, which makes a baby villager, and the gossip is not saved.
 */
public class Villager extends AbstractVillager {
    private VillagerData villagerData = new VillagerData(VillagerType.PLAINS, VillagerProfession.NONE, 1);
    private final GossipContainer gossips = new GossipContainer();

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.5).add(Attributes.FOLLOW_RANGE, 48.0);
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    public void setVillagerData(VillagerData data) {
        this.villagerData = data;
    }

    public GossipContainer getGossips() {
        return gossips;
    }

    @Nullable
    @Override
    public Villager getBreedOffspring(ServerLevel level, AgeableMob other) {
        return null;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Three flat keys here, where Minecraft stores one VillagerData compound.
        tag.putString("VillagerType", villagerData.getType().name());
        tag.putString("VillagerProfession", villagerData.getProfession().name());
        tag.putInt("VillagerLevel", villagerData.getLevel());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("VillagerProfession")) {
            this.villagerData = new VillagerData(VillagerType.byName(tag.getString("VillagerType")),
                    VillagerProfession.byName(tag.getString("VillagerProfession")), tag.getInt("VillagerLevel"));
        }
    }
}

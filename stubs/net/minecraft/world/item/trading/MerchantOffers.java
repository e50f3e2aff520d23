// Plain stand-in for Minecraft's MerchantOffers, which can't be had here: only what Fyr uses.
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    /** Written through NBT: a list of {buy, buyCount, sell, uses, maxUses, xp, priceMultiplier}. */
    public static final Codec<MerchantOffers> CODEC = Codec.of(new Codec.Encoder<MerchantOffers>() {
        @Override
        public <T> DataResult<T> encode(MerchantOffers offers, DynamicOps<T> ops) {
            ListTag list = new ListTag();
            for (MerchantOffer offer : offers) {
                CompoundTag tag = new CompoundTag();
                // Only the first cost's item and count are written; Minecraft's codec also keeps
                // the cost's components, the second cost, demand, special price and reward-xp
                // flag, so these do not survive a round trip here.
                tag.putString("buy", BuiltInRegistries.ITEM.getKey(offer.getItemCostA().item()).toString());
                tag.putInt("buyCount", offer.getItemCostA().count());
                tag.put("sell", offer.getResult().save(null));
                tag.putInt("uses", offer.getUses());
                tag.putInt("maxUses", offer.getMaxUses());
                tag.putInt("xp", offer.getXp());
                tag.putFloat("priceMultiplier", offer.getPriceMultiplier());
                list.add(tag);
            }
            return DataResult.success(NbtOps.INSTANCE.convertTo(ops, list));
        }
    }, new Codec.Decoder<MerchantOffers>() {
        @Override
        public <T> DataResult<MerchantOffers> decode(DynamicOps<T> ops, T input) {
            Tag converted = ops.convertTo(NbtOps.INSTANCE, input);
            if (!(converted instanceof ListTag list)) return DataResult.error(() -> "Not a list of offers: " + input);
            MerchantOffers offers = new MerchantOffers();
            for (int i = 0; i < list.size(); i++) {
                CompoundTag tag = list.getCompound(i);
                ResourceLocation buy = ResourceLocation.tryParse(tag.getString("buy"));
                Optional<ItemStack> sell = ItemStack.parse(null, tag.getCompound("sell"));
                if (buy == null || !BuiltInRegistries.ITEM.containsKey(buy) || sell.isEmpty()) continue;
                offers.add(new MerchantOffer(new ItemCost(BuiltInRegistries.ITEM.get(buy), tag.getInt("buyCount")),
                        sell.get(), tag.getInt("uses"), tag.getInt("maxUses"), tag.getInt("xp"),
                        tag.getFloat("priceMultiplier")));
            }
            return DataResult.success(offers);
        }
    });

    public MerchantOffers() {
    }
}

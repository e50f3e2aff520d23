/*
 * Hooks the mod's four crafting stations into JEI as an annotated plugin. JEI first calls
 * registerCategories to create the four category objects, then registerRecipes to fill each
 * category's type with the list its source class returns, then registerRecipeCatalysts to tie each
 * station item to its type. The ART constants on the category classes are the keys shared by all
 * three steps, so a category, its recipes and its catalyst must use the same one.
 */
package com.norvifen.jei;

import com.norvifen.FyrMod;
import com.norvifen.alchemie.Verwandlung;
import com.norvifen.kessel.KesselRezepte;
import com.norvifen.moerser.MoerserRezepte;
import com.norvifen.rezept.Infusion;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Stellt die Fyr-Rezepte in JEI zur Ansicht bereit. */
@JeiPlugin
public class FyrJei implements IModPlugin {

    /**
     * Unique plugin id under the "fyr" namespace, by which JEI identifies this plugin.
     */
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("fyr", "jei");

    @Override
    public ResourceLocation getPluginUid() {
        return ID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registrierung) {
        // One GUI helper is shared by all four categories, each using it only to build its item
        // icon.
        IGuiHelper zeichner = registrierung.getJeiHelpers().getGuiHelper();
        registrierung.addRecipeCategories(
                new KesselKategorie(zeichner),
                new MoerserKategorie(zeichner),
                new VerwandlungKategorie(zeichner),
                new InfusionKategorie(zeichner));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registrierung) {
        registrierung.addRecipes(KesselKategorie.ART, KesselRezepte.alle());
        registrierung.addRecipes(MoerserKategorie.ART, MoerserRezepte.alle());
        registrierung.addRecipes(VerwandlungKategorie.ART, Verwandlung.alle());
        registrierung.addRecipes(InfusionKategorie.ART, Infusion.alle());
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registrierung) {
        registrierung.addRecipeCatalyst(new ItemStack(FyrMod.HEXENKUEBEL_ITEM.get()), KesselKategorie.ART);
        registrierung.addRecipeCatalyst(new ItemStack(FyrMod.MOERSER_ITEM.get()), MoerserKategorie.ART);
        registrierung.addRecipeCatalyst(new ItemStack(FyrMod.FAEKESSEL_ITEM.get()), VerwandlungKategorie.ART);
        registrierung.addRecipeCatalyst(new ItemStack(FyrMod.SCHLEIERSCHALE_ITEM.get()), InfusionKategorie.ART);
    }
}

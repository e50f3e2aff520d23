/*
 * Registers the mod's four recipe views with EMI: each static category pairs an id in the "fyr"
 * namespace with an item icon, and register adds those categories, then the same items as
 * workstations, then one display object per recipe from each recipe source. Kessel and Moerser
 * displays build their ids from the recipe's own id. Verwandlung and Infusion displays instead
 * receive a running index, so their ids follow the iteration order of their source lists.
 */
package com.norvifen.emi;

import com.norvifen.FyrMod;
import com.norvifen.alchemie.Verwandlung;
import com.norvifen.kessel.KesselRezept;
import com.norvifen.kessel.KesselRezepte;
import com.norvifen.moerser.MoerserRezept;
import com.norvifen.moerser.MoerserRezepte;
import com.norvifen.rezept.Infusion;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.resources.ResourceLocation;

/**
 * EMI-Anzeigeschicht: meldet Kategorien, Werkbänke und Rezeptanzeigen an.
 */
@EmiEntrypoint
public class FyrEmi implements EmiPlugin {

    /**
     * The item getters in these initialisers run when this class is first initialised, so the mod
     * items must be obtainable before EMI loads the plugin.
     */
    public static final EmiRecipeCategory KESSEL =
            new EmiRecipeCategory(kennung("hexenkuebel"),
                    EmiStack.of(FyrMod.HEXENKUEBEL_ITEM.get()));
    public static final EmiRecipeCategory MOERSER =
            new EmiRecipeCategory(kennung("moerser"),
                    EmiStack.of(FyrMod.MOERSER_ITEM.get()));
    public static final EmiRecipeCategory VERWANDLUNG =
            new EmiRecipeCategory(kennung("verwandlung"),
                    EmiStack.of(FyrMod.FAEKESSEL_ITEM.get()));
    public static final EmiRecipeCategory INFUSION =
            new EmiRecipeCategory(kennung("infusion"),
                    EmiStack.of(FyrMod.SCHLEIERSCHALE_ITEM.get()));

    @Override
    public void register(EmiRegistry registrierung) {
        registrierung.addCategory(KESSEL);
        registrierung.addCategory(MOERSER);
        registrierung.addCategory(VERWANDLUNG);
        registrierung.addCategory(INFUSION);

        registrierung.addWorkstation(KESSEL, EmiStack.of(FyrMod.HEXENKUEBEL_ITEM.get()));
        registrierung.addWorkstation(MOERSER, EmiStack.of(FyrMod.MOERSER_ITEM.get()));
        registrierung.addWorkstation(VERWANDLUNG, EmiStack.of(FyrMod.FAEKESSEL_ITEM.get()));
        registrierung.addWorkstation(INFUSION, EmiStack.of(FyrMod.SCHLEIERSCHALE_ITEM.get()));

        for (KesselRezept r : KesselRezepte.alle()) {
            registrierung.addRecipe(new KesselAnzeige(r));
        }
        for (MoerserRezept r : MoerserRezepte.alle()) {
            registrierung.addRecipe(new MoerserAnzeige(r));
        }
        // The counter becomes the id suffix, e.g. the third entry gets "fyr:verwandlung/2";
        // resetting it for infusions causes no clash because the path prefixes differ.
        int n = 0;
        for (Verwandlung r : Verwandlung.alle()) {
            registrierung.addRecipe(new VerwandlungAnzeige(r, n++));
        }
        n = 0;
        for (Infusion r : Infusion.alle()) {
            registrierung.addRecipe(new InfusionAnzeige(r, n++));
        }
    }

    /**
     * Every id in this package goes through here, so all categories and recipes land in the "fyr"
     * namespace.
     */
    static ResourceLocation kennung(String pfad) {
        return ResourceLocation.fromNamespaceAndPath("fyr", pfad);
    }
}

/*
 * Registers the /fyr admin command tree when commands are registered. `stand` prints the calling
 * player's progress data through zeige, which writes one line per value with zeile and formats
 * flags with ja. `setze` places a named structure template around the player. The `zuruecksetzen`
 * branches clear chosen groups of player data attachments. Every executor acts on the player who
 * runs the command and returns 1 on success; only `setze` can return 0, when the template is
 * missing.
 */
package com.norvifen;

import com.norvifen.item.HexenherzItem;
import com.norvifen.netzwerk.AugenPaket;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Admin-Befehle (Berechtigungsstufe 2) zum Anzeigen und Zuruecksetzen des
 * Spielerfortschritts sowie zum Setzen von Strukturschablonen.
 */
@EventBusSubscriber(modid = "fyr")
public final class FyrBefehle {

    private FyrBefehle() {}

    @SubscribeEvent
    public static void onBefehle(RegisterCommandsEvent event) {
        // The permission check sits on the root literal, so Brigadier hides and blocks every
        // subcommand below it for sources under level 2.
        var wurzel = Commands.literal("fyr")
                .requires(quelle -> quelle.hasPermission(2));

        // /fyr stand
        wurzel.then(Commands.literal("stand")
                .executes(ctx -> {
                    // Throws a command syntax error when the source is not a player, for example
                    // the server console, so the command fails before reading any data.
                    ServerPlayer spieler = ctx.getSource().getPlayerOrException();
                    zeige(ctx.getSource(), spieler);
                    return 1;
                }));

        // /fyr setze <id> — Strukturschablone um die Spielerposition setzen
        wurzel.then(Commands.literal("setze")
                .then(Commands.argument("name", ResourceLocationArgument.id())
                        .suggests((ctx, bauer) -> SharedSuggestionProvider.suggestResource(
                                ctx.getSource().getLevel().getStructureManager().listTemplates(), bauer))
                        .executes(ctx -> {
                            // The suggestions list every template the structure manager knows,
                            // whether from the mod, other mods or saved files.
                            ServerPlayer spieler = ctx.getSource().getPlayerOrException();
                            net.minecraft.resources.ResourceLocation id =
                                    ResourceLocationArgument.getId(ctx, "name");
                            net.minecraft.server.level.ServerLevel welt = ctx.getSource().getLevel();
                            // The lookup returns an Optional, and an unknown id takes the failure
                            // branch below.
                            var schablone = welt.getStructureManager().get(id);
                            if (schablone.isEmpty()) {
                                ctx.getSource().sendFailure(Component.literal("Keine Schablone: " + id));
                                return 0;
                            }
                            var groesse = schablone.get().getSize();
                            // Halving with integer division roughly centres the footprint on the
                            // player, with the base at foot height. For a 7x5x9 template the
                            // corner is shifted by -3, 0, -4.
                            var ecke = spieler.blockPosition().offset(-groesse.getX() / 2, 0, -groesse.getZ() / 2);
                            // Default placement settings apply no rotation or mirroring, so the
                            // pivot argument has no effect. Flag 2 (Block.UPDATE_CLIENTS) sends
                            // the changes to clients without triggering neighbour updates. The
                            // boolean result is ignored.
                            schablone.get().placeInWorld(welt, ecke, ecke,
                                    new net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings(),
                                    welt.getRandom(), 2);
                            // Passing false reports only to the caller and does not broadcast to
                            // other operators.
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    id + " gesetzt (" + groesse.getX() + "x" + groesse.getY()
                                            + "x" + groesse.getZ() + ")"), false);
                            return 1;
                        })));

        // /fyr zuruecksetzen <steinkreis | lektionen | rituale | kobold | alles>
        wurzel.then(Commands.literal("zuruecksetzen")
                .then(Commands.literal("steinkreis")
                        .executes(ctx -> {
                            ServerPlayer spieler = ctx.getSource().getPlayerOrException();
                            // Clears only the stone circle flag; the rest of the kobold progress
                            // is kept.
                            spieler.setData(FyrMod.ATT_STEINKREIS, false);
                            ctx.getSource().sendSuccess(
                                    () -> Component.literal("Der Wink im Steinkreis steht wieder aus."), false);
                            return 1;
                        }))
                .then(Commands.literal("lektionen")
                        .executes(ctx -> {
                            ServerPlayer spieler = ctx.getSource().getPlayerOrException();
                            // Resets the lesson counter and the eyes flag together. The packet is
                            // sent only after the flag is cleared, so it carries the new value.
                            spieler.setData(FyrMod.ATT_LEKTION, 0);
                            spieler.setData(FyrMod.ATT_AUGEN, false);
                            if (spieler.level() instanceof net.minecraft.server.level.ServerLevel welt) {
                                AugenPaket.sendeAllen(welt);
                            }
                            ctx.getSource().sendSuccess(
                                    () -> Component.literal("Die Lektionen der Fae stehen wieder aus."), false);
                            return 1;
                        }))
                .then(Commands.literal("rituale")
                        .executes(ctx -> {
                            ServerPlayer spieler = ctx.getSource().getPlayerOrException();
                            // Only the ritual flag is cleared; the count of learned signs stays.
                            spieler.setData(FyrMod.ATT_RITUALE, false);
                            ctx.getSource().sendSuccess(
                                    () -> Component.literal("Ihr Buch ist wieder ungelesen."), false);
                            return 1;
                        }))
                .then(Commands.literal("kobold")
                        .executes(ctx -> {
                            ServerPlayer spieler = ctx.getSource().getPlayerOrException();
                            // Clears the whole kobold path, including the stone circle flag, but
                            // leaves lessons, eyes, signs and rituals untouched.
                            spieler.setData(FyrMod.ATT_MILCH, 0);
                            spieler.setData(FyrMod.ATT_BROT, 0);
                            spieler.setData(FyrMod.ATT_VERTRAUEN, 0);
                            spieler.setData(FyrMod.ATT_NADEL, false);
                            spieler.setData(FyrMod.ATT_PAKT, false);
                            spieler.setData(FyrMod.ATT_STEINKREIS, false);
                            ctx.getSource().sendSuccess(
                                    () -> Component.literal("Der Weg zum Kobold beginnt von vorn."), false);
                            return 1;
                        }))
                .then(Commands.literal("alles")
                        .executes(ctx -> {
                            ServerPlayer spieler = ctx.getSource().getPlayerOrException();
                            // Combines the kobold and lesson resets, then also clears the sign
                            // count and the ritual flag. The eyes packet again follows the
                            // ATT_AUGEN reset.
                            spieler.setData(FyrMod.ATT_MILCH, 0);
                            spieler.setData(FyrMod.ATT_BROT, 0);
                            spieler.setData(FyrMod.ATT_VERTRAUEN, 0);
                            spieler.setData(FyrMod.ATT_NADEL, false);
                            spieler.setData(FyrMod.ATT_PAKT, false);
                            spieler.setData(FyrMod.ATT_STEINKREIS, false);
                            spieler.setData(FyrMod.ATT_LEKTION, 0);
                            spieler.setData(FyrMod.ATT_AUGEN, false);
                            if (spieler.level() instanceof net.minecraft.server.level.ServerLevel welt) {
                                AugenPaket.sendeAllen(welt);
                            }
                            spieler.setData(FyrMod.ATT_ZEICHEN, 0);
                            spieler.setData(FyrMod.ATT_RITUALE, false);
                            ctx.getSource().sendSuccess(
                                    () -> Component.literal("Alles auf Anfang."), false);
                            return 1;
                        })));

        // Registered once per command-registration event; the branches are attached to the root
        // before this call.
        event.getDispatcher().register(wurzel);
    }

    /**
     * The casts unbox the attachment values for printing. Lessons are shown as a count out of
     * HexenherzItem.LEKTIONEN.
     */
    private static void zeige(CommandSourceStack quelle, ServerPlayer spieler) {
        zeile(quelle, "Milchgaben", String.valueOf((int) spieler.getData(FyrMod.ATT_MILCH)));
        zeile(quelle, "Mondbrot", String.valueOf((int) spieler.getData(FyrMod.ATT_BROT)));
        zeile(quelle, "Vertrauen", String.valueOf((int) spieler.getData(FyrMod.ATT_VERTRAUEN)));
        zeile(quelle, "Nadel", ja((boolean) spieler.getData(FyrMod.ATT_NADEL)));
        zeile(quelle, "Pakt", ja((boolean) spieler.getData(FyrMod.ATT_PAKT)));
        zeile(quelle, "Wink im Steinkreis", ja((boolean) spieler.getData(FyrMod.ATT_STEINKREIS)));
        zeile(quelle, "Lektionen", spieler.getData(FyrMod.ATT_LEKTION) + " von " + HexenherzItem.LEKTIONEN);
        zeile(quelle, "Koboldaugen", ja((boolean) spieler.getData(FyrMod.ATT_AUGEN)));
        zeile(quelle, "Zeichen gelernt", String.valueOf((int) spieler.getData(FyrMod.ATT_ZEICHEN)));
        zeile(quelle, "Ritualmagie", ja((boolean) spieler.getData(FyrMod.ATT_RITUALE)));

        // Diagnostics are only printed while the stone circle hint is still pending. They show
        // whether a partner kobold lies within 12 blocks, as reported by findePartner, and whether
        // the player stands inside a piece of the fyr:steinkreis structure.
        if (!(boolean) spieler.getData(FyrMod.ATT_STEINKREIS)
                && spieler.level() instanceof net.minecraft.server.level.ServerLevel welt) {
            boolean vertrauter = com.norvifen.entity.KoboldEntity.findePartner(welt, spieler, 12.0) != null;
            var kreis = welt.registryAccess()
                    .registryOrThrow(net.minecraft.core.registries.Registries.STRUCTURE)
                    .get(ResourceLocation.fromNamespaceAndPath("fyr", "steinkreis"));
            // If that structure is not in the registry, the lookup gives null and the check
            // reports "nein" instead of failing.
            boolean drin = kreis != null && welt.structureManager()
                    .getStructureWithPieceAt(spieler.blockPosition(), kreis).isValid();
            // An empty message serves as a blank separator line before the diagnostics.
            quelle.sendSuccess(() -> Component.literal(""), false);
            zeile(quelle, "  Vertrauter in Reichweite", ja(vertrauter));
            zeile(quelle, "  Im Steinkreis", ja(drin));
        }
    }

    private static void zeile(CommandSourceStack quelle, String name, String wert) {
        // The label is plain text and the value is yellow; like the other output, it is not
        // broadcast.
        quelle.sendSuccess(() -> Component.literal(name + ": ")
                .append(Component.literal(wert).withStyle(ChatFormatting.YELLOW)), false);
    }

    private static String ja(boolean wert) {
        return wert ? "ja" : "nein";
    }
}

package com.norvifen;

import com.norvifen.block.RaeucherstaenderBlock;
import com.norvifen.block.SchlingkrautBlock;
import com.norvifen.block.entity.RaeucherstaenderBlockEntity;
import com.norvifen.item.KoboldkompassItem;
import com.norvifen.item.NotizItem;
import com.norvifen.welt.EbenerBrunnen;
import com.norvifen.welt.Weltbau;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The namespace applies to every test here, and turning off the prefix means the templates "weit"
 * and "leer" are looked up by those bare names rather than under the class name.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

	/** Das Schlingkraut zieht sein Opfer zur Mitte und haelt nur eines fest. */
	@GameTest(template = "weit", timeoutTicks = 200)
	public static void schlingkrautHaeltMittigUndNurEines(GameTestHelper helper) {
		var level = helper.getLevel();

		helper.setBlock(new BlockPos(4, 1, 4), Blocks.GRASS_BLOCK);
		helper.setBlock(new BlockPos(5, 1, 4), Blocks.GRASS_BLOCK);
		var kraut = new BlockPos(4, 2, 4);
		var zweites = new BlockPos(5, 2, 4);
		helper.setBlock(kraut, FyrMod.SCHLINGKRAUT.get().defaultBlockState());
		helper.setBlock(zweites, FyrMod.SCHLINGKRAUT.get().defaultBlockState());

		var abs = helper.absolutePos(kraut);
		var absZwei = helper.absolutePos(zweites);
		var schaf = helper.spawn(EntityType.SHEEP, kraut);
		// Bewusst am Rand der Pflanze, nicht in der Mitte
		schaf.setPos(abs.getX() + 0.95, abs.getY(), abs.getZ() + 0.95);

		// This is the Manhattan distance from the block centre, so the edge start at +0.95/+0.95
		// gives 0.45 + 0.45 = 0.9, and the later check requires it to fall to 0.2 or less.
		double vorher = Math.abs(schaf.getX() - (abs.getX() + 0.5)) + Math.abs(schaf.getZ() - (abs.getZ() + 0.5));
		// Calling entityInside directly closes the plant at once instead of waiting for the sheep
		// to collide with it.
		level.getBlockState(abs).entityInside(level, abs, schaf);

		if (!level.getBlockState(abs).getValue(SchlingkrautBlock.ZU))
			helper.fail("Das Schlingkraut schliesst sich nicht");

		// Nach zehn Ticks nachsehen, wo das Schaf steht
		helper.runAfterDelay(10, () -> {
			double nachher = Math.abs(schaf.getX() - (abs.getX() + 0.5)) + Math.abs(schaf.getZ() - (abs.getZ() + 0.5));
			// Es wandert zur Mitte ...
			if (nachher >= vorher)
				helper.fail("Das Kraut zieht sein Opfer nicht zur Mitte: " + vorher + " -> " + nachher);
			// ... und zwar schnell
			if (nachher > 0.2)
				helper.fail("Nach zehn Ticks steht es immer noch " + nachher + " von der Mitte entfernt - das ist zu langsam");

			// Ein gefangenes Tier bekommt man nicht so einfach frei
			var haeckler = helper.makeMockPlayer(net.minecraft.world.level.GameType.SURVIVAL);
			var zu = level.getBlockState(abs);
			float schnell = zu.getDestroyProgress(haeckler, level, abs);
			float langsam = zu.setValue(SchlingkrautBlock.ZU, false)
					.getDestroyProgress(haeckler, level, abs);
			// A lower destroy progress per tick means slower breaking, so the closed plant must
			// break at less than half the rate of the same state with ZU set to false.
			if (schnell >= langsam * 0.5f)
				helper.fail("Die geschlossene Pflanze laesst sich zu leicht abbauen");
			if (!SchlingkrautBlock.haeltEtwas(level, abs))
				helper.fail("Das Kraut haelt nichts mehr");

			// Eine zweite Pflanze faengt dasselbe Tier nicht noch einmal
			level.getBlockState(absZwei).entityInside(level, absZwei, schaf);
			if (level.getBlockState(absZwei).getValue(SchlingkrautBlock.ZU))
				helper.fail("Zwei Pflanzen halten dasselbe Tier");

			// Nicht hoeher als ein halber Block
			var form = level.getBlockState(abs).getShape(level, abs);
			if (form.max(Direction.Axis.Y) > 0.5)
				helper.fail("Die Hitbox des Schlingkrauts ist zu hoch: " + form.max(Direction.Axis.Y));

			// Ist das Tier fort, oeffnen sich die Ranken beim naechsten Tick
			schaf.discard();
			// Ticking directly after discard checks that the plant reopens on the very next tick
			// with nothing inside.
			level.getBlockState(abs).tick(level, abs, level.random);
			if (level.getBlockState(abs).getValue(SchlingkrautBlock.ZU))
				helper.fail("Das leere Kraut oeffnet sich nicht");

			helper.succeed();
		});
	}

	/** Das Kraut laesst sich mit der Hand oeffnen, ohne das Tier zu toeten. */
	@GameTest(template = "weit", timeoutTicks = 200)
	public static void schlingkrautLaesstSichOeffnen(GameTestHelper helper) {
		var level = helper.getLevel();

		helper.setBlock(new BlockPos(4, 1, 4), Blocks.GRASS_BLOCK);
		var kraut = new BlockPos(4, 2, 4);
		helper.setBlock(kraut, FyrMod.SCHLINGKRAUT.get().defaultBlockState());
		var abs = helper.absolutePos(kraut);

		var schaf = helper.spawn(EntityType.SHEEP, kraut);
		level.getBlockState(abs).entityInside(level, abs, schaf);
		if (!level.getBlockState(abs).getValue(SchlingkrautBlock.ZU))
			helper.fail("Das Schlingkraut schliesst sich nicht");

		// Mit bloesser Hand schleichend oeffnen
		var spieler = helper.makeMockServerPlayerInLevel();
		spieler.setPos(abs.getX() + 3.5, abs.getY(), abs.getZ() + 3.5);

		spieler.setShiftKeyDown(true);
		BlockHitResult treffer = new BlockHitResult(Vec3.atCenterOf(abs), Direction.UP, abs, false);
		// The sneaking player uses an empty hand on the top face, and the plant must open without
		// the block breaking or the sheep dying.
		level.getBlockState(abs).useWithoutItem(level, spieler, treffer);

		if (level.getBlockState(abs).getValue(SchlingkrautBlock.ZU))
			helper.fail("Der Griff loest die Ranken nicht");
		if (!schaf.isAlive())
			helper.fail("Das Schaf hat das Befreien nicht ueberlebt");
		// Und der Block ist nicht zerbrochen
		if (!level.getBlockState(abs).is(FyrMod.SCHLINGKRAUT.get()))
			helper.fail("Die Pflanze ist beim Oeffnen zerbrochen");

		helper.succeed();
	}

	/** Der Wunschbrunnen ist eine echte Struktur, gebaut aus der NBT-Schablone. */
	@GameTest(template = "leer")
	public static void wunschbrunnenIstEineStruktur(GameTestHelper helper) {
		var level = helper.getLevel();
		var registries = level.registryAccess();

		var art = Weltbau.EBENER_BRUNNEN.get();
		if (art == null)
			helper.fail("Die Strukturart fyr:ebener_brunnen fehlt");

		var schluessel = ResourceKey.create(Registries.STRUCTURE,
				ResourceLocation.fromNamespaceAndPath("fyr", "wunschbrunnen"));
		var struktur = registries.registryOrThrow(Registries.STRUCTURE).get(schluessel);
		if (struktur == null) {
			helper.fail("Die Struktur fyr:wunschbrunnen laedt nicht");
		} else if (!(struktur instanceof EbenerBrunnen)) {
			helper.fail("Der Wunschbrunnen ist keine EbenerBrunnen-Struktur, sondern "
					+ struktur.getClass().getSimpleName());
		}

		// Der Bauplan liegt als Schablone im Mod
		var vorlagen = level.getServer().getStructureManager();
		Optional<StructureTemplate> schablone = vorlagen.get(
				ResourceLocation.fromNamespaceAndPath("fyr", "wunschbrunnen"));
		if (schablone.isEmpty()) {
			helper.fail("Die Schablone wunschbrunnen.nbt fehlt");
			// Without this return, get() below would run on an empty Optional.
			return;
		}

		// Enthaelt sie den Wunschstein, Wasser im Schacht und reichlich Luft, die
		// den Erdsockel wegschneidet?
		StructureTemplate daten = schablone.get();
		int stein = 0, wasser = 0, luft = 0;
		var einstellungen = new net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings();
		// Default place settings use no rotation or mirror, so each loop simply counts the
		// template's blocks of one kind.
		for (var liste : daten.filterBlocks(BlockPos.ZERO, einstellungen, FyrMod.WUNSCHSTEIN.get())) stein++;
		for (var liste : daten.filterBlocks(BlockPos.ZERO, einstellungen, Blocks.WATER)) wasser++;
		for (var liste : daten.filterBlocks(BlockPos.ZERO, einstellungen, Blocks.AIR)) luft++;

		// There must be exactly one wishing stone, at least two water blocks, and at least 40 air
		// blocks so that the air cuts away the earth base.
		if (stein != 1) helper.fail("Die Schablone hat " + stein + " Wunschsteine statt einem");
		if (wasser < 2) helper.fail("Im Schacht steht kein Wasser (" + wasser + " Bloecke)");
		if (luft < 40) helper.fail("Zu wenig Luft in der Schablone (" + luft + "); der Erdsockel wuerde nicht weggeschnitten");

		helper.succeed();
	}

	/** Der Traumrauch erlischt am Morgen und wird zu Asche. */
	@GameTest(template = "leer")
	public static void traumrauchIstAmMorgenAsche(GameTestHelper helper) {
		var level = helper.getLevel();
		var staender = new BlockPos(2, 2, 2);
		helper.setBlock(new BlockPos(2, 1, 2), Blocks.STONE);
		helper.setBlock(staender, FyrMod.RAEUCHERSTAENDER.get().defaultBlockState());
		var abs = helper.absolutePos(staender);

		if (!(level.getBlockEntity(abs) instanceof RaeucherstaenderBlockEntity be)) {
			helper.fail("Der Raeucherstaender hat kein BlockEntity");
			// This return is what puts be in scope after the if, because the compiler only sees
			// the if as never completing normally when it ends in return.
			return;
		}

		be.legeAuf(new net.minecraft.world.item.ItemStack(FyrMod.TRAUMRAUCH.get()));
		be.zuende(level, abs, level.getBlockState(abs));

		// Whole days since the start, so a day time of 30000 gives day 1 and the dream night must
		// end at day 2.
		long heute = level.getDayTime() / 24000L;
		if (be.traumMorgen() != heute + 1)
			helper.fail("Die Traumnacht endet nicht am naechsten Morgen: " + be.traumMorgen());

		// Solange die Nacht dauert, glimmt der Rauch
		RaeucherstaenderBlockEntity.serverTick(level, abs, level.getBlockState(abs), be);
		if (!be.brennt() || be.hatAsche())
			helper.fail("Der Traumrauch verglimmt schon vor dem Morgen");

		// Am Morgen wird Asche daraus
		be.morgen(heute + 1);
		RaeucherstaenderBlockEntity.serverTick(level, abs, level.getBlockState(abs), be);
		if (be.brennt() || !be.hatAsche())
			helper.fail("Der Traumrauch ist am Morgen nicht Asche (brennt=" + be.brennt()
					+ ", asche=" + be.hatAsche() + ")");
		// The block state is checked on its own, because the block entity can stop burning while
		// the block still shows embers.
		if (level.getBlockState(abs).getValue(RaeucherstaenderBlock.BRENNT))
			helper.fail("Der Block zeigt noch Glut");

		helper.succeed();
	}

	/**
	 * Der abgebrannte Traumrauch bleibt in der Naehe auffindbar, und seine
	 * Traummarke haelt bis zum Morgen.
	 */
	@GameTest(template = "weit", timeoutTicks = 200)
	public static void traumrauchWirktBeimAufwachen(GameTestHelper helper) {
		var level = helper.getLevel();
		var staender = new BlockPos(4, 2, 4);
		helper.setBlock(new BlockPos(4, 1, 4), Blocks.STONE);
		helper.setBlock(staender, FyrMod.RAEUCHERSTAENDER.get().defaultBlockState());
		var abs = helper.absolutePos(staender);

		if (!(level.getBlockEntity(abs) instanceof RaeucherstaenderBlockEntity be)) {
			helper.fail("Der Raeucherstaender hat kein BlockEntity");
			// As above, the return keeps be in scope after the check.
			return;
		}

		if (!be.legeAuf(new net.minecraft.world.item.ItemStack(FyrMod.TRAUMRAUCH.get())))
			helper.fail("Der Staender nimmt den Traumrauch nicht an");
		// zuende and legeAuf report success, and this test fails if either one is refused.
		if (!be.zuende(level, abs, level.getBlockState(abs)))
			helper.fail("Der Traumrauch laesst sich nicht anzuenden");
		if (!be.brennt())
			helper.fail("Der Traumrauch brennt nicht");

		// Ganz abbrennen lassen
		for (int i = 0; i < 20000 && be.brennt(); i++)
			RaeucherstaenderBlockEntity.serverTick(level, abs, level.getBlockState(abs), be);
		if (be.brennt())
			helper.fail("Der Staender brennt nach 20000 Ticks immer noch");

		// Eine Hexe in der Naehe muss den Staender noch finden
		var hexe = helper.makeMockServerPlayerInLevel();
		hexe.setPos(abs.getX() + 2.0, abs.getY(), abs.getZ() + 2.0);

		// 1) Im Umkreis steht ein Staender, an dem noch getraeumt wird.
		int radius = 8;
		BlockPos mitte = hexe.blockPosition();
		boolean gefunden = false;
		// The box runs 8 blocks in x and z and 3 in y around the player, which is a 17 x 7 x 17
		// search.
		for (BlockPos pos : BlockPos.betweenClosed(
				mitte.offset(-radius, -3, -radius), mitte.offset(radius, 3, radius))) {
			if (level.getBlockEntity(pos) instanceof RaeucherstaenderBlockEntity nah && nah.traeumtHier()) {
				gefunden = true;
				break;
			}
		}
		if (!gefunden)
			helper.fail("Der abgebrannte Traumrauch wird im Umkreis von " + radius + " nicht mehr gefunden");

		// 2) Die Traummarke bleibt nach dem ersten Traeumer bis zum Morgen stehen.
		if (!be.traeumtHier())
			helper.fail("Die Traummarke ist nach dem ersten Traeumer schon fort");
		// This jumps straight to the morning the stand recorded, so the mark must be gone without
		// any ticking in between.
		be.morgen(be.traumMorgen());
		if (be.traeumtHier())
			helper.fail("Die Traummarke ueberlebt den Morgen");

		// Ab Tageszeit 12542 gilt es als Nacht.
		long morgen = 1000, nacht = 15000;
		// These only check the night threshold on fixed times: 1000 is below 12542 and counts as
		// day, while 15000 is above it and counts as night.
		if (morgen % 24000 >= 12542)
			helper.fail("Der Morgen gilt faelschlich als Nacht");
		if (nacht % 24000 < 12542)
			helper.fail("Die Nacht gilt faelschlich als Tag");

		helper.succeed();
	}

	/**
	 * Der Koboldkompass wird eingenordet: Kompass und ein Anhang ergeben einen
	 * Kompass, der auf den passenden Ort zeigt.
	 */
	@GameTest(template = "leer")
	public static void koboldkompassLaesstSichEinnorden(GameTestHelper helper) {
		// Der Kobold macht aus einem Kompass einen Koboldkompass
		var gemacht = FyrMod.koboldDienst(
				new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.COMPASS));
		// The null check comes first so that is() is never called on a missing result.
		if (gemacht == null || !gemacht.is(FyrMod.KOBOLDKOMPASS.get()))
			helper.fail("Der Kobold macht aus einem Kompass keinen Koboldkompass");

		// Frisch gemacht zeigt er noch nichts an.
		var kompass = new net.minecraft.world.item.ItemStack(FyrMod.KOBOLDKOMPASS.get());
		if (KoboldkompassItem.ziel(kompass) != null)
			helper.fail("Ein frischer Kompass hat schon ein Ziel");

		// Kompass und Pilz norden auf den Pilzring ein.
		var rezept = new com.norvifen.rezept.KompassRezept(
				net.minecraft.world.item.crafting.CraftingBookCategory.MISC);
		// This is a 2-wide, 1-high grid with the compass on the left and the attachment on the
		// right.
		var eingabe = net.minecraft.world.item.crafting.CraftingInput.of(2, 1,
				java.util.List.of(kompass, new net.minecraft.world.item.ItemStack(Items.RED_MUSHROOM)));
		if (!rezept.matches(eingabe, helper.getLevel()))
			helper.fail("Kompass und Pilz ergeben kein Rezept");
		var ergebnis = rezept.assemble(eingabe, helper.getLevel().registryAccess());
		if (!"pilzring".equals(KoboldkompassItem.ziel(ergebnis)))
			helper.fail("Ein Pilz nordet nicht auf den Pilzring ein, sondern auf "
					+ KoboldkompassItem.ziel(ergebnis));

		// Ebenso die anderen Orte, jeder mit seinem Anhang.
		for (var paar : java.util.List.of(
				java.util.Map.entry((Object) new net.minecraft.world.item.ItemStack(Items.COBBLED_DEEPSLATE), "steinkreis"),
				java.util.Map.entry((Object) new net.minecraft.world.item.ItemStack(FyrMod.SILBERNUGGET.get()), "wunschbrunnen"))) {
			var e = net.minecraft.world.item.crafting.CraftingInput.of(2, 1,
					java.util.List.of(new net.minecraft.world.item.ItemStack(FyrMod.KOBOLDKOMPASS.get()),
							(net.minecraft.world.item.ItemStack) paar.getKey()));
			var raus = rezept.assemble(e, helper.getLevel().registryAccess());
			if (!paar.getValue().equals(KoboldkompassItem.ziel(raus)))
				helper.fail(((net.minecraft.world.item.ItemStack) paar.getKey()).getHoverName().getString()
						+ " nordet nicht auf " + paar.getValue() + " ein");
		}

		// Erde nordet nicht ein.
		var falsch = net.minecraft.world.item.crafting.CraftingInput.of(2, 1,
				java.util.List.of(new net.minecraft.world.item.ItemStack(FyrMod.KOBOLDKOMPASS.get()),
						new net.minecraft.world.item.ItemStack(Items.DIRT)));
		if (rezept.matches(falsch, helper.getLevel()))
			helper.fail("Erde nordet den Kompass ein");

		helper.succeed();
	}

	/**
	 * Die Notiz gehoert ihrem Empfaenger - ein Fremder kann sie nicht lesen,
	 * und sie bleibt dabei erhalten.
	 */
	@GameTest(template = "leer")
	public static void notizenGehoerenIhremEmpfaenger(GameTestHelper helper) {
		var hexe = helper.makeMockServerPlayerInLevel();
		var fremder = helper.makeMockServerPlayerInLevel();
		var brief = new net.minecraft.world.item.ItemStack(FyrMod.KOBOLDBRIEF.get());
		if (NotizItem.empfaenger(brief) != null)
			helper.fail("Ein frischer Brief gehoert schon jemandem");
		NotizItem.richteAn(brief, hexe);
		if (!hexe.getUUID().equals(NotizItem.empfaenger(brief)))
			helper.fail("Der Brief traegt nicht den richtigen Empfaenger");

		fremder.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, brief);
		brief.getItem().use(helper.getLevel(), fremder, net.minecraft.world.InteractionHand.MAIN_HAND);
		if (FyrMod.hatErreicht(fremder, "pilzring_wissen"))
			helper.fail("Ein Fremder liest den Brief");
		// After a refused read the letter must still be in the stranger's hand and must not be
		// used up.
		if (fremder.getMainHandItem().isEmpty())
			helper.fail("Der Brief verbrennt in fremder Hand");

		// Der Empfaenger dagegen lernt daraus.
		var ihrer = fremder.getMainHandItem().copy();
		fremder.discard();
		hexe.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, ihrer);
		ihrer.getItem().use(helper.getLevel(), hexe, net.minecraft.world.InteractionHand.MAIN_HAND);
		if (!FyrMod.hatErreicht(hexe, "pilzring_wissen"))
			helper.fail("Die Hexe lernt aus ihrem eigenen Brief nichts");

		helper.succeed();
	}

	/**
	 * Jede Struktur wuerfelt ihre Stellen selbst aus. Zwei gleich gerasterte
	 * Anlagen stuenden sonst immer beieinander.
	 */
	@GameTest(template = "leer")
	public static void jedeStrukturHatIhrenEigenenZufall(GameTestHelper helper) {
		var saetze = helper.getLevel().registryAccess().registryOrThrow(Registries.STRUCTURE_SET);

		// Raster (Abstand/Trennung) -> Pfad der zuletzt gesehenen Struktur damit
		Map<String, String> gesehen = new HashMap<>();
		for (var eintrag : saetze.entrySet()) {
			var id = eintrag.getKey().location();
			// Only this mod's own sets are compared, and sets that are not random-spread are
			// skipped.
			if (!"fyr".equals(id.getNamespace())) continue;
			if (!(eintrag.getValue().placement() instanceof RandomSpreadStructurePlacement streu)) continue;
			// Sets are grouped by spacing and separation, for example "32/8", because only sets
			// with the same grid can land on the same chunks every time.
			String raster = streu.spacing() + "/" + streu.separation();
			String schon = gesehen.get(raster);
			if (schon != null) {
				var andere = saetze.get(ResourceLocation.fromNamespaceAndPath("fyr", schon));
				if (andere != null && andere.placement() instanceof RandomSpreadStructurePlacement streu2) {
					// Ein 3x3-Ausschnitt genuegt: stimmen alle Stellen ueberein, wuerfeln beide gleich.
					for (int fx = 0; fx < 3; fx++)
						for (int fz = 0; fz < 3; fz++)
							if (!streu.getPotentialStructureChunk(0, fx, fz)
									.equals(streu2.getPotentialStructureChunk(0, fx, fz)))
								fz = fx = 9;
							else if (fx == 2 && fz == 2)
								helper.fail(id.getPath() + " und " + schon + " wuerfeln dieselben Stellen aus - sie stehen immer beieinander");
				}
			}
			// The map keeps only the latest set per grid, so with three sets sharing a grid each
			// one is compared only with the one seen just before it.
			gesehen.put(raster, id.getPath());
		}
		helper.succeed();
	}
}

package com.norvifen;
import com.norvifen.block.HexenkuebelBlock;
import com.norvifen.block.KoboldzeichenBlock;
import com.norvifen.block.entity.KoboldzeichenBlockEntity;
import com.norvifen.block.entity.TauschschaleBlockEntity;
import com.norvifen.entity.HexenjaegerEntity;
import com.norvifen.entity.Jaegerwache;
import com.norvifen.entity.KoboldEntity;
import com.norvifen.entity.RabeEntity;
import com.norvifen.item.MondbrotItem;
import com.norvifen.mixin.PlayerSchulterAccessor;
import com.norvifen.zeichen.Zeichenart;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * With the class-name prefix turned off, template "leer" resolves to fyr:leer. GameTestHelper.fail
 * throws, so the first failed check ends a test.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

	/** Er huepft auf die Schulter, aber nur der Sturz haelt ihn dort. */
	@GameTest(template = "leer")
	public static void rabeFaelltBeimSchlag(GameTestHelper helper) {
		helper.getLevel();
		var boden = new BlockPos(2, 1, 2);
		helper.setBlock(boden, Blocks.STONE);

		var rabe = helper.spawn(FyrMod.RABE.get(), new BlockPos(2, 2, 2));

		var hexe = helper.makeMockServerPlayerInLevel();
		// With these abilities cleared, the mock player is neither flying nor invulnerable.
		hexe.getAbilities().flying = false;
		hexe.getAbilities().invulnerable = false;
		rabe.tame(hexe);
		hexe.setPos(rabe.position());
		hexe.setOnGround(true);

		if (!rabe.aufSchulter(hexe))
			helper.fail("Er huepft nicht auf die Schulter");
		// The check runs 25 ticks after the jump, and succeed is reached only from inside this
		// task.
		helper.runAfterDelay(25L, () -> {
			// A nonzero fall distance is set before the shoulders are emptied. Afterwards
			// sitztAufSchulter must be false.
			hexe.fallDistance = 1;
			((PlayerSchulterAccessor) hexe).fyr$leereSchultern();
			if (RabeEntity.sitztAufSchulter(hexe))
				helper.fail("Nur der Sturz darf ihn halten, nicht jeder Ruf");
			helper.succeed();
		});
	}

	/** Ein weisser Rabe bleibt weiss - was einer wird, steht in der Welt. */
	@GameTest(template = "leer")
	public static void weisserRabeBleibtWeiss(GameTestHelper helper) {
		helper.setBlock(new BlockPos(2, 1, 2), Blocks.STONE);
		var rabe = helper.spawn(FyrMod.RABE.get(), new BlockPos(2, 2, 2));
		// A raven placed by helper.spawn must start black. setzeWeiss then forces the white state
		// for the save check.
		if (rabe.istWeiss())
			helper.fail("Ein gesetzter Rabe ist weiss - das soll nur beim Spawn wuerfeln");
		rabe.setzeWeiss(true);

		var etikett = new net.minecraft.nbt.CompoundTag();
		rabe.addAdditionalSaveData(etikett);
		// The key "Weiss" must match what the raven's save code writes.
		if (!etikett.getBoolean("Weiss"))
			helper.fail("Das weisse Gefieder steht nicht im Stand");

		var zweiter = helper.spawn(FyrMod.RABE.get(), new BlockPos(4, 2, 2));
		// A second, separately spawned raven loads the tag, so its white state can only come from
		// the tag.
		zweiter.readAdditionalSaveData(etikett);
		if (!zweiter.istWeiss())
			helper.fail("Geladen ist er wieder schwarz");
		helper.succeed();
	}

	/**
	 * Nach der Hilfe am Kessel bleibt der Kobold sichtbar, sitzt erschoepft
	 * und erholt sich nach einer Weile.
	 */
	@GameTest(template = "leer")
	public static void koboldBleibtAmKessel(GameTestHelper helper) {
		var welt = helper.getLevel();
		var hexe = helper.makeMockServerPlayerInLevel();
		var kobold = FyrMod.KOBOLD.get().create(welt);
		if (kobold == null) { helper.fail("Kein Kobold"); return; }

		helper.setBlock(new BlockPos(2, 1, 2), Blocks.STONE);
		var mitte = helper.absolutePos(new BlockPos(2, 2, 2));
		kobold.tame(hexe);
		kobold.moveTo(mitte.getX() + 0.5, mitte.getY(), mitte.getZ() + 0.5, 0, 0);
		// EntityType.create does not add the entity to the world, so taming, positioning and
		// addFreshEntity are done by hand.
		welt.addFreshEntity(kobold);
		hexe.setPos(mitte.getX() + 1.5, mitte.getY(), mitte.getZ() + 0.5);

		kobold.hilfAmKessel(helper.absolutePos(new BlockPos(3, 2, 2)));
		if (kobold.imDienst() || kobold.isInvisible())
			helper.fail("Er ist am Kessel verschwunden");
		if (!kobold.erschoepft() || !kobold.isOrderedToSit())
			helper.fail("Er sitzt nach dem Sud nicht erschoepft");

		// The kobold is ticked directly, 1202 times, without advancing the level. Exhaustion and
		// sitting must both be gone by then.
		for (int i = 0; i < 1202; i++) kobold.tick();
		if (kobold.erschoepft() || kobold.isOrderedToSit())
			helper.fail("Er erholt sich nicht");
		kobold.discard();
		helper.succeed();
	}

	/** Er kommt nur zu dem, den er erwaehlt hat - der Besuch hat keinen Pakt. */
	@GameTest(template = "leer")
	public static void koboldZeigtSichNurDemErwaehlten(GameTestHelper helper) {
		var welt = helper.getLevel();
		var gast = helper.makeMockServerPlayerInLevel();
		helper.setBlock(new BlockPos(2, 1, 2), Blocks.STONE);
		var abs = helper.absolutePos(new BlockPos(2, 2, 2));

		KoboldEntity.besuche(welt, abs, gast, null, List.of());
		// The search box is the visited block grown by four in every direction, and the visitor
		// must appear inside it.
		var besucher = welt.getEntitiesOfClass(KoboldEntity.class,
			new net.minecraft.world.phys.AABB(abs).inflate(4));
		if (besucher.isEmpty()) { helper.fail("Kein Besuch"); return; }
		if (!gast.getUUID().equals(besucher.get(0).erwaehlt().orElse(null)))
			helper.fail("Der Besuch erwaehlt nicht den Besuchten");
		besucher.get(0).discard();

		// Der Pakt macht den Besitzer zum Erwaehlten.
		var kobold = FyrMod.KOBOLD.get().create(welt);
		if (kobold == null) { helper.fail("Kein Kobold"); return; }
		if (kobold.erwaehlt().isPresent())
			helper.fail("Ein frischer Kobold hat schon einen Erwaehlten");
		var partner = helper.makeMockServerPlayerInLevel();
		kobold.tame(partner);
		if (!partner.getUUID().equals(kobold.erwaehlt().orElse(null)))
			helper.fail("Der Pakt erwaehlt nicht den Partner");
		helper.succeed();
	}

	/** Das Mondbrot saettigt genau einen Balken mehr als Brot. */
	@GameTest(template = "leer")
	public static void mondbrotSaettigtMehrAlsBrot(GameTestHelper helper) {
		var mond = new net.minecraft.world.item.ItemStack(FyrMod.MONDBROT.get())
			.get(net.minecraft.core.component.DataComponents.FOOD);
		var brot = new net.minecraft.world.item.ItemStack(Items.BREAD)
			.get(net.minecraft.core.component.DataComponents.FOOD);
		// One hunger bar is two nutrition points, so bread at 5 requires moon bread at exactly 7.
		// A missing food component on either stack also fails.
		if (mond == null || brot == null || mond.nutrition() != brot.nutrition() + 2)
			helper.fail("Mondbrot gibt nicht genau einen Balken mehr als Brot");
		if (!(FyrMod.MONDBROT.get() instanceof MondbrotItem))
			helper.fail("Mondbrot kennt die Vollmondnacht nicht");
		helper.succeed();
	}

	/** Nur die eigene Zelle seines Zeichens greift nach einem Gegenstand. */
	@GameTest(template = "leer")
	public static void zeichenGreifenNurInDerEigenenZelle(GameTestHelper helper) {
		var welt = helper.getLevel();
		var a = helper.absolutePos(new BlockPos(2, 2, 2));
		var b = a.east(); // eine eigene Zelle daneben

		// Knapp vor dem Rand zu b, aber noch in der Zelle von a.
		var schwebend = new net.minecraft.world.entity.item.ItemEntity(welt,
			a.getX() + 0.98, a.getY() + 0.1, a.getZ() + 0.5,
			new net.minecraft.world.item.ItemStack(Items.PORKCHOP));

		// Worked example: with a at x=10, the item floats at x=10.98. That is inside a's cell
		// [10,11) and 0.02 short of b's cell [11,12), so exactly one of the two checks must be
		// true.
		boolean zuA = KoboldzeichenBlockEntity.gehoertZu(schwebend, a);
		boolean zuB = KoboldzeichenBlockEntity.gehoertZu(schwebend, b);
		if (!zuA || zuB)
			helper.fail("Der Gegenstand gehoert nicht genau einem Zeichen: a=" + zuA + " b=" + zuB);
		helper.succeed();
	}

	/** Zwei Wurfzeichen nebeneinander werfen dasselbe Schaf nur einmal. */
	@GameTest(template = "leer")
	public static void wurfzeichenWirftNurEinmal(GameTestHelper helper) {
		var welt = helper.getLevel();
		helper.setBlock(new BlockPos(2, 1, 2), Blocks.STONE);
		helper.setBlock(new BlockPos(3, 1, 2), Blocks.STONE);
		var a = new BlockPos(2, 2, 2);
		var b = new BlockPos(3, 2, 2);
		var zeichen = FyrMod.KOBOLDZEICHEN.get().defaultBlockState()
			.setValue(KoboldzeichenBlock.ART, Zeichenart.WURF);
		helper.setBlock(a, zeichen);
		helper.setBlock(b, zeichen);
		var beA = (KoboldzeichenBlockEntity) welt.getBlockEntity(helper.absolutePos(a));
		var beB = (KoboldzeichenBlockEntity) welt.getBlockEntity(helper.absolutePos(b));

		var schaf = (net.minecraft.world.entity.animal.Sheep) helper.spawn(
			net.minecraft.world.entity.EntityType.SHEEP, a);
		beA.wirf(schaf);
		// Both signs act on the same sheep in one tick. The first must burn out, and the second
		// must stay because the sheep was already thrown.
		beB.wirf(schaf);

		if (helper.getBlockState(a).is(FyrMod.KOBOLDZEICHEN.get()))
			helper.fail("Das erste Wurfzeichen ist nicht verglommen");
		if (!helper.getBlockState(b).is(FyrMod.KOBOLDZEICHEN.get()))
			helper.fail("Das zweite Zeichen hat doppelt geworfen");
		helper.succeed();
	}

	/** Fuer beide Achsen reicht die Form des Kuebels vom Kessel bis zum Balken. */
	@GameTest(template = "leer")
	public static void hexenkuebelHaengtQuerZumBlick(GameTestHelper helper) {
		var kuebel = FyrMod.HEXENKUEBEL.get();
		var zuestand = kuebel.defaultBlockState();
		if (!zuestand.hasProperty(HexenkuebelBlock.AXIS)) {
			helper.fail("Der Kuebel kennt keine Achse");
			return;
		}
		for (var achse : new Direction.Axis[]{Direction.Axis.X, Direction.Axis.Z}) {
			var form = zuestand.setValue(HexenkuebelBlock.AXIS, achse)
				.getShape(helper.getLevel(), helper.absolutePos(new BlockPos(2, 2, 2)));
			// For both axes, the shape must reach from at most 0.07 up to at least 0.99 of the
			// block height.
			if (form.max(Direction.Axis.Y) < 0.99 || form.min(Direction.Axis.Y) > 0.07)
				helper.fail("Die Form reicht nicht vom Kessel bis zum Balken: " + achse);
		}
		helper.succeed();
	}

	/** Jeder Kobold traegt seine Farbe; die Farbe steht in der Welt. */
	@GameTest(template = "leer")
	public static void koboldTraegtEineVonVierFarben(GameTestHelper helper) {
		helper.getLevel();
		helper.setBlock(new BlockPos(2, 1, 2), Blocks.STONE);
		var gesehen = new java.util.HashSet<Integer>();
		for (int i = 0; i < 40; i++) {
			var kobold = helper.spawn(FyrMod.KOBOLD.get(), new BlockPos(2, 2, 2));
			int v = kobold.variante();
			// The variant must lie in 0 to 3.
			if (v < 0 || v >= 4) { helper.fail("Variante ausser Rand: " + v); }
			gesehen.add(v);
			kobold.discard();
		}
		// Vierzig Kobolde, vier Farben: mindestens drei muessen auftauchen.
		if (gesehen.size() < 3) helper.fail("In vierzig Kobolden nur " + gesehen.size() + " Farben");

		var kobold = helper.spawn(FyrMod.KOBOLD.get(), new BlockPos(2, 2, 2));
		kobold.setVariante(3);
		var etikett = new net.minecraft.nbt.CompoundTag();
		kobold.addAdditionalSaveData(etikett);
		// Resetting to 0 before the read proves that the read restores 3 rather than leaving the
		// value untouched.
		kobold.setVariante(0);
		kobold.readAdditionalSaveData(etikett);
		if (kobold.variante() != 3) helper.fail("Die Farbe ueberlebt das Speichern nicht");
		kobold.discard();
		helper.succeed();
	}

	/** Die Jaegertruppe waechst mit dem, was die Hexe freigeschaltet hat. */
	@GameTest(template = "leer")
	public static void jaegertruppWaechstMitDerHexe(GameTestHelper helper) {
		var spieler = helper.makeMockServerPlayerInLevel();
		if (FyrMod.istHexe(spieler)) helper.fail("Ein frischer Spieler gilt schon als Hexe");
		FyrMod.stillFreischalten(spieler, "werkstatt");
		// Die Werkstatt allein macht keine Hexe.
		if (FyrMod.istHexe(spieler))
			helper.fail("Die Werkstatt allein macht schon zur Hexe - "
				+ "dann wird ein Nonmagus schon ueberfallen");
		FyrMod.stillFreischalten(spieler, "schleierblick");
		// Auch der Schleierblick allein macht keine Hexe.
		if (FyrMod.istHexe(spieler))
			helper.fail("Der Schleierblick allein macht schon zur Hexe");
		FyrMod.stillFreischalten(spieler, "koboldpakt");
		if (!FyrMod.istHexe(spieler))
			helper.fail("Nach dem Koboldpakt gilt man nicht als Hexe");
		// Unlocks add up on the same player: after koboldpakt one hunter comes, after lektion_2
		// two, and after ritualmagie three.
		if (HexenjaegerEntity.truppGroesse(spieler) != 1)
			helper.fail("Nach dem Pakt kommt nicht genau einer");

		FyrMod.stillFreischalten(spieler, "lektion_2");
		if (HexenjaegerEntity.truppGroesse(spieler) != 2)
			helper.fail("Nach der dritten Lektion kommen nicht zwei");

		FyrMod.stillFreischalten(spieler, "ritualmagie");
		if (HexenjaegerEntity.truppGroesse(spieler) != 3)
			helper.fail("Nach der Ritualmagie kommen nicht drei");

		// Einen Tag nach dem letzten Ueberfall kommen sie noch nicht wieder.
		long truppTag = helper.getLevel().getDayTime() / 24000L;
		// Worked example: a dayTime of 50000 is day 2, so the last raid is recorded on day 1, and
		// darfKommen for day 2 must be false.
		spieler.setData(FyrMod.ATT_JAEGER_TAG, truppTag - 1);
		if (Jaegerwache.darfKommen(spieler, truppTag))
			helper.fail("Ein Tag nach dem letzten Ueberfall kommen sie schon wieder");
		helper.succeed();
	}

	/**
	 * A hunter hunts only a player with koboldpakt. It carries a crossbow, its type is in the
	 * raven's warning tag, and it trades with the herb woman but not with the witch.
	 */
	@GameTest(template = "leer")
	public static void jaegerJagenNurHexen(GameTestHelper helper) {
		helper.getLevel();
		helper.setBlock(new BlockPos(2, 1, 2), Blocks.STONE);
		var jaeger = helper.spawn(FyrMod.HEXENJAEGER.get(), new BlockPos(2, 2, 2));
		var wanderer = helper.makeMockServerPlayerInLevel();
		var hexe = helper.makeMockServerPlayerInLevel();
		var kraeuterfrau = helper.makeMockServerPlayerInLevel();
		FyrMod.stillFreischalten(kraeuterfrau, "werkstatt");
		FyrMod.stillFreischalten(kraeuterfrau, "schleierblick");

		// Der Schleierblick allein reicht nicht: erst der Koboldpakt macht zur Hexe.
		if (jaeger.istBeute(kraeuterfrau))
			helper.fail("Er jagt schon eine Kraeuterfrau ohne Koboldpakt");
		FyrMod.stillFreischalten(hexe, "koboldpakt");
		if (jaeger.istBeute(wanderer) || !jaeger.istBeute(hexe))
			helper.fail("Er unterscheidet Hexe und Wanderer nicht");

		if (!jaeger.getMainHandItem().is(Items.CROSSBOW))
			helper.fail("Er kommt ohne Armbrust");
		if (!jaeger.getType().is(RabeEntity.WARNT_VOR))
			helper.fail("Der Rabe warnt nicht vor ihm");

		// Im Lager tauscht er Silber gegen Smaragde.
		jaeger.setImLager(true);
		var angebote = jaeger.getOffers();
		// A trade counts when its first cost is a silver bar and its result is emeralds. Other
		// offers may exist alongside it.
		boolean silberHandel = angebote.stream().anyMatch(o ->
			o.getBaseCostA().is(FyrMod.SILBERBARREN.get()) &&
			o.getResult().is(Items.EMERALD));
		if (!silberHandel) helper.fail("Er tauscht kein Silber gegen Smaragde");

		// Der Kraeuterfrau oeffnet er das Handelsfenster, der Hexe nicht.
		jaeger.mobInteract(kraeuterfrau, net.minecraft.world.InteractionHand.MAIN_HAND);
		if (jaeger.getTradingPlayer() == null)
			helper.fail("Er handelt nicht mit der Kraeuterfrau, obwohl sie kein Trickster ist");
		// Clears the trade partner from the previous call, so the witch check below cannot pass on
		// leftover state.
		jaeger.setTradingPlayer(null);
		jaeger.mobInteract(hexe, net.minecraft.world.InteractionHand.MAIN_HAND);
		if (jaeger.getTradingPlayer() != null)
			helper.fail("Er oeffnet der Hexe das Handelsfenster");

		// Nur ein Teil seiner Bolzen ist aus Silber.
		int silber = 0;
		for (int i = 0; i < 200; i++) {
			if (jaeger.getProjectile(jaeger.getMainHandItem()).is(FyrMod.SILBERPFEIL.get()))
				silber++;
		}
		// 15 to 80 silver bolts in 200 draws is a share of 7.5 to 40 percent. The draw is random,
		// so the band is kept wide.
		if (silber < 15 || silber > 80)
			helper.fail("Silberbolzen in 200 Schuessen: " + silber);
		jaeger.discard();
		helper.succeed();
	}

	/** Die kleinen Strukturen sind eingetragen und ihre Schablonen laden. */
	@GameTest(template = "leer")
	public static void kleineStrukturenSindDa(GameTestHelper helper) {
		ServerLevel welt = helper.getLevel();
		var strukturen = welt.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.STRUCTURE);
		// Each name must exist both in the structure registry and as a loadable template.
		String[] namen = {"wegschrein", "brunnen", "moorgrab", "verbrannte_huette", "jaegerlager", "wunschbrunnen"};

		for (var name : namen) {
			var id = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fyr", name);
			if (!strukturen.containsKey(id))
				helper.fail("Struktur fehlt: " + name);
			if (welt.getStructureManager().get(id).isEmpty())
				helper.fail("Schablone laedt nicht: " + name);
		}

		var brunnen = welt.getStructureManager()
			.get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fyr", "wunschbrunnen"));
		if (brunnen.isEmpty()) {
			helper.fail("Der Wunschbrunnen laedt nicht");
		} else {
			var roh = brunnen.get().save(new net.minecraft.nbt.CompoundTag());
			// Ten is the NBT type id for compound tags. Each block's "state" below is an index
			// into this palette, so an index left at -1 means the name was not found and no block
			// can match it.
			var palette = roh.getList("palette", 10);
			int steinIndex = -1;
			int wasserIndex = -1;
			for (int i = 0; i < palette.size(); i++) {
				String blockName = palette.getCompound(i).getString("Name");
				if ("fyr:wunschstein".equals(blockName)) steinIndex = i;
				else if ("minecraft:water".equals(blockName)) wasserIndex = i;
			}
			if (steinIndex < 0) helper.fail("Im Wunschbrunnen steckt kein Wunschstein");
			if (wasserIndex < 0) helper.fail("Im Wunschbrunnen steht kein Wasser");
			// Genau ein Wunschstein und mindestens zwei Wasser.
			int steine = 0;
			int wasser = 0;
			for (var b : roh.getList("blocks", 10)) {
				int zustand = ((net.minecraft.nbt.CompoundTag) b).getInt("state");
				// A palette name listed twice keeps only its last index, so blocks using the
				// earlier index are not counted.
				if (zustand == steinIndex) steine++;
				else if (zustand == wasserIndex) wasser++;
			}
			if (steine != 1)
				helper.fail("Der Wunschbrunnen hat " + steine + " Wunschsteine statt einem");
			if (wasser < 2)
				helper.fail("Im Schacht stehen nur " + wasser + " Wasser");
		}

		// Im Lager stehen genau zwei Jaeger.
		var lager = welt.getStructureManager()
			.get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fyr", "jaegerlager"));
		if (lager.isPresent()) {
			var roh = lager.get().save(new net.minecraft.nbt.CompoundTag());
			int jaeger = 0;
			for (var e : roh.getList("entities", 10)) {
				// Template entities keep their id inside the "nbt" compound. Exactly two hunters
				// must be stored.
				if ("fyr:hexenjaeger".equals(((net.minecraft.nbt.CompoundTag) e).getCompound("nbt").getString("id")))
					jaeger++;
			}
			if (jaeger != 2) helper.fail("Das Lager hat " + jaeger + " Jaeger statt 2");
		}
		helper.succeed();
	}

	/** Die Tauschschale handelt um Mitternacht, nicht wann es einfaellt. */
	@GameTest(template = "leer")
	public static void tauschschaleTauschtUmMitternacht(GameTestHelper helper) {
		final var welt = helper.getLevel();
		BlockPos pos = new BlockPos(2, 2, 2);
		helper.setBlock(pos.below(), Blocks.STONE);
		helper.setBlock(pos, FyrMod.TAUSCHSCHALE.get());
		BlockPos abs = helper.absolutePos(pos);
		var be = (TauschschaleBlockEntity) welt.getBlockEntity(abs);

		// Am Mittag des aktuellen Tages legen.
		long tag = welt.getDayTime() / 24000L;
		// Worked example: a dayTime of 30000 gives day 1 and noon at 30000. The due time below is
		// then 1*24000+18000+5 = 42005, five ticks past midnight.
		long mittag = tag * 24000L + 6000L;
		welt.setDayTime(mittag);
		be.lege(new ItemStack(Items.DIRT));
		if (be.tauschFaellig(welt)) helper.fail("Am Mittag will sie tauschen");

		// Um Mitternacht ist er faellig - und er bleibt es nicht.
		welt.setDayTime(tag * 24000L + 18000L + 5L);
		if (!be.tauschFaellig(welt)) helper.fail("Um Mitternacht tauscht sie nicht");
		be.tausche(welt, abs);
		// The exchange must replace the dirt with something that is not empty.
		if (be.inhalt().is(Items.DIRT) || be.inhalt().isEmpty())
			helper.fail("Nach dem Tausch liegt noch die Erde da: " + be.inhalt());

		// In derselben Nacht nicht noch einmal.
		if (be.tauschFaellig(welt)) helper.fail("Sie tauscht in derselben Nacht ein zweites Mal");

		// Abgebaut gibt sie eine Holzschale, nicht sich selbst.
		var drops = net.minecraft.world.level.block.Block.getDrops(
			helper.getBlockState(pos), welt, abs, be);
		// The drops must contain a bowl and must not contain the exchange bowl's own item.
		if (drops.stream().noneMatch(d -> d.is(Items.BOWL))
			|| drops.stream().anyMatch(d -> d.is(FyrMod.TAUSCHSCHALE_ITEM.get())))
			helper.fail("Abgebaut gibt sie nicht nur eine Holzschale: " + drops);
		helper.succeed();
	}
}

package com.norvifen.block.entity;

import com.norvifen.FyrMod;
import com.norvifen.entity.FaeEntity;
import com.norvifen.entity.KoboldEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.VisibleForDebug;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Der Steinaltar.
 *
 * Drei Abläufe, ein Sockel:
 *  1) das Fae-Ritual: Hexenherz + Nacht im Steinkreis, die Gabe versinkt, die Fae kommt
 *  2) ein Buch fliegt heran und wartet auf seinen Sieger
 *  3) die Heimholung: Traene als Bindung, Amethyst-Scherben als Proben,
 *     die Rückholung
 */
public class SteinaltarBlockEntity extends SyncbarBlockEntity {

	/** Ticks, die die Gabe schwebt, bevor sie sinkt. */
	private static final int SCHWEBEN = 50;
	/** Ticks des Versinkens. */
	private static final int SINKEN = 40;
	/** Der Steinkreis — nur dort wirkt der Altar. */
	private static final ResourceLocation STEINKREIS =
			ResourceLocation.fromNamespaceAndPath("fyr", "steinkreis");

	/** Was aufliegt. Leer = kein Ritual. */
	private ItemStack gabe = ItemStack.EMPTY;
	/** -1 = ruht. */
	private int ablauf = -1;
	/** Wer die Gabe brachte. */
	private UUID geber;

	/** Ticks, in denen das Buch zum Sockel fliegt. */
	private static final int BUCHFLUG = 70;

	/** Das Buch auf dem Sockel. Leer = nichts aufliegend. */
	private ItemStack buch = ItemStack.EMPTY;
	/** Wer es errang — nur der nimmt es auf. */
	private UUID sieger;
	/** -1 = ruht; sonst der Flug-Tick. */
	private int buchflug = -1;
	/** Von wo das Buch heranfliegt. */
	private Vec3 buchVon;
	/** Sanfte Drehung auf dem Sockel. */
	private float drehung, drehungAlt;
	/** Drehung des Buchs um die Hochachse. */
	private float buchDrehung, buchDrehungAlt;
	/** Kippen des Buchs um die Querachse. */
	private float buchKippen, buchKippenAlt;

	/** Dauer der Heimholung in Ticks. */
	public static final int HEIMHOLUNG = 120;
	/** Amethyst-Scherben, die die Traene einsammeln muss — fest. */
	public static final int SCHERBEN = 4;

	/** Die Koboldtraene. Leer = kein Ritual im Gange. */
	private ItemStack traene = ItemStack.EMPTY;
	/** Wer die Traene legte. */
	private UUID traenenherr;
	/** Wie viele Proben bisher eingesammelt sind. */
	private int scherben;
	/** Tick der Heimholung — -1 = ruht. */
	private int heimholung = -1;
	/** Für die sanfte Drehung der Traene auf dem Sockel. */
	private int traeneTicks;

	public SteinaltarBlockEntity(BlockPos pos, BlockState state) {
		super(FyrMod.STEINALTAR_BE.get(), pos, state);
	}

	public ItemStack gabe() {
		return gabe;
	}

	/** 0..1 — wie tief die Gabe schon in den Sockel sinkt. */
	public float versunken(float partialTick) {
		if (ablauf < SCHWEBEN) {
			return 0f;
		}
		// Returns zero while the gift floats, then rises linearly. At ablauf 70 with no partial
		// tick it gives (70 - 50) / 40 = 0.5.
		return Math.min(1f, (ablauf - SCHWEBEN + partialTick) / SINKEN);
	}

	/** Drehung des Buchs um die Hochachse. */
	public float buchDrehung(float a) {
		return Mth.lerp(a, buchDrehungAlt, buchDrehung);
	}

	/** Kippen des Buchs um die Querachse. */
	public float buchKippen(float a) {
		return Mth.lerp(a, buchKippenAlt, buchKippen);
	}

	/**
	 * This rotation is shared by the gift, the waiting tear and the homecoming. Only one of them
	 * advances it per tick.
	 */
	public float drehung(float a) {
		return Mth.lerp(a, drehungAlt, drehung);
	}

	public float alter(float a) {
		return ablauf + a;
	}

	/** Die Heimholungs-Traene, die hier wartet. Leer = kein Ritual im Gange. */
	public ItemStack traene() {
		return traene;
	}

	/** Ticks, wie lange die Traene schon wartet — fürs Schweben/Drehen. */
	public float traeneAlter(float a) {
		return traeneTicks + a;
	}

	/** Wie viele Proben bisher eingesammelt sind. */
	public int scherbenzahl() {
		return scherben;
	}

	/** 0..1 — Fortschritt der Heimholung, -1 wenn sie ruht. */
	public float heimholung(float a) {
		if (heimholung < 0) {
			return -1f;
		}
		// At tick 60 this gives 0.5. The cap at 1 covers the partial tick at the very end.
		return Math.min(1f, (heimholung + a) / (float) HEIMHOLUNG);
	}

	/** Steht der Sockel im Steinkreis? */
	private boolean imSteinkreis(ServerLevel hier) {
		var kreis = hier.registryAccess().registryOrThrow(Registries.STRUCTURE).get(STEINKREIS);
		return kreis != null && hier.structureManager().getStructureWithPieceAt(worldPosition, kreis).isValid();
	}

	/** Legt die Traene auf den Sockel oder eine Probe-Scherbe dazu. */
	public boolean legeTraene(ItemStack stack, Player spieler) {
		if (!(level instanceof ServerLevel hier) || !(spieler instanceof ServerPlayer geber)) {
			return false;
		}
		// A shard is only taken while a tear lies. A second tear offered while one is already
		// waiting falls through to false.
		if (!traene.isEmpty() && stack.is(Items.AMETHYST_SHARD)) {
			return legeScherbe(hier, stack, geber);
		}
		if (traene.isEmpty() && stack.is(FyrMod.KOBOLDTRAENE.get())) {
			if (!imSteinkreis(hier)) {
				geber.displayClientMessage(Component.translatable("fyr.fae.falscher_ort"), true);
				return false;
			}
			if (geber.getData(FyrMod.ATT_VERTRAUTER_NAME).isEmpty()) {
				// Nur wer einen Vertrauten hat, kann die Traene legen.
				geber.displayClientMessage(Component.translatable("fyr.heimholung.fremd"), true);
				return false;
			}
			// Only one item is placed, whatever the stack size. Players with infinite materials
			// keep theirs.
			traene = stack.copyWithCount(1);
			traenenherr = geber.getUUID();
			scherben = 0;
			if (!geber.hasInfiniteMaterials()) {
				stack.shrink(1);
			}
			level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.9F, 1.5F);
			hier.sendParticles(ParticleTypes.END_ROD, worldPosition.getX() + 0.5,
					worldPosition.getY() + 1.2, worldPosition.getZ() + 0.5, 12, 0.2, 0.2, 0.2, 0.02);
			geber.displayClientMessage(Component.translatable("fyr.heimholung.traene"), true);
			sync();
			return true;
		}
		return false;
	}

	/**
	 * Wie {@code legeTraene}, aber ohne Prüfung des Steinkreises und ohne Verbrauch,
	 * Ton oder Meldung beim Legen der Traene. Scherben-Prüfungen bleiben wie gehabt.
	 */
	@VisibleForDebug
	public boolean legeTraeneOhneOrt(ItemStack stack, Player spieler) {
		if (!(level instanceof ServerLevel hier) || !(spieler instanceof ServerPlayer geber)) {
			return false;
		}
		if (!traene.isEmpty() && stack.is(Items.AMETHYST_SHARD)) {
			return legeScherbe(hier, stack, geber);
		}
		if (traene.isEmpty() && stack.is(FyrMod.KOBOLDTRAENE.get())
				&& !geber.getData(FyrMod.ATT_VERTRAUTER_NAME).isEmpty()) {
			traene = stack.copyWithCount(1);
			traenenherr = geber.getUUID();
			scherben = 0;
			sync();
			return true;
		}
		return false;
	}

	/** Geteilter Scherben-Teil beider Legen-Wege. */
	private boolean legeScherbe(ServerLevel hier, ItemStack stack, ServerPlayer geber) {
		// Once four shards lie or the homecoming is running, further shards are refused without a
		// message and nothing is consumed.
		if (heimholung < 0 && scherben < SCHERBEN) {
			if (!geber.getUUID().equals(traenenherr)) {
				// Nur wer die Traene legte, darf Scherben dazulegen.
				geber.displayClientMessage(Component.translatable("fyr.heimholung.fremd"), true);
				return false;
			}
			scherben++;
			if (!geber.hasInfiniteMaterials()) {
				stack.shrink(1);
			}
			// The pitch climbs with each shard: the first plays at 1.08, the fourth at 1.62.
			level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.8F, 0.9F + scherben * 0.18F);
			hier.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 1.0F),
					worldPosition.getX() + 0.5, worldPosition.getY() + 1.2, worldPosition.getZ() + 0.5,
					10, 0.35, 0.15, 0.35, 0.01);
			if (scherben >= SCHERBEN) {
				// Alle Proben liegen — die Heimholung beginnt.
				heimholung = 0;
				level.playSound(null, worldPosition, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.8F, 1.3F);
				geber.displayClientMessage(Component.translatable("fyr.heimholung.beginnt"), true);
			} else {
				geber.displayClientMessage(Component.translatable("fyr.heimholung.scherbe", scherben, SCHERBEN), true);
			}
			sync();
			return true;
		}
		return false;
	}

	/** Legt ein Hexenherz auf — nur mit Wissen, im Steinkreis, bei Nacht und ohne Fae in der Nähe. */
	public boolean legeAuf(ItemStack stack, Player spieler) {
		if (!stack.is(FyrMod.HEXENHERZ.get()) || !(level instanceof ServerLevel hier) || !(spieler instanceof ServerPlayer geber)) {
			return false;
		}
		// Every check runs before anything is consumed, so a refused offering costs nothing. The
		// order of the checks decides which message the player sees.
		if (!gabe.isEmpty()) {
			geber.displayClientMessage(Component.translatable("fyr.fae.liegt_schon"), true);
			return false;
		}
		if (!FyrMod.hatErreicht(geber, "steinkreis_wissen")) {
			geber.displayClientMessage(Component.translatable("fyr.fae.kein_wissen"), true);
			return false;
		}
		var kreis = hier.registryAccess().registryOrThrow(Registries.STRUCTURE).get(STEINKREIS);
		if (kreis == null || !hier.structureManager().getStructureWithPieceAt(worldPosition, kreis).isValid()) {
			geber.displayClientMessage(Component.translatable("fyr.fae.falscher_ort"), true);
			return false;
		}
		if (!level.isNight()) {
			geber.displayClientMessage(Component.translatable("fyr.fae.kein_mond"), true);
			return false;
		}
		// Nur eine Fae in der Nähe zur gleichen Zeit.
		if (!hier.getEntitiesOfClass(FaeEntity.class, new AABB(worldPosition).inflate(24.0)).isEmpty()) {
			geber.displayClientMessage(Component.translatable("fyr.fae.schon_da"), true);
			return false;
		}
		gabe = stack.copyWithCount(1);
		this.geber = geber.getUUID();
		ablauf = 0;
		if (!geber.hasInfiniteMaterials()) {
			stack.shrink(1);
		}
		level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.9F, 0.7F);
		sync();
		return true;
	}

	/**
	 * Die Heimholung, Tick für Tick.
	 *
	 *  <ul>
	 *  <li>0..80: die Proben kreisen enger, Ton um Ton.</li>
	 *  <li>80..110: der Faden zieht nach innen.</li>
	 *  <li>ab 120: die Rückholung.</li>
	 *  </ul>
	 */
	private void heimholungTick(Level level, BlockPos pos) {
		heimholung++;
		traeneTicks++;
		double mx = pos.getX() + 0.5, my = pos.getY() + 1.2, mz = pos.getZ() + 0.5;

		// The client counts the phase locally but never finishes it. Only the server reaches
		// holeHeim, and the reset reaches the client through sync.
		if (level.isClientSide) {
			// Clientseite: nur die Drehung der Traene, schneller mit dem Fortschritt.
			float s = heimholung / (float) HEIMHOLUNG;
			drehungAlt = drehung;
			drehung = (drehung + 1.1f + s * 11.0f) % 360f;
			// Once the angle wraps, the previous value is moved down a full turn so interpolation
			// still runs forward. For example, 359.5 plus 1.1 gives 0.6, and the previous 359.5
			// becomes -0.5.
			if (drehungAlt > drehung) {
				drehungAlt -= 360f;
			}
			return;
		}
		if (!(level instanceof ServerLevel hier)) {
			return;
		}

		if (heimholung < 80) {
			// Die Proben kreisen, Resonanzton alle 20 Ticks.
			double anteil = heimholung / 80.0;
			// The orbit narrows from 0.52 towards 0.286 by the end of the phase. At tick 40, for
			// example, it is 0.403.
			double weite = 0.52 * (1.0 - anteil * 0.45);
			double bahn = heimholung * 0.26;
			for (int i = 0; i < 4; i++) {
				double w = bahn + i * (Math.PI / 2);
				// Jede Probe als kleiner Schweif — drei Punkte dahinter, kleiner werdend.
				for (int zurueck = 0; zurueck < 3; zurueck++) {
					double ws = w - zurueck * 0.13;
					hier.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 0.85f - zurueck * 0.2f),
							mx + Math.cos(ws) * weite, my + 0.02 + Math.sin(heimholung * 0.07 + i * 1.6) * 0.05,
							mz + Math.sin(ws) * weite, 1, 0.01, 0.01, 0.01, 0);
				}
			}
			if (heimholung % 3 == 0) {
				// Lichtfunken im Hof — zum Ende hin mehr.
				double hof = 0.22 + Math.sin(heimholung * 0.11) * 0.05;
				// This gives two sparks in the first third, three in the middle third and four in
				// the last third, since anteil stays below 1.
				for (int i = 0; i < 2 + (int) (anteil * 3); i++) {
					double w = level.getRandom().nextDouble() * Math.PI * 2;
					hier.sendParticles(ParticleTypes.END_ROD, mx + Math.cos(w) * hof, my - 0.05,
							mz + Math.sin(w) * hof, 1, 0, 0.012, 0, 0.004);
				}
			}
			if (heimholung % 8 == 0) {
				hier.sendParticles(ParticleTypes.ENCHANT, mx, my - 0.5, mz, 3, 0.3, 0.1, 0.3, 0.35);
			}
			if (heimholung % 20 == 0) {
				level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.5F, 1.1F + (float) anteil * 0.6F);
			}
			return;
		}
		if (heimholung < 110) {
			// Der Faden zieht nach innen.
			double rest = (110 - heimholung) / 30.0; // 1 → 0
			double zu = 1.0 - rest;
			for (int i = 0; i < 10; i++) {
				double w = heimholung * 0.45 + i * (Math.PI / 5);
				double r = rest * 0.5 + 0.04;
				hier.sendParticles(ParticleTypes.END_ROD, mx + Math.cos(w) * r, my - 0.2 + zu * 0.45 + i * 0.012,
						mz + Math.sin(w) * r, 1, 0, 0.02, 0, 0.006);
			}
			if (heimholung % 2 == 0) {
				// Schleierstaub, der sich zur Mitte zusammenzieht.
				for (int i = 0; i < 4; i++) {
					double w = level.getRandom().nextDouble() * Math.PI * 2;
					hier.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 1.1f),
							mx + Math.cos(w) * rest * 0.35, my + zu * 0.2, mz + Math.sin(w) * rest * 0.35,
							1, 0, 0, 0, 0);
				}
			}
			if (heimholung == 80) {
				level.playSound(null, pos, SoundEvents.CONDUIT_ACTIVATE, SoundSource.BLOCKS, 0.7F, 1.4F);
			}
			if (heimholung == 100) {
				level.playSound(null, pos, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 0.4F, 1.8F);
			}
			return;
		}
		// Die Rückholung.
		if (heimholung >= HEIMHOLUNG) {
			holeHeim(hier, pos);
		}
	}

	/**
	 * Die Rückholung: Blitz, Strahlenkranz, dann kehrt der Kobold zur Hexe zurück.
	 */
	private void holeHeim(ServerLevel hier, BlockPos pos) {
		// All tear state is cleared first. The owner is looked up from traenenherr before that
		// field is nulled a few lines further down.
		heimholung = -1;
		traene = ItemStack.EMPTY;
		scherben = 0;
		traeneTicks = 0;
		// Wer die Traene legte und online ist, erhält den Pakt.
		var heimholt = traenenherr == null ? null : hier.getServer().getPlayerList().getPlayer(traenenherr);
		if (heimholt != null) {
			heimholt.setData(FyrMod.ATT_PAKT, true);
		}
		traenenherr = null;

		double bx = pos.getX() + 0.5, by = pos.getY() + 1.3, bz = pos.getZ() + 0.5;
		// Blitz und Strahlenkranz.
		hier.sendParticles(ParticleTypes.FLASH, bx, by, bz, 1, 0, 0, 0, 0);
		for (int i = 0; i < 28; i++) {
			// The step is 2π/28, so the 28 rays are spread evenly around the full circle.
			double w = i * 0.2243994752564138, wn = 0.42;
			hier.sendParticles(ParticleTypes.END_ROD, bx + Math.cos(w) * 0.15, by - 0.1, bz + Math.sin(w) * 0.15,
					0, Math.cos(w) * wn, 0.02, Math.sin(w) * wn, 0.5);   // Strahl nach außen
		}
		hier.sendParticles(ParticleTypes.END_ROD, bx, by, bz, 30, 0.12, 0.5, 0.12, 0.22);
		hier.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 1.5F), bx, by - 0.1, bz, 50, 0.45, 0.35, 0.45, 0.06);
		hier.sendParticles(ParticleTypes.ENCHANT, bx, by + 0.8, bz, 40, 0.2, 0.4, 0.2, 0.9);
		hier.playSound(null, pos, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 1.0F, 1.2F);
		hier.playSound(null, pos, SoundEvents.ENDERMAN_TELEPORT, SoundSource.NEUTRAL, 0.8F, 0.7F);
		hier.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.0F, 0.8F);

		if (heimholt == null) {
			// Die Hexe ist nicht online: die Traene fällt als Item auf den Sockel zurück.
			hier.addFreshEntity(new ItemEntity(hier,
					pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
					new ItemStack(FyrMod.KOBOLDTRAENE.get())));
			sync();
			return;
		}

		float dreh = heimholt.getYRot() + 180f;
		KoboldEntity.kehreZurueck(hier, heimholt,
				new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5), dreh);
		FyrMod.fluestere(heimholt, Component.translatable("fyr.heimholung.zurueck"));
		sync();
	}

	/** Empfängt das Buch für den Sieger — es fliegt von {@code von} heran. */
	public void empfangeBuch(ServerPlayer sieger, Vec3 von) {
		this.buch = new ItemStack(FyrMod.SCHRIFTROLLE.get());
		this.sieger = sieger.getUUID();
		buchflug = 0;
		buchVon = von;
		// Receiving a book also ends any offering that is still sinking.
		gabe = ItemStack.EMPTY; // die Gabe ist verbraucht
		ablauf = -1;
		sync();
	}

	public ItemStack buch() {
		return buch;
	}

	/** 0..1 — wie weit das Buch schon zum Sockel geflogen ist. */
	public float buchflug(float a) {
		if (buchflug < 0) {
			// A book at rest reports a finished flight, so it is drawn on the socket.
			return 1;
		}
		return Math.min(1, (buchflug + a) / (float) BUCHFLUG);
	}

	/** Von wo das Buch heranfliegt; null, wenn es nicht fliegt. */
	@Nullable
	public Vec3 buchVon() {
		return buchVon;
	}

	/** Nimmt das Buch an sich — nur der Sieger. */
	public boolean nimmBuch(Player spieler) {
		if (buch.isEmpty() || buchflug >= 0) {
			return false; // kein Buch oder noch im Flug
		}
		// With no recorded winner, for example after loading a save without a Sieger tag, anyone
		// may take the book.
		if (sieger != null && !sieger.equals(spieler.getUUID())) {
			spieler.displayClientMessage(Component.translatable("fyr.fae.nicht_deins"), true);
			return false;
		}
		FyrMod.gib(spieler, buch);
		buch = ItemStack.EMPTY;
		sieger = null;
		if (level != null) {
			level.playSound(null, worldPosition, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.9F, 0.8F);
		}
		sync();
		return true;
	}

	public static void tick(Level level, BlockPos pos, SteinaltarBlockEntity altar) {
		// The branches are ordered and each one returns. A flying book pauses every other ritual,
		// a running homecoming pauses the waiting tear, and a lying tear keeps the gift from
		// sinking.
		if (altar.buchflug >= 0) {
			altar.buchTick(level, pos);
			return;
		}
		if (!altar.buch.isEmpty() && level.isClientSide) {
			// Passing 0 keeps the base rotation and lets the tilt settle back to level.
			altar.dreheBuch(0f); // dreht sich sacht auf dem Sockel
		}
		if (altar.heimholung >= 0) {
			altar.heimholungTick(level, pos);
			return;
		}
		if (!altar.traene.isEmpty()) {
			altar.traeneTicks++;
			if (level.isClientSide) {
				altar.drehungAlt = altar.drehung;
				altar.drehung = (altar.drehung + 1.1f) % 360f;
				if (altar.drehungAlt > altar.drehung) {
					altar.drehungAlt -= 360f;
				}
			} else if (level.getGameTime() % 20 == 0 && level instanceof ServerLevel hier) {
				hier.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5,
						pos.getY() + 1.2, pos.getZ() + 0.5, 1, 0.12, 0.08, 0.12, 0.005);
			}
			return;
		}
		if (altar.ablauf < 0 || altar.gabe.isEmpty()) {
			return;
		}
		altar.ablauf++;
		if (level.isClientSide) {
			float s = altar.versunken(0f);
			altar.drehungAlt = altar.drehung;
			altar.drehung = (altar.drehung + 1.6f + s * 6.0f) % 360f;
			if (altar.drehungAlt > altar.drehung) {
				altar.drehungAlt -= 360f;
			}
			altar.funken(level, pos);
			return;
		}
		// The bloom sounds exactly when floating ends and sinking begins.
		if (altar.ablauf == SCHWEBEN) {
			level.playSound(null, pos, SoundEvents.SCULK_CATALYST_BLOOM, SoundSource.BLOCKS, 1.0F, 0.6F);
		}
		// Fires at tick 90, when the gift has fully sunk.
		if (altar.ablauf >= SCHWEBEN + SINKEN) {
			altar.vollende((ServerLevel) level, pos);
		}
	}

	/** Flug des Buchs — der Client animiert, der Server spielt Töne und die Ankunft. */
	private void buchTick(Level level, BlockPos pos) {
		buchflug++;
		if (level.isClientSide) {
			float t = Math.min(1f, buchflug / (float) BUCHFLUG);
			// The spin boost stays full until three quarters of the flight, then fades linearly.
			// At t = 0.9 it is 0.4, and on arrival it is 0.
			dreheBuch(t < 1f ? Math.min(1f, (1f - t) * 4f) : 0f);
			buchFunken(level, pos);
			return;
		}
		if (buchflug == 1) {
			level.playSound(null, pos, SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.BLOCKS, 0.9F, 0.6F);
		}
		if (buchflug >= BUCHFLUG) {
			buchflug = -1;
			buchVon = null;
			ServerLevel hier = (ServerLevel) level;
			hier.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 2.2F),
					pos.getX() + 0.5, pos.getY() + 1.3, pos.getZ() + 0.5, 40, 0.4, 0.3, 0.4, 0.06);
			hier.sendParticles(ParticleTypes.SOUL, pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5,
					15, 0.35, 0.25, 0.35, 0.04);
			level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.2F, 0.6F);
			level.playSound(null, pos, SoundEvents.BOOK_PUT, SoundSource.BLOCKS, 1.0F, 0.7F);
			sync();
		}
	}

	/**
	 * Drehung und Kippen des Buchs. {@code balken} > 0 beschleunigt beides; bei 0 dreht
	 * das Buch im Grundtempo weiter und kippt zurück bis zur nächsten Ruhelage.
	 */
	private void dreheBuch(float balken) {
		// Drehen: Grundtempo plus Schwung.
		buchDrehungAlt = buchDrehung;
		buchDrehung = (buchDrehung + 0.7f + 9f * balken) % 360f;
		if (buchDrehungAlt > buchDrehung) {
			buchDrehungAlt -= 360f;
		}

		// Kippen: nur mit Schwung; ohne Schwung weiter bis zur nächsten 0.
		buchKippenAlt = buchKippen;
		if (balken > 0f) {
			buchKippen = (buchKippen + 6f * balken) % 360f;
		} else if (buchKippen != 0f) {
			// Distance to the next full turn, which stays within 0..360 because of the outer
			// modulo. At 355 it is 5, so the tilt snaps to 0. At 100 it is 260, so the tilt steps
			// on to 109.
			float rest = (360f - buchKippen % 360f) % 360f;   // Weg bis zur nächsten 0
			buchKippen = rest <= 9f ? 0f : (buchKippen + 9f) % 360f;
		}
		if (buchKippenAlt > buchKippen) {
			buchKippenAlt -= 360f;
		}
		if (buchKippen == 0f) {
			// Zeroing the previous value too keeps interpolation from sweeping back through the
			// last few degrees after the snap.
			buchKippenAlt = 0f; // sauber geradeliegend
		}
	}

	/** Ein Schweif, der das Buch von seinem Ausgangsort zum Sockel begleitet. */
	private void buchFunken(Level level, BlockPos pos) {
		if (buchVon == null) {
			return;
		}
		float t = buchflug(0f);
		Vec3 ziel = new Vec3(pos.getX() + 0.5, pos.getY() + 1.25, pos.getZ() + 0.5);
		// The path arcs upward, peaking 1.6 blocks above the straight line halfway through the
		// flight.
		Vec3 ort = buchVon.lerp(ziel, t).add(0, Math.sin(t * Math.PI) * 1.6, 0);
		for (int i = 0; i < 2; i++) {
			level.addParticle(new DustParticleOptions(FaeEntity.SCHLEIER, 1f),
					ort.x + (level.getRandom().nextDouble() - 0.5) * 0.3,
					ort.y + (level.getRandom().nextDouble() - 0.5) * 0.3,
					ort.z + (level.getRandom().nextDouble() - 0.5) * 0.3,
					0, 0.01, 0);
		}
	}

	/** Funken, die an der Gabe hochsteigen — mehr, je tiefer sie sinkt. */
	private void funken(Level level, BlockPos pos) {
		float s = versunken(0f);
		double hoehe = pos.getY() + 1.35 - s * 0.55; // sinkt mit der Gabe
		double mx = pos.getX() + 0.5, mz = pos.getZ() + 0.5;
		// The spark chance grows from 35 percent while the gift floats to 85 percent once it has
		// fully sunk.
		if (level.getRandom().nextFloat() < 0.35f + s * 0.5f) {
			double winkel = level.getRandom().nextDouble() * Math.PI * 2;
			double weite = 0.45 - s * 0.3;
			level.addParticle(new DustParticleOptions(FaeEntity.SCHLEIER, 0.9f + s),
					mx + Math.cos(winkel) * weite, hoehe, mz + Math.sin(winkel) * weite,
					0, 0.02 + s * 0.03, 0);
		}
		// Soul particles only appear once the gift is more than 10 percent sunk.
		if (s > 0.1f && level.getRandom().nextFloat() < s * 0.4f) {
			level.addParticle(ParticleTypes.SOUL, mx, hoehe, mz,
					(level.getRandom().nextDouble() - 0.5) * 0.05, 0.04, (level.getRandom().nextDouble() - 0.5) * 0.05);
		}
	}

	/** Die Gabe ist ganz versunken — die Fae erscheint. */
	private void vollende(ServerLevel level, BlockPos pos) {
		// The giver is looked up before the state is cleared. If the giver is offline, the gift is
		// still used up and no Fae is called.
		var spieler = geber == null ? null : level.getServer().getPlayerList().getPlayer(geber);
		gabe = ItemStack.EMPTY;
		ablauf = -1;
		sync();

		level.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 2.0F), pos.getX() + 0.5, pos.getY() + 0.9,
				pos.getZ() + 0.5, 30, 0.4, 0.15, 0.4, 0.02);
		level.playSound(null, pos, SoundEvents.DEEPSLATE_BREAK, SoundSource.BLOCKS, 1.1F, 0.5F);

		if (spieler == null) {
			return; // der Geber ist nicht online
		}
		FaeEntity.rufe(level, spieler, pos, spieler.getData(FyrMod.ATT_LEKTION));
		FyrMod.fluestere(spieler, Component.translatable("fyr.fae.erscheint"));
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		// Counters are always written, so a resting -1 survives a save.
		tag.putInt("Ablauf", ablauf);
		if (!gabe.isEmpty()) {
			tag.put("Gabe", gabe.save(registries));
		}
		if (geber != null) {
			tag.putUUID("Geber", geber);
		}
		tag.putInt("Buchflug", buchflug);
		if (buchVon != null) {
			tag.putDouble("BuchVonX", buchVon.x);
			tag.putDouble("BuchVonY", buchVon.y);
			tag.putDouble("BuchVonZ", buchVon.z);
		}
		if (!buch.isEmpty()) {
			tag.put("Buch", buch.save(registries));
		}
		if (sieger != null) {
			tag.putUUID("Sieger", sieger);
		}
		if (!traene.isEmpty()) {
			tag.put("Traene", traene.save(registries));
		}
		if (traenenherr != null) {
			tag.putUUID("Traenenherr", traenenherr);
		}
		tag.putInt("Scherben", scherben);
		tag.putInt("Heimholung", heimholung);
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		// Missing keys load as -1, meaning at rest, and a stack that fails to parse loads as
		// empty.
		ablauf = tag.contains("Ablauf") ? tag.getInt("Ablauf") : -1;
		gabe = tag.contains("Gabe") ? ItemStack.parse(registries, tag.getCompound("Gabe")).orElse(ItemStack.EMPTY) : ItemStack.EMPTY;
		geber = tag.hasUUID("Geber") ? tag.getUUID("Geber") : null;
		buchflug = tag.contains("Buchflug") ? tag.getInt("Buchflug") : -1;
		buchVon = tag.contains("BuchVonX")
				? new Vec3(tag.getDouble("BuchVonX"), tag.getDouble("BuchVonY"), tag.getDouble("BuchVonZ"))
				: null;
		buch = tag.contains("Buch") ? ItemStack.parse(registries, tag.getCompound("Buch")).orElse(ItemStack.EMPTY) : ItemStack.EMPTY;
		sieger = tag.hasUUID("Sieger") ? tag.getUUID("Sieger") : null;
		traene = tag.contains("Traene") ? ItemStack.parse(registries, tag.getCompound("Traene")).orElse(ItemStack.EMPTY) : ItemStack.EMPTY;
		traenenherr = tag.hasUUID("Traenenherr") ? tag.getUUID("Traenenherr") : null;
		// A missing shard count reads as 0.
		scherben = tag.getInt("Scherben");
		heimholung = tag.contains("Heimholung") ? tag.getInt("Heimholung") : -1;
	}
}

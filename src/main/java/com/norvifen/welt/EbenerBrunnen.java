/*
 * Decides where a jigsaw structure may start in a chunk and then builds it. findGenerationPoint
 * samples terrain height at four probe points near the chunk's minimum corner. It rejects the
 * chunk when the spread between lowest and highest exceeds hoechstensUneben. Otherwise it hands
 * the start pool, depth and range to JigsawPlacement.addPieces at a position just above the lowest
 * probe. type() ties instances to the holder in Weltbau, so that holder must be registered before
 * generation runs.
 */
package com.norvifen.welt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pools.DimensionPadding;
import net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasLookup;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;

/**
 * {@code fyr:ebener_brunnen} – ein Jigsaw-Bau, der nur auf ebenem Gelände entsteht.
 *
 * <p>Vor dem Bauen wird die Höhenkarte an vier Prüfecken abgefragt; liegt
 * zwischen der tiefsten und der höchsten mehr als {@code hoechstens_uneben}
 * Blöcke, entsteht kein Brunnen.
 */
public class EbenerBrunnen extends Structure
{
	/** Voreingestellte höchste Höhendifferenz zwischen den Prüfecken. */
	public static final int UNEBEN_HOECHSTENS = 3;

	/** Abstand der Prüfecken von der Chunk-Ecke in Blöcken. */
	private static final int PRUEFWEITE = 5;

	/**
	 * Decodes the JSON fields into the constructor arguments in order. size must be non-negative
	 * and max_distance_from_center lies in 1 to 128. hoechstens_uneben lies in 0 to 16 and
	 * defaults to 3, and start_height defaults to 0.
	 */
	public static final MapCodec<EbenerBrunnen> CODEC = RecordCodecBuilder.mapCodec(b -> b.group(
			Structure.settingsCodec(b),
			StructureTemplatePool.CODEC.fieldOf("start_pool").forGetter(s -> s.startPool),
			ExtraCodecs.NON_NEGATIVE_INT.fieldOf("size").forGetter(s -> s.tiefe),
			Heightmap.Types.CODEC.fieldOf("project_start_to_heightmap").forGetter(s -> s.hoehenkarte),
			Codec.intRange(1, 128).fieldOf("max_distance_from_center").forGetter(s -> s.weite),
			Codec.INT.optionalFieldOf("start_height", 0).forGetter(s -> s.grundhoehe),
			Codec.intRange(0, 16).optionalFieldOf("hoechstens_uneben", UNEBEN_HOECHSTENS)
					.forGetter(s -> s.hoechstensUneben)
	).apply(b, EbenerBrunnen::new));

	private final Holder<StructureTemplatePool> startPool;
	private final int tiefe;
	/**
	 * Heightmap used only for the four probe samples; the start itself is placed without any
	 * heightmap projection.
	 */
	private final Heightmap.Types hoehenkarte;
	private final int weite;
	private final int grundhoehe;
	private final int hoechstensUneben;

	public EbenerBrunnen(Structure.StructureSettings einstellungen,
	                     Holder<StructureTemplatePool> startPool,
	                     int tiefe,
	                     Heightmap.Types hoehenkarte,
	                     int weite,
	                     int grundhoehe,
	                     int hoechstensUneben)
	{
		super(einstellungen);
		this.startPool = startPool;
		this.tiefe = tiefe;
		this.hoehenkarte = hoehenkarte;
		this.weite = weite;
		this.grundhoehe = grundhoehe;
		this.hoechstensUneben = hoechstensUneben;
	}

	public int hoechstensUneben()
	{
		return this.hoechstensUneben;
	}

	@Override
	public Optional<GenerationStub> findGenerationPoint(GenerationContext kontext)
	{
		ChunkPos feld = kontext.chunkPos();
		int x = feld.getMinBlockX();
		int z = feld.getMinBlockZ();

		// Die Ebenheitsprüfung: vier Eckenhöhen vor dem ersten Block.
		int[] ecken = {
				this.hoeheBei(kontext, x, z),
				this.hoeheBei(kontext, x + PRUEFWEITE, z),
				this.hoeheBei(kontext, x, z + PRUEFWEITE),
				this.hoeheBei(kontext, x + PRUEFWEITE, z + PRUEFWEITE)
		};

		// Example: probe heights 64, 66, 65 and 67 give a spread of 3. That passes the default
		// limit of 3, because only a spread above the limit rejects, and the start then lies at y
		// 65 plus grundhoehe.
		int tiefste = Math.min(Math.min(ecken[0], ecken[1]), Math.min(ecken[2], ecken[3]));
		int hoechste = Math.max(Math.max(ecken[0], ecken[1]), Math.max(ecken[2], ecken[3]));

		if (hoechste - tiefste > this.hoechstensUneben)
		{
			return Optional.empty();
		}

		// Start einen Block über der tiefsten Ecke, verschoben um die Grundhöhe.
		BlockPos start = new BlockPos(x, tiefste + 1 + this.grundhoehe, z);

		// Both the start jigsaw name and the heightmap projection are empty, so the start piece
		// sits exactly at start. tiefe limits jigsaw depth, weite limits distance from the center,
		// and the alias lookup is built from an empty alias list.
		return JigsawPlacement.addPieces(
				kontext, this.startPool, Optional.empty(), this.tiefe, start, false,
				Optional.empty(), this.weite,
				PoolAliasLookup.create(List.of(), start, kontext.seed()),
				DimensionPadding.ZERO, LiquidSettings.APPLY_WATERLOGGING);
	}

	/**
	 * Asks the chunk generator rather than the level for the first occupied height of one column
	 * under the configured heightmap.
	 */
	private int hoeheBei(GenerationContext kontext, int x, int z)
	{
		return kontext.chunkGenerator().getFirstOccupiedHeight(
				x, z, this.hoehenkarte, kontext.heightAccessor(), kontext.randomState());
	}

	@Override
	public StructureType<?> type()
	{
		return Weltbau.EBENER_BRUNNEN.get();
	}
}

/*
 * Generates four kinds of small trees procedurally. place asks boden for a free spot directly
 * above dirt near the origin and returns false when there is none; otherwise it dispatches on the
 * instance's fixed Art to one of four builders. Each builder picks random sizes, lays wood with
 * stamm and ast, then adds leaves with krone or its own layer loop. Most leaf placement fills only
 * empty blocks, so wood set earlier survives. All leaves carry the persistent flag, and every
 * builder returns true.
 */
package com.norvifen.worldgen;

import com.norvifen.FyrMod;
import com.mojang.serialization.Codec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Der gemeinsame, prozedurale Aufbau der vier Wildbäume.
 *
 * <p>Das gesetzte Laub erhält die Dauerhaftigkeitsmarke und zerfällt nicht.
 */
public class WildbaumFeature extends Feature<NoneFeatureConfiguration>
{
	public enum Art
	{
		WEISSDORN, EBERESCHE, SCHWARZDORN, EIBE
	}

	private final Art art;

	public WildbaumFeature(Art art, Codec<NoneFeatureConfiguration> codec)
	{
		super(codec);
		this.art = art;
	}

	/** Höchstzahl der Schritte, die {@link #boden} abwärts sucht. */
	private static final int ABSTIEG = 16;

	/**
	 * Sucht von {@code start} abwärts den ersten Platz direkt über Erde.
	 *
	 * <p>Luft, von Bäumen ersetzbare Blöcke, Laub und Schnee werden durchsucht;
	 * jeder andere Block bricht die Suche ab. Liefert {@code null}, wenn kein
	 * Platz gefunden wird oder der Platz über der Erde belegt ist.
	 */
	@Nullable
	static BlockPos boden(WorldGenLevel level, BlockPos start)
	{
		BlockPos fuss = start;
		int distanz = 0;
		// Stops after ABSTIEG steps or near the bottom of the world. Example: an origin at y 70
		// above air at 69 and grass at 68 steps once to 69. There it finds dirt below and returns
		// y 69 if that block is air or replaceable.
		while (distanz < ABSTIEG && fuss.getY() > level.getMinBuildHeight() + 1)
		{
			BlockState unten = level.getBlockState(fuss.below());
			if (unten.is(BlockTags.DIRT))
			{
				BlockState hier = level.getBlockState(fuss);
				return hier.isAir() || hier.is(BlockTags.REPLACEABLE_BY_TREES) ? fuss : null;
			}
			if (unten.isAir() || unten.is(BlockTags.REPLACEABLE_BY_TREES)
					|| unten.is(BlockTags.LEAVES) || unten.is(Blocks.SNOW))
			{
				fuss = fuss.below();
				distanz++;
				continue;
			}
			return null; // fester, fremder Boden
		}
		return null;
	}

	@Override
	public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context)
	{
		WorldGenLevel level = context.level();
		RandomSource random = context.random();
		BlockPos fuss = boden(level, context.origin());
		if (fuss == null)
		{
			return false;
		}

		return switch (this.art)
		{
			case WEISSDORN -> weissdorn(level, random, fuss);
			case EBERESCHE -> eberesche(level, random, fuss);
			case SCHWARZDORN -> schwarzdorn(level, random, fuss);
			case EIBE -> eibe(level, random, fuss);
		};
	}

	/**
	 * Sets hoehe logs from fuss upward, fuss itself included.
	 */
	private void stamm(WorldGenLevel level, BlockPos fuss, BlockState holz, int hoehe)
	{
		for (int i = 0; i < hoehe; i++)
		{
			level.setBlock(fuss.above(i), holz, Block.UPDATE_CLIENTS);
		}
	}

	private void krone(WorldGenLevel level, RandomSource random, BlockPos mitte, BlockState laub,
	                   int radius, double rund)
	{
		// Fills an ellipsoid around mitte; rund weights the vertical distance, so values above 1
		// flatten the crown. Blocks within 0.4 of the rim are dropped with chance one in three for
		// a ragged edge. Example: radius 2 and rund 1.8 at offset (0,2,0) give about 2.68, above
		// 2.4, and are skipped. Offset (1,1,1) gives about 1.95 and falls in the ragged band.
		for (int dx = -radius; dx <= radius; dx++)
		{
			for (int dy = -radius; dy <= radius; dy++)
			{
				for (int dz = -radius; dz <= radius; dz++)
				{
					double abstand = Math.sqrt(dx * dx + dy * dy * rund + dz * dz);
					if (abstand > radius + 0.4)
					{
						continue;
					}
					if (abstand > radius - 0.4 && random.nextInt(3) == 0)
					{
						continue;
					}
					BlockPos p = mitte.offset(dx, dy, dz);
					if (level.isEmptyBlock(p))
					{
						level.setBlock(p, laub, Block.UPDATE_CLIENTS);
					}
				}
			}
		}
	}

	/**
	 * Overwrites the block beside von without checking it and turns the log's axis to match the
	 * direction.
	 */
	private void ast(WorldGenLevel level, BlockPos von, Direction richtung, BlockState holz)
	{
		BlockPos p = von.relative(richtung);
		level.setBlock(p, holz.setValue(BlockStateProperties.AXIS, richtung.getAxis()),
				Block.UPDATE_CLIENTS);
	}

	private boolean weissdorn(WorldGenLevel level, RandomSource random, BlockPos fuss)
	{
		BlockState holz = FyrMod.WEISSDORN_HOLZ.stamm().get().defaultBlockState();
		BlockState laub = FyrMod.WEISSDORN_LAUB.get().defaultBlockState()
				.setValue(BlockStateProperties.PERSISTENT, true);
		int hoehe = 3 + random.nextInt(2);
		Direction knick = Direction.Plane.HORIZONTAL.getRandomDirection(random);
		BlockPos oben = fuss;
		// The last of the three or four logs is shifted one step toward knick. With hoehe 3 the
		// logs sit at fuss, fuss+1 and the knick neighbour at height 2.
		for (int i = 0; i < hoehe; i++)
		{
			oben = i < hoehe - 1 ? fuss.above(i) : fuss.relative(knick).above(i);
			level.setBlock(oben, holz, Block.UPDATE_CLIENTS);
		}
		// Der Stammblock unter dem Knick wird in Knickrichtung gelegt.
		ast(level, oben.below(), knick.getOpposite(), holz);
		// Three stacked crowns centred on the bent top, growing narrower and rounder upward.
		krone(level, random, oben, laub, 2, 1.8);
		krone(level, random, oben.above(1), laub, 2, 1.2);
		krone(level, random, oben.above(2), laub, 1, 1.0);
		return true;
	}

	private boolean eberesche(WorldGenLevel level, RandomSource random, BlockPos fuss)
	{
		BlockState holz = FyrMod.EBERESCHE_HOLZ.stamm().get().defaultBlockState();
		BlockState laub = FyrMod.EBERESCHE_LAUB.get().defaultBlockState()
				.setValue(BlockStateProperties.PERSISTENT, true);
		int hoehe = 6 + random.nextInt(2);
		stamm(level, fuss, holz, hoehe);
		// Logs are set before the crowns, which skip occupied blocks, so the trunk and side branch
		// stay inside the leaves.
		ast(level, fuss.above(hoehe - 2), Direction.Plane.HORIZONTAL.getRandomDirection(random), holz);
		krone(level, random, fuss.above(hoehe - 2), laub, 2, 1.6);
		krone(level, random, fuss.above(hoehe - 1), laub, 2, 1.1);
		krone(level, random, fuss.above(hoehe + 1), laub, 1, 0.9);
		return true;
	}

	private boolean schwarzdorn(WorldGenLevel level, RandomSource random, BlockPos fuss)
	{
		BlockState holz = FyrMod.SCHWARZDORN_HOLZ.stamm().get().defaultBlockState();
		BlockState laub = FyrMod.SCHWARZDORN_LAUB.get().defaultBlockState()
				.setValue(BlockStateProperties.PERSISTENT, true);
		// Two or three short stems are built. The first stands on fuss, whose dirt base boden
		// checked; the others sit up to two blocks off in x and z on the same level, and only
		// where dirt lies below.
		int staemmchen = 2 + random.nextInt(2);
		BlockPos letzter = fuss;
		for (int s = 0; s < staemmchen; s++)
		{
			BlockPos wo = s == 0 ? fuss
					: fuss.offset(random.nextInt(5) - 2, 0, random.nextInt(5) - 2);
			if (!level.getBlockState(wo.below()).is(BlockTags.DIRT))
			{
				continue;
			}
			int h = 1 + random.nextInt(2);
			stamm(level, wo, holz, h);
			krone(level, random, wo.above(h), laub, 1 + random.nextInt(2), 2.8);
			// Remembers the top of the last stem built, which anchors the three scattered leaf
			// blocks below.
			letzter = wo.above(h);
		}
		krone(level, random, fuss.above(2), laub, 2, 3.0);
		for (int i = 0; i < 3; i++)
		{
			BlockPos griff = letzter.offset(random.nextInt(5) - 2, random.nextInt(2), random.nextInt(5) - 2);
			if (level.isEmptyBlock(griff))
			{
				level.setBlock(griff, laub, Block.UPDATE_CLIENTS);
			}
		}
		return true;
	}

	private boolean eibe(WorldGenLevel level, RandomSource random, BlockPos fuss)
	{
		BlockState holz = FyrMod.EIBE_HOLZ.stamm().get().defaultBlockState();
		BlockState laub = FyrMod.EIBEN_LAUB.get().defaultBlockState()
				.setValue(BlockStateProperties.PERSISTENT, true);
		int hoehe = 6 + random.nextInt(3);
		stamm(level, fuss, holz, hoehe);
		// Layers run from height 2 to hoehe. The top two have radius 1; the others have radius 2,
		// except where y mod 3 equals 2, which shrink to 1. With hoehe 6 the radii run 1, 2, 2, 1,
		// 1.
		for (int y = 2; y <= hoehe; y++)
		{
			int radius = y >= hoehe - 1 ? 1 : 2 - (y / 2 % 2 == 0 ? 0 : 0) - (y % 3 == 2 ? 1 : 0);
			if (radius == 2 && y < hoehe - 1 && random.nextInt(2) == 0)
			{
				ast(level, fuss.above(y), Direction.Plane.HORIZONTAL.getRandomDirection(random), holz);
			}
			for (int dx = -radius; dx <= radius; dx++)
			{
				for (int dz = -radius; dz <= radius; dz++)
				{
					// Radius-2 layers leave out their four corners, giving a 5 by 5 square minus
					// corners.
					if (Math.abs(dx) == radius && Math.abs(dz) == radius && radius > 1)
					{
						continue;
					}
					BlockPos p = fuss.offset(dx, y, dz);
					if (level.isEmptyBlock(p))
					{
						level.setBlock(p, laub, Block.UPDATE_CLIENTS);
					}
				}
			}
		}
		// The tip above the trunk is set even over an occupied block, while the block above it is
		// set only when empty.
		level.setBlock(fuss.above(hoehe + 1), laub, Block.UPDATE_CLIENTS);
		if (level.isEmptyBlock(fuss.above(hoehe + 2)))
		{
			level.setBlock(fuss.above(hoehe + 2), laub, Block.UPDATE_CLIENTS);
		}
		return true;
	}
}

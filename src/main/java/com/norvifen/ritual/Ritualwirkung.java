/*
 * Runs the server-side effects of the rituals as an enum whose constants override a fixed set of
 * hooks. hindernis names a blocking reason as a translation key or returns null, beginne opens the
 * rite, laufe is called with the current tick and the total duration, vollende finishes it, and
 * wirke and erlischt serve effects that last. Rituals that work on an item move one piece from the
 * caster's main hand into the ritual mark at the start and take it back out at the end, so their
 * vollende depends on beginne having run. State that must survive between ticks lives in static
 * maps keyed by dimension plus centre, and raeumeAuf and vergissFunde clear it.
 */
package com.norvifen.ritual;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.FokusstaenderBlockEntity;
import com.norvifen.block.entity.RitualmalBlockEntity;
import com.norvifen.daemonologie.Fluch;
import com.norvifen.daemonologie.Flueche;
import com.norvifen.daemonologie.GlutmaulEntity;
import com.norvifen.daemonologie.MorvathEntity;
import com.norvifen.daemonologie.SpiegelBlock;
import com.norvifen.daemonologie.SpiegelflugEntity;
import com.norvifen.daemonologie.Spiegelwelt;
import com.norvifen.daemonologie.VelisraEntity;
import com.norvifen.daemonologie.VharokEntity;
import com.norvifen.daemonologie.WandererEntity;
import com.norvifen.entity.FaeEntity;
import com.norvifen.geist.Geistart;
import com.norvifen.geist.Geistruf;
import com.norvifen.geist.Werk;
import com.norvifen.item.KristallglasItem;
import com.norvifen.item.OrtsruneItem;
import com.norvifen.item.PuppenWacht;
import com.norvifen.item.SeelenruneItem;
import com.norvifen.item.SpurnadelItem;
import com.norvifen.nekromantie.Dienerschaft;
import com.norvifen.nekromantie.NachhallEntity;
import com.norvifen.nekromantie.Nachhallnacht;
import com.norvifen.nekromantie.Seelenbindung;

import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Die Wirkungen der Rituale — beginnen, laufen, vollenden.
 */
public enum Ritualwirkung {

    /**
     * The four spirit calls follow one pattern. beginne starts Geistruf without a kind, and laufe
     * and vollende pass the Geistart that decides which spirit the call is about: WINDLING here,
     * then NIXE, GLUTLING and ANIMAGEIST below.
     */
    WINDLINGSRUF {
        @Override public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            Geistruf.beginne(level, mitte);
        }
        @Override public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            Geistruf.laufe(level, mitte, tick, dauer, Geistart.WINDLING);
        }
        @Override public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            Geistruf.vollende(level, mitte, Geistart.WINDLING);
        }
    },

    NIXENRUF {
        @Override public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            Geistruf.beginne(level, mitte);
        }
        @Override public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            Geistruf.laufe(level, mitte, tick, dauer, Geistart.NIXE);
        }
        @Override public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            Geistruf.vollende(level, mitte, Geistart.NIXE);
        }
    },

    GLUTLINGSRUF {
        @Override public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            Geistruf.beginne(level, mitte);
        }
        @Override public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            Geistruf.laufe(level, mitte, tick, dauer, Geistart.GLUTLING);
        }
        @Override public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            Geistruf.vollende(level, mitte, Geistart.GLUTLING);
        }
    },

    ANIMARUF {
        @Override public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            Geistruf.beginne(level, mitte);
        }
        @Override public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            Geistruf.laufe(level, mitte, tick, dauer, Geistart.ANIMAGEIST);
        }
        @Override public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            Geistruf.vollende(level, mitte, Geistart.ANIMAGEIST);
        }
    },

    /** Die Beseelung: der Geist wandert vom Kristallglas ins Werk. Nur ein Werk, das
     * nach einer Geistart {@linkplain com.norvifen.geist.Werk#verlangt verlangt}, wird
     * beseelt; alles andere geht unverändert zurück. */
    BESEELUNG {
        // When no stand near the mark holds a glass, sucheGlas yields an empty stack, and it goes
        // to KristallglasItem.geist like any other; a null answer stops the rite with kein_geist.
        // Otherwise the decision on the main-hand item is left to Werk.hindernis, which is given
        // the glass as well.
        @Override
        public java.lang.String hindernis(ServerLevel level, BlockPos mitte, ServerPlayer wirker) {
            ItemStack glas = sucheGlas(level, mitte);
            if (KristallglasItem.geist(glas) == null) return "fyr.beseelung.kein_geist";
            return Werk.hindernis(wirker.getMainHandItem(), glas);
        }

        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            // The work leaves the hand first, because vollende gets it back only through
            // holeAusMal; without this step the mark is empty at the end and vollende returns
            // without doing anything.
            legeInsMal(level, mitte, wirker);
            // das Glas vom Ständer schwebt über dem Mal
            BlockPos staender = sucheGlasStaender(level, mitte);
            // All three conditions must hold: a stand carrying a glass was found, the centre block
            // is a ritual mark, and the stand position still holds a stand entity. The mark is
            // handed a copy of the stand's gift to show floating, and the stand is flagged with
            // schwebe(true); when any condition fails, only the sound below plays.
            if (staender != null
                    && level.getBlockEntity(mitte) instanceof RitualmalBlockEntity mal
                    && level.getBlockEntity(staender) instanceof FokusstaenderBlockEntity s) {
                mal.lasseSchweben(staender, s.gabe().copy());
                s.schwebe(true);
            }
            level.playSound(null, mitte, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.0F, 0.7F);
        }
        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            // Only every fourth tick emits a particle. The height falls 0.022 per tick over a
            // 60-tick cycle, from 1.8 down to about 0.50 at step 59, then jumps back up; at tick
            // 40 it is 1.8 - 40 * 0.022 = 0.92.
            if (tick % 4 != 0) return;
            // die Seele fährt nach unten, ins Werk
            double hoch = 1.8 - (tick % 60) * 0.022;
            level.sendParticles(ParticleTypes.END_ROD, mitte.getX() + 0.5, mitte.getY() + hoch, mitte.getZ() + 0.5,
                    1, 0.12, 0.05, 0.12, 0.0);
        }
        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            // An empty stack means nothing was laid into the mark, or the centre is no longer a
            // mark, and the rite ends quietly. An item that asks for no spirit kind (verlangt
            // gives null) is dropped back unchanged, with no effects.
            ItemStack werk = holeAusMal(level, mitte);
            if (werk.isEmpty()) return;
            Geistart art = Werk.verlangt(werk);
            if (art == null) {
                // ohne Verlangen keine Seele: das Werk geht unverändert zurück
                legeVorDasMal(level, mitte, werk);
                return;
            }
            // The ensouled result from Werk.beseeltZu is dropped in front of the mark. This method
            // does not touch the glass on the stand.
            legeVorDasMal(level, mitte, Werk.beseeltZu(werk, art));
            level.levelEvent(2001, mitte.above(), net.minecraft.world.level.block.Block.getId(
                    Blocks.GLASS.defaultBlockState()));
            level.sendParticles(ParticleTypes.END_ROD, mitte.getX() + 0.5, mitte.getY() + 1.1, mitte.getZ() + 0.5,
                    24, 0.3, 0.3, 0.3, 0.02);
            level.playSound(null, mitte, FyrMod.BESEELUNG_FAEHRT_EIN.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        }
    },

    /** Das Gegenstück zu {@link #BESEELUNG BESEELUNG}: das Werk gibt seine Seele
     * frei, der Geist kommt in einem neuen Kristallglas vor das Mal. */
    LOESEN {
        // The checks run in order and the first failure wins: the hand item must be ensouled, a
        // crystal glass must sit on a stand nearby, and that glass must not already be filled.
        @Override
        public java.lang.String hindernis(ServerLevel level, BlockPos mitte, ServerPlayer wirker) {
            ItemStack hand = wirker.getMainHandItem();
            if (!Werk.beseelt(hand)) return "fyr.loesen.nichts_darin";
            ItemStack glas = sucheGlas(level, mitte);
            if (glas.isEmpty()) return "fyr.loesen.kein_glas";
            if (KristallglasItem.gefuellt(glas)) return "fyr.loesen.glas_voll";
            return null;
        }

        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            // As in BESEELUNG, the hand item is moved into the mark so that vollende can take it
            // back out.
            legeInsMal(level, mitte, wirker);
            level.playSound(null, mitte, SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.BLOCKS, 0.8F, 0.6F);
        }
        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            // die Seele kommt hoch, aus dem Werk
            if (tick % 5 == 0) {
                // This runs every fifth tick. The height climbs 0.02 per tick over a 40-tick
                // cycle, from 0.9 to 1.68, so the particles rise where BESEELUNG's sink; at tick
                // 25 it is 0.9 + 0.5 = 1.4.
                double hoch = 0.9 + (tick % 40) * 0.02;
                level.sendParticles(ParticleTypes.END_ROD, mitte.getX() + 0.5, mitte.getY() + hoch, mitte.getZ() + 0.5,
                        1, 0.1, 0.05, 0.1, 0.0);
            }
        }
        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            // The spirit kind is read from the work itself, and Werk.verlangt is the fallback when
            // none is stored. The released work is dropped in either case. A fresh crystal glass
            // is created, filled and dropped only when some kind was found; the glass on the stand
            // that hindernis checked is not used here.
            ItemStack werk = holeAusMal(level, mitte);
            if (werk.isEmpty()) return;
            Geistart art = Werk.geist(werk);
            if (art == null) art = Werk.verlangt(werk);
            legeVorDasMal(level, mitte, Werk.geloestZu(werk));
            if (art != null) {
                ItemStack glas = new ItemStack(FyrMod.KRISTALLGLAS.get());
                KristallglasItem.fuelle(glas, art);
                legeVorDasMal(level, mitte, glas);
            }
            level.playSound(null, mitte, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F, 0.9F);
        }
    },

    /** Wurzelsegen: Pflanzen im Kreis wachsen wie unter Knochenmehl. */
    WURZELSEGEN {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.MOSS_PLACE, SoundSource.BLOCKS, 1.2F, 0.6F);
        }

        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            // One growth attempt every ten ticks and one green particle every three ticks; over a
            // 200-tick rite that is about 20 attempts.
            if (tick % 10 == 0) wachseEine(level, mitte, radius);
            if (tick % 3 == 0) streue(level, mitte, radius, ParticleTypes.HAPPY_VILLAGER, 0.6);
        }

        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            // beim Vollenden wächst viel auf einmal
            for (int i = 0; i < radius * 8; i++) wachseEine(level, mitte, radius);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, mitte.getX() + 0.5, mitte.getY() + 1.0, mitte.getZ() + 0.5,
                    60, radius * 0.5, 0.5, radius * 0.5, 0.1);
            level.playSound(null, mitte, SoundEvents.GRASS_PLACE, SoundSource.BLOCKS, 1.4F, 0.7F);
        }

        // Tries up to twelve random positions within the square of the circle and one block above
        // or below the centre height. The first block that accepts bone meal is grown once and the
        // search stops, so one call grows at most one plant; twelve misses grow nothing.
        private void wachseEine(ServerLevel level, BlockPos mitte, int radius) {
            for (int versuch = 0; versuch < 12; versuch++) {
                BlockPos p = zufaellig(level, mitte, radius, 1);
                net.minecraft.world.level.block.state.BlockState st = level.getBlockState(p);
                if (st.getBlock() instanceof net.minecraft.world.level.block.BonemealableBlock keim
                        && keim.isValidBonemealTarget(level, p, st)) {
                    keim.performBonemeal(level, level.random, p, st);
                    level.sendParticles(ParticleTypes.HAPPY_VILLAGER, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5,
                            6, 0.3, 0.3, 0.3, 0.02);
                    return;
                }
            }
        }
    },

    /** Regenruf: lässt es regnen. */
    REGENRUF {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT, SoundSource.WEATHER, 0.8F, 0.6F);
        }

        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            // The whole build-up is delegated to Inszenierung.sammleWasser with the current tick
            // and the duration.
            Inszenierung.sammleWasser(level, mitte, tick, dauer, radius);
        }

        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            saeuleNachOben(level, mitte, ParticleTypes.FALLING_WATER);
            // The arguments are the clear time, the rain time, raining and thundering. The call
            // sets no clear spell and 20 * 400 = 8000 ticks of rain without thunder, which is 400
            // seconds at 20 ticks per second.
            level.setWeatherParameters(0, 20 * 400, true, false);
            level.playSound(null, mitte, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 0.5F, 1.4F);
        }
    },

    /** Wolkenbruch: klart den Himmel auf. */
    WOLKENBRUCH {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.BEACON_ACTIVATE, SoundSource.WEATHER, 0.6F, 1.2F);
        }

        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            // t runs from 0 to 1 over the rite and is used on the even ticks below. The distance
            // shrinks from radius + 0.5 to 0.5 while the height rises from 1 to 3 above the mark;
            // radius 6 at t = 0.5 gives a distance of 3.5 at height 2.0.
            float t = (float) tick / dauer;
            // Wolkenscheiben, die sich von außen zusammenziehen
            if (tick % 2 != 0) return;
            double winkel = level.random.nextDouble() * Math.PI * 2;
            double weite = radius * (1.0f - t) + 0.5;
            level.sendParticles(ParticleTypes.END_ROD, mitte.getX() + 0.5 + Math.cos(winkel) * weite,
                    mitte.getY() + 1.0 + t * 2.0, mitte.getZ() + 0.5 + Math.sin(winkel) * weite,
                    1, 0.05, 0.05, 0.05, 0.01);
        }

        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            saeuleNachOben(level, mitte, ParticleTypes.END_ROD);
            // The mirror of REGENRUF: 8000 ticks of clear weather with neither rain nor thunder.
            level.setWeatherParameters(20 * 400, 0, false, false);
            level.playSound(null, mitte, SoundEvents.BEACON_POWER_SELECT, SoundSource.WEATHER, 1.0F, 1.2F);
        }
    },

    /** Schmiedefeuer: verhüttet, was im Kreis am Boden liegt. */
    SCHMIEDEFEUER {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.FIRE_AMBIENT, SoundSource.BLOCKS, 1.4F, 0.6F);
        }

        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            // On even ticks one flame circles at 0.15 radians per tick. Its distance goes from the
            // full radius down to 0.3 * radius at the end; radius 5 at t = 0.5 gives 5 * (1 -
            // 0.35) = 3.25.
            float t = (float) tick / dauer;
            // Flammen kreisen — und ziehen sich enger zusammen
            if (tick % 2 != 0) return;
            double winkel = tick * 0.15;
            double weite = radius * (1.0 - t * 0.7);
            level.sendParticles(ParticleTypes.FLAME, mitte.getX() + 0.5 + Math.cos(winkel) * weite,
                    mitte.getY() + 0.4, mitte.getZ() + 0.5 + Math.sin(winkel) * weite,
                    1, 0.05, 0.05, 0.05, 0.005);
        }

        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            // geschmolzen counts input items, not outputs, and is capped by SCHMELZE across all
            // dropped stacks together. The search box reaches radius blocks sideways and three
            // blocks up and down from the mark's block.
            int geschmolzen = 0;
            for (net.minecraft.world.entity.item.ItemEntity liegend : level.getEntitiesOfClass(
                    net.minecraft.world.entity.item.ItemEntity.class,
                    new net.minecraft.world.phys.AABB(mitte).inflate(radius, 3, radius))) {
                if (geschmolzen >= SCHMELZE) break;
                ItemStack roh = liegend.getItem();
                // Items without a smelting recipe are skipped and stay on the ground. The amount
                // taken is limited by what is left of the cap. Example: 30 items already smelted
                // and a pile of 40 ores gives min(40, 64 - 30) = 34; those become 34 times the
                // recipe's output count, 6 ores stay behind, and the loop stops at the next
                // entity.
                ItemStack fertig = verhuette(level, roh);
                if (fertig.isEmpty()) continue;
                int wieviel = Math.min(roh.getCount(), SCHMELZE - geschmolzen);
                geschmolzen += wieviel;
                BlockPos wo = liegend.blockPosition();
                ItemStack raus = fertig.copyWithCount(fertig.getCount() * wieviel);
                roh.shrink(wieviel);
                // A fully used stack removes its entity. Otherwise the shrunk stack is set again
                // so that the entity carries the new count.
                if (roh.isEmpty()) liegend.discard(); else liegend.setItem(roh);
                // The product appears at the centre of the block the raw pile lay in, as a new
                // entity; the raw pile keeps its own position.
                level.addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(level,
                        wo.getX() + 0.5, wo.getY() + 0.5, wo.getZ() + 0.5, raus));
                level.sendParticles(ParticleTypes.FLAME, wo.getX() + 0.5, wo.getY() + 0.5, wo.getZ() + 0.5,
                        12, 0.2, 0.2, 0.2, 0.05);
            }
            level.playSound(null, mitte, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 1.2F, 0.7F);
            // The count passed to the message is the number of input items consumed.
            if (wirker != null) FyrMod.fluestere(wirker,
                    Component.translatable("fyr.ritual.schmiedefeuer.fertig", geschmolzen));
        }

        /** Was dieser Stapel im Ofen wird — nach den Schmelzrezepten. */
        private ItemStack verhuette(ServerLevel level, ItemStack roh) {
            // Looks up a smelting recipe for the whole stack as input and returns a copy of its
            // result, for one input item. When no recipe matches, ItemStack.EMPTY is returned,
            // which the caller treats as not smeltable.
            return level.getRecipeManager()
                    .getRecipeFor(net.minecraft.world.item.crafting.RecipeType.SMELTING,
                            new net.minecraft.world.item.crafting.SingleRecipeInput(roh), level)
                    .map(r -> r.value().getResultItem(level.registryAccess()).copy())
                    .orElse(ItemStack.EMPTY);
        }
    },

    /** Der Nachtschatten: löscht die Lichter im Kreis, von außen nach innen. */
    NACHTSCHATTEN {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 1.2F, 0.4F);
        }

        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            // The lights are collected once per circle, on the first laufe, and kept in
            // NACHT_ZUEGE under the dimension and the centre, so later ticks work from the same
            // ordered queue.
            if (tick % 3 == 0) streue(level, mitte, radius, ParticleTypes.SMOKE, 1.2);
            // von außen nach innen — die Lichter nahe der Mitte bleiben am längsten
            Nachtzug zug = NACHT_ZUEGE.computeIfAbsent(
                    GlobalPos.of(level.dimension(), mitte),
                    k -> sammleLichter(level, mitte, radius));
            // soll is how many lights should be out by now, reaching the full count at 85 % of the
            // duration. Example: 20 lights and dauer 200 at tick 85 give ceil(20 * 85 / 170) = 10;
            // from tick 170 on, all 20 are due.
            int soll = (int) Math.ceil(zug.original * Math.min(1.0, tick / (dauer * 0.85)));
            // original minus the queue length is the number already put out. The loop removes
            // lights from the front, the farthest ones, until that number reaches soll or the
            // queue is empty.
            while (zug.original - zug.offen.size() < soll && !zug.offen.isEmpty()) {
                loesche(level, zug.offen.removeFirst());
            }
        }

        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            GlobalPos schluessel = GlobalPos.of(level.dimension(), mitte);
            // The entry is removed so that no state outlives the rite. If laufe never ran, the
            // lights are collected now, and every light still queued is put out at once.
            Nachtzug zug = NACHT_ZUEGE.remove(schluessel);
            if (zug == null) zug = sammleLichter(level, mitte, radius);
            // der Rest fällt
            while (!zug.offen.isEmpty()) loesche(level, zug.offen.removeFirst());
            level.playSound(null, mitte, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 1.4F, 0.5F);
        }

        // Scans the square of the circle from four blocks below to four above the centre and keeps
        // every non-air block with light emission of at least 8. The positions are copied with
        // immutable() because betweenClosed hands out one reused mutable position. Sorting by
        // negative squared distance puts the farthest lights first in the queue.
        private Nachtzug sammleLichter(ServerLevel level, BlockPos mitte, int radius) {
            java.util.List<BlockPos> lichter = new java.util.ArrayList<>();
            for (BlockPos p : BlockPos.betweenClosed(
                    mitte.offset(-radius, -4, -radius), mitte.offset(radius, 4, radius))) {
                net.minecraft.world.level.block.state.BlockState st = level.getBlockState(p);
                if (st.getLightEmission() >= 8 && !st.isAir()) lichter.add(p.immutable());
            }
            lichter.sort(java.util.Comparator.comparingDouble(
                    p -> -p.distSqr(mitte)));          // weit draußen zuerst
            return new Nachtzug(new java.util.ArrayDeque<>(lichter), lichter.size());
        }

        private void loesche(ServerLevel level, BlockPos p) {
            // Smoke and a hiss mark each light. destroyBlock with false removes the block without
            // drops.
            level.sendParticles(ParticleTypes.LARGE_SMOKE, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5,
                    6, 0.2, 0.2, 0.2, 0.01);
            level.playSound(null, p, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.5F, 0.9F);
            level.destroyBlock(p, false);
        }
    },

    /** Die Wünschelrute: sucht Eisenerz unter dem Kreis, hebt es heraus und legt
     * Roheisen vor das Mal; das Erz wird zu Stein oder Tiefenschiefer. */
    WUENSCHELRUTE {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F, 0.7F);
        }

        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            // Six dust points, 60 degrees apart, turn 0.05 radians per tick while their distance
            // from the centre grows from 0 to the radius over each 40-tick cycle.
            double weite = (tick % 40) / 40.0 * radius;
            for (int i = 0; i < 6; i++) {
                double winkel = i * Math.PI / 3 + tick * 0.05;
                level.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 1.0f),
                        mitte.getX() + 0.5 + Math.cos(winkel) * weite, mitte.getY() + 0.4,
                        mitte.getZ() + 0.5 + Math.sin(winkel) * weite, 1, 0.05, 0.05, 0.05, 0.0);
            }
            // die Suche verteilt sich über die Dauer, Schicht um Schicht von unten nach oben
            sucheSchicht(level, mitte, tick, dauer, radius);
        }

        // Spreads the ore search over the rite. There are TIEFE + 5 = 65 layers, from 60 below the
        // mark to 4 above, and each tick scans the layers whose share of the duration was reached
        // between tick - 1 and tick. Example for dauer 200: tick 3 gives 195 / 200 = 0 and scans
        // nothing; tick 4 gives 1 against 0 and scans layer 0 at mark height minus 60. The
        // products are computed as long so they cannot overflow, Math.max keeps a duration of 0
        // from dividing by zero, and s < schichten stops at the top layer once tick passes dauer.
        // Every layer is covered once only if laufe sees each tick from 1 to dauer.
        private void sucheSchicht(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            int schichten = TIEFE + 5;                       // von TIEFE unter dem Mal bis vier darüber
            int bisJetzt = (int) ((long) schichten * tick / Math.max(1, dauer));
            int vorher = (int) ((long) schichten * (tick - 1) / Math.max(1, dauer));
            if (bisJetzt <= vorher) return;
            GlobalPos schluessel = GlobalPos.of(level.dimension(), mitte);
            // The list for this circle is created on the first layer scanned and grows until
            // vollende removes it.
            java.util.List<Fund> gefunden =
                    FUNDE.computeIfAbsent(schluessel, k -> new java.util.ArrayList<>());
            for (int s = vorher; s < bisJetzt && s < schichten; s++) {
                int y = mitte.getY() - TIEFE + s;
                for (BlockPos p : BlockPos.betweenClosed(
                        new BlockPos(mitte.getX() - radius, y, mitte.getZ() - radius),
                        new BlockPos(mitte.getX() + radius, y, mitte.getZ() + radius))) {
                    Vector3f farbe = erzfarbe(level.getBlockState(p));
                    if (farbe != null) gefunden.add(new Fund(p.immutable(), farbe));
                }
            }
        }

        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            // Taking the list out of FUNDE ends the circle's state. A null list means no layer was
            // scanned, and then the whole box, the same range as all layers together, is searched
            // in one go.
            GlobalPos schluessel = GlobalPos.of(level.dimension(), mitte);
            java.util.List<Fund> gefunden = FUNDE.remove(schluessel);
            if (gefunden == null) {
                // nichts gesammelt: alles auf einmal absuchen
                gefunden = new java.util.ArrayList<>();
                for (BlockPos p : BlockPos.betweenClosed(
                        mitte.offset(-radius, -TIEFE, -radius), mitte.offset(radius, 4, radius))) {
                    Vector3f farbe = erzfarbe(level.getBlockState(p));
                    if (farbe != null) gefunden.add(new Fund(p.immutable(), farbe));
                }
            }
            // das Nächste zuerst heben
            gefunden.sort(java.util.Comparator.comparingDouble(f -> f.ort().distSqr(mitte)));
            int geholt = 0;
            for (Fund f : gefunden) {
                // Each find is checked again, because the block may have been mined or changed
                // since it was recorded; only blocks that are still iron ore count.
                net.minecraft.world.level.block.state.BlockState erz = level.getBlockState(f.ort());
                if (erzfarbe(erz) == null) continue;          // inzwischen abgebaut
                // Deepslate iron ore becomes deepslate; any other block in the iron ore tag
                // becomes plain stone.
                net.minecraft.world.level.block.state.BlockState rest = erz.is(Blocks.DEEPSLATE_IRON_ORE)
                        ? Blocks.DEEPSLATE.defaultBlockState() : Blocks.STONE.defaultBlockState();
                level.setBlock(f.ort(), rest, net.minecraft.world.level.block.Block.UPDATE_ALL);
                // The particles appear at the surface above the ore, the first free block over the
                // highest motion-blocking non-leaf block of that column, so they can be seen even
                // though the ore is deep underground.
                BlockPos oben = level.getHeightmapPos(
                        net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, f.ort());
                level.sendParticles(new DustParticleOptions(f.farbe(), 1.4f),
                        oben.getX() + 0.5, oben.getY() + 0.3, oben.getZ() + 0.5,
                        12, 0.2, 0.6, 0.2, 0.02);
                geholt++;
            }
            if (geholt > 0) {
                // Raw iron for all lifted ore, laid in front of the mal in full stacks.
                int stapel = new ItemStack(Items.RAW_IRON).getMaxStackSize();
                for (int uebrig = geholt; uebrig > 0; uebrig -= stapel)
                    legeVorDasMal(level, mitte, new ItemStack(Items.RAW_IRON, Math.min(uebrig, stapel)));
                Inszenierung.puls(level, mitte, radius / 4.0, 0.3,
                        new DustParticleOptions(new Vector3f(0.88f, 0.86f, 0.82f), 1.2f));
                level.playSound(null, mitte, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.2F, 1.2F);
                level.playSound(null, mitte, SoundEvents.DEEPSLATE_BREAK, SoundSource.BLOCKS, 1.0F, 0.6F);
            }
            // The message key depends on whether anything was lifted; the count is passed in both
            // cases.
            if (wirker != null) FyrMod.fluestere(wirker, Component.translatable(geholt > 0
                    ? "fyr.ritual.wuenschelrute.holt" : "fyr.ritual.wuenschelrute.nichts", geholt));
        }

        /** Die Farbe für Eisenerz, sonst {@code null}. */
        @javax.annotation.Nullable
        private Vector3f erzfarbe(net.minecraft.world.level.block.state.BlockState st) {
            // The iron ore tag covers both the stone and the deepslate variant. Every match
            // returns a new vector, so a find's colour is not shared with others.
            if (st.is(BlockTags.IRON_ORES)) return new Vector3f(0.88f, 0.86f, 0.82f);
            return null;
        }
    },

    /** Wetterschlag: ein Blitz fährt in die Mitte des Kreises. */
    WETTERSCHLAG {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.BEACON_POWER_SELECT, SoundSource.WEATHER, 0.8F, 0.5F);
        }

        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            // Every third tick two sparks appear at a random point on the full radius; their
            // height rises from 0.5 to 1.5 above the mark as t goes from 0 to 1.
            if (tick % 3 != 0) return;
            float t = (float) tick / dauer;
            double winkel = level.random.nextDouble() * Math.PI * 2;
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, mitte.getX() + 0.5 + Math.cos(winkel) * radius,
                    mitte.getY() + 0.5 + t, mitte.getZ() + 0.5 + Math.sin(winkel) * radius, 2, 0.1, 0.2, 0.1, 0.05);
        }

        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            // EntityType.create may return null, in which case nothing is struck. The bolt is
            // placed at the horizontal centre of the mark, at its bottom height.
            net.minecraft.world.entity.LightningBolt blitz =
                    EntityType.LIGHTNING_BOLT.create(level);
            if (blitz != null) {
                blitz.moveTo(mitte.getX() + 0.5, mitte.getY(), mitte.getZ() + 0.5);
                level.addFreshEntity(blitz);
            }
        }
    },

    /** Sturmnacht: Regen und Gewitter in einem Ruf. */
    STURMNACHT {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.WITHER_SPAWN, SoundSource.WEATHER, 0.4F, 0.4F);
        }

        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            Inszenierung.sammleWasser(level, mitte, tick, dauer, radius);   // der Regen vor dem Donner
            float t = (float) tick / dauer;
            // zwei Rauchstränge kreisen um die Mitte
            for (int strang = 0; strang < 2; strang++) {
                // Two smoke strands sit half a turn apart and turn 0.22 radians per tick. Their
                // height climbs from 0 to 4 over each 60-tick cycle and their distance widens from
                // 1.2 to 2.0 over the rite.
                double winkel = tick * 0.22 + strang * Math.PI;
                double hoehe = (tick % 60) / 60.0 * 4.0;
                double weite = 1.2 + t * 0.8;
                level.sendParticles(ParticleTypes.SMOKE, mitte.getX() + 0.5 + Math.cos(winkel) * weite,
                        mitte.getY() + 0.5 + hoehe, mitte.getZ() + 0.5 + Math.sin(winkel) * weite,
                        1, 0.02, 0.02, 0.02, 0.005);
            }
        }

        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            saeuleNachOben(level, mitte, ParticleTypes.FALLING_WATER);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, mitte.getX() + 0.5, mitte.getY() + 3.0,
                    mitte.getZ() + 0.5, 40, 1.5, 1.0, 1.5, 0.05);
            // Sets 20 * 480 = 9600 ticks of rain with thunder and no clear spell.
            level.setWeatherParameters(0, 20 * 480, true, true);
            level.playSound(null, mitte, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 1.0F, 0.9F);
        }
    },

    /** Die Prägung: die Verzauberungen eines Gegenstands gehen auf ein Buch über,
     * der Gegenstand bleibt unverzaubert zurück. */
    PRAEGUNG {
        @Override
        public java.lang.String hindernis(ServerLevel level, BlockPos mitte, ServerPlayer wirker) {
            // An empty hand or an item without enchantments is refused first; otherwise an
            // enchanted book in the hand is refused with its own key.
            ItemStack hand = wirker.getMainHandItem();
            if (hand.isEmpty() || hand.getEnchantments().isEmpty())
                return "fyr.ritual.nichts_verzaubert";
            if (hand.is(Items.ENCHANTED_BOOK)) return "fyr.ritual.buch_auf_buch";
            return null;
        }

        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            legeInsMal(level, mitte, wirker);
            level.playSound(null, mitte, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 1.2F, 0.7F);
        }
        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            // die Zeichen lösen sich und steigen
            if (tick % 3 != 0) return;
            // Every third tick four enchant particles rise over the mark. The page sound needs
            // tick % 12, and since 12 is a multiple of 3 the early return does not hide any of
            // those ticks.
            level.sendParticles(ParticleTypes.ENCHANT, mitte.getX() + 0.5, mitte.getY() + 1.5, mitte.getZ() + 0.5,
                    4, 0.5, 0.4, 0.5, 0.8);
            if (tick % 12 == 0)
                level.playSound(null, mitte, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.5F, 1.4F);
        }
        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            ItemStack stack = holeAusMal(level, mitte);
            if (stack.isEmpty()) return;
            // An item that lost its enchantments while it lay in the mark is handed back
            // unchanged.
            ItemEnchantments zeichen = stack.getEnchantments();
            if (zeichen.isEmpty()) { legeVorDasMal(level, mitte, stack); return; }   // nichts zu lösen
            // die Verzauberungen gehen auf ein Buch über
            ItemStack buch = new ItemStack(Items.ENCHANTED_BOOK);
            // The builder starts empty and receives every enchantment with its level, so the book
            // ends up with the same pairs the item had; only afterwards are the item's
            // enchantments replaced by the empty set.
            ItemEnchantments.Mutable bauer = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
            for (it.unimi.dsi.fastutil.objects.Object2IntMap.Entry<net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment>> eintrag : zeichen.entrySet())
                bauer.set(eintrag.getKey(), eintrag.getIntValue());
            EnchantmentHelper.setEnchantments(buch, bauer.toImmutable());
            EnchantmentHelper.setEnchantments(stack, ItemEnchantments.EMPTY);        // der Gegenstand bleibt leer
            // The stripped item is dropped before the book, both at the same spot in front of the
            // mark.
            legeVorDasMal(level, mitte, stack);
            legeVorDasMal(level, mitte, buch);
            level.sendParticles(ParticleTypes.ENCHANT, mitte.getX() + 0.5, mitte.getY() + 1.2, mitte.getZ() + 0.5,
                    80, 0.6, 0.5, 0.6, 1.2);
            level.playSound(null, mitte, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 1.2F, 0.9F);
        }
    },

    /** Die Sternstunde: verzaubert den Gegenstand aus der Hand wie ein Zaubertisch. */
    STERNSTUNDE {
        @Override
        public java.lang.String hindernis(ServerLevel level, BlockPos mitte, ServerPlayer wirker) {
            // Only a non-empty stack whose isEnchantable answers true passes.
            ItemStack hand = wirker.getMainHandItem();
            if (hand.isEmpty() || !hand.isEnchantable()) return "fyr.ritual.nichts_zu_verzaubern";
            return null;
        }

        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            legeInsMal(level, mitte, wirker);
            level.playSound(null, mitte, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 1.0F, 0.6F);
        }

        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            // On even ticks two particles circle at the full radius, turning 0.18 radians per
            // tick. In the second half of the rite (t > 0.5), every third tick adds particles over
            // the centre with a negative speed.
            float t = (float) tick / dauer;
            if (tick % 2 == 0) {
                double winkel = tick * 0.18;
                level.sendParticles(ParticleTypes.ENCHANT, mitte.getX() + 0.5 + Math.cos(winkel) * radius,
                        mitte.getY() + 1.0, mitte.getZ() + 0.5 + Math.sin(winkel) * radius,
                        2, 0.05, 0.05, 0.05, 0.3);
            }
            if (t > 0.5F && tick % 3 == 0)
                level.sendParticles(ParticleTypes.ENCHANT, mitte.getX() + 0.5, mitte.getY() + 1.6, mitte.getZ() + 0.5,
                        2, 0.3, 0.2, 0.3, -0.8);
        }

        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            ItemStack stack = holeAusMal(level, mitte);
            if (stack.isEmpty()) return;
            // Verzauberungen des Zaubertischs, Stufe 25
            ItemStack verzaubert = EnchantmentHelper.enchantItem(level.random, stack, 25,
                    level.registryAccess(), level.registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                            .getTag(net.minecraft.tags.EnchantmentTags.IN_ENCHANTING_TABLE));
            legeVorDasMal(level, mitte, verzaubert);
            // When the roll produced no enchantment, the caster is told; the item is dropped
            // either way.
            if (verzaubert.getEnchantments().isEmpty())
                FyrMod.fluestere(wirker, Component.translatable("fyr.ritual.sternstunde.nichts"));
            level.sendParticles(ParticleTypes.ENCHANT, mitte.getX() + 0.5, mitte.getY() + 1.4, mitte.getZ() + 0.5,
                    80, 0.6, 0.6, 0.6, 1.2);
            level.playSound(null, mitte, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 1.0F, 1.2F);
        }
    },

    /** Mondruf: stellt die Zeit auf den Anbruch der Nacht dieses Tages. */
    MONDRUF {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.WITHER_SPAWN, SoundSource.BLOCKS, 0.5F, 0.4F);
        }
        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            Inszenierung.zeitsaeule(level, mitte, tick, dauer, new Vector3f(0.42f, 0.38f, 0.66f));
        }
        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            // Integer division gives the index of the current day of 24000 ticks, and 13000 into
            // that day is set. Example: dayTime 50000 gives day 2, so the time becomes 48000 +
            // 13000 = 61000. If the day is already past that mark, time goes back to it: 63000
            // also becomes 61000.
            long tag = level.getDayTime() / 24000L;
            level.setDayTime(tag * 24000L + 13000L);            // 13000 = Nacht
            level.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 3.0f),
                    mitte.getX() + 0.5, mitte.getY() + 2, mitte.getZ() + 0.5, 80, 0.8, 1.5, 0.8, 0.1);
            level.playSound(null, mitte, SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.BLOCKS, 1.4F, 0.5F);
        }
    },

    /** Sonnenruf: der Gegenspruch zum Mond — die Zeit springt zum nächsten Morgen. */
    SONNENRUF {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.7F, 1.3F);
        }
        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            Inszenierung.zeitsaeule(level, mitte, tick, dauer, new Vector3f(0.95f, 0.82f, 0.45f));
        }
        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            // Moves to the start of the next day: 50000 gives day 2, so the time becomes 3 * 24000
            // = 72000. This always lies after the current time.
            long tag = level.getDayTime() / 24000L;
            level.setDayTime((tag + 1) * 24000L);              // zur nächsten Morgenstunde
            level.sendParticles(ParticleTypes.END_ROD, mitte.getX() + 0.5, mitte.getY() + 2,
                    mitte.getZ() + 0.5, 60, 0.8, 1.5, 0.8, 0.15);
            level.playSound(null, mitte, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 1.4F, 1.1F);
        }
    },

    /** Dürre: Bewuchs im Kreis vergeht, bewachsener Boden wird zu Erde. */
    DUERRE {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 1.1F, 0.55F);
        }
        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            // Rauch steigt vom Boden auf
            if (tick % 3 != 0) return;
            // Every third tick one smoke particle rises at a random angle and a random distance
            // between 0 and the radius.
            double winkel = level.random.nextDouble() * Math.PI * 2;
            double weite = level.random.nextDouble() * radius;
            level.sendParticles(ParticleTypes.SMOKE, mitte.getX() + 0.5 + Math.cos(winkel) * weite,
                    mitte.getY() + 0.6, mitte.getZ() + 0.5 + Math.sin(winkel) * weite, 1, 0.1, 0.05, 0.1, 0.005);
        }
        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            int vergangen = 0;
            // The box spans the circle's square from two blocks below to three blocks above the
            // centre. A bush-type plant is destroyed without drops and the loop moves on, so that
            // block is not also checked as ground.
            for (BlockPos p : BlockPos.betweenClosed(
                    mitte.offset(-radius, -2, -radius), mitte.offset(radius, 3, radius))) {
                net.minecraft.world.level.block.state.BlockState st = level.getBlockState(p);
                // Bewuchs vergeht, bewachsener Boden wird zu Erde — beides zählt mit
                if (st.getBlock() instanceof net.minecraft.world.level.block.BushBlock) {
                    level.destroyBlock(p, false); vergangen++; continue;
                }
                net.minecraft.world.level.block.state.BlockState nimm = null;
                // Grass, podzol, mycelium, moss and farmland become plain dirt; each change adds
                // one to the count reported to the caster.
                if (st.is(Blocks.GRASS_BLOCK) || st.is(Blocks.PODZOL) || st.is(Blocks.MYCELIUM)
                        || st.is(Blocks.MOSS_BLOCK) || st.is(Blocks.FARMLAND))
                    nimm = Blocks.DIRT.defaultBlockState();
                if (nimm != null) { level.setBlockAndUpdate(p, nimm); vergangen++; }
            }
            level.playSound(null, mitte, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 1.0F, 0.5F);
            if (wirker != null) FyrMod.fluestere(wirker,
                    Component.translatable("fyr.ritual.duerre.vergangen", vergangen));
        }
    },

    /** Geläuterter Boden: der Kreis bleibt geläutert, solange die Wirkung anhält
     * (siehe {@link #istGelaeutert}). */
    GELAEUTERTER_BODEN {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.3F, 0.5F);
            level.playSound(null, mitte, SoundEvents.DEEPSLATE_PLACE, SoundSource.BLOCKS, 0.9F, 0.6F);
        }

        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            if (tick % 2 == 0) streue(level, mitte, radius, ParticleTypes.WHITE_ASH, 0.5);
            if (tick % 8 == 0)
                level.sendParticles(ParticleTypes.END_ROD, mitte.getX() + 0.5, mitte.getY() + 1.0,
                        mitte.getZ() + 0.5, 2, 0.3, 0.4, 0.3, 0.01);
        }

        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            // Records the circle's radius under its dimension and centre; istGelaeutert reads the
            // map, and erlischt or vergissFunde remove the entry again.
            GELAEUTERT.put(GlobalPos.of(level.dimension(), mitte), radius);
            Inszenierung.bodenGelaeutert(level, mitte, radius);
            level.playSound(null, mitte, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.0F, 1.3F);
        }

        @Override
        public void wirke(ServerLevel level, BlockPos mitte, int rest, int radius) {
            // putIfAbsent writes the circle back if the map lost it, for example after raeumeAuf,
            // but leaves a radius that is already stored as it is. Only calls where rest is a
            // multiple of 40 show the wax particles, at 0.9 of the radius.
            GELAEUTERT.putIfAbsent(GlobalPos.of(level.dimension(), mitte), radius);
            if (rest % 40 != 0) return;
            double winkel = level.random.nextDouble() * Math.PI * 2;
            level.sendParticles(ParticleTypes.WAX_OFF, mitte.getX() + 0.5 + Math.cos(winkel) * radius * 0.9,
                    mitte.getY() + 0.4, mitte.getZ() + 0.5 + Math.sin(winkel) * radius * 0.9,
                    2, 0.2, 0.1, 0.2, 0.01);
        }

        @Override
        public void erlischt(ServerLevel level, BlockPos mitte, int radius) {
            // Removing the entry ends the protection: istGelaeutert no longer finds this circle.
            GELAEUTERT.remove(GlobalPos.of(level.dimension(), mitte));
        }
    },

    /** Ernteruf: erntet reife Feldfrüchte im Kreis und setzt sie neu. */
    ERNTERUF {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.CROP_BREAK, SoundSource.BLOCKS, 1.2F, 0.7F);
            level.playSound(null, mitte, SoundEvents.BONE_MEAL_USE, SoundSource.BLOCKS, 1.0F, 0.8F);
        }

        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            if (tick % 4 != 0) return;
            double winkel = level.random.nextDouble() * Math.PI * 2;
            double weite = level.random.nextDouble() * radius;
            level.sendParticles(ParticleTypes.COMPOSTER, mitte.getX() + 0.5 + Math.cos(winkel) * weite,
                    mitte.getY() + 0.8, mitte.getZ() + 0.5 + Math.sin(winkel) * weite, 1, 0.1, 0.1, 0.1, 0.01);
        }

        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            java.util.List<ItemStack> ertrag = new java.util.ArrayList<>();
            int felder = 0;
            // Only crop blocks at their maximum age are harvested; younger crops and other blocks
            // are passed over. The box spans the circle's square from two below to three above the
            // centre.
            for (BlockPos p : BlockPos.betweenClosed(
                    mitte.offset(-radius, -2, -radius), mitte.offset(radius, 3, radius))) {
                net.minecraft.world.level.block.state.BlockState st = level.getBlockState(p);
                if (!(st.getBlock() instanceof net.minecraft.world.level.block.CropBlock feld)) continue;
                if (!feld.isMaxAge(st)) continue;
                // die Frucht dieses Feldes — und ein Rückstellen auf die Keimstufe,
                // das Feld bleibt Feld
                ertrag.addAll(net.minecraft.world.level.block.Block.getDrops(st, level, p,
                        level.getBlockEntity(p)));
                // The field is reset to age 0 and then grown once with the crop's bone-meal step,
                // so the replanted crop may start a few stages in.
                level.setBlockAndUpdate(p, feld.getStateForAge(0));
                feld.growCrops(level, p, level.getBlockState(p));
                felder++;
                level.sendParticles(ParticleTypes.COMPOSTER, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5,
                        3, 0.2, 0.2, 0.2, 0.02);
            }
            // der Ertrag landet über dem Mal
            BlockPos ziel = mitte.above();
            for (ItemStack stack : ertrag) {
                net.minecraft.world.entity.item.ItemEntity raus = new net.minecraft.world.entity.item.ItemEntity(
                        level, ziel.getX() + 0.5, ziel.getY() + 0.6, ziel.getZ() + 0.5, stack);
                raus.setDeltaMovement((level.random.nextDouble() - 0.5) * 0.1, 0.15,
                        (level.random.nextDouble() - 0.5) * 0.1);
                raus.setPickUpDelay(15);
                level.addFreshEntity(raus);
            }
            level.playSound(null, mitte, SoundEvents.COMPOSTER_READY, SoundSource.BLOCKS, 1.0F, 0.9F);
            if (wirker != null) FyrMod.fluestere(wirker,
                    Component.translatable("fyr.ritual.ernteruf.eingebracht", felder));
        }
    },

    /** Wandelnacht: alle Lebewesen im Kreis reisen zum Ziel der Ortsrune, ohne Rune
     * an einen zufälligen Ort. */
    WANDELNACHT {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.PORTAL_TRIGGER, SoundSource.BLOCKS, 0.6F, 1.6F);
        }

        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            if (tick % 2 == 0) streue(level, mitte, radius, ParticleTypes.PORTAL, 0.8);
            if (tick % 6 == 0)
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, mitte.getX() + 0.5, mitte.getY() + 1.2,
                        mitte.getZ() + 0.5, 4, 0.4, 0.6, 0.4, 0.02);
        }

        // The four-argument form does nothing here. The travel happens in the overload with a
        // target, which this constant overrides instead of letting it forward back to this method.
        @Override public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {}

        @Override
        public void vollende(ServerLevel level, BlockPos ziel, BlockPos kreis, ServerPlayer wirker, int radius) {
            // A target equal to the circle is read as having no location rune; wuerfleZiel then
            // picks a place 200 to 400 blocks away, and the caster is told.
            if (ziel.equals(kreis)) {
                // ohne Ortsrune: ein zufälliges Ziel
                ziel = wuerfleZiel(level, kreis);
                if (wirker != null) FyrMod.fluestere(wirker, Component.translatable("fyr.ritual.wandelnacht.ohne_rune"));
            }
            // Every living entity in the box around the circle travels, the caster included if
            // they stand in it. The box reaches radius blocks sideways and three up and down.
            java.util.List<LivingEntity> reisende = level.getEntitiesOfClass(LivingEntity.class,
                    new net.minecraft.world.phys.AABB(kreis).inflate(radius, 3, radius));
            int mitgereist = 0;
            for (LivingEntity wesen : reisende) {
                // The offset from the circle's centre is kept at 30 %, so the group arrives in a
                // tighter copy of its arrangement; an entity 5 blocks east of the centre lands 1.5
                // blocks east of the target's centre, one block above the target's y.
                double dx = wesen.getX() - (kreis.getX() + 0.5), dz = wesen.getZ() - (kreis.getZ() + 0.5);
                level.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 1.4f),
                        wesen.getX(), wesen.getY() + 1, wesen.getZ(), 20, 0.3, 0.6, 0.3, 0.02);
                wesen.teleportTo(ziel.getX() + 0.5 + dx * 0.3, ziel.getY() + 1.0, ziel.getZ() + 0.5 + dz * 0.3);
                // Resetting the fall distance keeps a long drop before the jump from counting on
                // landing.
                wesen.fallDistance = 0;
                level.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 1.4f),
                        wesen.getX(), wesen.getY() + 1, wesen.getZ(), 20, 0.3, 0.6, 0.3, 0.02);
                mitgereist++;
            }
            level.playSound(null, kreis, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 1.0F, 0.6F);
            level.playSound(null, ziel, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 1.0F, 0.6F);
            if (wirker != null) FyrMod.fluestere(wirker,
                    Component.translatable("fyr.ritual.wandelnacht.gereist", mitgereist));
        }
    },

    /** Schleierschritt: anders als WANDELNACHT reist hier nur der Wirker selbst, zum
     * Ziel der Ortsrune in seiner Hand. */
    SCHLEIERSCHRITT {
        @Override
        public java.lang.String hindernis(ServerLevel level, BlockPos mitte, ServerPlayer wirker) {
            // The rite is blocked unless OrtsruneItem.inDerHand finds a location rune for the
            // caster.
            return OrtsruneItem.inDerHand(wirker) == null ? "fyr.schleierschritt.keine_rune" : null;
        }

        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.PORTAL_TRIGGER, SoundSource.BLOCKS, 0.5F, 1.9F);
        }

        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            if (tick % 2 == 0) {
                // On even ticks the distance shrinks from 1.9 to 0.3 over the rite, and Math.max
                // keeps a duration of 0 from dividing by zero. Example: dauer 100 at tick 50 gives
                // 1.6 * 0.5 + 0.3 = 1.1. The height climbs 0.04 per tick over 40-tick cycles.
                double weite = 1.6 * (1.0 - (double) tick / Math.max(1, dauer)) + 0.3;
                double w = tick * 0.35;
                level.sendParticles(ParticleTypes.PORTAL, mitte.getX() + 0.5 + Math.cos(w) * weite,
                        mitte.getY() + 0.3 + (tick % 40) * 0.04, mitte.getZ() + 0.5 + Math.sin(w) * weite,
                        2, 0.05, 0.1, 0.05, 0.0);
            }
            if (tick % 8 == 0)
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, mitte.getX() + 0.5, mitte.getY() + 1.0,
                        mitte.getZ() + 0.5, 3, 0.2, 0.5, 0.2, 0.01);
        }

        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
        }

        @Override
        public void vollende(ServerLevel level, BlockPos ziel, BlockPos kreis, ServerPlayer wirker, int radius) {
            // Without a caster, or with a target equal to the circle, the step is skipped. The
            // second particle burst reads the caster's position after teleportTo, so it appears at
            // the destination.
            if (wirker == null || ziel.equals(kreis)) return;
            level.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 1.4f),
                    wirker.getX(), wirker.getY() + 1, wirker.getZ(), 24, 0.3, 0.6, 0.3, 0.02);
            wirker.teleportTo(ziel.getX() + 0.5, ziel.getY() + 1.0, ziel.getZ() + 0.5);
            wirker.fallDistance = 0;
            level.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 1.4f),
                    wirker.getX(), wirker.getY() + 1, wirker.getZ(), 24, 0.3, 0.6, 0.3, 0.02);
            level.playSound(null, kreis, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 0.8F, 1.2F);
            level.playSound(null, ziel, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 0.8F, 1.2F);
        }
    },

    /** Die Lossprechung: nimmt allen Spielern im Kreis ihre Verwünschungen. */
    LOSSPRECHUNG {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.BELL_RESONATE, SoundSource.BLOCKS, 1.1F, 1.3F);
        }
        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            if (tick % 4 != 0) return;
            double winkel = level.random.nextDouble() * Math.PI * 2;
            // Every fourth tick one particle appears on a ring of 1.5 blocks, and its height grows
            // with the tick: at tick 80 it sits 2.4 blocks above the mark.
            level.sendParticles(ParticleTypes.END_ROD, mitte.getX() + 0.5 + Math.cos(winkel) * 1.5,
                    mitte.getY() + 0.4 + tick / 40.0, mitte.getZ() + 0.5 + Math.sin(winkel) * 1.5,
                    1, 0.05, 0.05, 0.05, 0.005);
        }
        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            int gesprochen = 0;
            for (Player spieler : level.players()) {
                // closerThan compares the squared distance strictly, so a player exactly radius
                // blocks from the centre is outside.
                if (!spieler.blockPosition().closerThan(mitte, radius)) continue;
                boolean frei = false;
                // The active effects are copied into a list first, because removeEffect changes
                // the collection that would otherwise be iterated. Every curse-type effect is
                // removed, and a player counts once however many were taken.
                for (net.minecraft.world.effect.MobEffectInstance aktiv : java.util.List.copyOf(spieler.getActiveEffects()))
                    if (aktiv.getEffect().value() instanceof com.norvifen.effect.VerwuenschungEffect) {
                        spieler.removeEffect(aktiv.getEffect()); frei = true;
                    }
                if (frei) {
                    gesprochen++;
                    level.sendParticles(ParticleTypes.END_ROD, spieler.getX(), spieler.getY() + 1, spieler.getZ(),
                            20, 0.3, 0.6, 0.3, 0.03);
                }
            }
            level.playSound(null, mitte, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.0F, 1.4F);
            if (wirker != null) FyrMod.fluestere(wirker, Component.translatable(gesprochen > 0
                    ? "fyr.ritual.lossprechung.frei" : "fyr.ritual.lossprechung.nichts"));
        }
    },

    /** Der namenlose Gast: ruft eine ungeladene Fae an den Kreis. */
    NAMENLOSER_GAST {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 0.7F, 0.3F);
        }

        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            // The three dust points sit 120 degrees apart. Their distance shrinks with the square
            // of progress, radius * (1 - t * t) + 0.3; radius 4 at t = 0.5 gives 3.3. Their
            // turning speed grows from 0.10 to 0.30 radians per tick, their height from 0.5 to 2.0
            // and their size from 1.2 to 2.2, and after 70 % of the rite soul particles join in.
            float t = (float) tick / dauer;
            if (tick % 2 != 0) return;
            // der Schleier verdichtet sich zur Gestalt — steigend, sich schließend
            double weite = radius * (1.0f - t * t) + 0.3;
            for (int i = 0; i < 3; i++) {
                double winkel = tick * (0.10 + t * 0.20) + i * (2 * Math.PI / 3);
                level.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 1.2f + t),
                        mitte.getX() + 0.5 + Math.cos(winkel) * weite, mitte.getY() + 0.5 + t * 1.5,
                        mitte.getZ() + 0.5 + Math.sin(winkel) * weite, 1, 0.05, 0.1, 0.05, 0.01);
            }
            if (t > 0.7f && tick % 5 == 0)
                level.sendParticles(ParticleTypes.SOUL, mitte.getX() + 0.5, mitte.getY() + 1.0, mitte.getZ() + 0.5,
                        2, 0.4, 0.5, 0.4, 0.03);
        }

        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 3.2f),
                    mitte.getX() + 0.5, mitte.getY() + 1.4, mitte.getZ() + 0.5, 100, 0.7, 1.2, 0.7, 0.25);
            level.playSound(null, mitte, SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 1.8F, 0.4F);
            level.playSound(null, mitte, SoundEvents.DEEPSLATE_BREAK, SoundSource.HOSTILE, 1.4F, 0.3F);
            // The guest is summoned by FaeEntity.rufeUngeladen after the visible and audible
            // burst; the caster and the centre are passed on.
            com.norvifen.entity.FaeEntity.rufeUngeladen(level, wirker, mitte);
            FyrMod.fluestere(wirker, Component.translatable("fyr.ritual.gast.da"));
        }
    },

    /** Seelenbindung: bindet das Werk aus der Hand an den Wirker; die Seelenrune am
     * Ständer muss seine eigene sein. */
    SEELENBINDUNG {
        @Override
        public java.lang.String hindernis(ServerLevel level, BlockPos mitte, ServerPlayer wirker) {
            // Refuses an empty hand, then an item that is already bound. sucheGabe returns the
            // first soul rune on a nearby stand, bound or not, and UUID.equals with a null or
            // different owner fails, which yields fremde_seele.
            ItemStack hand = wirker.getMainHandItem();
            if (hand.isEmpty()) return "fyr.seelenbindung.nichts";
            if (Seelenbindung.gebunden(hand)) return "fyr.seelenbindung.schon_gebunden";
            ItemStack rune = sucheGabe(level, mitte, FyrMod.SEELENRUNE.get());
            if (!wirker.getUUID().equals(SeelenruneItem.seele(rune)))
                return "fyr.seelenbindung.fremde_seele";
            return null;
        }

        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            legeInsMal(level, mitte, wirker);
            level.playSound(null, mitte, SoundEvents.SOUL_ESCAPE.value(), SoundSource.BLOCKS, 1.0F, 0.6F);
        }

        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            if (tick % 4 == 0)
                level.sendParticles(ParticleTypes.SOUL, mitte.getX() + 0.5, mitte.getY() + 0.3, mitte.getZ() + 0.5,
                        2, 0.4, 0.1, 0.4, 0.02);
        }

        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            // The item laid into the mark in beginne is bound to the caster and dropped back in
            // front of the mark; without an item in the mark the method ends before any message.
            ItemStack stack = holeAusMal(level, mitte);
            if (stack.isEmpty()) return;
            Seelenbindung.binde(stack, wirker);
            legeVorDasMal(level, mitte, stack);
            level.sendParticles(ParticleTypes.SOUL, mitte.getX() + 0.5, mitte.getY() + 1.2, mitte.getZ() + 0.5,
                    20, 0.3, 0.3, 0.3, 0.03);
            level.playSound(null, mitte, SoundEvents.SOUL_ESCAPE.value(), SoundSource.BLOCKS, 1.0F, 1.2F);
            FyrMod.fluestere(wirker, Component.translatable("fyr.seelenbindung.gebunden"));
        }
    },

    /** Ruft einen Skelettdiener. */
    SKELETTRUF {
        // The three servant calls share one pattern: Dienerschaft.hindernis checks for the given
        // servant type, Inszenierung.totenSteigen runs during the rite, and vollende raises the
        // dead visually before Dienerschaft.rufe summons, with the value Ritual.nach gives for the
        // ritual's name.
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.SOUL_ESCAPE.value(), SoundSource.BLOCKS, 1.0F, 0.6F);
        }

        @Override
        public java.lang.String hindernis(ServerLevel level, BlockPos mitte, ServerPlayer wirker) {
            return Dienerschaft.hindernis(level, wirker, FyrMod.SKELETTDIENER.get());
        }

        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            Inszenierung.totenSteigen(level, mitte, tick, dauer, radius);
        }

        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            Inszenierung.totenErheben(level, mitte, radius);
            Dienerschaft.rufe(level, mitte, wirker, FyrMod.SKELETTDIENER.get(), Ritual.nach("skelettruf"));
        }
    },

    /** Ruft einen Witherdiener. */
    WITHERRUF {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.WITHER_SKELETON_AMBIENT, SoundSource.BLOCKS, 1.0F, 0.6F);
        }

        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            Inszenierung.totenSteigen(level, mitte, tick, dauer, radius);
            // The wither call adds three smoke puffs every eight ticks on top of the shared
            // effect.
            if (tick % 8 == 0)
                level.sendParticles(ParticleTypes.SMOKE, mitte.getX() + 0.5, mitte.getY() + 0.3, mitte.getZ() + 0.5,
                        3, 0.3, 0.1, 0.3, 0.01);
        }

        @Override
        public java.lang.String hindernis(ServerLevel level, BlockPos mitte, ServerPlayer wirker) {
            return Dienerschaft.hindernis(level, wirker, FyrMod.WITHERDIENER.get());
        }

        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            Inszenierung.totenErheben(level, mitte, radius);
            Dienerschaft.rufe(level, mitte, wirker, FyrMod.WITHERDIENER.get(), Ritual.nach("witherruf"));
        }
    },

    /** Ruft einen Zombiediener. */
    ZOMBIERUF {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.SOUL_ESCAPE.value(), SoundSource.BLOCKS, 1.0F, 0.6F);
        }

        @Override
        public java.lang.String hindernis(ServerLevel level, BlockPos mitte, ServerPlayer wirker) {
            return Dienerschaft.hindernis(level, wirker, FyrMod.ZOMBIEDIENER.get());
        }

        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            Inszenierung.totenSteigen(level, mitte, tick, dauer, radius);
        }

        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            Inszenierung.totenErheben(level, mitte, radius);
            Dienerschaft.rufe(level, mitte, wirker, FyrMod.ZOMBIEDIENER.get(), Ritual.nach("zombieruf"));
        }
    },

    /** Der Nachhallruf. Liegt eine gebundene Seelenrune im Mal, erscheint der Nachhall
     * beim Spieler der Rune und die Rune ist verzehrt; sonst erscheint er am Wirkort. */
    NACHHALLRUF {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.SOUL_ESCAPE.value(), SoundSource.BLOCKS, 1.0F, 0.4F);
        }

        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            Inszenierung.schleierReisst(level, mitte, tick, dauer);
        }

        // Forwards with the centre as both the place of effect and the circle, which leads the
        // five-argument form into its local branch with the message key for here.
        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            // ohne Zielort: der Ruf bleibt, wo er wirkte
            vollende(level, mitte, mitte, wirker, radius);
        }

        @Override
        public void vollende(ServerLevel level, BlockPos wirkOrt, BlockPos kreis, ServerPlayer wirker, int radius) {
            // Without a ritual mark at the circle the rune counts as empty. When the mark is
            // missing the is-check fails, so mal is non-null whenever the branch below uses it.
            RitualmalBlockEntity mal = level.getBlockEntity(kreis) instanceof RitualmalBlockEntity m ? m : null;
            ItemStack rune = mal == null ? ItemStack.EMPTY : mal.rune();
            if (rune.is(FyrMod.SEELENRUNE.get()) && SeelenruneItem.gebunden(rune)) {
                // The player is looked up by the UUID that SpurnadelItem.spur reads from the rune.
                // The rune is taken from the mark before that player is known to be online, so it
                // is spent even when no one is found.
                ServerPlayer opfer = level.getServer().getPlayerList()
                        .getPlayer(SpurnadelItem.spur(rune));
                // die Rune ist verzehrt
                mal.nimmRune();
                if (opfer == null) {
                    if (wirker != null) FyrMod.fluestere(wirker, Component.translatable("fyr.fluch.niemand"));
                    return;
                }
                // der Nachhall erscheint zwei bis drei Blöcke neben dem Spieler der Rune
                double w = level.random.nextDouble() * Math.PI * 2;
                double weit = 2.0 + level.random.nextDouble();
                BlockPos bei = BlockPos.containing(opfer.getX() + Math.cos(w) * weit,
                        opfer.getY() + 1.0, opfer.getZ() + Math.sin(w) * weit);
                Nachhallnacht.rufe(opfer.serverLevel(), bei, opfer);
                FyrMod.fluestere(opfer, Component.translatable("fyr.nachhall.kommt"));
                if (wirker != null) FyrMod.fluestere(wirker, Component.translatable("fyr.nachhallruf.geschickt"));
                return;
            }
            // Without a bound rune the echo appears two blocks above the place of effect with no
            // target. If that place is not the circle itself it is sent to haunt there, and the
            // message says which case happened.
            NachhallEntity geist = Nachhallnacht.rufe(level, wirkOrt.above(2), null);
            boolean dort = !wirkOrt.equals(kreis);
            if (geist != null && dort) geist.spuke(wirkOrt);
            if (wirker != null)
                FyrMod.fluestere(wirker, Component.translatable(dort ? "fyr.nachhallruf.dort" : "fyr.nachhallruf.hier"));
        }
    },

    /**
     * The five curse constants share one pattern: fluchHindernis decides whether they may start, a
     * wither sound and Inszenierung.fluchWebt carry the rite, and verfluche lays the named Fluch
     * on the rune's player.
     */
    FLUCH_WAHNSINN {
        @Override public java.lang.String hindernis(ServerLevel level, BlockPos mitte, ServerPlayer wirker) {
            return fluchHindernis(level, mitte);
        }
        @Override public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.WITHER_AMBIENT, SoundSource.BLOCKS, 0.5F, 0.6F);
        }
        @Override public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            Inszenierung.fluchWebt(level, mitte, tick, dauer);
        }
        @Override public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            verfluche(level, mitte, wirker, Fluch.WAHNSINN);
        }
    },
    FLUCH_SPIEGEL {
        @Override public java.lang.String hindernis(ServerLevel level, BlockPos mitte, ServerPlayer wirker) {
            return fluchHindernis(level, mitte);
        }
        @Override public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.WITHER_AMBIENT, SoundSource.BLOCKS, 0.5F, 0.6F);
        }
        @Override public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            Inszenierung.fluchWebt(level, mitte, tick, dauer);
        }
        @Override public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            verfluche(level, mitte, wirker, Fluch.SPIEGEL);
        }
    },
    FLUCH_HUNGER {
        @Override public java.lang.String hindernis(ServerLevel level, BlockPos mitte, ServerPlayer wirker) {
            return fluchHindernis(level, mitte);
        }
        @Override public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.WITHER_AMBIENT, SoundSource.BLOCKS, 0.5F, 0.6F);
        }
        @Override public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            Inszenierung.fluchWebt(level, mitte, tick, dauer);
        }
        @Override public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            verfluche(level, mitte, wirker, Fluch.HUNGER);
        }
    },
    FLUCH_KRAEHEN {
        @Override public java.lang.String hindernis(ServerLevel level, BlockPos mitte, ServerPlayer wirker) {
            return fluchHindernis(level, mitte);
        }
        @Override public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.WITHER_AMBIENT, SoundSource.BLOCKS, 0.5F, 0.6F);
        }
        @Override public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            Inszenierung.fluchWebt(level, mitte, tick, dauer);
        }
        @Override public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            verfluche(level, mitte, wirker, Fluch.KRAEHEN);
        }
    },
    FLUCH_SCHWERE {
        @Override public java.lang.String hindernis(ServerLevel level, BlockPos mitte, ServerPlayer wirker) {
            return fluchHindernis(level, mitte);
        }
        @Override public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.WITHER_AMBIENT, SoundSource.BLOCKS, 0.5F, 0.6F);
        }
        @Override public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            Inszenierung.fluchWebt(level, mitte, tick, dauer);
        }
        @Override public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            verfluche(level, mitte, wirker, Fluch.SCHWERE);
        }
    },

    /** Ruft Vharok. */
    VHAROKRUF {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.WITHER_AMBIENT, SoundSource.BLOCKS, 0.7F, 0.4F);
        }
        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            // Auftritt.amKreis draws the shared entrance for Vharok. Every tenth tick a lava
            // particle appears at half the radius, turning 0.2 radians per tick.
            com.norvifen.daemonologie.Auftritt.amKreis(level, mitte, tick, radius,
                    com.norvifen.daemonologie.Auftritt.VHAROK);
            if (tick % 10 == 0) {
                double winkel = tick * 0.2;
                level.sendParticles(ParticleTypes.LAVA,
                        mitte.getX() + 0.5 + Math.cos(winkel) * radius * 0.5, mitte.getY() + 0.2,
                        mitte.getZ() + 0.5 + Math.sin(winkel) * radius * 0.5, 1, 0.05, 0.05, 0.05, 0.0);
            }
            // The roar plays once at half the duration, by integer division: dauer 101 gives tick
            // 50. It sounds only if laufe is called with exactly that tick.
            if (tick == dauer / 2)
                level.playSound(null, mitte, SoundEvents.RAVAGER_ROAR, SoundSource.BLOCKS, 1.0F, 0.4F);
        }
        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            VharokEntity.rufe(level, mitte, wirker);
        }
    },

    /** Ruft das Glutmaul. */
    GLUTMAULRUF {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.FIRE_AMBIENT, SoundSource.BLOCKS, 1.0F, 0.6F);
        }
        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            com.norvifen.daemonologie.Auftritt.amKreis(level, mitte, tick, radius,
                    com.norvifen.daemonologie.Auftritt.GLUTMAUL);
            // Every fourth tick four flame trails, a quarter turn apart, are drawn at 0.7 of the
            // radius and turn 0.05 radians per tick.
            if (tick % 4 == 0) {
                // vier Glutspuren kreisen langsam um die Mitte
                for (int i = 0; i < 4; i++) {
                    double winkel = i * (Math.PI / 2) + tick * 0.05;
                    level.sendParticles(ParticleTypes.FLAME,
                            mitte.getX() + 0.5 + Math.cos(winkel) * radius * 0.7, mitte.getY() + 0.25,
                            mitte.getZ() + 0.5 + Math.sin(winkel) * radius * 0.7, 2, 0.08, 0.05, 0.08, 0.01);
                }
            }
            // The growls fall at a third and two thirds of the duration: dauer 120 gives ticks 40
            // and 80.
            if (tick == dauer / 3 || tick == dauer * 2 / 3)
                level.playSound(null, mitte, SoundEvents.WOLF_GROWL, SoundSource.BLOCKS, 0.8F, 0.4F);
        }
        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            GlutmaulEntity.rufe(level, mitte, wirker);
        }
    },

    /** Ruft den Wanderer. */
    WANDERERRUF {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F, 1.2F);
        }
        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            // die Teilchen kreisen von weit draußen nach innen
            if (tick % 4 == 0) {
                // weg falls from 1 to 0, so the distance runs from 2.5 * radius + 0.5 down to 0.5.
                // Radius 4 halfway through gives 4 * 2.5 * 0.5 + 0.5 = 5.5.
                double weg = 1.0 - (double) tick / dauer;
                double winkel = tick * 0.07;
                level.sendParticles(new net.minecraft.core.particles.DustParticleOptions(
                        com.norvifen.daemonologie.Auftritt.WANDERER, 1.4f),
                        mitte.getX() + 0.5 + Math.cos(winkel) * (radius * 2.5 * weg + 0.5),
                        mitte.getY() + 1.1,
                        mitte.getZ() + 0.5 + Math.sin(winkel) * (radius * 2.5 * weg + 0.5),
                        1, 0.03, 0.03, 0.03, 0.0);
            }
            if (tick % 25 == 0)
                level.playSound(null, mitte, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.35F, 1.3F);
        }
        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            // WandererEntity.rufe gets only the level and the centre; the caster is used just for
            // the message.
            WandererEntity.rufe(level, mitte);
            com.norvifen.FyrMod.fluestere(wirker, Component.translatable("fyr.wanderer.kommt"));
        }
    },

    /** Der Ruf: holt das Wesen, auf das die Spurnadel im Mal gebunden ist, zum Kreis —
     * auch aus einer anderen Welt, aber keine Spieler. */
    RUF {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            // One needle leaves the main hand for the mark; hindernis has checked that a bound one
            // is held there.
            legeInsMal(level, mitte, wirker);
            level.playSound(null, mitte, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F, 1.4F);
        }
        @Override
        public @Nullable java.lang.String hindernis(ServerLevel level, BlockPos mitte, ServerPlayer wirker) {
            // die gebundene Spurnadel muss in der Haupthand sein
            if (wirker == null) return null;
            ItemStack hand = wirker.getMainHandItem();
            return hand.is(FyrMod.SPURNADEL.get()) && SpurnadelItem.gebunden(hand)
                    ? null : "fyr.ruf.nadel_in_die_hand";
        }
        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            // feiner Schleier kreist um die Mitte
            if (tick % 3 == 0) {
                double winkel = tick * 0.4;
                level.sendParticles(new net.minecraft.core.particles.DustParticleOptions(
                        FaeEntity.SCHLEIER, 1.2f), mitte.getX() + 0.5 + Math.cos(winkel) * radius * 0.5,
                        mitte.getY() + 0.5, mitte.getZ() + 0.5 + Math.sin(winkel) * radius * 0.5,
                        2, 0.05, 0.2, 0.05, 0.01);
            }
        }
        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            // Without a caster the method returns before taking anything out, so the needle stays
            // in the mark.
            if (wirker == null) return;
            ItemStack nadel = holeAusMal(level, mitte);
            if (nadel.isEmpty() || !SpurnadelItem.gebunden(nadel)) {
                FyrMod.fluestere(wirker, Component.translatable("fyr.ruf.keine_nadel"));
                return;
            }
            // Entities are searched by UUID in every level of the server. When none is found or
            // the target is a player, the needle is laid back in front of the mark; after a
            // successful call it is not laid back out here.
            UUID wen = SpurnadelItem.spur(nadel);
            Entity wesen = wen == null ? null : sucheWesen(level, wen);
            if (wesen == null) {
                legeVorDasMal(level, mitte, nadel);
                FyrMod.fluestere(wirker, Component.translatable("fyr.ruf.nicht_da"));
                return;
            }
            if (wesen instanceof Player) {
                legeVorDasMal(level, mitte, nadel);
                FyrMod.fluestere(wirker, Component.translatable("fyr.ruf.kein_mensch"));
                return;
            }
            // das Wesen kommt über das Mal, notfalls aus einer anderen Welt
            double x = mitte.getX() + 0.5, y = mitte.getY() + 1.0, z = mitte.getZ() + 0.5;
            level.sendParticles(new net.minecraft.core.particles.DustParticleOptions(FaeEntity.SCHLEIER, 1.4f),
                    wesen.getX(), wesen.getY() + 0.5, wesen.getZ(), 20, 0.3, 0.4, 0.3, 0.04);
            // An entity in another level is moved with changeDimension to the point above the
            // mark, with no velocity, its current yaw, pitch 0 and no follow-up action; one in the
            // same level is simply teleported.
            if (wesen.level() != level) {
                wesen.changeDimension(new DimensionTransition(level,
                        new Vec3(x, y, z), Vec3.ZERO, wesen.getYRot(), 0, DimensionTransition.DO_NOTHING));
            } else {
                wesen.teleportTo(x, y, z);
            }
            wesen.fallDistance = 0;
            level.sendParticles(new net.minecraft.core.particles.DustParticleOptions(FaeEntity.SCHLEIER, 1.4f),
                    x, y + 0.5, z, 30, 0.3, 0.5, 0.3, 0.04);
            level.playSound(null, mitte, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 1.0F, 0.9F);
            FyrMod.fluestere(wirker, Component.translatable("fyr.ruf.geholt", wesen.getDisplayName()));
        }

        private ItemStack sucheNadel(ServerLevel level, BlockPos mitte) {
            return sucheGebundeneNadel(level, mitte);
        }

        // Checks every loaded level in the server's order and returns the first entity with that
        // UUID, or null if none has it.
        private Entity sucheWesen(ServerLevel level, UUID wen) {
            for (ServerLevel welt : level.getServer().getAllLevels()) {
                Entity gefunden = welt.getEntity(wen);
                if (gefunden != null) return gefunden;
            }
            return null;
        }
    },

    /** Ruft Morvath. */
    MORVATHRUF {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.AZALEA_PLACE, SoundSource.BLOCKS, 1.0F, 0.6F);
        }
        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            com.norvifen.daemonologie.Auftritt.amKreis(level, mitte, tick, radius,
                    com.norvifen.daemonologie.Auftritt.MORVATH);
            if (tick % 5 == 0) {
                // Every fifth tick two spore particles appear at 0.6 of the radius, turning 0.18
                // radians per tick and rising from 0.3 to 1.8 above the mark over the rite.
                double winkel = tick * 0.18;
                double weite = radius * 0.6;
                level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR,
                        mitte.getX() + 0.5 + Math.cos(winkel) * weite, mitte.getY() + 0.3 + tick / (double) dauer * 1.5,
                        mitte.getZ() + 0.5 + Math.sin(winkel) * weite, 2, 0.15, 0.2, 0.15, 0.01);
            }
            if (tick % 20 == 0)
                level.playSound(null, mitte, SoundEvents.AZALEA_PLACE, SoundSource.BLOCKS, 0.7F, 0.5F);
        }
        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            MorvathEntity.rufe(level, mitte, wirker);
        }
    },

    /** Ruft Velisra. */
    VELISRARUF {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.EVOKER_PREPARE_ATTACK, SoundSource.BLOCKS, 1.0F, 0.6F);
        }
        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            com.norvifen.daemonologie.Auftritt.amKreis(level, mitte, tick, radius,
                    com.norvifen.daemonologie.Auftritt.VELISRA);
            if (tick % 14 == 0)
                level.playSound(null, mitte, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.4F, 1.6F);
            if (tick % 6 == 0) {
                // The negative angle turns the soul particles the other way round, at 0.35 of the
                // radius, every sixth tick; the chime sounds every fourteenth tick.
                double winkel = -tick * 0.22;
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL,
                        mitte.getX() + 0.5 + Math.cos(winkel) * radius * 0.35, mitte.getY() + 0.6,
                        mitte.getZ() + 0.5 + Math.sin(winkel) * radius * 0.35, 1, 0.02, 0.1, 0.02, 0.01);
            }
        }
        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            VelisraEntity.rufe(level, mitte, wirker);
        }
    },

    /** Der Spiegelruf: ein blanker Spiegel nahe dem Mal wird zum neuen Raum der
     * Spiegelwelt für den Wirker. */
    SPIEGELRUF {
        @Override
        public @Nullable java.lang.String hindernis(ServerLevel level, BlockPos mitte, ServerPlayer wirker) {
            // A blank mirror must stand near the mark. The room limit is checked only when there
            // is a caster, against Spiegelwelt.RAEUME.
            if (sucheSpiegel(level, mitte) == null) return "fyr.spiegel.keiner";
            // höchstens sieben Räume je Wirker
            if (wirker != null && Spiegelwelt.raeume(wirker) >= Spiegelwelt.RAEUME)
                return "fyr.spiegel.genug";
            return null;
        }

        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F, 0.5F);
        }

        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            // alle fünf Ticks funkelt der Spiegel
            BlockPos spiegel = tick % 5 == 0 ? sucheSpiegel(level, mitte) : null;
            if (spiegel != null)
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.PORTAL,
                        spiegel.getX() + 0.5, spiegel.getY() + 1.0, spiegel.getZ() + 0.5,
                        3, 0.3, 0.5, 0.3, 0.3);
        }

        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            // The mirror is searched again, since it may have been broken during the rite. A
            // negative room number from Spiegelwelt.neuerRaum stops the rite before anything is
            // marked as inhabited or launched.
            BlockPos spiegel = sucheSpiegel(level, mitte);
            if (spiegel == null) return;
            int raum = Spiegelwelt.neuerRaum(wirker);
            if (raum < 0) return;
            Spiegelwelt.wiederBewohnt(wirker, raum);
            // The flight starts at the mirror with the new room, the caster's name when there is a
            // caster, and the mark's centre.
            SpiegelflugEntity.starte(level, spiegel, raum,
                    wirker == null ? "" : wirker.getName().getString(), mitte);
            FyrMod.fluestere(wirker, Component.translatable("fyr.spiegel.bewohnt"));
        }
    },

    /** Der Fluchbruch: löst die Flüche aller Spieler im Kreis. */
    FLUCHBRUCH {
        @Override
        public void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            level.playSound(null, mitte, SoundEvents.BELL_RESONATE, SoundSource.BLOCKS, 1.1F, 0.9F);
        }
        @Override
        public void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius) {
            if (tick % 4 != 0) return;
            double winkel = level.random.nextDouble() * Math.PI * 2;
            level.sendParticles(ParticleTypes.END_ROD, mitte.getX() + 0.5 + Math.cos(winkel) * 1.5,
                    mitte.getY() + 0.4 + tick / 40.0, mitte.getZ() + 0.5 + Math.sin(winkel) * 1.5,
                    1, 0.05, 0.05, 0.05, 0.005);
        }
        @Override
        public void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius) {
            boolean einer = false;
            // Every player in this level strictly closer than the radius is offered release.
            // Flueche.loese returns how many curses it lifted, and a result of zero or less skips
            // the player.
            for (Player spieler : level.players()) {
                if (!spieler.blockPosition().closerThan(mitte, radius)) continue;
                if (Flueche.loese(spieler) <= 0) continue;          // kein Fluch gelöst
                if (spieler instanceof ServerPlayer sp) {
                    einer = true;
                    FyrMod.fluestere(sp, Component.translatable("fyr.fluchbruch.frei"));
                    level.sendParticles(ParticleTypes.END_ROD, sp.getX(), sp.getY() + 1, sp.getZ(),
                            25, 0.3, 0.5, 0.3, 0.03);
                }
            }
            // einer becomes true only for server-side players who lost a curse, so the caster
            // hears nothing happened only when nobody was freed.
            if (!einer) FyrMod.fluestere(wirker, Component.translatable("fyr.fluchbruch.nichts"));
            level.playSound(null, mitte, SoundEvents.BELL_RESONATE, SoundSource.BLOCKS, 1.1F, 1.3F);
        }
    };

    /** Höchstens so viele Gegenstände verhüttet ein Schmiedefeuer. */
    private static final int SCHMELZE = 64;

    /** Wie tief die Wünschelrute unter dem Mal sucht. */
    private static final int TIEFE = 60;

    /** Gefundenes Erz je Kreis, bis die Wünschelrute vollendet. */
    static final java.util.Map<GlobalPos, java.util.List<Fund>> FUNDE =
            new java.util.concurrent.ConcurrentHashMap<>();

    /** Radius jedes geläuterten Kreises. */
    static final java.util.Map<GlobalPos, Integer> GELAEUTERT = new java.util.concurrent.ConcurrentHashMap<>();

    /** Lichter, die der Nachtschatten je Kreis noch löschen wird. */
    static final java.util.Map<GlobalPos, Nachtzug> NACHT_ZUEGE = new java.util.concurrent.ConcurrentHashMap<>();

    /** Eine gebundene Spurnadel auf einem Fokusständer nahe dem Mal. */
    public static ItemStack sucheGebundeneNadel(ServerLevel level, BlockPos mitte) {
        // Scans 17 by 5 by 17 positions around the mark, eight blocks to each side and two up and
        // down, and returns the gift of the first stand in iteration order that holds a bound
        // tracking needle, or EMPTY when none does.
        for (BlockPos p : BlockPos.betweenClosed(mitte.offset(-8, -2, -8), mitte.offset(8, 2, 8)))
            if (level.getBlockEntity(p) instanceof FokusstaenderBlockEntity s) {
                ItemStack gabe = s.gabe();
                if (gabe.is(FyrMod.SPURNADEL.get()) && SpurnadelItem.gebunden(gabe)) return gabe;
            }
        return ItemStack.EMPTY;
    }

    /** Eine gebundene Seelenrune auf einem Fokusständer nahe dem Mal. */
    public static ItemStack sucheGebundeneRune(ServerLevel level, BlockPos mitte) {
        // Same search range and order as sucheGebundeneNadel, but for a soul rune that is bound.
        for (BlockPos p : BlockPos.betweenClosed(mitte.offset(-8, -2, -8), mitte.offset(8, 2, 8)))
            if (level.getBlockEntity(p) instanceof FokusstaenderBlockEntity s) {
                ItemStack gabe = s.gabe();
                if (gabe.is(FyrMod.SEELENRUNE.get()) && SeelenruneItem.gebunden(gabe)) return gabe;
            }
        return ItemStack.EMPTY;
    }

    /** Ein Fluch braucht eine gebundene Rune, deren Spieler auf dem Server ist. */
    static String fluchHindernis(ServerLevel level, BlockPos mitte) {
        // The rune's UUID is read with SpurnadelItem.spur. An online player clears the check;
        // otherwise a search of every level tells a non-player entity (kein_mensch) apart from no
        // one at all (niemand).
        ItemStack nadel = sucheGebundeneRune(level, mitte);
        if (nadel.isEmpty()) return "fyr.fluch.keine_spur";
        UUID wen = SpurnadelItem.spur(nadel);
        if (level.getServer().getPlayerList().getPlayer(wen) != null) return null;
        // kein Spieler: ist es ein anderes Wesen?
        for (ServerLevel welt : level.getServer().getAllLevels())
            if (welt.getEntity(wen) != null) return "fyr.fluch.kein_mensch";
        return "fyr.fluch.niemand";
    }

    /** Belegt den Spieler der Rune mit dem Fluch. Eine Schutzpuppe fängt den Fluch
     * ab und zerbricht dabei. */
    static void verfluche(ServerLevel level, BlockPos mitte, ServerPlayer wirker, Fluch fluch) {
        // The mark's content is tried first and a bound rune on a nearby stand is the fallback;
        // either way the item must be a bound soul rune, or the caster hears keine_spur and
        // nothing else happens.
        ItemStack nadel = holeAusMal(level, mitte);
        if (nadel.isEmpty()) nadel = sucheGebundeneRune(level, mitte);
        if (nadel.isEmpty() || !SeelenruneItem.gebunden(nadel)) {
            FyrMod.fluestere(wirker, Component.translatable("fyr.fluch.keine_spur"));
            return;
        }
        // The target must be online on this server. An offline owner ends the curse with niemand
        // before any protection is checked.
        ServerPlayer opfer = level.getServer().getPlayerList().getPlayer(SpurnadelItem.spur(nadel));
        if (opfer == null) { FyrMod.fluestere(wirker, Component.translatable("fyr.fluch.niemand")); return; }
        // A protection doll found by PuppenWacht.finde breaks and absorbs the curse; both sides
        // are told and the curse is not applied.
        PuppenWacht.Griff puppe = PuppenWacht.finde(opfer, FyrMod.SCHUTZPUPPE.get());
        if (puppe != null) {
            puppe.zerbrich();
            FyrMod.fluestere(opfer, Component.translatable("fyr.fluch.geschuetzt"));
            FyrMod.fluestere(wirker, Component.translatable("fyr.fluch.abgefangen"));
            return;
        }
        // The curse is applied first, then shown at the mark. The smoke and sound for the victim
        // use the victim's own level, which can be another dimension than the mark's.
        Flueche.belege(opfer, fluch);
        Inszenierung.fluchSchlaegt(level, mitte);
        // und beim Getroffenen
        if (opfer.level() instanceof ServerLevel dort) {
            dort.sendParticles(ParticleTypes.SMOKE, opfer.getX(), opfer.getY() + 1, opfer.getZ(),
                    30, 0.3, 0.5, 0.3, 0.02);
            dort.playSound(null, opfer.blockPosition(), SoundEvents.WITHER_AMBIENT, SoundSource.PLAYERS, 0.4F, 0.5F);
        }
        FyrMod.fluestere(opfer, Component.translatable("fyr.fluch.getroffen"));
        FyrMod.fluestere(wirker, Component.translatable("fyr.fluch.gesprochen", opfer.getName()));
    }

    /** Ein blanker Spiegel (sein unterer Block) nahe dem Mal. */
    public static BlockPos sucheSpiegel(ServerLevel level, BlockPos mitte) {
        // The vertical range is one block below to two above the mark, unlike the other searches.
        // Only blank mirrors count, and only by their lower block, so a two-block mirror is found
        // once; the position is copied out of the reused cursor.
        for (BlockPos p : BlockPos.betweenClosed(mitte.offset(-8, -1, -8), mitte.offset(8, 2, 8))) {
            BlockState s = level.getBlockState(p);
            if (s.getBlock() instanceof SpiegelBlock spiegel
                    && spiegel.art() == SpiegelBlock.Art.BLANK && SpiegelBlock.istUntere(s))
                return p.immutable();
        }
        return null;
    }

    /** Eine bestimmte Gabe auf einem Fokusständer nahe dem Mal. */
    static ItemStack sucheGabe(ServerLevel level, BlockPos mitte, net.minecraft.world.item.Item art) {
        // Returns the first stand's gift of the given item, whatever its binding, or EMPTY;
        // callers check binding themselves.
        for (BlockPos p : BlockPos.betweenClosed(mitte.offset(-8, -2, -8), mitte.offset(8, 2, 8)))
            if (level.getBlockEntity(p) instanceof FokusstaenderBlockEntity s) {
                ItemStack gabe = s.gabe();
                if (gabe.is(art)) return gabe;
            }
        return ItemStack.EMPTY;
    }

    /** Das Kristallglas auf einem Ständer nahe dem Mal, sonst leer. */
    static ItemStack sucheGlas(ServerLevel level, BlockPos mitte) {
        // The cast relies on sucheGlasStaender having just matched a stand entity at that
        // position; the result is the stand's gift itself, filled or not.
        BlockPos p = sucheGlasStaender(level, mitte);
        return p == null ? ItemStack.EMPTY
                : ((FokusstaenderBlockEntity) level.getBlockEntity(p)).gabe();
    }

    /** Der Ständer, auf dem ein Kristallglas liegt. */
    static @javax.annotation.Nullable BlockPos sucheGlasStaender(ServerLevel level, BlockPos mitte) {
        // Returns the first nearby stand holding a crystal glass, filled or empty, as an immutable
        // position, or null when there is none.
        for (BlockPos p : BlockPos.betweenClosed(mitte.offset(-8, -2, -8), mitte.offset(8, 2, 8)))
            if (level.getBlockEntity(p) instanceof FokusstaenderBlockEntity s
                    && s.gabe().is(FyrMod.KRISTALLGLAS.get()))
                return p.immutable();
        return null;
    }

    /** Ein Stück aus der Haupthand des Wirkers ins Mal legen; beim Vollenden kommt
     * es wieder heraus. */
    static void legeInsMal(ServerLevel level, BlockPos mitte, ServerPlayer wirker) {
        // Takes one item off the hand stack with split(1), which lowers the hand's count by one,
        // and hands it to the mark. If the centre is not a ritual mark nothing is taken. The
        // caster must not be null here.
        if (level.getBlockEntity(mitte) instanceof RitualmalBlockEntity mal) {
            ItemStack hand = wirker.getMainHandItem();
            mal.nimmAn(hand.split(1));
            return;
        }
    }

    /**
     * Returns what the mark gives out, or EMPTY when the centre block is not a ritual mark;
     * callers treat empty as nothing laid in.
     */
    static ItemStack holeAusMal(ServerLevel level, BlockPos mitte) {
        return level.getBlockEntity(mitte) instanceof RitualmalBlockEntity mal
                ? mal.gibHeraus() : ItemStack.EMPTY;
    }

    static void legeVorDasMal(ServerLevel level, BlockPos mitte, ItemStack stack) {
        // The drop starts 1.2 blocks above the mark's base, is pushed straight up by 0.18, and
        // cannot be picked up for 15 ticks.
        net.minecraft.world.entity.item.ItemEntity raus = new net.minecraft.world.entity.item.ItemEntity(
                level, mitte.getX() + 0.5, mitte.getY() + 1.2, mitte.getZ() + 0.5, stack);
        raus.setDeltaMovement(0, 0.18, 0);
        raus.setPickUpDelay(15);
        level.addFreshEntity(raus);
    }

    static BlockPos zufaellig(ServerLevel level, BlockPos mitte, int radius, int hoehe) {
        // Each offset is uniform over whole numbers from -radius to radius, and from -hoehe to
        // hoehe for y. Radius 0 gives offset 0, while a negative radius or height makes nextInt
        // fail on a non-positive bound.
        int dx = level.random.nextInt(radius * 2 + 1) - radius;
        int dz = level.random.nextInt(radius * 2 + 1) - radius;
        int dy = level.random.nextInt(hoehe * 2 + 1) - hoehe;
        return mitte.offset(dx, dy, dz);
    }

    /** Ein Teilchen an zufälliger Stelle im Kreis. */
    static void streue(ServerLevel level, BlockPos mitte, int radius, ParticleOptions art, double hoehe) {
        // Angle and distance are drawn uniformly, so the points gather more densely near the
        // centre than they would under an even spread over the disc's area.
        double winkel = level.random.nextDouble() * Math.PI * 2;
        double weite = level.random.nextDouble() * radius;
        level.sendParticles(art, mitte.getX() + 0.5 + Math.cos(winkel) * weite, mitte.getY() + hoehe,
                mitte.getZ() + 0.5 + Math.sin(winkel) * weite, 1, 0.2, 0.2, 0.2, 0.01);
    }

    static void saeuleNachOben(ServerLevel level, BlockPos mitte, ParticleOptions art) {
        // Twelve puffs of three particles, 0.8 blocks apart, from 1.0 to 9.8 blocks above the
        // mark.
        for (int h = 0; h < 12; h++)
            level.sendParticles(art, mitte.getX() + 0.5, mitte.getY() + 1.0 + h * 0.8, mitte.getZ() + 0.5,
                    3, 0.2, 0.1, 0.2, 0.15);
    }

    /** Was dem Ritual im Weg steht, als Übersetzungsschlüssel. {@code null} = frei. */
    public @javax.annotation.Nullable String hindernis(ServerLevel level, BlockPos mitte, ServerPlayer wirker) {
        // The default is no obstacle; only the constants that override it can block a rite.
        return null;
    }

    /**
     * laufe gets no caster, so per-tick effects can only depend on the level, the centre, the
     * tick, the duration and the radius.
     */
    public abstract void beginne(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius);
    public abstract void laufe(ServerLevel level, BlockPos mitte, int tick, int dauer, int radius);
    public abstract void vollende(ServerLevel level, BlockPos mitte, ServerPlayer wirker, int radius);

    /** Wird aufgerufen, solange die Wirkung anhält. */
    public void wirke(ServerLevel level, BlockPos mitte, int rest, int radius) {}

    /** Wird aufgerufen, wenn die Wirkung endet. */
    public void erlischt(ServerLevel level, BlockPos mitte, int radius) {}

    /** Eine verbrauchte Gabe vergeht in Rauch; ihr Rest bleibt am Ständer liegen. */
    public void verzehre(ServerLevel level, BlockPos staender, ItemStack gabe) {
        // Shows the gift vanishing and drops its crafting remainder, if the item has one, at the
        // stand. The gift itself is not removed from the stand here.
        level.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 1.8f),
                staender.getX() + 0.5, staender.getY() + 1.1, staender.getZ() + 0.5, 25, 0.2, 0.2, 0.2, 0.06);
        level.sendParticles(new net.minecraft.core.particles.ItemParticleOption(
                ParticleTypes.ITEM, gabe), staender.getX() + 0.5, staender.getY() + 1.1, staender.getZ() + 0.5,
                12, 0.15, 0.15, 0.15, 0.05);
        level.playSound(null, staender, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.6F, 1.6F);
        ItemStack rest = gabe.getCraftingRemainingItem();
        if (!rest.isEmpty())
            level.addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(level,
                    staender.getX() + 0.5, staender.getY() + 1.1, staender.getZ() + 0.5, rest));
    }

    /** Flüche und der Nachhallruf verzehren eine gebundene Seelenrune nicht. */
    public boolean behaelt(ItemStack gabe) {
        // Holds only for the five curses and the echo call, and only for a bound soul rune; every
        // other gift or ritual gives false.
        return (this == FLUCH_WAHNSINN || this == FLUCH_SPIEGEL || this == FLUCH_HUNGER
                || this == FLUCH_KRAEHEN || this == FLUCH_SCHWERE || this == NACHHALLRUF)
                && gabe.is(FyrMod.SEELENRUNE.get()) && SeelenruneItem.gebunden(gabe);
    }

    /** Der Ruf mit Zielort. Vorgabe: am Wirkort vollenden. */
    public void vollende(ServerLevel level, BlockPos wirkOrt, BlockPos kreis, ServerPlayer wirker, int radius) {
        // The default ignores the circle and finishes at the place of effect. A constant whose
        // four-argument form forwards here must override this one too, or the two would call each
        // other endlessly; NACHHALLRUF overrides both.
        vollende(level, wirkOrt, wirker, radius);
    }

    /**
     * Liegt dieser Punkt in einem geläuterten Kreis — waagerecht im Radius und
     * höchstens zwölf Blöcke über oder unter der Mitte?
     */
    public static boolean istGelaeutert(ServerLevel level, double x, double y, double z) {
        // Returns early when no circle exists. Only circles in the caller's dimension are
        // compared; the horizontal test includes the edge, and so does the vertical limit of 12.
        // Example: centre (10, 64, 10), radius 5, point (15.5, 70, 14.5) gives 5² + 4² = 41 > 25,
        // so false, while (14.5, 70, 13.5) gives 25 and counts.
        if (GELAEUTERT.isEmpty()) return false;
        for (Map.Entry<GlobalPos, Integer> eintrag : GELAEUTERT.entrySet()) {
            if (!eintrag.getKey().dimension().equals(level.dimension())) continue;
            BlockPos mitte = eintrag.getKey().pos();
            int r = eintrag.getValue();
            double dx = x - (mitte.getX() + 0.5);
            double dz = z - (mitte.getZ() + 0.5);
            if (dx * dx + dz * dz <= (double) r * r && Math.abs(y - mitte.getY()) <= 12)
                return true;
        }
        return false;
    }

    // ── hilfen ───────────────────────────────────────────────────────────

    /** Ein Erzfund der Wünschelrute und seine Farbe. */
    record Fund(BlockPos ort, Vector3f farbe) {}

    /** Die noch zu löschenden Lichter und ihre Anzahl zu Beginn. */
    record Nachtzug(java.util.ArrayDeque<BlockPos> offen, int original) {}

    /** Vergisst alle Kreise. */
    public static void raeumeAuf() {
        // Empties all three maps at once, dropping ore finds, consecrated circles and pending
        // lights.
        FUNDE.clear();
        GELAEUTERT.clear();
        NACHT_ZUEGE.clear();
    }

    /** Vergisst Funde, Nachtschatten und Läuterung eines Kreises, den es nicht mehr gibt. */
    public static void vergissFunde(GlobalPos ort) {
        // Forgets one circle's finds, pending lights and consecration, keyed by its dimension and
        // centre.
        FUNDE.remove(ort);
        NACHT_ZUEGE.remove(ort);
        GELAEUTERT.remove(ort);
    }

    /**
     * Ein zufälliges Reiseziel 200 bis 400 Blöcke entfernt, auf festem Grund unter
     * freiem Himmel; findet sich keins, zwei Blöcke über dem Kreis.
     */
    private static BlockPos wuerfleZiel(ServerLevel level, BlockPos von) {
        // Up to 24 random tries at a distance of 200 to 400 blocks. Example: angle 0 and distance
        // 300 give x + 300 at the same z, with the casts to int cutting off fractions.
        RandomSource zufall = level.random;
        for (int versuch = 0; versuch < 24; versuch++) {
            double winkel = zufall.nextDouble() * Math.PI * 2;
            double weite = 200.0 + zufall.nextDouble() * 200.0;
            int x = von.getX() + (int) (Math.cos(winkel) * weite);
            int z = von.getZ() + (int) (Math.sin(winkel) * weite);
            // Loading the chunk, generating it if needed, makes the heightmap read below match the
            // terrain at that far-off spot.
            level.getChunk(x >> 4, z >> 4);
            // The height is the first free block above the highest motion-blocking block that is
            // not leaves.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos kandidat = new BlockPos(x, y, z);
            BlockState unten = level.getBlockState(kandidat.below());
            // The ground must be neither air nor any block holding fluid, and the landing block
            // and the one above must be air, so a standing entity fits.
            if (unten.isAir() || !unten.getFluidState().isEmpty()) continue;     // Grund fehlt
            if (!level.getBlockState(kandidat).isAir()
                    || !level.getBlockState(kandidat.above()).isAir()) continue; // kein Platz
            return kandidat;
        }
        // When all 24 tries fail, the target is two blocks above the circle itself.
        return von.above(2);
    }
}

package com.norvifen.client;

/// Laesst Orbs als Partikel vom Altar zum Ziel fliegen.
///
/// Rein clientseitig.
public final class OrbFlug
{
    /// Flugdauer eines Orbs in Ticks.
    private static final int FLUGDAUER = 18;
    /**
     * Entries are added in empfange and removed only in tick or leere. Each flight lives for its
     * start delay plus 19 ticks.
     */
    private static final java.util.List<Flug> FLUEGE = new java.util.ArrayList<>();

    private OrbFlug() {}

    /**
     * wartet counts the start delay down first. Only after that does alter count up.
     */
    private static final class Flug
    {
        final net.minecraft.world.phys.Vec3 von, nach;
        int wartet, alter;

        Flug(final net.minecraft.world.phys.Vec3 von, final net.minecraft.world.phys.Vec3 nach,
             final int vorlauf)
        {
            this.von = von;
            this.nach = nach;
            this.wartet = vorlauf;
        }
    }

    /// Vom Server angestossen; legt pro Orb einen Flug an.
    public static void empfange(final com.norvifen.netzwerk.OrbFlugPaket paket,
                                 final net.neoforged.neoforge.network.handling.IPayloadContext kontext)
    {
        final var mc = net.minecraft.client.Minecraft.getInstance();
        // With no loaded level the packet is dropped, so no flights pile up.
        if(mc.level == null)
            return;

        final var altar = paket.altar();
        final var ziel = paket.ziel();
        // Etwas ueber dem Altarstein starten.
        final var von = new net.minecraft.world.phys.Vec3(
                altar.getX() + 0.5, altar.getY() + 0.95, altar.getZ() + 0.5);
        // Etwas ueber dem Zielblock landen.
        final var nach = new net.minecraft.world.phys.Vec3(
                ziel.getX() + 0.5, ziel.getY() + 0.70, ziel.getZ() + 0.5);

        // At most 64 orbs per packet. With the 3-tick stagger the last one starts 189 ticks after
        // the first. A count of zero or less adds nothing.
        final int anzahl = Math.min(paket.anzahl(), 64);
        for(int i = 0; i < anzahl; i++)
            // Zeitversetzt starten.
            FLUEGE.add(new Flug(von, nach, i * 3));
    }

    /// Bewegt alle Fluege um einen Tick weiter.
    public static void tick()
    {
        final var mc = net.minecraft.client.Minecraft.getInstance();
        if(mc.level == null || FLUEGE.isEmpty())
            return;
        final var it = FLUEGE.iterator();
        while(it.hasNext())
        {
            final var f = it.next();
            if(f.wartet > 0)
            {
                f.wartet--;
                continue;
            }
            f.alter++;
            // alter runs from 1 to 18, so t runs from 1/18 to exactly 1 and the last particle sits
            // on the target.
            if(f.alter > FLUGDAUER)
            {
                it.remove();
                continue;
            }
            final float t = f.alter / (float)FLUGDAUER;
            // Eine Kurve statt einer Geraden.
            final var ort = bahn(f.von, f.nach, t);
            mc.level.addParticle(new net.minecraft.core.particles.DustParticleOptions(
                        com.norvifen.entity.FaeEntity.SCHLEIER, 1.1f),
                ort.x, ort.y, ort.z, 0.0, 0.0, 0.0);
            // Ein kurzer Schweif hinter dem Orb.
            if(t > 0.06f)
            {
                // Lags 0.06 along the path, which is about one tick at 18 ticks of flight.
                final var vor = bahn(f.von, f.nach, t - 0.06f);
                mc.level.addParticle(new net.minecraft.core.particles.DustParticleOptions(
                            com.norvifen.entity.FaeEntity.SCHLEIER, 0.6f),
                    vor.x, vor.y, vor.z, 0.0, 0.0, 0.0);
            }
        }
    }

    /// Linear, aber mit einem sanften Bogen in der Mitte.
    private static net.minecraft.world.phys.Vec3 bahn(final net.minecraft.world.phys.Vec3 von,
        final net.minecraft.world.phys.Vec3 nach, final float t)
    {
        final var basis = von.lerp(nach, t);
        // The lift is sin(t·π)·0.9: zero at both ends and 0.9 blocks at t = 0.5.
        return basis.add(0.0, Math.sin(t * Math.PI) * 0.9, 0.0);
    }

    /// Verwirft alle laufenden Fluege.
    public static void leere()
    { FLUEGE.clear(); }
}

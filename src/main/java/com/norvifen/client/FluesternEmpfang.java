package com.norvifen.client;

import com.norvifen.netzwerk.FluesternPaket;

/** Reicht empfangene Sprüche an die Einblendung weiter. **/
public final class FluesternEmpfang {
    private FluesternEmpfang() {}

    /**
     * Passes the packet's text on; Fluestern decides whether to show, queue or drop it.
     */
    public static void zeige(FluesternPaket paket) {
        Fluestern.zeige(paket.text());
    }
}

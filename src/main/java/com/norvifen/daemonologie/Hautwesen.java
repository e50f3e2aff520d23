package com.norvifen.daemonologie;

import java.util.Optional;
import java.util.UUID;

/**
 * Ein Wesen, das eine Haut zeigt und einen Auftritt haben kann.
 */
public interface Hautwesen {

    /** Die Haut, die dieses Wesen zeigt, falls es eine gibt. */
    Optional<UUID> haut();

    /** Fortschritt des Auftritts von 0 bis 1; standardmäßig voll erschienen. */
    default float auftritt(float anteilAngelaufen) {
        // The argument is ignored, so an implementation without its own appearance always counts
        // as fully appeared.
        return 1.0F;
    }

    /** Ob das Wesen noch aufsteigt; standardmäßig nicht. */
    default boolean steigtNoch() {
        return false;
    }
}

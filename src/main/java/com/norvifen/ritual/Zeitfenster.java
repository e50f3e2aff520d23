package com.norvifen.ritual;

/** Wann ein Ritual DARF: den ganzen Tag, nur im Licht, oder nur in der Nacht. */
enum Zeitfenster { IMMER, TAG, NACHT }

// Plain stand-in for Minecraft's EntityAnchorArgument, which can't be had here: only what Fyr uses.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public enum Anchor {
        FEET("feet"),
        EYES("eyes");

        private final String name;

        Anchor(String name) {
            this.name = name;
        }

        public static Anchor getByName(String name) {
            for (Anchor anchor : values()) {
                if (anchor.name.equals(name)) return anchor;
            }
            return null;
        }
    }
}

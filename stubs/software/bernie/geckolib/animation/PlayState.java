// Plain stand-in for GeckoLib's PlayState, which can't be had here: only what Fyr uses.
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE,
    STOP
}

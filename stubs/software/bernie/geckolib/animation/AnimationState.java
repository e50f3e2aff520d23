// Plain stand-in for GeckoLib's AnimationState, which can't be had here: only what Fyr uses.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final float partialTick;
    private final boolean isMoving;
    private RawAnimation animation;

    public AnimationState(T animatable, float partialTick, boolean isMoving) {
        this.animatable = animatable;
        this.partialTick = partialTick;
        this.isMoving = isMoving;
    }

    public T getAnimatable() {
        return animatable;
    }

    public float getPartialTick() {
        return partialTick;
    }

    public boolean isMoving() {
        return isMoving;
    }

    public RawAnimation getAnimation() {
        return animation;
    }

    /**
     * This stub keeps the animation on the state itself, unlike GeckoLib, which hands it to the
     * state's controller.
     */
    public void setAnimation(RawAnimation animation) {
        this.animation = animation;
    }

    public PlayState setAndContinue(RawAnimation animation) {
        setAnimation(animation);
        return PlayState.CONTINUE;
    }
}

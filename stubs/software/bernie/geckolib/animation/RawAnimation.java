// Plain stand-in for GeckoLib's RawAnimation, which can't be had here: only what Fyr uses.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

/** A list of animation stages by name; plays is how often a stage runs (-1 = loop, 0 = once, then holding its last frame). */
public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName) {
        return thenPlayXTimes(animationName, 1);
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, -1));
        return this;
    }

    public RawAnimation thenPlayAndHold(String animationName) {
        stages.add(new Stage(animationName, 0));
        return this;
    }

    public RawAnimation thenPlayXTimes(String animationName, int times) {
        stages.add(new Stage(animationName, times));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return stages;
    }

    public record Stage(String animationName, int plays) {
    }
}

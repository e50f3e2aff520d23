// Plain stand-in for GeckoLib's RenderUtil, which can't be had here: only what Fyr uses.
package software.bernie.geckolib.util;

import com.mojang.blaze3d.vertex.PoseStack;
import software.bernie.geckolib.cache.object.GeoBone;

public final class RenderUtil {
    private RenderUtil() {
    }

    /** Nothing is drawn here, so there is no pose to move. */
    public static void translateToPivotPoint(PoseStack poseStack, GeoBone bone) {
    }
}

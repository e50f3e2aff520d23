// Plain stand-in for JEI's IJeiHelpers, which can't be had here: only what Fyr uses.
package mezz.jei.api.helpers;

public class IJeiHelpers {
    private final IGuiHelper guiHelper = new IGuiHelper();

    public IGuiHelper getGuiHelper() {
        return guiHelper;
    }
}

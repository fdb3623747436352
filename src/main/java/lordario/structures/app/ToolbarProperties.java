/*
 * Bundles toolbar settings: whether the drawer icon shows, a map state from ToolbarManager, and a
 * title. Each setter returns this so calls can chain, as in new
 * ToolbarProperties().setDrawerIcon(true).setToolbarTitle(title).
 */
package lordario.structures.app;

import lordario.managers.ToolbarManager;

public class ToolbarProperties {

    /**
     * Fields never set stay false or null.
     */
    private boolean isDrawerIcon;
    private ToolbarManager.ToolBarMapState mToolbarMapState;

    private String mToolbarTitle;

    public ToolbarManager.ToolBarMapState getToolbarState() {
        return mToolbarMapState;
    }

    public String getToolbarTitle() {
        return mToolbarTitle;
    }

    public boolean isDrawerIcon() {
        return isDrawerIcon;
    }

    public ToolbarProperties setDrawerIcon(boolean isDrawerIcon) {
        this.isDrawerIcon = isDrawerIcon;
        return this;
    }

    public ToolbarProperties setToolbarState(ToolbarManager.ToolBarMapState mToolbarMapState) {
        this.mToolbarMapState = mToolbarMapState;
        return this;
    }

    public ToolbarProperties setToolbarTitle(String mToolbarTitle) {
        this.mToolbarTitle = mToolbarTitle;
        return this;
    }
}

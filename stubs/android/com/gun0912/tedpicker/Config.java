/*
 * Stand-in for TedPicker's picker settings (TedPicker is not served here): the selection bounds that
 * the stand-in ImagePickerActivity enforces. The stand-in picker has no camera view and no strip of
 * selected thumbnails, so the camera height, bottom height and flash settings are taken and unused.
 */
package com.gun0912.tedpicker;

public class Config {

    private int selectionMin = 1;
    private int selectionLimit = Integer.MAX_VALUE;

    public Config() {
    }

    /**
     * @param cameraHeight a dimension resource id; unused (no camera view)
     */
    public void setCameraHeight(int cameraHeight) {
    }

    public void setSelectionMin(int selectionMin) {
        this.selectionMin = selectionMin;
    }

    public void setSelectionLimit(int selectionLimit) {
        this.selectionLimit = selectionLimit;
    }

    /**
     * @param selectedBottomHeight a dimension resource id; unused (no strip of selected thumbnails)
     */
    public void setSelectedBottomHeight(int selectedBottomHeight) {
    }

    /**
     * @param flashOn unused (no camera view)
     */
    public void setFlashOn(boolean flashOn) {
    }

    int getSelectionMin() {
        return selectionMin;
    }

    int getSelectionLimit() {
        return selectionLimit;
    }
}

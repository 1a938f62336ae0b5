// Stand-in for MPAndroidChart (v2 API), which no registry serves (JitPack only): a small chart
// library that draws what it is given. The x axis, labelled with the data's x values.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    private int labelsToSkip = -1;
    private int spaceBetweenLabels = 4;

    public enum XAxisPosition {
        BOTTOM
    }

    /** Always drawn at the bottom. */
    public void setPosition(XAxisPosition position) {
    }

    /** Labels left out between two drawn ones; unset, as many as keep the labels apart. */
    public void setLabelsToSkip(int count) {
        labelsToSkip = count;
    }

    public int getLabelsToSkip() {
        return labelsToSkip;
    }

    /** Space between labels, in characters, when labelsToSkip is unset. */
    public void setSpaceBetweenLabels(int characters) {
        spaceBetweenLabels = characters;
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }
}

// Stand-in for MPAndroidChart (not served): the chart description (the stand-in has no text to draw).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}

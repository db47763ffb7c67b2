/*
 * Converts dp and pixels with the display density and rounds half up by adding 0.5 before the
 * cast; at density 2.75, 10 dp gives 28 px.
 */
package cn.m4399.operate;

/**
 * dp and px by the display density.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dp2px(int dp) {
        return (int) (dp * density() + 0.5f);
    }

    public static int pxToDip(float px) {
        return (int) (px / density() + 0.5f);
    }

    private static float density() {
        return ResUtil.resources().getDisplayMetrics().density;
    }
}

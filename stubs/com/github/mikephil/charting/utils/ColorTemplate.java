// Stand-in for the MPAndroidChart chart library (not served on Maven Central; a renderer): ready-made colour lists (plain distinct colours chosen for this stand-in).
package com.github.mikephil.charting.utils;

public class ColorTemplate {
    public static final int[] MATERIAL_COLORS = { 0xFF2ECC71, 0xFFF1C40F, 0xFFE74C3C, 0xFF3498DB };
    public static final int[] VORDIPLOM_COLORS = { 0xFFC0FF8C, 0xFFFFF78C, 0xFFFFD08C, 0xFF8CEAFF, 0xFFFF8C9D };
    public static final int[] JOYFUL_COLORS = { 0xFFD9508A, 0xFFFE8D3C, 0xFFFEF73C, 0xFF6AB04C, 0xFF35A9D6 };
    public static final int[] COLORFUL_COLORS = { 0xFFC12552, 0xFFFF6600, 0xFFF5C700, 0xFF6A961F, 0xFFB36435 };
    public static final int[] LIBERTY_COLORS = { 0xFFCFF8F6, 0xFF94D4D4, 0xFF88B4BB, 0xFF76AEAF, 0xFF2A6D82 };
    public static final int[] PASTEL_COLORS = { 0xFF40598C, 0xFF7A8C45, 0xFFBF8C6E, 0xFFA66B80, 0xFF8C96A6 };

    public static int getHoloBlue() {
        return 0xFF33B5E5;
    }
}

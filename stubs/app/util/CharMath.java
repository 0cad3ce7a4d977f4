package app.util;

/**
 * Plain stand-in for the SDK's grid arithmetic of its pair substitution. It decodes nothing:
 * every call answers 0.
 */
public class CharMath {

    public static int row(char c, char key) {
        return 0;
    }

    public static int column(char c, char key) {
        return 0;
    }

    public static int shift(int position, char key) {
        return 0;
    }

    public static int index(int row, int column, char key) {
        return 0;
    }
}

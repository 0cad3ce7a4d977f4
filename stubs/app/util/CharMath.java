package app.util;

/**
 * Stand-in for the SDK's grid arithmetic of its pair substitution: a character's place in a square
 * grid whose side is the key.
 */
public class CharMath {

    public static int row(char c, char key) {
        return c / key % key;
    }

    public static int column(char c, char key) {
        return c % key;
    }

    public static int shift(int position, char key) {
        return (position + 1) % key;
    }

    public static int index(int row, int column, char key) {
        return row * key + column;
    }
}

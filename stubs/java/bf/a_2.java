// Stand-in for the obfuscated ExoPlayer Assertions.
package bf;

public final class a_2 {

    /** Throws IllegalStateException when expression is false. */
    public static void b(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /** Throws NullPointerException when reference is null; returns it otherwise. */
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}

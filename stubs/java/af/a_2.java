// Stand-in for the obfuscated pdf viewer ScrollHandle (the callers pass none).
package af;

public interface a_2 {
}

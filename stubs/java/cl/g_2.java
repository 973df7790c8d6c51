// Stand-in for obfuscated dom4j DocumentException: wraps the real org.dom4j.DocumentException.
package cl;

public class g_2 extends Exception {

    public g_2(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}

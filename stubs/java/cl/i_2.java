// Stand-in for obfuscated dom4j DocumentHelper: hands on to the real org.dom4j.
package cl;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

public final class i_2 {

    /** Parses text as an XML document. */
    public static f_2 a(String text) throws g_2 {
        try {
            return new f_2(DocumentHelper.parseText(text));
        } catch (DocumentException e) {
            throw new g_2(e);
        }
    }
}

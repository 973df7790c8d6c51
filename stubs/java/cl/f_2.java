// Stand-in for obfuscated dom4j Document: a thin wrapper over the real org.dom4j.Document.
package cl;

import org.dom4j.Document;

public class f_2 {
    private final Document document;

    public f_2(Document document) {
        this.document = document;
    }

    /** The root element. */
    public k_2 c() {
        return new k_2(document.getRootElement());
    }
}

// Stand-in for the XML tree API that app.xml implements: an element.
package xmlapi;

public interface Element extends Branch {

    /** The document this element belongs to, or null. */
    Document getDocument();

    /** The element's name with its namespace prefix, if any. */
    String getQualifiedName();
}

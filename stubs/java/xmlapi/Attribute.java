// Stand-in for the XML tree API that app.xml implements: an attribute of an element.
package xmlapi;

public interface Attribute extends Content {

    String getName();

    /** The value; null means "remove the attribute" when added. */
    String getValue();

    /** The element holding this attribute, or null. */
    Element getElement();

    Namespace getAttributeNamespace();
}

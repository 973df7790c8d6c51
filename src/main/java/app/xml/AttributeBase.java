/*
 * Gives attributes a writable owner element and a name from String.valueOf of the namespace, so a
 * null namespace gives "null"; not being read-only, it is copied by NodeBase.clone with its owner
 * cleared.
 */
package app.xml;

/**
 * Base of attributes: keeps the element the attribute belongs to. The attribute's name is the
 * text of its namespace (its qualified name).
 */
public abstract class AttributeBase extends NodeBase implements xmlapi.Attribute {
    private xmlapi.Element element;

    @Override
    public String getName() {
        return String.valueOf(getAttributeNamespace());
    }

    @Override
    public xmlapi.Element getElement() {
        return element;
    }

    @Override
    public void setElement(xmlapi.Element element) {
        this.element = element;
    }

    @Override
    public boolean isElement() {
        return true;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }
}

/*
 * Holds an attribute's namespace and string value exactly as passed to the constructor and returns
 * them unchanged through the two getters.
 */
package app.xml;

public class Attribute extends AttributeBase {
    private xmlapi.Namespace namespace;
    protected String value;

    public Attribute(final xmlapi.Namespace namespace, final String value) {
        this.namespace = namespace;
        this.value = value;
    }

    @Override
    public xmlapi.Namespace getAttributeNamespace() {
        return this.namespace;
    }

    @Override
    public String getValue() {
        return this.value;
    }
}

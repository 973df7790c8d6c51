package app.xml;

public class Attribute extends AttributeBase {
    private xmlapi.Namespace namespace;
    protected String name;

    public Attribute(final xmlapi.Namespace namespace, final String name) {
        this.namespace = namespace;
        this.name = name;
    }

    @Override
    public xmlapi.Namespace getAttributeNamespace() {
        return this.namespace;
    }

    @Override
    public String getValue() {
        return this.name;
    }
}

package app.xml;

/**
 * Base of entity references: the entity's name and its replacement text.
 */
public abstract class NamedBase extends NodeBase {
    protected String name;
    protected String uri;

    protected NamedBase(String name, String uri) {
        this.name = name;
        this.uri = uri;
    }

    @Override
    public String getText() {
        return uri;
    }

    public void setName(String name) {
        throw new UnsupportedOperationException("This node cannot be modified");
    }
}

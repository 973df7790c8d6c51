/*
 * Stores a name and replacement text set once in the constructor; getText returns the text and
 * setName always throws.
 */
package app.xml;

/**
 * Base of entity references: the entity's name and its replacement text.
 */
public abstract class NamedBase extends NodeBase {
    protected String name;
    protected String text;

    protected NamedBase(String name, String text) {
        this.name = name;
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setName(String name) {
        throw new UnsupportedOperationException("This node cannot be modified");
    }
}

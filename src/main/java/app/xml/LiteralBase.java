/*
 * Makes getText abstract, so each character data subclass supplies its text.
 */
package app.xml;

/**
 * Base of character data nodes: their text is their whole content.
 */
public abstract class LiteralBase extends NodeBase implements xmlapi.Text {

    @Override
    public abstract String getText();
}

/*
 * A text node whose text is exactly the string it was constructed with.
 */
package app.xml;

public class LiteralNode extends LiteralBase implements xmlapi.Text {
    protected String value;

    public LiteralNode(final String value) {
        this.value = value;
    }

    @Override
    public String getText() {
        return this.value;
    }
}

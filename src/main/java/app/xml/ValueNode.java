/*
 * A value node that returns its constructor's string unchanged as its text.
 */
package app.xml;

public class ValueNode extends NodeBase implements xmlapi.Value {
    protected String value;

    public ValueNode(final String value) {
        this.value = value;
    }

    @Override
    public String getText() {
        return this.value;
    }
}

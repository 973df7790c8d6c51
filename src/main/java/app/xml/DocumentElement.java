/*
 * A writable element node that keeps a name, text and parent element. Setting the text also calls
 * parse on it and stores the result in parsed, so text and parsed only stay in step when the text
 * is changed through setText.
 */
package app.xml;

public class DocumentElement extends ElementBase {
    private xmlapi.Element element;

    public DocumentElement(final String name, final String text) {
        super(name, text);
    }

    @Override
    public void setTarget(final String name) {
        this.name = name;
    }

    @Override
    public void setText(final String text) {
        this.text = text;
        this.parsed = parse(text);
    }

    @Override
    public xmlapi.Element getElement() {
        return this.element;
    }

    @Override
    public void setElement(final xmlapi.Element element) {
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

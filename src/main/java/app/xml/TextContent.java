/*
 * Mutable text content that Element.getContent wraps around non-content children. It keeps its
 * text and a parent element reference, each replaced directly by its setter.
 */
package app.xml;

public class TextContent extends TextBase {
    private xmlapi.Element element;

    public TextContent(final String text) {
        super(text);
    }

    @Override
    public void setText(final String text) {
        this.text = text;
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

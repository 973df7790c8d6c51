/*
 * Stores the text passed to the constructor and returns it unchanged from getText.
 */
package app.xml;

/**
 * Text content holding its string.
 */
public abstract class TextBase extends LiteralBase {
    protected String text;

    protected TextBase(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }
}

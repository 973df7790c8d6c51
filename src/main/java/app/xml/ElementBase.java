/*
 * Holds a name and text, parses the text once in the constructor into a map from names to quoted
 * values, and refuses target changes.
 */
package app.xml;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of processing instructions (<?name text?>): the target name, its text, and the
 * name="value" pairs parsed from the text.
 */
public abstract class ElementBase extends NodeBase {
    /**
     * Group 1 is the name (word characters, ':', '.', '-'); group 3 holds a double-quoted value,
     * group 4 a single-quoted one.
     */
    private static final Pattern PAIR = Pattern.compile("([\\w:.-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");

    protected String name;
    protected String text;
    protected Map<String, String> parsed;

    protected ElementBase(String name, String text) {
        this.name = name;
        this.text = text;
        this.parsed = parse(text);
    }

    public void setTarget(String name) {
        throw new UnsupportedOperationException("This node cannot be modified");
    }

    // The name="value" (or name='value') pairs of the text, in order.
    protected Map<String, String> parse(String text) {
        // Example: text a="1" b = 'x y' gives {a=1, b=x y}; a repeated name keeps its last value,
        // and null text gives an empty map.
        Map<String, String> values = new HashMap<>();
        if (text != null) {
            Matcher m = PAIR.matcher(text);
            while (m.find()) {
                values.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(4));
            }
        }
        return values;
    }
}

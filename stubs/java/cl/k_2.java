// Stand-in for obfuscated dom4j Element: a thin wrapper over the real org.dom4j.Element.
package cl;

import org.dom4j.Element;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class k_2 {
    private final Element element;

    public k_2(Element element) {
        this.element = element;
    }

    /** Iterator over the child elements. */
    public Iterator<k_2> i() {
        return h().iterator();
    }

    /** The child elements. */
    public List<k_2> h() {
        // Changes to this new list never reach the element, unlike dom4j's elements(), whose
        // returned list the element backs.
        List<k_2> children = new ArrayList<>();
        for (Element child : element.elements()) {
            children.add(new k_2(child));
        }
        return children;
    }

    /** The element's name. */
    public String n() {
        return element.getName();
    }

    /** The element's text. */
    public String f() {
        return element.getText();
    }

    /** The value of the attribute name, or null. */
    public String d(String name) {
        return element.attributeValue(name);
    }
}

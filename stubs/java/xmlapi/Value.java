// Stand-in for the XML tree API that app.xml implements: a value node.
package xmlapi;

public interface Value extends Content {
}

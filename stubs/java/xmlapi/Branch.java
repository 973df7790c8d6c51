// Stand-in for the XML tree API that app.xml implements: a node that holds content (an element or a document).
package xmlapi;

public interface Branch extends Content {
}

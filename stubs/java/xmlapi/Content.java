// Stand-in for the XML tree API that app.xml implements (dom4j-like): any node of the tree.
package xmlapi;

public interface Content {
}

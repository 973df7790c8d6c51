// Stand-in for the XML tree API that app.xml implements: the document at the top of a tree.
package xmlapi;

public interface Document extends Branch {
}

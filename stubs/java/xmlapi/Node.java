// Stand-in for the XML tree API that app.xml uses: the node factory; getInstance() is the shared default one.
package xmlapi;

public class Node {
    private static final Node instance = new Node();

    protected Node() {
    }

    public static Node getInstance() {
        return instance;
    }
}

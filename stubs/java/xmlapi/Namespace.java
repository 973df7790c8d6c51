// Stand-in for the XML tree API that app.xml implements: a qualified name's namespace, tied to the node factory that made it.
package xmlapi;

public interface Namespace {

    /** The node factory of this namespace, or null for the default one. */
    Node getNode();
}

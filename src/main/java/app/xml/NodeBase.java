/*
 * Supplies read-only defaults that subclasses override: no parent, no text, and setText throws.
 */
package app.xml;

/**
 * Root of the tree nodes. A plain node has no parent and can't be changed; nodes that can be
 * placed under an element override the parent and text methods.
 */
public abstract class NodeBase implements xmlapi.Content, Cloneable {

    public xmlapi.Element getElement() {
        return null;
    }

    // Ignored by nodes that can't have a parent.
    public void setElement(xmlapi.Element element) {
    }

    // Whether the node can be placed under an element.
    public boolean isElement() {
        return false;
    }

    public boolean isReadOnly() {
        return true;
    }

    public String getText() {
        return null;
    }

    public void setText(String text) {
        throw new UnsupportedOperationException("This node cannot be modified");
    }

    /**
     * Read-only nodes are shared, so they return themselves; others return a copy without a
     * parent.
     */
    @Override
    public Object clone() {
        // Returning this means read-only nodes are shared by every copied tree.
        if (isReadOnly()) {
            return this;
        }
        try {
            // Object.clone makes a shallow field copy; the parent link is cleared so the copy can
            // be added under another element.
            NodeBase copy = (NodeBase) super.clone();
            copy.setElement(null);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since this class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }
}

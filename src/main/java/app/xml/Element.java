/*
 * A mutable element node that keeps its attributes and child content in Object fields, each
 * holding nothing, a single item, or a List, so elements with zero or one child need no list.
 * Reads test for List to pick the branch. Adding a second item, or calling attributeList or
 * contentList, turns a single value into a list, and nothing here ever turns a list back into a
 * single value. One parent field holds either the parent element or the owning document. The add
 * and remove methods report each change through onChildAdded and onChildRemoved.
 */
package app.xml;

import java.util.List;

public class Element extends Parent {
    /**
     * Shared fallback returned by defaultNamespaceOrSelf when the namespace has no node of its
     * own.
     */
    private static final transient xmlapi.Node defaultNode = xmlapi.Node.getInstance();

    /**
     * Holds either an xmlapi.Element or an xmlapi.Document in one slot, so setting a document
     * replaces the parent element and the reverse.
     */
    private xmlapi.Branch parent;
    /**
     * Holds null, one xmlapi.Attribute, or a List of them.
     */
    private Object attributes;
    /**
     * Holds null, one child, or a List of children; getContent wraps any entry that is not
     * xmlapi.Content in a TextContent.
     */
    private Object content;
    private xmlapi.Namespace namespace;

    public Element(xmlapi.Namespace namespace) {
        this.namespace = namespace;
    }

    @Override
    public xmlapi.Element getElement() {
        // Returns null when the parent is a document or is unset.
        return parent instanceof xmlapi.Element ? (xmlapi.Element) parent : null;
    }

    @Override
    public void setElement(xmlapi.Element element) {
        // A non-null element always replaces the parent. Null clears it only when the current
        // parent is an element, so setElement(null) leaves a document parent in place.
        if (this.parent instanceof xmlapi.Element || element != null) {
            this.parent = element;
        }
    }

    @Override
    public xmlapi.Document getDocument() {
        // Walks up through parent elements recursively until one reaches a document, and returns
        // null when the chain has no document.
        if (parent instanceof xmlapi.Document) {
            return (xmlapi.Document)parent;
        } else if (parent instanceof xmlapi.Element) {
            return ((xmlapi.Element)parent).getDocument();
        } else {
            return null;
        }
    }

    @Override
    public void setDocument(xmlapi.Document document) {
        // Mirrors setElement: setDocument(null) clears only a document parent and leaves a parent
        // element in place.
        if (this.parent instanceof xmlapi.Document || document != null) {
            this.parent = document;
        }
    }

    @Override
    public xmlapi.Namespace getNamespace() {
        return namespace;
    }

    @Override
    public void setNamespace(xmlapi.Namespace namespace) {
        this.namespace = namespace;
    }

    @Override
    public boolean isElement() {
        return true;
    }

    @Override
    public String getText() {
        // With a list of children, super.getText builds the text. A single child is converted by
        // getContentAsText. No content gives the empty string, never null.
        if (this.content instanceof List) {
            return super.getText();
        } else if (this.content != null) {
            return getContentAsText(this.content);
        }
        return "";
    }

    @Override
    public Object clone() {
        // The copy starts out with this element's field values, so its content and attributes
        // fields are cleared and then refilled from this element through appendAttributes and
        // appendContent instead of keeping the same objects.
        final Element element = (Element) super.clone();
        if (element != this) {
            element.content = null;
            element.attributes = null;
            element.appendAttributes(this);
            element.appendContent((xmlapi.Branch) this);
        }
        return element;
    }

    @Override
    protected xmlapi.Node defaultNamespaceOrSelf() {
        xmlapi.Node node = this.namespace.getNode();
        // Falls back to the static defaultNode when the namespace yields no node.
        return node == null ? defaultNode : node;
    }

    @Override
    public xmlapi.Content getContent(final int n) {
        Object curContent = null;
        // Negative indexes return null. In single-value mode only index 0 exists, and with a list
        // any index at or past its size also returns null. Example: one child and n = 1 gives
        // null.
        if (n >= 0) {
            if (this.content instanceof List) {
                List list = (List)this.content;
                if (n < list.size()) {
                    curContent = list.get(n);
                }
            } else if (n == 0) {
                curContent = this.content;
            }
            if (curContent != null) {
                if (curContent instanceof xmlapi.Content) {
                    return (xmlapi.Content)curContent;
                }
                // An entry that is not xmlapi.Content gets a new TextContent built from its
                // toString on every call. The wrapper is not stored back, so two calls return
                // different objects.
                curContent = new TextContent(curContent.toString());
                return (xmlapi.Content)curContent;
            }
            return null;
        }
        return null;
    }

    @Override
    public int contentCount() {
        if (this.content instanceof List) {
            return ((List)this.content).size();
        }
        // A single non-list value counts as 1 and null counts as 0.
        return (this.content != null) ? 1 : 0;
    }

    @Override
    public xmlapi.Attribute getAttributeAt(final int n) {
        if (this.attributes instanceof List) {
            // In list mode an out-of-range n makes List.get throw IndexOutOfBoundsException. In
            // single mode any n other than 0 simply returns null.
            return (xmlapi.Attribute)((List)this.attributes).get(n);
        }
        return (this.attributes != null && n == 0) ? ((xmlapi.Attribute) this.attributes) : null;
    }

    @Override
    public int attributeCount() {
        if (this.attributes instanceof List) {
            return ((List)this.attributes).size();
        }
        return (this.attributes != null) ? 1 : 0;
    }

    @Override
    public xmlapi.Attribute getAttributeByName(final String s) {
        // Returns the first attribute whose getName equals s. s must be non-null because equals is
        // called on it.
        if (this.attributes instanceof List) {
            final List list = (List)this.attributes;
            for (int size = list.size(), i = 0; i < size; ++i) {
                xmlapi.Attribute attribute = (xmlapi.Attribute)list.get(i);
                if (s.equals(attribute.getName())) {
                    return attribute;
                }
            }
        }
        else if (this.attributes != null) {
            xmlapi.Attribute attribute2 = (xmlapi.Attribute)this.attributes;
            if (s.equals(attribute2.getName())) {
                return attribute2;
            }
        }
        return null;
    }

    @Override
    public xmlapi.Attribute getAttributeByNamespace(final xmlapi.Namespace namespace) {
        // Same first-match search as getAttributeByName, but comparing namespaces. addAttribute
        // does not replace a namespace match, so duplicates can exist and only the earliest is
        // found.
        if (this.attributes instanceof List) {
            final List list = (List)this.attributes;
            for (int size = list.size(), i = 0; i < size; ++i) {
                xmlapi.Attribute attribute = (xmlapi.Attribute)list.get(i);
                if (namespace.equals(attribute.getAttributeNamespace())) {
                    return attribute;
                }
            }
        }
        else if (this.attributes != null) {
            xmlapi.Attribute attribute2 = (xmlapi.Attribute)this.attributes;
            if (namespace.equals(attribute2.getAttributeNamespace())) {
                return attribute2;
            }
        }
        return null;
    }

    @Override
    public void addAttribute(final xmlapi.Attribute attribute) {
        // An attribute already attached to an element is rejected before any state changes.
        if (attribute.getElement() != null) {
            throw new xmlapi.AttributeException(this, attribute, "The Attribute already has an existing parent \"" + attribute.getElement().getQualifiedName() + "\"");
        }
        // A null value means removal: the first attribute with the same namespace is dropped and
        // nothing is added.
        if (attribute.getValue() == null) {
            final xmlapi.Attribute attributeByNamespace = this.getAttributeByNamespace(attribute.getAttributeNamespace());
            if (attributeByNamespace != null) {
                this.removeAttribute(attributeByNamespace);
            }
        }
        else {
            // The first attribute is stored directly. A second one goes through attributeList,
            // which turns the single value into a list holding both. Example: adding a1 and then
            // a2 leaves attributes = [a1, a2].
            if (this.attributes == null) {
                this.attributes = attribute;
            }
            else {
                this.attributeList().add(attribute);
            }
            this.onChildAdded(attribute);
        }
    }

    @Override
    public boolean removeAttribute(final xmlapi.Attribute attribute) {
        boolean b;
        if (this.attributes instanceof List) {
            // Removal is by equals first. If nothing matched, the first attribute sharing the
            // argument's namespace is removed instead.
            b = ((List)this.attributes).remove(attribute);
            if (!b) {
                final xmlapi.Attribute attributeByNamespace = this.getAttributeByNamespace(attribute.getAttributeNamespace());
                if (attributeByNamespace != null) {
                    ((List)this.attributes).remove(attributeByNamespace);
                    b = true;
                }
            }
        }
        else if (this.attributes != null) {
            // Single mode follows the same rule: an equal attribute, or one with the same
            // namespace, clears the field back to null.
            if (attribute.equals(this.attributes)) {
                b = true;
                this.attributes = null;
            }
            else {
                final xmlapi.Attribute attribute2 = (xmlapi.Attribute)this.attributes;
                if (attribute.getAttributeNamespace().equals(attribute2.getAttributeNamespace())) {
                    b = true;
                    this.attributes = null;
                }
                else {
                    b = false;
                }
            }
        }
        else {
            b = false;
        }
        if (b) {
            // onChildRemoved receives the argument both when it matched by equals and when a
            // different attribute matched by namespace.
            this.onChildRemoved(attribute);
        }
        return b;
    }

    @Override
    protected void addContent(final xmlapi.Content content) {
        // Follows the attribute scheme: an empty field takes the child directly, a list is
        // appended to, and a single child is moved into a new list followed by the new one.
        if (this.content == null) {
            this.content = content;
        }
        else if (this.content instanceof List) {
            ((List)this.content).add(content);
        }
        else {
            final List p2 = this.createContentList();
            p2.add(this.content);
            p2.add(content);
            this.content = p2;
        }
        this.onChildAdded(content);
    }

    @Override
    protected boolean removeContent(final xmlapi.Content content) {
        boolean b;
        if (this.content != null) {
            // The single child is compared by identity, while List.remove in list mode uses
            // equals. A list emptied this way stays a list.
            if (this.content == content) {
                this.content = null;
                b = true;
            }
            else if (this.content instanceof List) {
                b = ((List)this.content).remove(content);
            }
            else {
                b = false;
            }
        }
        else {
            b = false;
        }
        if (b) {
            this.onChildRemoved(content);
        }
        return b;
    }

    @Override
    protected List contentList() {
        // Forces list mode and returns the live backing list, so changes made by callers change
        // the element directly. A single child becomes its first entry, and null yields an empty
        // list.
        if (this.content instanceof List) {
            return (List)this.content;
        }
        final List list = this.createContentList();
        if (this.content != null) {
            list.add(this.content);
        }
        this.content = list;
        return list;
    }

    @Override
    protected List attributeList() {
        if (this.attributes instanceof List) {
            return (List)this.attributes;
        }
        final List list = createAttributeList();
        if (this.attributes != null) {
            list.add(this.attributes);
        }
        this.attributes = list;
        return list;
    }

    @Override
    protected List attributeListWithCapacity(final int n) {
        // n is used only when a list has to be created; an existing list is returned as it is.
        if (this.attributes instanceof List) {
            return (List)this.attributes;
        }
        final List list = createSizedAttributeList(n);
        if (this.attributes != null) {
            list.add(this.attributes);
        }
        this.attributes = list;
        return list;
    }
}

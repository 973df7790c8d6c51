/*
 * Declares the storage-level element operations a subclass must supply, and builds text joining,
 * copy helpers and parent linking on top of them. getText and the append helpers read only through
 * contentList, contentCount, getContent, attributeCount and getAttributeAt, and write only through
 * addContent and addAttribute, so they work with whatever storage a subclass picks.
 */
package app.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of elements: the content and attribute operations each element implements over its own
 * storage, plus the shared text, copy and parent-link helpers built on them.
 */
public abstract class Parent extends NodeBase implements xmlapi.Element {

    public abstract void setDocument(xmlapi.Document document);

    public abstract xmlapi.Namespace getNamespace();

    public abstract void setNamespace(xmlapi.Namespace namespace);

    // The node factory of the element's namespace, or the default one.
    protected abstract xmlapi.Node defaultNamespaceOrSelf();

    public abstract xmlapi.Content getContent(int index);

    public abstract int contentCount();

    public abstract xmlapi.Attribute getAttributeAt(int index);

    public abstract int attributeCount();

    public abstract xmlapi.Attribute getAttributeByName(String name);

    public abstract xmlapi.Attribute getAttributeByNamespace(xmlapi.Namespace namespace);

    public abstract void addAttribute(xmlapi.Attribute attribute);

    public abstract boolean removeAttribute(xmlapi.Attribute attribute);

    protected abstract void addContent(xmlapi.Content content);

    protected abstract boolean removeContent(xmlapi.Content content);

    protected abstract List contentList();

    protected abstract List attributeList();

    protected abstract List attributeListWithCapacity(int capacity);

    // The qualified name is the text of the element's namespace.
    @Override
    public String getQualifiedName() {
        return String.valueOf(getNamespace());
    }

    @Override
    public boolean isElement() {
        return true;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    // The text of all text-like content, joined.
    @Override
    public String getText() {
        // Example: content "a", a text node "b" and a node of another kind gives "ab"; an element
        // with no content gives "".
        StringBuilder text = new StringBuilder();
        for (Object content : contentList()) {
            text.append(getContentAsText(content));
        }
        return text.toString();
    }

    // Text, value and entity nodes and plain strings give their text; other nodes give "".
    protected String getContentAsText(Object content) {
        if (content instanceof String) {
            return (String) content;
        }
        // A null text becomes "", so the joined string never contains "null".
        if (content instanceof xmlapi.Text || content instanceof xmlapi.Value || content instanceof NamedBase) {
            String text = ((NodeBase) content).getText();
            return text == null ? "" : text;
        }
        return "";
    }

    // Adds a copy of each attribute of source.
    protected void appendAttributes(Parent source) {
        for (int i = 0; i < source.attributeCount(); i++) {
            xmlapi.Attribute attribute = source.getAttributeAt(i);
            // New Attribute objects are built from the namespace and value, so this element never
            // shares attribute objects with source.
            addAttribute(new Attribute(attribute.getAttributeNamespace(), attribute.getValue()));
        }
    }

    // Adds a copy of each content node of branch.
    protected void appendContent(xmlapi.Branch branch) {
        // branch must be a Parent, or this cast throws ClassCastException.
        Parent source = (Parent) branch;
        for (int i = 0; i < source.contentCount(); i++) {
            xmlapi.Content content = source.getContent(i);
            // NodeBase.clone returns read-only nodes themselves and parentless copies of the rest;
            // other content, such as plain strings, is added as it is.
            addContent(content instanceof NodeBase ? (xmlapi.Content) ((NodeBase) content).clone() : content);
        }
    }

    // A node added here gets this element as its parent; a removed one loses it.
    protected void onChildAdded(xmlapi.Content node) {
        // Content that is not a NodeBase, such as a plain String, has no parent link to set.
        if (node instanceof NodeBase) {
            ((NodeBase) node).setElement(this);
        }
    }

    protected void onChildRemoved(xmlapi.Content node) {
        if (node instanceof NodeBase) {
            ((NodeBase) node).setElement(null);
        }
    }

    /**
     * Starts with room for 5 entries and grows beyond that as needed.
     */
    protected List createContentList() {
        return new ArrayList(5);
    }

    protected List createAttributeList() {
        return new ArrayList(5);
    }

    protected List createSizedAttributeList(int size) {
        return new ArrayList(size);
    }
}

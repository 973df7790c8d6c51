// Stand-in for the XML tree API that app.xml uses: thrown when content cannot be added to a branch.
package xmlapi;

public class AttributeException extends IllegalArgumentException {

    public AttributeException(Branch parent, Content content, String reason) {
        super(reason);
    }
}

// Stand-in for the XML tree API that app.xml implements: literal text content.
package xmlapi;

public interface Text extends Content {
}

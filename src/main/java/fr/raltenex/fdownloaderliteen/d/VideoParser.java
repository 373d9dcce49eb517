/*
 * Base for page parsers, whose lookups return the named attribute of the first element matching a
 * CSS selector, or null for a null document or no match.
 */
package fr.raltenex.fdownloaderliteen.d;

import android.net.Uri;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public abstract class VideoParser {
    public abstract Uri parseVideoUri(Document doc);

    protected String findAttribute(Document doc, String selection, String attribute) {
        String attributeResult = null;
        if (doc != null) {
            Element element = doc.select(selection).first();
            // A missing attribute yields an empty string.
            if (element != null)
                attributeResult = element.attr(attribute);
        }
        return attributeResult;
    }

    protected String findVideoSource(Document doc) {
        return findAttribute(doc, "video", "src");
    }
}

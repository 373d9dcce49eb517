/*
 * Tries two sources in order: the src key of the JSON in the first div whose data-store mentions
 * videoID, then the first video tag's src.
 */
package fr.raltenex.fdownloaderliteen.d;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;

public class FacebookVideoParser extends VideoParser {
    @Override
    public Uri parseVideoUri(Document doc) {
        String dataStore = findAttribute(doc, "div[data-store*=videoID]", "data-store");
        if (dataStore != null)
            try {
                JSONObject videoInfo = new JSONObject(dataStore);
                return Uri.parse(videoInfo.getString("src"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        String contentUrl = findVideoSource(doc);
        if (contentUrl != null)
            return Uri.parse(contentUrl);

        return null;
    }
}

package android.goscam.anc.json;

import org.json.JSONObject;

/**
 * Parses a reply from its text or its JSON object.
 */
public interface IJsonParser {
    void parse(String json);

    void parse(JSONObject jsonObj);
}

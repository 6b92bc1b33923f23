/* Stand-in for MoPub's impression emitter: each shown ad reports its revenue to the listeners. */
package com.mopub.network;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ImpressionsEmitter {
    private static final List<ImpressionListener> listeners = new ArrayList<>();

    public static void addListener(ImpressionListener listener) { listeners.add(listener); }

    public static void removeListener(ImpressionListener listener) { listeners.remove(listener); }

    /** A new SDK session starts with no listeners. */
    public static void reset() { listeners.clear(); }

    public static void emit(String adUnitId, String format) {
        try {
            JSONObject json = new JSONObject().put("adunit_id", adUnitId).put("adunit_format", format)
                    .put("currency", "USD").put("publisher_revenue", Double.parseDouble(System.getProperty("mopub.revenue", "0.01")));
            for (ImpressionListener l : new ArrayList<>(listeners)) l.onImpression(adUnitId, new ImpressionData(json));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

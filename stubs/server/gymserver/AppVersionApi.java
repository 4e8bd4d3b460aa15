// Stand-in for the club's server: action/userjson/MobileAppVersion.jsp (the newest app version held in the seed).
package gymserver;

import org.json.JSONObject;

final class AppVersionApi extends Api {

    @Override
    JSONObject call(Req r) {
        JSONObject v = GymServer.state.optJSONObject("version");
        return ok("version_code", v.optInt("version_code"), "version_name", v.optString("version_name"),
                "url", v.optString("url"), "content", v.optString("content"));
    }
}

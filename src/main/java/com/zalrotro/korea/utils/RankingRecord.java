package com.zalrotro.korea.utils;

import com.zalrotro.korea.ConfigConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Uploads one score to the game's ranking server as soon as it is made:
 * POST ConfigConstants.baseUrl + "api/v2/record" with n=<id>&g=<game>&s=<score>&t=<type>.
 * The id is the nickname followed by the 5-character user number. Nothing reads the answer.
 */
public class RankingRecord {

    public RankingRecord(String id, String game, String score, int type) {
        try {
            // Only the id is URL-encoded; game and score are sent as given, so they must not
            // contain '&', '=' or spaces.
            String params = "n=" + URLEncoder.encode(id, "UTF-8") + "&g=" + game + "&s=" + score
                    + "&t=" + type;
            // The null callback discards the answer, and a failed upload is not retried.
            new JsonApiTask(null).execute(ConfigConstants.baseUrl + "api/v2/record", params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}

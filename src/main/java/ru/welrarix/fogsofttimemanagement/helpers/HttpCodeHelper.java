/*
 * Maps HTTP status codes to string resource ids for user-facing error messages, with one generic
 * message for any code not listed. The table is filled once in the static block and only read
 * afterwards.
 */
package ru.welrarix.fogsofttimemanagement.helpers;

import java.util.HashMap;

import ru.welrarix.fogsofttimemanagement.R;

public class HttpCodeHelper {

    /**
     * Holds redirect, client error and server error codes; codes such as 200, 306 or 418 have no
     * entry.
     */
    private final static HashMap<Integer, Integer> codeMap = new HashMap<>();

    static {
        codeMap.put(300, R.string.http300);
        codeMap.put(301, R.string.http301);
        codeMap.put(302, R.string.http302);
        codeMap.put(303, R.string.http303);
        codeMap.put(304, R.string.http304);
        codeMap.put(305, R.string.http305);
        codeMap.put(307, R.string.http307);

        codeMap.put(400, R.string.http400);
        codeMap.put(401, R.string.http401);
        codeMap.put(402, R.string.http402);
        codeMap.put(403, R.string.http403);
        codeMap.put(404, R.string.http404);
        codeMap.put(405, R.string.http405);
        codeMap.put(406, R.string.http406);
        codeMap.put(407, R.string.http407);
        codeMap.put(408, R.string.http408);
        codeMap.put(409, R.string.http409);
        codeMap.put(410, R.string.http410);
        codeMap.put(411, R.string.http411);
        codeMap.put(412, R.string.http412);
        codeMap.put(413, R.string.http413);
        codeMap.put(414, R.string.http414);
        codeMap.put(415, R.string.http415);
        codeMap.put(416, R.string.http416);
        codeMap.put(417, R.string.http417);
        codeMap.put(422, R.string.http422);
        codeMap.put(423, R.string.http423);
        codeMap.put(424, R.string.http424);
        codeMap.put(426, R.string.http426);

        codeMap.put(500, R.string.http500);
        codeMap.put(501, R.string.http501);
        codeMap.put(502, R.string.http502);
        codeMap.put(503, R.string.http503);
        codeMap.put(504, R.string.http504);
        codeMap.put(505, R.string.http505);
        codeMap.put(507, R.string.http507);
        codeMap.put(510, R.string.http510);
        codeMap.put(511, R.string.http511);
    }

    /**
     * Looks the code up and falls back to R.string.http_unknown on a miss, so 404 gives
     * R.string.http404 and 418 gives the unknown message.
     */
    public static int getMessageIdByCode(int statusCode) {
        Integer code = codeMap.get(statusCode);
        if (code == null) {
            code = R.string.http_unknown;
        }
        // The Integer is unboxed on return; it cannot be null at this point.
        return code;
    }
}

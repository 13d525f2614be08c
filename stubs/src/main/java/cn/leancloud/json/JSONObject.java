package cn.leancloud.json;

import java.util.HashMap;

/** Stand-in for the cloud platform's JSON object: the fields of a follow or unfollow result. */
public class JSONObject extends HashMap<String, Object> {
}

package cn.m4399.operate;

import java.util.HashMap;
import java.util.Map;

/**
 * The text that goes with a login result code, for codes whose reason comes from the server
 * (22: the one-key login's error message).
 */
public class ResultMessages {
    public static final Map<Integer, String> messages = new HashMap<Integer, String>();
}

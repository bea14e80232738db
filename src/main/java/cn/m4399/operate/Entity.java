package cn.m4399.operate;

import org.json.JSONObject;

/**
 * Only tag an entity.
 */
public interface Entity {
    void parse(JSONObject json);
}

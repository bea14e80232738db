package cn.m4399.operate;

/**
 * Placeholder whose methods have no implementation here.
 */
public class PlaceholderInfo {

    public String getUrl() {
        throw null;
    }

    public String getName() {
        throw null;
    }
}

package cn.m4399.operate.control.onekey.api;

/**
 * Client info holding the id.
 */
public final class Client {
    private String id;

    public Client withId(String id) {
        this.id = id;
        return this;
    }

    public String id() {
        return id;
    }
}

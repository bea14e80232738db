package cn.m4399.operate;

/**
 * The task that holds a request (BaseRequest.getOwner).
 */
public interface Task {
}

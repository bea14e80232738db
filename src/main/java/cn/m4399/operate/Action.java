package cn.m4399.operate;

/**
 * Work that ActionRunnable runs, reporting what it throws.
 */
public interface Action {
    void perform() throws Exception;
}

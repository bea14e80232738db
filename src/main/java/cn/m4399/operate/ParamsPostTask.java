/*
 * Uploads a parameter map with a ParamsUploader built from the owner Postman's config, and only
 * after the upload returns passes the owner's getResult value to the callback, if one was given;
 * all of this runs on whichever thread runs the task.
 */
package cn.m4399.operate;

import java.util.Map;

class ParamsPostTask implements Runnable {
    final Map params;
    final Postman.Callback callback;
    final Postman owner;

    ParamsPostTask(Postman postman, Map params, Postman.Callback callback) {
        this.owner = postman;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        (new ParamsUploader(owner.config)).upload(params);
        if (callback != null) {
            callback.onComplete(owner.getResult());
        }
    }
}

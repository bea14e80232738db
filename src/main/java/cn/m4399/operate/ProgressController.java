/*
 * Drives a SmoothProgressBar through a fixed number of steps. start shows it at a random value,
 * each increment advances it, and the call that reaches maxTimes sets it to 100 and hides it.
 */
package cn.m4399.operate;

import android.view.View;
import android.widget.ProgressBar;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class ProgressController {

    private SmoothProgressBar progressBar; // 自定义progressbar
    private int updateCount = 0;  //更新进度条的次数
    private int maxTimes;		  //进度条更新需要调用的最大次数

    /**
     * @param anchor   作为progressBar初始化的根控件
     * @param maxTimes 进度条更新需要调用的最大次数
     */
    public ProgressController(View anchor, int maxTimes) {
        progressBar = (SmoothProgressBar) anchor.findViewById(ResourceUtils.getViewId("smooth_progressbar"));
        start(maxTimes);
    }

    /**
     * @param maxTimes 进度条更新需要调用的最大次数
     */
    public void start(int maxTimes) {
        updateCount = 0;
        this.maxTimes = maxTimes;
        progressBar.setVisibility(View.VISIBLE);
        // Starts at a random value from 0 to 49.
        progressBar.setProgress((int) (Math.random() * 50));
    }

    public void finish() {
        progressBar.setProgress(100);
        progressBar.setVisibility(View.GONE);
    }

    public void increment() {
        updateCount++;
        Logger.debug("mHasUpdNum:" + updateCount + "MAX_TIMES:" + this.maxTimes);

        // With maxTimes of 1 or less, the first increment finishes.
        if (updateCount >= this.maxTimes) {
            this.finish();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Adds a random share of what remains, so progress stays below 100. From 40 it moves to
        // somewhere between 40 and 99.
        progressBar.setProgress(progressBar.getProgress() + (int) (Math.random() * (100 - progressBar.getProgress())) );
    }
}

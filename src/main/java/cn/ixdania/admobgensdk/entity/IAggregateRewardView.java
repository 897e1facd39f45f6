/*
 * Carries only the countdown listener contract, which ticks with the milliseconds left and then
 * signals finish.
 */
package cn.ixdania.admobgensdk.entity;

/**
 * 聚合激励广告视图
 */
public interface IAggregateRewardView {

    /**
     * 倒计时监听
     */
    interface AggregateRewardCountDownListener {

        void onTick(long millisUntilFinished);

        void onFinish();
    }
}

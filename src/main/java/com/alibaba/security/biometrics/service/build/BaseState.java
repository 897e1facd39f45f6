/*
 * Shared base for the detection states. Each state receives the StateMachine and keeps the
 * service, params, data manager and helper it reads from the machine at construction, so
 * subclasses use these fields directly. Sending messages and moving to another state both go
 * through the machine.
 */
package com.alibaba.security.biometrics.service.build;

import android.os.Message;

import com.alibaba.security.biometrics.service.ALBiometricsService;
import com.alibaba.security.biometrics.service.model.params.ALBiometricsParams;

public class BaseState extends AbstractState implements ResultCodes {

    public static final String TAG = "ALBiometricsState";

    public StateMachine context;
    public ALBiometricsService service;
    public ALBiometricsParams params;
    public DataManager dataManager;
    public DetectHelper helper;

    public BaseState(StateMachine context) {
        super();
        this.context = context;
        this.service = context.getService();
        this.params = service.getParams();
        this.dataManager = this.context.getDataManager();
        this.helper = this.context.getHelper();
    }

    /**
     * A null argument leaves the params taken from the service in place.
     */
    public final void setParams(ALBiometricsParams params) {
        if (params != null) {
            this.params = params;
        }
    }

    // 继承类调用，发送事件
    public final void sendMessage(Message msg) {
        context.sendMessage(msg);
    }

    // 继承类调用，发布事件
    public final void postEvent(DetectState state) {
        // Despite the method's name, this changes the machine's current state immediately instead
        // of queuing an event.
        context.transitionTo(state);
    }
}

package com.lorrera.recruit.service;

import com.lorrera.recruit.utils.NimManager;
import com.lorrera.recruit.view.VideoInterviewActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * 消息接收观察者, 把收到的消息分发给监听器和视频面试页面
 */
public class ReceivedMessageObserver implements Observer<List<IMMessage>> {

    private MessageListener listener;

    /**
     * Passing true registers this instance with NIM for incoming message batches.
     */
    private ReceivedMessageObserver() {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(this, true);
    }

    /**
     * Created eagerly when the class initializes, so the NIM registration happens at that point.
     */
    private static ReceivedMessageObserver instance = new ReceivedMessageObserver();

    public static ReceivedMessageObserver getInstance() {
        if (instance == null)
            instance = new ReceivedMessageObserver();
        return instance;
    }

    @Override
    public void onEvent(List<IMMessage> imMessages) {
        onMessagesReceived(imMessages);
    }

    public void onMessagesReceived(List<IMMessage> messages) {
        // The listener is optional and gets every batch, together with NimManager's current
        // background flag.
        if (listener != null)
            listener.onMessages(messages, NimManager.getInstance().inBackground);
        // Only the last message of a non-empty batch is passed on, and only when the video
        // interview page exists and is not finishing. A null or empty list skips this step.
        if (messages != null && VideoInterviewActivity.instance != null && !VideoInterviewActivity.instance.isFinishing() && messages.size() > 0){
            VideoInterviewActivity.instance.onIMMessage(messages.get(messages.size()-1));
        }
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * 收到IM消息的监听接口。
     */
    public interface MessageListener {
        void onMessages(List<IMMessage> messages, boolean inBack);
    }
}

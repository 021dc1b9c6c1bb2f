/*
 * Sends a one-to-one text message through the IM SDK's MsgService and reports the outcome through
 * an optional SendCallback, updating the message's own status as the send progresses.
 */
package com.lorrera.recruit.utils;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

public class MessageSender {

    /**
     * 发送文本消息
     *
     * @param imUserId 网易用户唯一标识
     * @param text     消息内容
     * @param ext      消息扩展
     */
    public static void sendTextMessage(String imUserId, String text, Map<String, Object> ext, SendCallback callback) {
        // Empty or null text returns before anything is built, and the callback is never called in
        // that case.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final IMMessage message = MessageBuilder.createTextMessage(imUserId, SessionTypeEnum.P2P, text);
        message.setRemoteExtension(ext);
        // The status is set to sending before dispatch and moves to success or fail in the
        // callbacks, so anyone holding this message object sees its progress.
        message.setStatus(MsgStatusEnum.sending);
        NIMClient.getService(MsgService.class)
                .sendMessage(message, false)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        message.setStatus(MsgStatusEnum.success);
                        if (callback != null) {
                            callback.onSuccess(message);
                        }
                    }

                    // A failure reports the SDK's code with a generic exception. A thrown
                    // exception is reported with code -1 and the original throwable.
                    @Override
                    public void onFailed(int code) {
                        message.setStatus(MsgStatusEnum.fail);
                        if (callback != null) {
                            callback.onFailure(code, new Exception("failed"));
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        message.setStatus(MsgStatusEnum.fail);
                        if (callback != null) {
                            callback.onFailure(-1, exception);
                        }
                    }
                });
    }

    public interface SendCallback {

        void onSuccess(IMMessage message);

        void onFailure(int code, Throwable exception);
    }
}

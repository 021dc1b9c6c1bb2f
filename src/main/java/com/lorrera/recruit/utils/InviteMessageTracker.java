/*
 * Sorts chat messages into numbered view types using two remote extension fields, inviteInfo and
 * chatType, and remembers the furthest invite step seen for each invite id. parseMessage calls
 * parseInviteInfo, so each parsed message also updates the shared step map that getInviteStep
 * reads. clear empties that map, and putInviteStep overwrites an entry directly.
 */
package com.lorrera.recruit.utils;

import android.text.TextUtils;

import com.lorrera.recruit.app.TypedItem;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InviteMessageTracker {

    // 单例模式
    private static final InviteMessageTracker instance = new InviteMessageTracker();

    /**
     * Maps each invite id to the highest step recorded for it, one map for the whole process
     * through the single instance.
     */
    private Map<String,Integer> inviteSteps = new HashMap<String,Integer>();

    private InviteMessageTracker(){

    }

    public static InviteMessageTracker getInstance(){
        return InviteMessageTracker.instance;
    }

    /**
     * 解析聊天内容，区分消息类型
     */
    public TypedItem<IMMessage> parseMessage(IMMessage message){

        // Messages without usable invite info keep step 0 and an empty id, so only chatType or
        // direction decide their type.
        int inviteStep = 0;
        String inviteId = "";
        JSONObject invite = parseInviteInfo(message);
        if (invite != null){
            inviteStep = invite.optInt("inviteStep");
            inviteId = invite.optString("inviteId");
        }
        String chatType = getChatType(message);
        // Outgoing messages: step 1 gives type 3, otherwise chatType "1" gives 6, otherwise 2.
        // Incoming messages: step 4 gives 4, otherwise chatType "2" gives 5, otherwise 1. The step
        // check wins, so an outgoing step-1 message with chatType "1" is type 3.
        if (message.getDirect() == MsgDirectionEnum.Out){
            if (1 == inviteStep){
                return new TypedItem<IMMessage>(3,message,inviteId);
            }
            if (TextUtils.equals("1",chatType)){
                return new TypedItem<IMMessage>(6,message,inviteId);
            }
            return new TypedItem<IMMessage>(2,message);
        }else if (message.getDirect() == MsgDirectionEnum.In){
            if (4 == inviteStep){
                return new TypedItem<IMMessage>(4,message,inviteId);
            }
            if (TextUtils.equals("2",chatType)){
                return  new TypedItem<IMMessage>(5,message,inviteId);
            }
            return new TypedItem<IMMessage>(1,message);
        }
        // Messages with any other direction get type 2, like plain outgoing ones.
        return new TypedItem<IMMessage>(2,message);
    }

    /**
     * 根据邀请码取得当前邀请流程的步骤缓存
     * @return  0：未包含邀请码
     */
    public int getInviteStep(String inviteId){
        // Null, empty and unknown ids all return 0.
        if (!TextUtils.isEmpty(inviteId)){
            if (!inviteSteps.containsKey(inviteId)){
                return 0;
            }else {
                return inviteSteps.get(inviteId);
            }
        }
        return 0;
    }

    /**
     * 解析邀请内容
     */
    public JSONObject parseInviteInfo(IMMessage message) {
        // 扩展字段处理
        Map<String,Object> remoteExtension = message.getRemoteExtension();
        if (remoteExtension != null){
            Object invite = remoteExtension.get("inviteInfo");
            // Only a non-empty HashMap is read; any other value yields null.
            if (invite instanceof HashMap){
                HashMap inviteMap = (HashMap)invite;
                if (inviteMap.size() > 0){
                    JSONObject inviteObject = new JSONObject(inviteMap);
                    int inviteStep = inviteObject.optInt("inviteStep",0);
                    String inviteId = inviteObject.optString("inviteId");
                    // The object is returned even when the step or id is unusable; only recording
                    // needs a step above 0 and a non-empty id. With step 3 stored, a later step 2
                    // leaves 3, while a step 5 replaces it.
                    if (inviteStep > 0 && !TextUtils.isEmpty(inviteId)){
                        if (inviteSteps.containsKey(inviteId)){
                            // 仅更新流程更靠后的状态
                            if (inviteSteps.get(inviteId) < inviteStep){
                                inviteSteps.put(inviteId,inviteStep);
                            }
                        }else {
                            inviteSteps.put(inviteId,inviteStep);
                        }
                    }
                    return inviteObject;
                }
            }
        }
        return null;
    }

    /**
     * 取得扩展字段中的聊天类型
     */
    private String getChatType(IMMessage message) {
        String chatType = "";
        // 扩展字段处理
        Map<String,Object> remoteExtension = message.getRemoteExtension();
        if (remoteExtension != null){
            Object type = remoteExtension.get("chatType");
            if (type != null){
                // Any non-null value is compared by its toString.
                chatType = type.toString();
            }
        }
        return chatType;
    }

    public void clear() {
        if (inviteSteps != null){
            inviteSteps.clear();
        }
    }

    /**
     * Unlike parseInviteInfo, this replaces the stored step even with a lower one.
     */
    public void putInviteStep(String inviteId,int inviteStep) {
        inviteSteps.put(inviteId,inviteStep);
    }
}

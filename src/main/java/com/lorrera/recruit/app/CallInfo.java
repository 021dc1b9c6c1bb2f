package com.lorrera.recruit.app;

import android.view.View;

/**
 * 视频面试中一个参与者的状态
 */
public class CallInfo {
    public String peerId; // 参与者id
    public String roomId; // 显示名称
    public boolean audioMuted; // 是否静音
    public boolean videoMuted; // 是否关闭视频
    public View localView; // 本地预览
    public View remoteView; // 远端画面

    public CallInfo() {
    }
}

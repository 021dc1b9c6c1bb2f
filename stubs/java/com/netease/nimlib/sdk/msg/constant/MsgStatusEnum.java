// Stand-in for the NetEase NIM SDK: the send status of a message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending, success, fail
}

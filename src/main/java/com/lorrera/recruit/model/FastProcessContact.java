/*
 * Immutable value object for one pending contact, made Parcelable so it can be passed between
 * screens in an Intent or Bundle.
 */
package com.lorrera.recruit.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 快速处理页面的一个待处理联系人
 */
public class FastProcessContact implements Parcelable {
    private final String accountId; // 网易云账号
    private final String jobId; // 沟通的职位id
    private final String stateText; // 职位名称
    private final String messageUuid; // 最近一条消息的uuid

    public FastProcessContact(String accountId, String jobId, String stateText, String messageUuid) {
        this.accountId = accountId;
        this.jobId = jobId;
        this.stateText = stateText;
        this.messageUuid = messageUuid;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them: account, job, state
     * text, then message uuid. Reordering either side swaps values silently.
     */
    protected FastProcessContact(Parcel in) {
        accountId = in.readString();
        jobId = in.readString();
        stateText = in.readString();
        messageUuid = in.readString();
    }

    public String getAccountId() {
        return accountId;
    }

    public String getJobId() {
        return jobId;
    }

    public String getStateText() {
        return stateText;
    }

    public String getMessageUuid() {
        return messageUuid;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountId);
        dest.writeString(jobId);
        dest.writeString(stateText);
        dest.writeString(messageUuid);
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild objects from a Parcel.
     * newArray lets it create typed arrays.
     */
    public static final Creator<FastProcessContact> CREATOR = new Creator<FastProcessContact>() {
        @Override
        public FastProcessContact createFromParcel(Parcel in) {
            return new FastProcessContact(in);
        }

        @Override
        public FastProcessContact[] newArray(int size) {
            return new FastProcessContact[size];
        }
    };
}

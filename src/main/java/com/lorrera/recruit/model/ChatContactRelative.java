/*
 * Plain holder for one chat contact's display data: name, avatar, job, company, chat status, read
 * flag and last message. It has no logic beyond its getters and setters, and the cache mutates it
 * in place.
 */
package com.lorrera.recruit.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ChatContactRelative {
    private String contactName; // 备注名 或 网易云昵称 或 个人简历联系(昵称)
    private String avatar; // 头像
    private String jobId; // 此聊天记录是关于哪个职位
    private String jobName; // 哪个职位名称
    /**
     * Holds the raw integer as given. No range check is done here, and 0 is the default when
     * nothing has been set.
     */
    private int communicate;//是否是交流的,0:没有，1:有人交流，  2, 发出面试 3,根据状态转

    private int status; // 聊天状态
    /**
     * Starts as true, so a contact that has had no message update counts as read.
     */
    private boolean hasRead = true; // 已读列表有标记, 这个属性表示此条联系人的聊天记录是否为“已读”
    // 每条聊天记录最后消息
    private IMMessage lastMessage;
    private String companyNames; //可能属于哪些公司
    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public IMMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(IMMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getCompanyNames() {
        return companyNames;
    }

    public void setCompanyNames(String companyNames) {
        this.companyNames = companyNames;
    }

    /**
     * Returns the stored code unchanged, with no mapping to the meanings listed on the field.
     */
    public int getCommunicate() {
        return communicate;
    }

    public void setCommunicate(int communicate) {
        this.communicate = communicate;
    }

    @Override
    public String toString() {
        // Calls lastMessage's own toString. Communicate is printed inside quotes even though it is
        // an int.
        return "ChatContactRelative{" +
                "contactName='" + contactName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", jobId='" + jobId + '\'' +
                ", jobName='" + jobName + '\'' +
                ", communicate='" + communicate + '\'' +
                ", status=" + status +
                ", hasRead=" + hasRead +
                ", lastMessage=" + lastMessage +
                ", companyNames='" + companyNames + '\'' +
                '}';
    }
}

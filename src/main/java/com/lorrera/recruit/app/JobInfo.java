/*
 * Plain bean for one home-page tag item, filled through setters. Its fields reuse generic names
 * for other data, as the mapping in the class comment describes.
 */
package com.lorrera.recruit.app;

/**
 * 首页职位标签项. 字段按首页的用法存放: contact=map_x, remark=map_y, salary=address_info,
 * location=short_address, title=job_flag, company=驻点名称, id=职位id, type=标签下标
 */
public class JobInfo {
    /**
     * Every field starts as null, or 0 for type, until the home page sets it. Readers must allow
     * for fields that were never filled.
     */
    private String id;
    private String salary;
    private String location;
    private String company;
    private String title;
    private String contact;
    private String remark;
    /**
     * The tag index from the home page. It has a setter only, so nothing in this class reads it
     * back.
     */
    private int type;

    public JobInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setType(int type) {
        this.type = type;
    }
}

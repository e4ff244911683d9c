/*
 * Holds one job item as four text fields, jobName, companyName, time and city, each with a plain
 * getter and setter.
 */
package com.beldevo.client.entity;

import java.io.Serializable;

/**
 * Parsed with Gson from the server's JSON; the field names are the JSON keys.
 */
public class Job implements Serializable {
    private String jobName;
    private String companyName;
    /**
     * time is kept as the sent text. A missing key leaves it null, so callers that show it must
     * allow for null.
     */
    private String time;
    private String city;

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}

/*
 * Holds one quote row with name, Code, value, nprice and updown as text and an int type, each with
 * a plain getter and setter.
 */
package com.beldevo.client.entity;

import java.io.Serializable;

/**
 * Parsed with Gson from the server's JSON; the field names are the JSON keys.
 */
public class Tblstock implements Serializable {
    private String name;
    private int type;
    /**
     * Gson matches the key case-sensitively, so this field takes only "Code"; renamed to code, it
     * would stay null.
     */
    private String Code;
    /**
     * value, nprice and updown are Strings kept as sent, so any arithmetic on them needs parsing
     * first.
     */
    private String value;
    private String nprice;
    private String updown;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String Code) {
        this.Code = Code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getNprice() {
        return nprice;
    }

    public void setNprice(String nprice) {
        this.nprice = nprice;
    }

    public String getUpdown() {
        return updown;
    }

    public void setUpdown(String updown) {
        this.updown = updown;
    }
}

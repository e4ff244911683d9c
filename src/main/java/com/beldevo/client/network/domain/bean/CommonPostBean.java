/*
 * Holds only an int Code and a String Msg; any other key in a mapped response has no field to land
 * in.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;

public class CommonPostBean implements Serializable {

    private int Code;
    private String Msg;

    public int getCode() {
        return Code;
    }

    public String getMsg() {
        return Msg;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }


}

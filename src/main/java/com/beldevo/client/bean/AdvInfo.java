/*
 * Holds one advertisement entry produced by EntityJsonParser.parseAdvInfoList. WelcomeActivity
 * takes the picture, url and customer values of the first entry and forwards them as extras to the
 * advertisement screen.
 */
package com.beldevo.client.bean;

public class AdvInfo {

    private String adcustomer;

    private String addtime;

    private String adpicture;

    private int adtype;

    private String adurl;

    public String getAdcustomer() {
        return adcustomer;
    }

    public void setAdcustomer(String adcustomer) {
        this.adcustomer = adcustomer;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getAdpicture() {
        return adpicture;
    }

    public void setAdpicture(String adpicture) {
        this.adpicture = adpicture;
    }

    public int getAdtype() {
        return adtype;
    }

    public void setAdtype(int adtype) {
        this.adtype = adtype;
    }

    public String getAdurl() {
        return adurl;
    }

    public void setAdurl(String adurl) {
        this.adurl = adurl;
    }
}

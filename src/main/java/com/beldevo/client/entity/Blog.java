/*
 * Data holder for a blog entry, mapped by xUtils annotations to the table "blog" and keyed by
 * logid. It has getters and setters only.
 */
package com.beldevo.client.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "blog")
public class Blog {
    @Id
    @NoAutoIncrement
    private int logid;
    private int channel;
    private String newtopic;
    private String netname;
    private String pic;

    public int getChannel() {
        return channel;
    }

    public int getLogid() {
        return logid;
    }

    public String getNetname() {
        return netname;
    }

    public String getNewtopic() {
        return newtopic;
    }

    public String getPic() {
        return pic;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setLogid(int logid) {
        this.logid = logid;
    }

    public void setNetname(String netname) {
        this.netname = netname;
    }

    public void setNewtopic(String newtopic) {
        this.newtopic = newtopic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}

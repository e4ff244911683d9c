/*
 * Data holder for a special-column list item, mapped to the table "specialcolumnnews" and keyed by
 * logid. It holds a comment count, a ctype code, the author name, a picture, a topic and the
 * publish time, with only getters and setters.
 */
package com.beldevo.client.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "specialcolumnnews")
public class SpecialColumnNews {
    private int cmtNum;
    /**
     * An int code with no range check; this class does not link it to HouseInfo.EnumCtype.
     */
    private int ctype;
    /**
     * The key is annotated here, not on the first field. Its value comes from setLogid because
     * auto-increment is turned off.
     */
    @Id
    @NoAutoIncrement
    private int logid;
    private String netname;
    private String pic;
    private String newtopic;
    private String addtime;//发布时间

    public String getAddtime() {
        return addtime;
    }

    public int getCmtNum() {
        return cmtNum;
    }

    public int getCtype() {
        return ctype;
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

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setCmtNum(int cmtNum) {
        this.cmtNum = cmtNum;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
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

/*
 * Response envelope holding an int Code, a String Msg, one DataBean record in Data rather than a
 * list, and two lists: Data1 of Data1Bean records and Data2 of Data2Bean records. DataBean is the
 * widest record, with text, count, coordinate and flag fields plus a nested User. Data2Bean
 * repeats ten of its fields: id, spname, xinzhi, city, province, visit, Vstate, Syt, tuijian and
 * picurl. Data1Bean has its own author, comment count, id, image, time and title. Each class is a
 * Serializable holder with only getters and setters, and every getter returns the field itself, so
 * nothing is copied in or out.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

public class MarketDetailBean implements Serializable {

    private int Code;
    private String Msg;

    /**
     * A single object, unlike the Data lists of the other envelopes; with Gson, a JSON array in
     * this position fails to map onto DataBean.
     */
    private DataBean Data;
    /**
     * Data1 and Data2 are independent lists of different record types, each null until set;
     * getData1 and getData2 return them without copying.
     */
    private List<Data1Bean> Data1;

    private List<Data2Bean> Data2;

    public int getCode() {
        return Code;
    }

    public String getMsg() {
        return Msg;
    }

    /**
     * Returns the single DataBean itself, null until set, so callers must check it before reading
     * its fields.
     */
    public DataBean getData() {
        return Data;
    }

    public List<Data1Bean> getData1() {
        return Data1;
    }

    public List<Data2Bean> getData2() {
        return Data2;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    public void setData1(List<Data1Bean> Data1) {
        this.Data1 = Data1;
    }

    public void setData2(List<Data2Bean> Data2) {
        this.Data2 = Data2;
    }

    /**
     * Static and Serializable like every class here; with no serialVersionUID, any member change
     * alters the derived one and breaks reading instances serialized before it.
     */
    public static class DataBean implements Serializable {
        private String address;
        private String city;
        private String daili;
        private String flue;
        /**
         * int fields id, visit, ReplyNum, Vstate, tuijian and isopen read 0 when never set.
         */
        private int id;
        private String intro;
        private String mianji;
        private String picurl;
        private String province;
        private String qiye;
        private String spname;
        private int visit;
        /**
         * Lng and Lat default to 0.0 when never set, which is also a valid coordinate, so a
         * missing position and the point 0,0 look the same.
         */
        private double Lng;
        private double Lat;
        /**
         * The field is IsFav but the accessors are isFav and setFav, so field-name mapping uses
         * IsFav while bean-property tools see a property named fav; IsZhuanTi and IsNewProj follow
         * the same split.
         */
        private boolean IsFav;
        /**
         * ReplyNum starts with a capital R like several fields here; field-name mapping needs that
         * exact spelling.
         */
        private int ReplyNum;

        /**
         * Field and type are both named User; in type positions the name still resolves to the
         * nested User class, and this.User means the field.
         */
        private User User;
        /**
         * Time-like values such as updatetime, opentime and themonth are Strings; no date parsing
         * happens in this class.
         */
        private String updatetime;
        private boolean IsZhuanTi;
        private int Vstate;
        private String Syt;
        private String xinzhi;
        private String ShareUrl;
        private int tuijian;
        /**
         * ShortMianji and mianji are separate String fields; nothing here derives one from the
         * other.
         */
        private String ShortMianji;
        private boolean IsNewProj;
        /**
         * floorHeight, pillarRange, parkingSpace and population are Strings, so nothing here
         * parses them as numbers.
         */
        private String floorHeight;
        private String pillarRange;
        private String parkingSpace;
        private String population;
        /**
         * An int despite the is prefix, read through getIsopen, so it does not follow the boolean
         * isX accessor pattern of IsFav.
         */
        private int isopen;
        private String opentime;
        private String themonth;
        private String signingMerchants;
        private String waterAndElectricity;
        private String tag;

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        public String getDaili() {
            return daili;
        }

        public String getFlue() {
            return flue;
        }

        public int getId() {
            return id;
        }

        public String getIntro() {
            return intro;
        }

        public String getMianji() {
            return mianji;
        }

        public String getPicurl() {
            return picurl;
        }

        public String getProvince() {
            return province;
        }

        public String getQiye() {
            return qiye;
        }

        public String getSpname() {
            return spname;
        }

        public int getVisit() {
            return visit;
        }

        public double getLng() {
            return Lng;
        }

        public double getLat() {
            return Lat;
        }

        public boolean isFav() {
            return IsFav;
        }

        public int getReplyNum() {
            return ReplyNum;
        }

        /**
         * Returns the nested User object itself; changing it changes this record.
         */
        public User getUser() {
            return User;
        }

        public String getUpdatetime() {
            return updatetime;
        }

        public boolean isZhuanTi() {
            return IsZhuanTi;
        }

        public int getVstate() {
            return Vstate;
        }

        public String getSyt() {
            return Syt;
        }

        public String getXinzhi() {
            return xinzhi;
        }

        public String getShareUrl() {
            return ShareUrl;
        }

        public int getTuijian() {
            return tuijian;
        }

        public String getShortMianji() {
            return ShortMianji;
        }

        public boolean isNewProj() {
            return IsNewProj;
        }

        public String getFloorHeight() {
            return floorHeight;
        }

        public String getPillarRange() {
            return pillarRange;
        }

        public String getParkingSpace() {
            return parkingSpace;
        }

        public String getPopulation() {
            return population;
        }

        public int getIsopen() {
            return isopen;
        }

        public String getOpentime() {
            return opentime;
        }

        public String getThemonth() {
            return themonth;
        }

        public String getSigningMerchants() {
            return signingMerchants;
        }

        public String getWaterAndElectricity() {
            return waterAndElectricity;
        }

        public String getTag() {
            return tag;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setDaili(String daili) {
            this.daili = daili;
        }

        public void setFlue(String flue) {
            this.flue = flue;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public void setMianji(String mianji) {
            this.mianji = mianji;
        }

        public void setPicurl(String picurl) {
            this.picurl = picurl;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setQiye(String qiye) {
            this.qiye = qiye;
        }

        public void setSpname(String spname) {
            this.spname = spname;
        }

        public void setVisit(int visit) {
            this.visit = visit;
        }

        public void setLng(double Lng) {
            this.Lng = Lng;
        }

        public void setLat(double Lat) {
            this.Lat = Lat;
        }

        /**
         * The parameter Fav differs from the field IsFav, so the bare assignment writes the field.
         */
        public void setFav(boolean Fav) {
            IsFav = Fav;
        }

        public void setReplyNum(int ReplyNum) {
            this.ReplyNum = ReplyNum;
        }

        /**
         * Stores the given User object as is; later changes to that object show up through
         * getUser.
         */
        public void setUser(User User) {
            this.User = User;
        }

        public void setUpdatetime(String updatetime) {
            this.updatetime = updatetime;
        }

        public void setZhuanTi(boolean ZhuanTi) {
            IsZhuanTi = ZhuanTi;
        }

        public void setVstate(int vstate) {
            // The parameter vstate differs in case from the field Vstate, so the bare assignment
            // writes the field; naming it Vstate would assign to itself.
            Vstate = vstate;
        }

        public void setSyt(String Syt) {
            this.Syt = Syt;
        }

        public void setXinzhi(String xinzhi) {
            this.xinzhi = xinzhi;
        }

        public void setShareUrl(String ShareUrl) {
            this.ShareUrl = ShareUrl;
        }

        public void setTuijian(int tuijian) {
            this.tuijian = tuijian;
        }

        public void setShortMianji(String ShortMianji) {
            this.ShortMianji = ShortMianji;
        }

        public void setNewProj(boolean NewProj) {
            IsNewProj = NewProj;
        }

        public void setFloorHeight(String floorHeight) {
            this.floorHeight = floorHeight;
        }

        public void setPillarRange(String pillarRange) {
            this.pillarRange = pillarRange;
        }

        public void setParkingSpace(String parkingSpace) {
            this.parkingSpace = parkingSpace;
        }

        public void setPopulation(String population) {
            this.population = population;
        }

        public void setIsopen(int isopen) {
            this.isopen = isopen;
        }

        public void setOpentime(String opentime) {
            this.opentime = opentime;
        }

        public void setThemonth(String themonth) {
            this.themonth = themonth;
        }

        public void setSigningMerchants(String signingMerchants) {
            this.signingMerchants = signingMerchants;
        }

        public void setWaterAndElectricity(String waterAndElectricity) {
            this.waterAndElectricity = waterAndElectricity;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

    }

    /**
     * Type of DataBean.User; being Serializable keeps a DataBean with a User set serializable.
     */
    public static class User implements Serializable {
        private String UserId;
        private String Name;
        private String Duty;
        private String Depart;
        private String Face;
        /**
         * Same split as IsFav: the field is IsMember, the accessors isMember and setMember.
         */
        private boolean IsMember;
        /**
         * A String held next to UserId; nothing in this class computes or checks it.
         */
        private String UserIdMd5;

        public String getUserId() {
            return UserId;
        }

        public String getName() {
            return Name;
        }

        public String getDuty() {
            return Duty;
        }

        public String getDepart() {
            return Depart;
        }

        public String getFace() {
            return Face;
        }

        public boolean isMember() {
            return IsMember;
        }

        public String getUserIdMd5() {
            return UserIdMd5;
        }

        public void setUserId(String UserId) {
            this.UserId = UserId;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public void setDuty(String Duty) {
            this.Duty = Duty;
        }

        public void setDepart(String Depart) {
            this.Depart = Depart;
        }

        public void setFace(String Face) {
            this.Face = Face;
        }

        public void setMember(boolean Member) {
            IsMember = Member;
        }

        public void setUserIdMd5(String UserIdMd5) {
            this.UserIdMd5 = UserIdMd5;
        }
    }

    /**
     * Repeats ten of DataBean's fields with the same names and types, so field-name mapping fills
     * both from the same keys. The classes share no code, so a change to one of those fields must
     * be made in each.
     */
    public static class Data2Bean implements Serializable {
        private int id;
        private String spname;
        private String xinzhi;
        private String city;
        private String province;
        private int visit;
        /**
         * Same case-only difference as in DataBean: setVstate assigns the field from the
         * lower-case parameter vstate.
         */
        private int Vstate;
        private String Syt;
        private int tuijian;
        private String picurl;

        public int getId() {
            return id;
        }

        public String getSpname() {
            return spname;
        }

        public String getXinzhi() {
            return xinzhi;
        }

        public String getCity() {
            return city;
        }

        public String getProvince() {
            return province;
        }

        public int getVisit() {
            return visit;
        }

        public int getVstate() {
            return Vstate;
        }

        public String getSyt() {
            return Syt;
        }

        public int getTuijian() {
            return tuijian;
        }

        public String getPicurl() {
            return picurl;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setSpname(String spname) {
            this.spname = spname;
        }

        public void setXinzhi(String xinzhi) {
            this.xinzhi = xinzhi;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setVisit(int visit) {
            this.visit = visit;
        }

        public void setVstate(int vstate) {
            Vstate = vstate;
        }

        public void setSyt(String Syt) {
            this.Syt = Syt;
        }

        public void setTuijian(int tuijian) {
            this.tuijian = tuijian;
        }

        public void setPicurl(String picurl) {
            this.picurl = picurl;
        }
    }

    /**
     * Shares only the id field name with DataBean; its image field is imgUrl, not picurl, and its
     * title and author have no counterpart there.
     */
    public static class Data1Bean implements Serializable {
        private String author;
        /**
         * commentNum and id read 0 when never set.
         */
        private int commentNum;
        private int id;
        private String imgUrl;
        /**
         * time is a String; no date parsing happens here.
         */
        private String time;
        private String title;

        public String getAuthor() {
            return author;
        }

        public int getCommentNum() {
            return commentNum;
        }

        public int getId() {
            return id;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getTime() {
            return time;
        }

        public String getTitle() {
            return title;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setCommentNum(int commentNum) {
            this.commentNum = commentNum;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}

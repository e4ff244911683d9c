/*
 * Holds one detailed record in Data plus two lists, Data1 and Data2, next to an int code and a
 * text message. Data is a DataBean that itself nests two lists, of InfoPropertyListBean and
 * InfoProperty1ListBean, so the tree runs three levels deep. Every class in the tree implements
 * Serializable, so an instance can be written with Java serialization as long as each list set on
 * it is a serializable implementation such as ArrayList. No class has static state or needs calls
 * in a given order; getters return fields as stored and setters assign them.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 品牌详情
 *
 */
public class PinPaiDetailBean implements Serializable {

    /**
     * No constructor fills anything, so Code reads 0 and Msg, Data, Data1 and Data2 read null
     * until their setters run; readers should check the three data fields for null before use.
     */
    private int Code;
    private String Msg;
    /**
     * Unlike the list fields beside it, Data is a single object, so getData returns one DataBean
     * or null rather than a list.
     */
    private DataBean Data;
    private List<Data1Bean> Data1;
    /**
     * Data2Bean has the same nine fields and types as PinPaiListBean.DataBean, but the two are
     * unrelated classes, so one cannot be passed where the other is expected and a change to one
     * does not reach the other.
     */
    private List<Data2Bean> Data2;

    public int getCode() {
        return Code;
    }

    public String getMsg() {
        return Msg;
    }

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
     * DataBean repeats the nine fields of Data2Bean (Id, Area, AreaExtend, ComSign, visit,
     * tuijian, YeTai, IsVeracity, OperatingNames) and adds ComName, Address, DingWei, ModTime,
     * ComIntro, info_DeptList, ReplyNum and two nested lists; with no shared base class, each copy
     * of a shared field is edited on its own.
     */
    public static class DataBean implements Serializable {

        private String ComSign;
        private int visit;
        private int tuijian;
        private String YeTai;
        private String Area;
        private String AreaExtend;
        private String ComName;
        private String Address;
        /**
         * The field keeps its Is prefix while the accessors are isVeracity and setVeracity, so the
         * field and methods are tied only by their bodies and renaming either side needs the other
         * changed by hand; unset, it reads false, the same as an explicit false.
         */
        private boolean IsVeracity;
        private String DingWei;
        /**
         * ModTime is stored as text; nothing here parses it, so its format is whatever the setter
         * was given.
         */
        private String ModTime;
        private String ComIntro;
        /**
         * info_DeptList holds one String; only info_PropertyList and info_Prorerty1List below are
         * typed as Lists.
         */
        private String info_DeptList;
        private String OperatingNames;
        /**
         * Id and ReplyNum are ints that read 0 until set, so a 0 can mean either a real zero or no
         * value.
         */
        private int Id;
        private int ReplyNum;
        /**
         * Both nested lists are stored and returned as the same objects the caller passes, so
         * edits through either reference change this bean; passing null to a setter clears the
         * list, and each reads null when never set.
         */
        private List<InfoPropertyListBean> info_PropertyList;
        private List<InfoProperty1ListBean> info_Prorerty1List;

        public String getComSign() {
            return ComSign;
        }

        public int getVisit() {
            return visit;
        }

        public int getTuijian() {
            return tuijian;
        }

        public String getYeTai() {
            return YeTai;
        }

        public String getArea() {
            return Area;
        }

        public String getAreaExtend() {
            return AreaExtend;
        }

        public String getComName() {
            return ComName;
        }

        public String getAddress() {
            return Address;
        }

        public boolean isVeracity() {
            return IsVeracity;
        }

        public String getDingWei() {
            return DingWei;
        }

        public String getModTime() {
            return ModTime;
        }

        public String getComIntro() {
            return ComIntro;
        }

        public String getInfo_DeptList() {
            return info_DeptList;
        }

        public String getOperatingNames() {
            return OperatingNames;
        }

        public int getId() {
            return Id;
        }

        public int getReplyNum() {
            return ReplyNum;
        }

        public List<InfoPropertyListBean> getInfo_PropertyList() {
            return info_PropertyList;
        }

        /**
         * The accessor follows the field spelling info_Prorerty1List, so code reaching the
         * InfoProperty1ListBean items must call getInfo_Prorerty1List and setInfo_Prorerty1List by
         * those exact names.
         */
        public List<InfoProperty1ListBean> getInfo_Prorerty1List() {
            return info_Prorerty1List;
        }

        public void setComSign(String ComSign) {
            this.ComSign = ComSign;
        }

        public void setVisit(int visit) {
            this.visit = visit;
        }

        public void setTuijian(int tuijian) {
            this.tuijian = tuijian;
        }

        public void setYeTai(String YeTai) {
            this.YeTai = YeTai;
        }

        public void setArea(String Area) {
            this.Area = Area;
        }

        public void setAreaExtend(String AreaExtend) {
            this.AreaExtend = AreaExtend;
        }

        public void setComName(String ComName) {
            this.ComName = ComName;
        }

        public void setAddress(String Address) {
            this.Address = Address;
        }

        /**
         * Assigning without this. works because the parameter is named Veracity and so does not
         * hide the field IsVeracity; the same holds for setVeracity in Data2Bean and setFlue
         * below.
         */
        public void setVeracity(boolean Veracity) {
            IsVeracity = Veracity;
        }

        public void setDingWei(String DingWei) {
            this.DingWei = DingWei;
        }

        public void setModTime(String ModTime) {
            this.ModTime = ModTime;
        }

        public void setComIntro(String ComIntro) {
            this.ComIntro = ComIntro;
        }

        public void setInfo_DeptList(String info_DeptList) {
            this.info_DeptList = info_DeptList;
        }

        public void setOperatingNames(String OperatingNames) {
            this.OperatingNames = OperatingNames;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public void setReplyNum(int ReplyNum) {
            this.ReplyNum = ReplyNum;
        }

        public void setInfo_PropertyList(List<InfoPropertyListBean> info_PropertyList) {
            this.info_PropertyList = info_PropertyList;
        }

        public void setInfo_Prorerty1List(List<InfoProperty1ListBean> info_Prorerty1List) {
            this.info_Prorerty1List = info_Prorerty1List;
        }
    }

    /**
     * Twenty-one of the twenty-two fields are Strings and one, Isprotect, is a boolean; nothing
     * here parses or checks them, so any number held in them stays text for the reader to convert.
     */
    public static class InfoPropertyListBean implements Serializable{

        /**
         * AreaExtend also exists on DataBean; the two copies are independent, and nothing keeps
         * them equal.
         */
        private String AreaExtend;
        private String AreaOperation;
        private String Joinprior;
        private String Joinflow;
        private String Joincond;
        private String CustomerBase;
        private String Fitperson;
        /**
         * InfoProperty1ListBean has its own SpecialRequire field; the two are stored apart and
         * never synced.
         */
        private String SpecialRequire;
        private boolean Isprotect;
        private String ExpandRemark;
        private String ChengShuRemark;
        private String Fellow;
        private String investbenefit;
        private String managemode;
        private String Hzqx;
        private String CityExtend;
        private String Location;
        private String PersonDensity;
        private String MinFrontage;
        private String Traffic;
        private String SourceLoc;
        private String UnitSecond;

        public String getAreaExtend() {
            return AreaExtend;
        }

        public String getAreaOperation() {
            return AreaOperation;
        }

        public String getJoinprior() {
            return Joinprior;
        }

        public String getJoinflow() {
            return Joinflow;
        }

        public String getJoincond() {
            return Joincond;
        }

        public String getCustomerBase() {
            return CustomerBase;
        }

        public String getFitperson() {
            return Fitperson;
        }

        public String getSpecialRequire() {
            return SpecialRequire;
        }

        /**
         * The getter keeps the field's Is in its name, giving isIsprotect and setIsprotect, unlike
         * IsVeracity whose accessors drop it; check the exact accessor name before calling it.
         */
        public boolean isIsprotect() {
            return Isprotect;
        }

        public String getExpandRemark() {
            return ExpandRemark;
        }

        public String getChengShuRemark() {
            return ChengShuRemark;
        }

        public String getFellow() {
            return Fellow;
        }

        public String getInvestbenefit() {
            return investbenefit;
        }

        public String getManagemode() {
            return managemode;
        }

        public String getHzqx() {
            return Hzqx;
        }

        public String getCityExtend() {
            return CityExtend;
        }

        public String getLocation() {
            return Location;
        }

        public String getPersonDensity() {
            return PersonDensity;
        }

        public String getMinFrontage() {
            return MinFrontage;
        }

        public String getTraffic() {
            return Traffic;
        }

        public String getSourceLoc() {
            return SourceLoc;
        }

        public String getUnitSecond() {
            return UnitSecond;
        }

        public void setAreaExtend(String AreaExtend) {
            this.AreaExtend = AreaExtend;
        }

        public void setAreaOperation(String AreaOperation) {
            this.AreaOperation = AreaOperation;
        }

        public void setJoinprior(String Joinprior) {
            this.Joinprior = Joinprior;
        }

        public void setJoinflow(String Joinflow) {
            this.Joinflow = Joinflow;
        }

        public void setJoincond(String Joincond) {
            this.Joincond = Joincond;
        }

        public void setCustomerBase(String CustomerBase) {
            this.CustomerBase = CustomerBase;
        }

        public void setFitperson(String Fitperson) {
            this.Fitperson = Fitperson;
        }

        public void setSpecialRequire(String SpecialRequire) {
            this.SpecialRequire = SpecialRequire;
        }

        public void setIsprotect(boolean Isprotect) {
            this.Isprotect = Isprotect;
        }

        public void setExpandRemark(String ExpandRemark) {
            this.ExpandRemark = ExpandRemark;
        }

        public void setChengShuRemark(String ChengShuRemark) {
            this.ChengShuRemark = ChengShuRemark;
        }

        public void setFellow(String Fellow) {
            this.Fellow = Fellow;
        }

        public void setInvestbenefit(String investbenefit) {
            this.investbenefit = investbenefit;
        }

        public void setManagemode(String managemode) {
            this.managemode = managemode;
        }

        public void setHzqx(String Hzqx) {
            this.Hzqx = Hzqx;
        }

        public void setCityExtend(String CityExtend) {
            this.CityExtend = CityExtend;
        }

        public void setLocation(String Location) {
            this.Location = Location;
        }

        public void setPersonDensity(String PersonDensity) {
            this.PersonDensity = PersonDensity;
        }

        public void setMinFrontage(String MinFrontage) {
            this.MinFrontage = MinFrontage;
        }

        public void setTraffic(String Traffic) {
            this.Traffic = Traffic;
        }

        public void setSourceLoc(String SourceLoc) {
            this.SourceLoc = SourceLoc;
        }

        public void setUnitSecond(String UnitSecond) {
            this.UnitSecond = UnitSecond;
        }
    }

    /**
     * Holds eight Strings and one boolean, with no checks or conversion on any of them.
     */
    public static class InfoProperty1ListBean implements Serializable{

        private String floorHeight;
        private String pillarRange;
        private String mainWidth;
        private String storeyRequire;
        private String water;
        private String powerSupply;
        /**
         * isReform is a String, so its accessors are getIsReform and setIsReform and it can be
         * null when unset, unlike the boolean isFlue below.
         */
        private String isReform;
        private String SpecialRequire;
        /**
         * isFlue is a boolean read through isFlue() and written through setFlue; unset, it reads
         * false.
         */
        private boolean isFlue;

        public String getFloorHeight() {
            return floorHeight;
        }

        public String getPillarRange() {
            return pillarRange;
        }

        public String getMainWidth() {
            return mainWidth;
        }

        public String getStoreyRequire() {
            return storeyRequire;
        }

        public String getWater() {
            return water;
        }

        public String getPowerSupply() {
            return powerSupply;
        }

        public String getIsReform() {
            return isReform;
        }

        public String getSpecialRequire() {
            return SpecialRequire;
        }

        public boolean isFlue() {
            return isFlue;
        }

        public void setFloorHeight(String floorHeight) {
            this.floorHeight = floorHeight;
        }

        public void setPillarRange(String pillarRange) {
            this.pillarRange = pillarRange;
        }

        public void setMainWidth(String mainWidth) {
            this.mainWidth = mainWidth;
        }

        public void setStoreyRequire(String storeyRequire) {
            this.storeyRequire = storeyRequire;
        }

        public void setWater(String water) {
            this.water = water;
        }

        public void setPowerSupply(String powerSupply) {
            this.powerSupply = powerSupply;
        }

        public void setIsReform(String isReform) {
            this.isReform = isReform;
        }

        public void setSpecialRequire(String SpecialRequire) {
            this.SpecialRequire = SpecialRequire;
        }

        public void setFlue(boolean flue) {
            isFlue = flue;
        }
    }

    /**
     * Data1Bean items live in a list separate from Data2Bean items; the two lists are set
     * independently and may differ in length or be null.
     */
    public static class Data1Bean implements Serializable{

        /**
         * The field is lowercase id here while DataBean and Data2Bean use Id; all three still
         * expose getId and setId, so only the field names differ.
         */
        private int id;
        private String title;
        private String author;
        private String time;
        private int commentNum;
        private String imgUrl;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getTime() {
            return time;
        }

        public int getCommentNum() {
            return commentNum;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setCommentNum(int commentNum) {
            this.commentNum = commentNum;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }

    /**
     * No method compares or converts between a Data2Bean and the main DataBean even though their
     * nine shared fields match in name and type, so copying values across has to be done field by
     * field.
     */
    public static class Data2Bean implements Serializable{

        private int Id;
        private String Area;
        private String AreaExtend;
        private String ComSign;
        private int visit;
        private int tuijian;
        private String YeTai;
        /**
         * As in DataBean, the Is prefix stays on the field only and the accessors are isVeracity
         * and setVeracity; unset, it reads false.
         */
        private boolean IsVeracity;
        private String OperatingNames;

        public int getId() {
            return Id;
        }

        public String getArea() {
            return Area;
        }

        public String getAreaExtend() {
            return AreaExtend;
        }

        public String getComSign() {
            return ComSign;
        }

        public int getVisit() {
            return visit;
        }

        public int getTuijian() {
            return tuijian;
        }

        public String getYeTai() {
            return YeTai;
        }

        public boolean isVeracity() {
            return IsVeracity;
        }

        public String getOperatingNames() {
            return OperatingNames;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public void setArea(String Area) {
            this.Area = Area;
        }

        public void setAreaExtend(String AreaExtend) {
            this.AreaExtend = AreaExtend;
        }

        public void setComSign(String ComSign) {
            this.ComSign = ComSign;
        }

        public void setVisit(int visit) {
            this.visit = visit;
        }

        public void setTuijian(int tuijian) {
            this.tuijian = tuijian;
        }

        public void setYeTai(String YeTai) {
            this.YeTai = YeTai;
        }

        public void setVeracity(boolean Veracity) {
            IsVeracity = Veracity;
        }

        public void setOperatingNames(String OperatingNames) {
            this.OperatingNames = OperatingNames;
        }
    }

}

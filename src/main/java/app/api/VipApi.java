/*
 * Wraps each server endpoint of the member area in one static call: the method creates a fresh
 * request object, puts the caller's values on it as named params, then passes it to the shared
 * RequestManager instance together with the caller's Handler and the bean class the response is
 * typed as. Every method returns void, so results reach the caller only through respHandler. The
 * class holds no fields, so calls share no state here and may be made in any order. Order handling
 * is spread over several calls that reuse the same keys: idcountstr links preCreateOrder to
 * createOrder, and userid plus tradeno identify an existing order for cancel, address change,
 * payment, invoice and detail calls.
 */
package app.api;

import android.os.Handler;

import app.net.http.RequestManager;
import app.net.request.api.VipOrderVipCreateRequest;
import app.net.request.api.NoticeCountRequest;
import app.net.request.api.VipProductDetailRequest;
import app.net.request.api.VipPresentationEbookListRequest;
import app.net.request.api.VipProductListRequest;
import app.net.request.api.VipAddressAddUpdateRequest;
import app.net.request.api.VipUserBindMobileRequest;
import app.net.request.api.VipAddressDelDefaultRequest;
import app.net.request.api.VipUserBindMobileSendSmsRequest;
import app.net.request.api.VipAddressListRequest;
import app.net.request.api.VipUserCheckLoginStatusRequest;
import app.net.request.api.AllYetaiRequest;
import app.net.request.api.VipUserIsBindMobileRequest;
import app.net.request.api.VipCartItemDelMoreRequest;
import app.net.request.api.VipCartItemOptRequest;
import app.net.request.api.VipCartItemShoppingRequest;
import app.net.request.api.CompanyGetByIdRequest;
import app.net.request.api.CompanyGetByYetaiRequest;
import app.net.request.api.CompanyInfoGetByClassidRequest;
import app.net.request.api.VipEbookDetailRequest;
import app.net.request.api.VipEbookTuijianListRequest;
import app.net.request.api.VipIndexRequest;
import app.net.request.api.VipNewsListRequest;
import app.net.request.api.VipOrderCancelRequest;
import app.net.request.api.VipOrderChangeAddressRequest;
import app.net.request.api.VipOrderCountRequest;
import app.net.request.api.VipOrderCreateAliPayRequest;
import app.net.request.api.VipOrderCreatePayRequest;
import app.net.request.api.VipOrderCreateRequest;
import app.net.request.api.VipOrderDetailRequest;
import app.net.request.api.VipOrderListRequest;
import app.net.request.api.VipOrderPreCreateRequest;
import app.net.request.api.VipOrderSetInvoiceRequest;
import app.vip.http.request.cases.CaseListRequest;

import com.beldevo.client.vip.http.bean.AllYetaiBean;
import com.beldevo.client.vip.http.bean.CaseListBean;
import com.beldevo.client.vip.http.bean.CompanyGetByIdBean;
import com.beldevo.client.vip.http.bean.CompanyGetByYetaiBean;
import com.beldevo.client.vip.http.bean.CompanyInfoGetByClassidBean;
import com.beldevo.client.vip.http.bean.NoticeCountBean;
import com.beldevo.client.vip.http.bean.VIPPresentationEbookListBean;
import com.beldevo.client.vip.http.bean.VipAddressListBean;
import com.beldevo.client.vip.http.bean.VipCancelOrderBean;
import com.beldevo.client.vip.http.bean.VipCartItemShoppingBean;
import com.beldevo.client.vip.http.bean.VipCommonBean;
import com.beldevo.client.vip.http.bean.VipEbookDetailBean;
import com.beldevo.client.vip.http.bean.VipEbookTuijianListBean;
import com.beldevo.client.vip.http.bean.VipIndexBean;
import com.beldevo.client.vip.http.bean.VipNewsListBean;
import com.beldevo.client.vip.http.bean.VipOrderCountBean;
import com.beldevo.client.vip.http.bean.VipOrderCreateAliPayBean;
import com.beldevo.client.vip.http.bean.VipOrderCreatePayBean;
import com.beldevo.client.vip.http.bean.VipOrderDetailBean;
import com.beldevo.client.vip.http.bean.VipOrderListBean;
import com.beldevo.client.vip.http.bean.VipOrderPreCreateBean;
import com.beldevo.client.vip.http.bean.VipProductDetailBean;
import com.beldevo.client.vip.http.bean.VipProductListBean;
import com.beldevo.client.vip.http.bean.VipUserBindMobileBean;
import com.beldevo.client.vip.http.bean.VipUserBindMobileSendSMSBean;
import com.beldevo.client.vip.http.bean.VipUserCheckLoginStatusBean;
import com.beldevo.client.vip.http.bean.VipUserIsBindMobileBean;

public class VipApi {



    /**
     * 购物车项处理
     * @param userid
     * @param pid
     * @param pnum
     * @param opt
     * @param respHandler
     */
    public static void updateCartItem(final String userid, final int pid, final int pnum, final int opt,final Handler respHandler){
        // All four values go out as separate params. pnum and opt are forwarded with no range
        // check, so the caller must pick opt codes the server accepts. The reply is typed as
        // VipCommonBean, the generic type shared by most write calls below.
        VipCartItemOptRequest vipCartItemOptRequest = new VipCartItemOptRequest();
        vipCartItemOptRequest.putParam("userid", userid);
        vipCartItemOptRequest.putParam("pid", pid);
        vipCartItemOptRequest.putParam("pnum", pnum);
        vipCartItemOptRequest.putParam("opt", opt);
        RequestManager.getInstance().sendRequest(vipCartItemOptRequest, respHandler, VipCommonBean.class);
    }

    /**
     * 获取购物车项
     * @param userid
     * @param respHandler
     */
    public static void getCartItems(final String userid,final Handler respHandler){
        // Only the user id is sent. The cart contents come back through respHandler typed as
        // VipCartItemShoppingBean.
        VipCartItemShoppingRequest vipCartItemShoppingRequest = new VipCartItemShoppingRequest();
        vipCartItemShoppingRequest.putParam("userid", userid);
        RequestManager.getInstance().sendRequest(vipCartItemShoppingRequest, respHandler, VipCartItemShoppingBean.class);
    }


    /**
     * Vip获取新闻列表（type为0）
     *
     * @param respHandler
     */
    public static void fetchNewsListOfType0(final int pageno, final Handler respHandler) {
        // The type filter is fixed at 0. fetchNewsListOfType1 differs only in sending 1, so both
        // share VipNewsListRequest and VipNewsListBean. pageno is forwarded unchecked.
        VipNewsListRequest vipNewsListRequest = new VipNewsListRequest();
        vipNewsListRequest.putParam("type",0);
        vipNewsListRequest.putParam("pageno",pageno);
        RequestManager.getInstance().sendRequest(vipNewsListRequest,respHandler, VipNewsListBean.class);
    }


    /**
     * Vip获取新闻列表（type为1）
     * @param pageno
     * @param respHandler
     */
    public static void fetchNewsListOfType1(final int pageno, final Handler respHandler) {
        // Same as the type 0 call except for the type param; e.g. fetchNewsListOfType1(2, h) sends
        // type=1 and pageno=2.
        VipNewsListRequest vipNewsListRequest = new VipNewsListRequest();
        vipNewsListRequest.putParam("type",1);
        vipNewsListRequest.putParam("pageno",pageno);
        RequestManager.getInstance().sendRequest(vipNewsListRequest,respHandler, VipNewsListBean.class);
    }

    /**
     * 获取通知数量
     * @param respHandler
     */
    public static void getNoticeCount(String userid,final Handler respHandler){
        // userid is the only param sent. The count arrives typed as NoticeCountBean, a separate
        // type from the order count below.
        NoticeCountRequest noticeCountRequest = new NoticeCountRequest();
        noticeCountRequest.putParam("userid",userid);
        RequestManager.getInstance().sendRequest(noticeCountRequest,respHandler, NoticeCountBean.class);
    }

    /**
     * 获取会员订单数量
     * @param userid
     * @param respHandler
     */
    public static void getOrderCount(final String userid,final Handler respHandler){
        // One param, userid. The reply is typed as VipOrderCountBean.
        VipOrderCountRequest vipOrderCountRequest = new VipOrderCountRequest();
        vipOrderCountRequest.putParam("userid",userid);
        RequestManager.getInstance().sendRequest(vipOrderCountRequest,respHandler, VipOrderCountBean.class);
    }


    /**
     * 获取全部业态
     * @param respHandler
     */
    public static void getAllYetai(final Handler respHandler){
        // No params are put on this request, so every call sends the same request. The reply is
        // typed as AllYetaiBean.
        AllYetaiRequest allyetaiRequest = new AllYetaiRequest();
        RequestManager.getInstance().sendRequest(allyetaiRequest,respHandler, AllYetaiBean.class);
    }


    /**
     * 查看案例信息
     * @param pageno
     * @param topic
     * @param respHandler
     */
    public static void getCaseList(final int pageno,final int ghssid,final String topic,final Handler respHandler){
        // The page keys here are pageNo and pageSize in camel case, unlike the lowercase pageno
        // sent by the other list calls, and the page size is fixed at 20, so callers cannot ask
        // for more per page. The ghssid argument travels under the key yetai. CaseListRequest
        // issues a GET to its own fixed path, as its class shows.
        CaseListRequest caseListRequest = new CaseListRequest();
        caseListRequest.putParam("pageNo",pageno);
        caseListRequest.putParam("pageSize",20);
        caseListRequest.putParam("yetai",ghssid);
        caseListRequest.putParam("topic",topic);
        RequestManager.getInstance().sendRequest(caseListRequest, respHandler, CaseListBean.class);
    }


    /**
     * 获取指定企业
     * @param id
     * @param respHandler
     */
    public static void getCompanyById(String id,final Handler respHandler){
        // The company id is a String here, while product and ebook ids below are ints. It is
        // forwarded as given.
        CompanyGetByIdRequest companyGetByIdRequest = new CompanyGetByIdRequest();
        companyGetByIdRequest.putParam("id",id);
        RequestManager.getInstance().sendRequest(companyGetByIdRequest,respHandler, CompanyGetByIdBean.class);
    }


    /**
     * 根据业态获取企业
     * @param yetai
     * @param respHandler
     */
    public static void getCompanyByYetai(String yetai,final Handler respHandler){
        // yetai is sent as a String under the same key name. The reply is typed as
        // CompanyGetByYetaiBean.
        CompanyGetByYetaiRequest companyGetByYetaiRequest = new CompanyGetByYetaiRequest();
        companyGetByYetaiRequest.putParam("yetai",yetai);
        RequestManager.getInstance().sendRequest(companyGetByYetaiRequest,respHandler, CompanyGetByYetaiBean.class);
    }


    /**
     * 根据分类获取企业信息
     * @param companyid
     * @param classid
     * @param respHandler
     */
    public static void getCompanyInfoByClass(String companyid,String classid,final Handler respHandler){
        // Both ids are Strings and are sent under their own names. The reply is typed as
        // CompanyInfoGetByClassidBean.
        CompanyInfoGetByClassidRequest companyInfoGetByClassidRequest = new CompanyInfoGetByClassidRequest();
        companyInfoGetByClassidRequest.putParam("companyid",companyid);
        companyInfoGetByClassidRequest.putParam("classid",classid);
        RequestManager.getInstance().sendRequest(companyInfoGetByClassidRequest,respHandler, CompanyInfoGetByClassidBean.class);
    }


    /**
     * 检测登录状态
     * @param qrcode
     * @param userid
     * @param respHandler
     */
    public static void checkLoginStatus(String qrcode,String userid, final Handler respHandler){
        // Besides the caller's qrcode and userid, a device param with the fixed value "Android" is
        // added. Every status check made through this method therefore reports the same device
        // value.
        VipUserCheckLoginStatusRequest vipUserCheckLoginStatusRequest = new VipUserCheckLoginStatusRequest();
        vipUserCheckLoginStatusRequest.putParam("qrcode",qrcode);
        vipUserCheckLoginStatusRequest.putParam("userid",userid);
        vipUserCheckLoginStatusRequest.putParam("device","Android");
        RequestManager.getInstance().sendRequest(vipUserCheckLoginStatusRequest,respHandler, VipUserCheckLoginStatusBean.class);
    }

    /**
     * 判断该会员是否绑定了手机号码
     * @param userid
     * @param respHandler
     */
    public static void isMobileBound(String userid, final Handler respHandler){
        // Only userid is sent. The answer comes back typed as VipUserIsBindMobileBean.
        VipUserIsBindMobileRequest vipUserIsBindMobileRequest = new VipUserIsBindMobileRequest();
        vipUserIsBindMobileRequest.putParam("userid",userid);
        RequestManager.getInstance().sendRequest(vipUserIsBindMobileRequest,respHandler, VipUserIsBindMobileBean.class);
    }

    /**
     * 会员绑定手机号码
     * @param mobile
     * @param code
     * @param respHandler
     */
    public static void bindMobile(String userid, String mobile, String code, final Handler respHandler){
        // The mobile argument is sent under the key phone, the same key sendBindMobileSms uses.
        // The code is forwarded as given, and this method does not itself call or check
        // sendBindMobileSms.
        VipUserBindMobileRequest vipUserBindMobileRequest = new VipUserBindMobileRequest();
        vipUserBindMobileRequest.putParam("userid",userid);
        vipUserBindMobileRequest.putParam("phone",mobile);
        vipUserBindMobileRequest.putParam("code",code);
        RequestManager.getInstance().sendRequest(vipUserBindMobileRequest,respHandler, VipUserBindMobileBean.class);
    }

    /**
     *  发送绑定短信
     * @param mobile
     * @param respHandler
     */
    public static void sendBindMobileSms(String mobile, final Handler respHandler){
        // Only the phone number goes out; no user id is attached to this request.
        VipUserBindMobileSendSmsRequest vipUserBindMobileSendSmsRequest = new VipUserBindMobileSendSmsRequest();
        vipUserBindMobileSendSmsRequest.putParam("phone",mobile);
        RequestManager.getInstance().sendRequest(vipUserBindMobileSendSmsRequest,respHandler, VipUserBindMobileSendSMSBean.class);
    }


    /**
     * vip获取首页信息
     * @param userid
     * @param respHandler
     */
    public static void getVipIndex(final String userid,final Handler respHandler){
        // userid is the only param. The reply is typed as VipIndexBean.
        VipIndexRequest vipIndexRequest=new VipIndexRequest();
        vipIndexRequest.putParam("userid",userid);
        RequestManager.getInstance().sendRequest(vipIndexRequest,respHandler, VipIndexBean.class);
    }


    /**
     * 获取电子书详细信息
     * @param id
     * @param userid
     * @param respHandler
     */
    public static void getEbookDetail(final int id,final String userid,final Handler respHandler){
        // The ebook id is an int and goes out with the userid. The reply is typed as
        // VipEbookDetailBean.
        VipEbookDetailRequest vipEbookDetailRequest = new VipEbookDetailRequest();
        vipEbookDetailRequest.putParam("id",id);
        vipEbookDetailRequest.putParam("userid",userid);
        RequestManager.getInstance().sendRequest(vipEbookDetailRequest,respHandler, VipEbookDetailBean.class);
    }

    /**
     * Three near-identical methods differ only in the fixed type value.
     * getPresentationEbookListType0, 1 and 2 send 0, 1 and 2, each with the caller's pageno and
     * the same VIPPresentationEbookListBean reply type, whose name has VIP in capitals.
     */
    public static void getPresentationEbookListType2(final int pageno,final Handler respHandler) {
        VipPresentationEbookListRequest vipPresentationEbookListRequest = new VipPresentationEbookListRequest();
        vipPresentationEbookListRequest.putParam("type",2);
        vipPresentationEbookListRequest.putParam("pageno",pageno);
        RequestManager.getInstance().sendRequest(vipPresentationEbookListRequest,respHandler, VIPPresentationEbookListBean.class);
    }


    /**
     * 获取推荐电子书列表
     * @param id
     * @param userid
     * @param respHandler
     */
    public static void getRecommendedEbooks(final int id,final String userid, final Handler respHandler){
        // The ebook id and userid are both sent. The reply is typed as VipEbookTuijianListBean, a
        // separate type from the presentation lists.
        VipEbookTuijianListRequest vipEbookTuijianListRequest = new VipEbookTuijianListRequest();
        vipEbookTuijianListRequest.putParam("id",id);
        vipEbookTuijianListRequest.putParam("userid",userid);
        RequestManager.getInstance().sendRequest(vipEbookTuijianListRequest,respHandler, VipEbookTuijianListBean.class);
    }

    /**
     * Type 1 variant; e.g. getPresentationEbookListType1(1, h) sends type=1 and pageno=1.
     */
    public static void getPresentationEbookListType1(final int pageno,final Handler respHandler) {
        VipPresentationEbookListRequest vipPresentationEbookListRequest = new VipPresentationEbookListRequest();
        vipPresentationEbookListRequest.putParam("type",1);
        vipPresentationEbookListRequest.putParam("pageno",pageno);
        RequestManager.getInstance().sendRequest(vipPresentationEbookListRequest,respHandler, VIPPresentationEbookListBean.class);
    }

    /**
     * Type 0 variant of the same request, with the same reply type.
     */
    public static void getPresentationEbookListType0(final int pageno,final Handler respHandler) {
        VipPresentationEbookListRequest vipPresentationEbookListRequest = new VipPresentationEbookListRequest();
        vipPresentationEbookListRequest.putParam("type",0);
        vipPresentationEbookListRequest.putParam("pageno",pageno);
        RequestManager.getInstance().sendRequest(vipPresentationEbookListRequest,respHandler, VIPPresentationEbookListBean.class);
    }


    /**
     * 获取指定商品的详细信息
     * @param id
     * @param respHandler
     */
    public static void getProductDetail(final int id,final Handler respHandler) {
        // Only the int product id is sent. The reply is typed as VipProductDetailBean.
        VipProductDetailRequest vipProductDetailRequest = new VipProductDetailRequest();
        vipProductDetailRequest.putParam("id",id);
        RequestManager.getInstance().sendRequest(vipProductDetailRequest,respHandler, VipProductDetailBean.class);
    }


    /**
     * 获取商品列表
     * @param pageno
     * @param keystr
     * @param respHandler
     */
    public static void searchProducts(final int pageno,final String keystr,final Handler respHandler) {
        // keystr is forwarded with pageno without any trimming or encoding in this method. The
        // reply is typed as VipProductListBean.
        VipProductListRequest vipProductListRequest = new VipProductListRequest();
        vipProductListRequest.putParam("pageno",pageno);
        vipProductListRequest.putParam("keystr",keystr);
        RequestManager.getInstance().sendRequest(vipProductListRequest,respHandler, VipProductListBean.class);
    }

    /**
     * 取消订单
     * @param userid
     * @param tradeno
     * @param respHandler
     */
    public static void cancelOrder(String userid,String tradeno,final Handler respHandler) {
        // Cancel alone among the order calls is typed as VipCancelOrderBean rather than
        // VipCommonBean. The order is picked by tradeno and userid.
        VipOrderCancelRequest vipOrderCancelRequest = new VipOrderCancelRequest();
        vipOrderCancelRequest.putParam("tradeno",tradeno);
        vipOrderCancelRequest.putParam("userid",userid);
        RequestManager.getInstance().sendRequest(vipOrderCancelRequest, respHandler, VipCancelOrderBean.class);
    }

    /**
     * 创建VIP订单
     * @param userid
     * @param orderType
     * @param orderId
     * @param respHandler
     */
    public static void createVipOrder(String userid,String orderType,String orderId,final Handler respHandler) {
        // orderType and orderId go out under the keys stype and sid. Renaming the Java parameters
        // is harmless, but these key strings must stay as they are.
        VipOrderVipCreateRequest vipOrderVipCreateRequest = new VipOrderVipCreateRequest();
        vipOrderVipCreateRequest.putParam("userid",userid);
        vipOrderVipCreateRequest.putParam("stype",orderType);
        vipOrderVipCreateRequest.putParam("sid",orderId);
        RequestManager.getInstance().sendRequest(vipOrderVipCreateRequest,respHandler,VipCommonBean.class);
    }


    /**
     * 更改订单的收货地址
     * @param userid
     * @param tradeno
     * @param addressid
     * @param respHandler
     */
    public static void updateOrderAddress(String userid,String tradeno,int addressid,final Handler respHandler) {
       // addressid is an int, the same type that saveAddress and updateAddressStatus send as an
       // address id.
       VipOrderChangeAddressRequest vipOrderChangeAddressRequest = new VipOrderChangeAddressRequest();
        vipOrderChangeAddressRequest.putParam("tradeno",tradeno);
        vipOrderChangeAddressRequest.putParam("userid",userid);
        vipOrderChangeAddressRequest.putParam("addressid",addressid);
        RequestManager.getInstance().sendRequest(vipOrderChangeAddressRequest,respHandler,VipCommonBean.class);
    }


    /**
     * 创建支付宝订单
     * @param userid
     * @param tradeno
     * @param respHandler
     */
    public static void createAliPayOrder(String userid,String tradeno,final Handler respHandler) {
        // Replies as VipOrderCreateAliPayBean. createPayOrder sends the same two params through a
        // different request type and gets VipOrderCreatePayBean, so the caller picks the payment
        // path by which method it calls.
        VipOrderCreateAliPayRequest vipOrderCreateAliPayRequest = new VipOrderCreateAliPayRequest();
        vipOrderCreateAliPayRequest.putParam("tradeno",tradeno);
        vipOrderCreateAliPayRequest.putParam("userid",userid);
        RequestManager.getInstance().sendRequest(vipOrderCreateAliPayRequest,respHandler,VipOrderCreateAliPayBean.class);
    }


    /**
     * 创建pay订单
     * @param userid
     * @param tradeno
     * @param respHandler
     */
    public static void createPayOrder(String userid,String tradeno,final Handler respHandler) {
        // Same tradeno and userid pair as createAliPayOrder, typed as VipOrderCreatePayBean.
        VipOrderCreatePayRequest vipOrderCreatePayRequest = new VipOrderCreatePayRequest();
        vipOrderCreatePayRequest.putParam("tradeno",tradeno);
        vipOrderCreatePayRequest.putParam("userid",userid);
        RequestManager.getInstance().sendRequest(vipOrderCreatePayRequest,respHandler,VipOrderCreatePayBean.class);
    }


    /**
     * 按id与type更新状态
     * @param addressId 作为id发送
     * @param action 作为type发送
     * @param respHandler
     */
    public static void updateAddressStatus(String userid,int addressId,int action,final Handler respHandler) {
        // The action int goes under the key type, so the caller's action code selects what the
        // server does to address addressId. For example, updateAddressStatus(u, 7, 1, h) sends
        // id=7, userid=u and type=1.
        VipAddressDelDefaultRequest vipAddressDelDefaultRequest = new VipAddressDelDefaultRequest();
        vipAddressDelDefaultRequest.putParam("id",addressId);
        vipAddressDelDefaultRequest.putParam("userid",userid);
        vipAddressDelDefaultRequest.putParam("type",action);
        RequestManager.getInstance().sendRequest(vipAddressDelDefaultRequest,respHandler,VipCommonBean.class);
    }

    /**
     * 传入产品ids，批量处理用户购物车项
     * @param pids
     * @param respHandler
     */
    public static void deleteCartItems(String userid,String pids,final Handler respHandler) {
        // pids is passed through as a single string, so the caller builds any list format the
        // server expects.
        VipCartItemDelMoreRequest vipCartItemDelMoreRequest = new VipCartItemDelMoreRequest();
        // The reply is the generic VipCommonBean, as for updateCartItem.
        vipCartItemDelMoreRequest.putParam("userid",userid);
        vipCartItemDelMoreRequest.putParam("pids",pids);
        RequestManager.getInstance().sendRequest(vipCartItemDelMoreRequest,respHandler,VipCommonBean.class);
    }


    /**
     * 获取收货地址列表
     * @param respHandler
     */
    public static void getAddressList(String userid,final Handler respHandler) {
        // Only userid is sent. The list comes back typed as VipAddressListBean.
        VipAddressListRequest vipAddressListRequest = new VipAddressListRequest();
        vipAddressListRequest.putParam("userid",userid);
        RequestManager.getInstance().sendRequest(vipAddressListRequest,respHandler,VipAddressListBean.class);
    }


    /**
     * 新增或修改收货信息
     * @param name
     * @param phone
     * @param address
     * @param isdefault 是否默认地址
     * @param userid
     * @param id
     * @param respHandler
     */
    public static void saveAddress(String name,String phone,String address,boolean isdefault,String userid,int id,final Handler respHandler) {
        // The same call both adds and edits addresses, with the id sent alongside the other
        // fields. zipcode is always sent with a fixed value rather than a caller value.
        VipAddressAddUpdateRequest vipAddressAddUpdateRequest = new VipAddressAddUpdateRequest();
        vipAddressAddUpdateRequest.putParam("name",name);
        vipAddressAddUpdateRequest.putParam("phone",phone);
        vipAddressAddUpdateRequest.putParam("address",address);
        vipAddressAddUpdateRequest.putParam("zipcode","");
        // The boolean becomes an int, true to 1 and false to 0, because the flag is sent as a
        // number.
        vipAddressAddUpdateRequest.putParam("isdefault",isdefault?1:0);
        vipAddressAddUpdateRequest.putParam("id",id);
        vipAddressAddUpdateRequest.putParam("userid",userid);
        RequestManager.getInstance().sendRequest(vipAddressAddUpdateRequest,respHandler,VipCommonBean.class);
    }


    /**
     * 预览订单
     * @param userid
     * @param idcountstr
     * @param respHandler
     */
    public static void preCreateOrder(String userid,String idcountstr,final Handler respHandler) {
        // idcountstr is one string that the caller builds, and createOrder later sends it under
        // the same key. The preview replies with VipOrderPreCreateBean, while creation replies
        // only with VipCommonBean.
        VipOrderPreCreateRequest orderPreCreateRequest = new VipOrderPreCreateRequest();
        orderPreCreateRequest.putParam("userid",userid);
        orderPreCreateRequest.putParam("idcountstr",idcountstr);
        RequestManager.getInstance().sendRequest(orderPreCreateRequest,respHandler, VipOrderPreCreateBean.class);
    }

    /**
     * 创建订单
     * @param userid
     * @param addressid
     * @param invoice
     * @param note
     * @param idcountstr
     * @param respHandler
     */
    public static void createOrder(String userid,int addressid,String invoice,String note,String idcountstr,final Handler respHandler) {
        // On top of userid and idcountstr, creation adds addressid, invoice and note. All five
        // values are forwarded with no checks in this method.
        VipOrderCreateRequest orderCreateRequest = new VipOrderCreateRequest();
        orderCreateRequest.putParam("userid",userid);
        orderCreateRequest.putParam("addressid",addressid);
        orderCreateRequest.putParam("invoice",invoice);
        orderCreateRequest.putParam("note",note);
        orderCreateRequest.putParam("idcountstr",idcountstr);
        RequestManager.getInstance().sendRequest(orderCreateRequest,respHandler,VipCommonBean.class);
    }

    /**
     * 获取订单详情
     * @param userid
     * @param tradeno
     * @param respHandler
     */
    public static void getOrderDetail(String userid,String tradeno,final Handler respHandler) {
        // userid and tradeno pick the order. The reply is typed as VipOrderDetailBean.
        VipOrderDetailRequest vipOrderDetailRequest = new VipOrderDetailRequest();
        vipOrderDetailRequest.putParam("userid",userid);
        vipOrderDetailRequest.putParam("tradeno",tradeno);
        RequestManager.getInstance().sendRequest(vipOrderDetailRequest,respHandler,VipOrderDetailBean.class);
    }

    /**
     * 获取订单列表
     * @param userid
     * @param type
     * @param pageno
     * @param respHandler
     */
    public static void getOrderList(String userid,int type,int pageno,final Handler respHandler) {
        // type and pageno are ints forwarded unchecked. The list comes back typed as
        // VipOrderListBean.
        VipOrderListRequest vipOrderListRequest = new VipOrderListRequest();
        vipOrderListRequest.putParam("userid",userid);
        vipOrderListRequest.putParam("type",type);
        vipOrderListRequest.putParam("pageno",pageno);
        RequestManager.getInstance().sendRequest(vipOrderListRequest,respHandler,VipOrderListBean.class);
    }

    /**
     * 设置订单发票信息
     * @param invoice
     * @param respHandler
     */
    public static void updateOrderInvoice(String userid,String invoice,String orderids,final Handler respHandler){
        // orderids is a single string, like pids in deleteCartItems, so the caller builds the list
        // format. invoice is sent unchanged.
        VipOrderSetInvoiceRequest vipOrderSetInvoiceRequest = new VipOrderSetInvoiceRequest();
        vipOrderSetInvoiceRequest.putParam("invoice",invoice);
        vipOrderSetInvoiceRequest.putParam("userid",userid);
        vipOrderSetInvoiceRequest.putParam("orderids",orderids);
        RequestManager.getInstance().sendRequest(vipOrderSetInvoiceRequest,respHandler,VipCommonBean.class);
    }

}

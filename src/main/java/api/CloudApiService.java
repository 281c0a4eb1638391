package api;

import ci.c_2;
import ci.d_2;
import ci.e_2;
import ci.f_2;
import ci.o_2;
import ci.s_2;
import ci.t_2;
import ci.u_2;
import ci.y_2;

import com.google.gson.JsonObject;

import valneria.model.einvoice.PrizeBean;

import java.util.HashMap;

import te.l_2;

/**
 * Most responses are read as JsonObject; only getPrize yields a PrizeBean. CloudRepository passes
 * full URLs to postFormToUrl, postPurchaseCheck, registerAtUrl and loginAtUrl, so one signature
 * serves several hosts.
 */
public interface CloudApiService {

    @e_2
    @o_2
    l_2<JsonObject> postFormToUrl(@y_2 String url, @d_2 HashMap<String, String> fields);

    @e_2
    @o_2
    l_2<JsonObject> postPurchaseCheck(@y_2 String url, @d_2 HashMap<String, String> fields);

    @e_2
    @o_2("einv/login")
    l_2<JsonObject> postEinvLogin(@d_2 HashMap<String, String> fields);

    @e_2
    @o_2("einv/register-one")
    l_2<JsonObject> postEinvRegisterOne(@d_2 HashMap<String, String> fields);

    @f_2("finapp_broadcast")
    l_2<JsonObject> getBroadcast(@u_2 HashMap<String, String> params);

    @f_2("finapp_home_ad")
    l_2<JsonObject> getHomeAd(@u_2 HashMap<String, String> params);

    @f_2("finapp_toast_ad")
    l_2<JsonObject> getToastAd(@u_2 HashMap<String, String> params);

    @f_2("finapp-family/add-member")
    l_2<JsonObject> addFamilyMemberRequest(@u_2 HashMap<String, String> params);

    @f_2("finapp_list_ad")
    l_2<JsonObject> getListAd(@u_2 HashMap<String, String> params);

    @f_2("finapp_new_content")
    l_2<JsonObject> getNewContent();

    @f_2("a/subscribe")
    l_2<JsonObject> getSubscribe(@u_2 HashMap<String, String> params);

    @f_2("a/version")
    l_2<JsonObject> getAppVersion(@t_2("os") String os, @t_2("package") String packageName, @t_2("ver") String version);

    @f_2("a/wallet")
    l_2<JsonObject> getWallet(@t_2("access_token") String accessToken);

    /**
     * CloudRepository also puts access_token into the field map here. For postMessagingToken and
     * postInvoiceRaw it does the same, so the token is sent twice whenever it is non-null.
     */
    @e_2
    @o_2("a/gain-bouns")
    l_2<JsonObject> postGainBonus(@t_2("access_token") String accessToken, @d_2 HashMap<String, String> fields);

    @f_2("a/bouns-list")
    l_2<JsonObject> getBonusList(@u_2 HashMap<String, String> params);

    /**
     * period is placed at {PERIOD} in the path.
     */
    @f_2("a/prize/{PERIOD}")
    l_2<PrizeBean> getPrize(@s_2("PERIOD") String period);

    @e_2
    @o_2
    l_2<JsonObject> registerAtUrl(@y_2 String url, @c_2("email") String email, @c_2("password") String password);

    @e_2
    @o_2
    l_2<JsonObject> loginAtUrl(@y_2 String url, @c_2("email") String email, @c_2("password") String password);

    @f_2("fisc/api/currency")
    l_2<JsonObject> getCurrencies();

    @e_2
    @o_2("a/auth")
    l_2<JsonObject> postAuth(@c_2("app_id") String appId, @c_2("auth_token") String authToken);

    @e_2
    @o_2("a/coupon")
    l_2<JsonObject> postCoupon(@t_2("access_token") String accessToken, @c_2("code") String code);

    @e_2
    @o_2("a/messagingtoken")
    l_2<JsonObject> postMessagingToken(@t_2("access_token") String accessToken, @d_2 HashMap<String, String> fields);

    /**
     * mac is the five-character value built in submitInvoiceRaw.
     */
    @e_2
    @o_2("a/invraw")
    l_2<JsonObject> postInvoiceRaw(@t_2("access_token") String accessToken, @t_2("mac") String mac, @d_2 HashMap<String, String> fields);

    @f_2("a/invoice-acquire")
    l_2<JsonObject> getInvoiceAcquire(@t_2("access_token") String accessToken, @t_2("uuid") String uuid);

}

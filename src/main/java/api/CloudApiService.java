/*
 * Declares the HTTP endpoints that Retrofit turns into a working service inside ApiClient. Each
 * method returns an RxJava Observable that sends nothing until it is subscribed. Most responses
 * arrive as a raw Gson JsonObject; getPrize is the exception and is converted to PrizeBean.
 * Relative paths resolve against ApiClient's base URL, while methods taking @Url send to a full
 * address chosen by the caller. On @FormUrlEncoded methods, @Field and @FieldMap values form the
 * request body, while @Query values go into the query string. So on the token-bearing POSTs, the
 * access token travels in the URL and the other fields in the body.
 */
package api;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import com.google.gson.JsonObject;

import valneria.model.einvoice.PrizeBean;

import java.util.HashMap;

import io.reactivex.Observable;

public interface CloudApiService {

    /**
     * The caller supplies the full target URL; each map entry becomes one form field.
     */
    @FormUrlEncoded
    @POST
    Observable<JsonObject> postFormToUrl(@Url String url, @FieldMap HashMap<String, String> fields);

    /**
     * Same shape as postFormToUrl; CloudRepository.checkAppBuy sends its purchase check through
     * this one.
     */
    @FormUrlEncoded
    @POST
    Observable<JsonObject> postPurchaseCheck(@Url String url, @FieldMap HashMap<String, String> fields);

    @FormUrlEncoded
    @POST("einv/login")
    Observable<JsonObject> postEinvLogin(@FieldMap HashMap<String, String> fields);

    @FormUrlEncoded
    @POST("einv/register-one")
    Observable<JsonObject> postEinvRegisterOne(@FieldMap HashMap<String, String> fields);

    /**
     * A GET, so every entry of the common-parameter map, including any access token, is appended
     * to the query string.
     */
    @GET("finapp_broadcast")
    Observable<JsonObject> getBroadcast(@QueryMap HashMap<String, String> params);

    @GET("finapp_home_ad")
    Observable<JsonObject> getHomeAd(@QueryMap HashMap<String, String> params);

    @GET("finapp_toast_ad")
    Observable<JsonObject> getToastAd(@QueryMap HashMap<String, String> params);

    /**
     * Although it adds data, this is a GET; the invite code and common params travel as query
     * parameters.
     */
    @GET("finapp-family/add-member")
    Observable<JsonObject> addFamilyMemberRequest(@QueryMap HashMap<String, String> params);

    @GET("finapp_list_ad")
    Observable<JsonObject> getListAd(@QueryMap HashMap<String, String> params);

    /**
     * Takes no parameters, so none of the agent, uuid or token values reach this endpoint.
     */
    @GET("finapp_new_content")
    Observable<JsonObject> getNewContent();

    @GET("a/subscribe")
    Observable<JsonObject> getSubscribe(@QueryMap HashMap<String, String> params);

    /**
     * Three separate query parameters rather than a map, e.g. os=android plus the package name and
     * version name.
     */
    @GET("a/version")
    Observable<JsonObject> getAppVersion(@Query("os") String os, @Query("package") String packageName, @Query("ver") String version);

    @GET("a/wallet")
    Observable<JsonObject> getWallet(@Query("access_token") String accessToken);

    @FormUrlEncoded
    @POST("a/gain-bouns")
    Observable<JsonObject> postGainBonus(@Query("access_token") String accessToken, @FieldMap HashMap<String, String> fields);

    @GET("a/bouns-list")
    Observable<JsonObject> getBonusList(@QueryMap HashMap<String, String> params);

    /**
     * {PERIOD} is replaced by the period argument, which Retrofit URL-encodes; Gson maps the body
     * into PrizeBean.
     */
    @GET("a/prize/{PERIOD}")
    Observable<PrizeBean> getPrize(@Path("PERIOD") String period);

    @FormUrlEncoded
    @POST
    Observable<JsonObject> registerAtUrl(@Url String url, @Field("email") String email, @Field("password") String password);

    @FormUrlEncoded
    @POST
    Observable<JsonObject> loginAtUrl(@Url String url, @Field("email") String email, @Field("password") String password);

    @GET("fisc/api/currency")
    Observable<JsonObject> getCurrencies();

    @FormUrlEncoded
    @POST("a/auth")
    Observable<JsonObject> postAuth(@Field("app_id") String appId, @Field("auth_token") String authToken);

    @FormUrlEncoded
    @POST("a/coupon")
    Observable<JsonObject> postCoupon(@Query("access_token") String accessToken, @Field("code") String code);

    @FormUrlEncoded
    @POST("a/messagingtoken")
    Observable<JsonObject> postMessagingToken(@Query("access_token") String accessToken, @FieldMap HashMap<String, String> fields);

    @FormUrlEncoded
    @POST("a/invraw")
    Observable<JsonObject> postInvoiceRaw(@Query("access_token") String accessToken, @Query("mac") String mac, @FieldMap HashMap<String, String> fields);

    /**
     * Both values go in the query string; there is no body.
     */
    @GET("a/invoice-acquire")
    Observable<JsonObject> getInvoiceAcquire(@Query("access_token") String accessToken, @Query("uuid") String uuid);

}

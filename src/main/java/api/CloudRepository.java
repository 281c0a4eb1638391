package api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lib.valneria.App;
import com.lib.valneria.R;

import achievement.AchievementItem;

import valneria.helper.MemberHelper;
import valneria.helper.badge.NewBadgeManager;
import valneria.helper.cloud.CloudManager;
import valneria.model.einvoice.InvoiceRecord;
import valneria.model.einvoice.PrizeBean;
import valneria.utils.LogUtils;
import valneria.utils.Logger;
import valneria.utils.Md5Utils;
import valneria.utils.NetworkUtils;
import valneria.utils.PrefUtils;

import java.util.HashMap;

import retrofit2.HttpException;

import s2.g_2;
import s2.j_2;

import store.BroadcastStore;
import store.HomeAdStore;
import store.ListAdStore;
import store.ToastAdStore;

import te.l_2;
import te.p_2;

/**
 * Process-wide holder of the app's cloud and e-invoice calls. Most requests go through execute,
 * executeSimple, executeMapped or executeWithMapping, which check the network first.
 * postInvoiceRequest, buildInvoiceRequest, buildEinvLogin and postGainBonus do not go through
 * them.
 */
public class CloudRepository {

    public static CloudRepository instance = new CloudRepository();

    public static CloudRepository getInstance() {
        return instance;
    }

    public final CloudApiService getApi() {
        return ApiClient.getInstance().getService();
    }

    /**
     * The captcha image is keyed by the device UUID. registerOne and buildEinvLogin send that same
     * PrefUtils uuid through buildCommonParams together with the typed captcha, so both sides must
     * read the same value.
     */
    public static void loadLoginCaptcha(Context context, ImageView iv) {
        final String cookie = CookieManager.getInstance().getCookie("https://www.finapp.example");
        j_2.a_2 headersBuilder = new j_2.a_2().a("Cookie", cookie);

        String url = "https://www.finapp.example/einv/login-img?uuid=" + PrefUtils.getUuid(context);
        new g_2(url, headersBuilder.c());

        Glide.t(context)
                .load("https://www.finapp.example/einv/login-img?uuid=" + PrefUtils.getUuid(context))
                .p0(true)
                .diskCacheStrategy(DiskCacheStrategy.a)
                .j(R.drawable.reload_captcha)
                .into(iv);
    }

    public static void loadRegisterCaptcha(Context context, ImageView iv) {
        final String cookie = CookieManager.getInstance().getCookie("https://www.finapp.example");
        j_2.a_2 headersBuilder = new j_2.a_2().a("Cookie", cookie);

        String url = "https://www.finapp.example/einv/login-img?uuid=" + PrefUtils.getUuid(context);
        new g_2(url, headersBuilder.c());

        Glide.t(context)
                .load("https://www.finapp.example/einv/register-img?uuid=" + PrefUtils.getUuid(context))
                .p0(true)
                .diskCacheStrategy(DiskCacheStrategy.a)
                .j(R.drawable.reload_captcha)
                .into(iv);
    }

    /**
     * Posts straight to the government e-invoice service with no network check and no common
     * parameters, so hm must already hold every field that service needs.
     */
    public void postInvoiceRequest(HashMap hm, final xe.g_2<JsonObject> onSuccess, final xe.g_2<Throwable> onError) {
        String url = "https://api.einvoice.nat.gov.tw/PB2CAPIVAN/invServ/InvServ";
        getApi().postFormToUrl(url, hm)
                .t(ef.a_2.a())
                .j(ve.a_2.a())
                .q(onSuccess, onError);
    }

    /**
     * Returns the request without running it, leaving the caller to decide how and when it runs.
     */
    public l_2<JsonObject> buildInvoiceRequest(HashMap hm) {
        String url = "https://api.einvoice.nat.gov.tw/PB2CAPIVAN/invServ/InvServ";
        return this.getApi().postFormToUrl(url, hm);
    }

    public void fetchCurrency(xe.g_2<JsonObject> onSuccess) {
        l_2<JsonObject> observable = getApi().getCurrencies();
        executeSimple(observable, onSuccess);
    }

    public void loadHomeAd(xe.g_2<Boolean> onSuccess) {
        l_2<JsonObject> observable = getApi().getHomeAd(
                buildCommonParams()
        );
        executeWithMapping(observable, homeAd -> CloudRepository.saveHomeAd(homeAd), onSuccess);
    }

    public void loadBroadcast(xe.g_2<Boolean> onSuccess) {
        l_2<JsonObject> observable = getApi().getBroadcast(buildCommonParams());
        executeWithMapping(observable, broadcast -> CloudRepository.saveBroadcast(broadcast), onSuccess);
    }

    public void loadListAd(xe.g_2<Boolean> onSuccess) {
        l_2<JsonObject> observable = getApi().getListAd(buildCommonParams());
        executeWithMapping(observable, listAd -> CloudRepository.saveIfChanged(listAd), onSuccess);
    }

    public void loadToastAd(xe.g_2<Boolean> onSuccess) {
        l_2<JsonObject> observable = getApi().getToastAd(buildCommonParams());
        executeWithMapping(observable, toastAd -> CloudRepository.saveToastAd(toastAd), onSuccess);
    }

    /**
     * Without a token nothing is sent and neither callback runs. The same holds for
     * subscribeContent, loadPoints, postGainBonus, redeemCoupon and acquireInvoice, so callers
     * must not wait on a callback when logged out.
     */
    public void addFamilyMember(String inviteCode, xe.g_2<JsonObject> onSuccess, xe.g_2 onError) {
        String token = CloudManager.getToken(App.getAppContext());

        if (!TextUtils.isEmpty(token)) {
            HashMap<String, String> hm = buildCommonParams();
            hm.put("invite_code", inviteCode);

            l_2<JsonObject> observable = getApi().addFamilyMemberRequest(hm);
            execute(observable, onSuccess, onError);
        }
        else {
            Logger.debug("沒有登入無法使用邀請碼");
        }
    }

    public void loadNewContent(xe.g_2<Boolean> onSuccess) {
        l_2<JsonObject> observable = getApi().getNewContent();
        executeWithMapping(observable, (xe.h_2<JsonObject, Boolean>) content -> CloudRepository.updateBadges(content), onSuccess);
    }

    public void loadPrize(String period, xe.g_2<PrizeBean> onSuccess, xe.g_2<Throwable> onError) {
        l_2<PrizeBean> observable = getApi().getPrize(period);
        execute(observable, onSuccess, onError);
    }

    public void subscribeContent(xe.g_2<Boolean> onSuccess) {
        String token = CloudManager.getToken(App.getAppContext());
        if (!TextUtils.isEmpty(token)) {
            HashMap<String, String> hm = buildCommonParams();

            l_2<JsonObject> observable = getApi().getSubscribe(hm);
            // A failed request reports false through onSuccess. An offline one reports null, also
            // through onSuccess.
            executeMapped(observable, subscription -> CloudRepository.updateMemberInfo(subscription), onSuccess, error -> CloudRepository.acceptFalseOnError(onSuccess, error));
        }
        else {
            Logger.debug("沒有登入無法取得個人訂閱內容");
        }
    }

    /**
     * onSuccess also serves as the error handler, so it may receive an error body or null instead
     * of version data.
     */
    public void checkAppVersion(xe.g_2<JsonObject> onSuccess) {
        l_2<JsonObject> observable = getApi().getAppVersion(
                "android", App.getAppContext().getPackageName(), PrefUtils.getAppVersion());
        execute(observable, onSuccess, onSuccess);
    }

    public void loadPoints(xe.g_2<Boolean> onSuccess) {
        String token = CloudManager.getToken(App.getAppContext());

        if (!TextUtils.isEmpty(token)) {
            // The wallet call takes the token directly rather than the common parameters.
            l_2<JsonObject> observable = getApi().getWallet(token);
            executeWithMapping(observable, wallet -> CloudRepository.savePoints(wallet), onSuccess);
        }
        else {
            Logger.debug("沒有登入無法取得個人點數");
        }
    }

    public void loadBonusList(xe.g_2<Boolean> onSuccess) {
        HashMap<String, String> hm = buildCommonParams();
        l_2<JsonObject> observable = getApi().getBonusList(hm);
        executeWithMapping(observable, (xe.h_2<JsonObject, Boolean>) bonusList -> CloudRepository.achieveBonus(bonusList), onSuccess);
    }

    public void registerOne(final String phoneNumber, String email, String captcha, final xe.g_2<JsonObject> onSuccess, xe.g_2<JsonObject> onError) {
        HashMap<String, String> hm = buildCommonParams();
        hm.put("mobile", phoneNumber);
        hm.put("email", email);
        hm.put("captcha", captcha);

        l_2<JsonObject> observable = getApi().postEinvRegisterOne(hm);
        execute(observable, onSuccess, onError);
    }

    public l_2<JsonObject> buildEinvLogin(final String phoneNumber, String verifyCode, String captcha) {
        HashMap<String, String> hm = buildCommonParams();
        hm.put("mobile", phoneNumber);
        hm.put("verifyCode", verifyCode);
        hm.put("captcha", captcha);

        return getApi().postEinvLogin(hm);
    }

    /**
     * With no token or no network this returns silently, so onSuccess may never run.
     */
    public void postGainBonus(String achievemenID, xe.g_2<String> onSuccess) {
        String token = CloudManager.getToken(App.getAppContext());

        if (TextUtils.isEmpty(token)) {
            Logger.debug("沒有登入無法達成成就");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable() || NetworkUtils.isRestricted()) {
            Logger.debug("目前無網路，無法執行API");
            return;
        }
        HashMap<String, String> hm = buildCommonParams();
        hm.put("bouns_id", achievemenID);

        l_2<JsonObject> observable = getApi().postGainBonus(token, hm);
        observable.t(ef.a_2.a())
                .j(ef.a_2.a())
                .i(response -> CloudRepository.logAchievement(achievemenID, response))
                .m(error -> CloudRepository.extractErrorCode(error))
                .q(onSuccess, error -> CloudRepository.logApiError(error));

    }

    /**
     * Returns the fixed string "200" whatever the response holds.
     */
    public static String logAchievement(String achievemenID, JsonObject response) throws Exception {
        LogUtils.log("成功達成成就：" + achievemenID);
        return "200";
    }

    public void registerMember(final String account, String password, final xe.g_2<JsonObject> onSuccess, xe.g_2 onError) {
        String url = "https://cloud.finapp.example/api/members";
        l_2<JsonObject> observable = getApi().registerAtUrl(url, account, password);
        execute(observable, onSuccess, onError);
    }

    public void loginWithEmail(String account, String password, xe.g_2<JsonObject> onSuccess, xe.g_2 onError) {
        String url = "https://cloud.finapp.example/api/members/login";
        l_2<JsonObject> observable = getApi().loginAtUrl(url, account, password);
        execute(observable, onSuccess, onError);
    }

    public void authenticate(String authToken, String appId, xe.g_2<JsonObject> onSuccess, xe.g_2 onError) {
        l_2<JsonObject> observable = getApi().postAuth(appId, authToken);
        execute(observable, onSuccess, onError);
    }

    public void redeemCoupon(String exchangeCode, xe.g_2<JsonObject> onSuccess, xe.g_2<JsonObject> onError) {
        String token = CloudManager.getToken(App.getAppContext());

        if (TextUtils.isEmpty(token)) {
            Logger.debug("沒有登入無法使用兌換碼！");
            return;
        }
        l_2<JsonObject> observable = getApi().postCoupon(token, exchangeCode);
        execute(observable, onSuccess, onError);
    }

    /**
     * There is no login check here. If the token is null it is passed as is, and buildCommonParams
     * leaves access_token out and records the missing token.
     */
    public void uploadMessagingToken(final String messagingToken) {
        String token = CloudManager.getToken(App.getAppContext());
        HashMap<String, String> hm = buildCommonParams();
        hm.put("token", messagingToken);
        l_2<JsonObject> observable = getApi().postMessagingToken(token, hm);
        executeSimple(observable, response -> CloudRepository.logFcmUpdate(messagingToken, response));
    }

    public void submitInvoiceRaw(InvoiceRecord invoiceRecord, final xe.g_2<JsonObject> onSuccess) {
        String token = CloudManager.getToken(App.getAppContext());

        String invInfo = invoiceRecord.emptyText;
        String md5Code = Md5Utils.md5(invInfo);

        // The mac is made of selected characters of the raw data's MD5.
        StringBuilder sb = new StringBuilder();
        // Uses characters 4, 3, 0, 5 and 7 in that order. A digest starting "a1b2c3d4" gives
        // "c2a34". The digest must have at least 8 characters, or substring throws.
        sb.append(md5Code.substring(4, 5));
        sb.append(md5Code.substring(3, 4));
        sb.append(md5Code.substring(0, 1));
        sb.append(md5Code.substring(5, 6));
        sb.append(md5Code.substring(7, 8));
        String hashDataFromRSCode = sb.toString();

        HashMap<String, String> hm = buildCommonParams();
        hm.put("agent", "finapp/" + App.getAppContext().getString(R.string.app_ver));
        hm.put("raw", invInfo);

        // The optional fields go only with a non-empty cardNo. carrierCode, invoiceStatus and note
        // are sent under barcode, verifyCode and details.
        if (!PrefUtils.isEmpty(invoiceRecord.cardNo)) {
            hm.put("barcode", invoiceRecord.carrierCode);
            hm.put("verifyCode", invoiceRecord.invoiceStatus);
            hm.put("details", invoiceRecord.note);
        }

        l_2<JsonObject> observable = getApi().postInvoiceRaw(token, hashDataFromRSCode, hm);
        executeSimple(observable, onSuccess);
    }

    /**
     * Builds a record holding only emptyText, leaving cardNo unset, and submits it like any other
     * record.
     */
    public void queryInvoice(String emptyText, final xe.g_2<JsonObject> onSuccess) {
        InvoiceRecord invoiceRecord = new InvoiceRecord();
        invoiceRecord.emptyText = emptyText;
        submitInvoiceRaw(invoiceRecord, onSuccess);
    }

    public void checkAppBuy(HashMap paramsMap, final xe.g_2<JsonObject> onSuccess, final xe.g_2<JsonObject> onError) {
        String url = "https://www.finapp.example/app-buy/appbuycheck";
        l_2<JsonObject> observable = ApiClient.getInstance().getService().postPurchaseCheck(url, paramsMap);
        execute(observable, onSuccess, onError);
    }

    /**
     * When offline, onError gets null and nothing is sent. On a failure, parseErrorResponse hands
     * onError the parsed error body, and logThrowable logs the throwable and hands onError null.
     */
    public final void executeRequest(l_2 observable, p_2 scheduler, xe.g_2 onSuccess, xe.g_2 onError) {
        if (!NetworkUtils.isNetworkAvailable() || NetworkUtils.isRestricted()) {
            Logger.debug("目前無網路，無法執行API");
            // onError may be null, as executeSimple passes. The catch then absorbs the failed
            // call, and the caller hears nothing.
            try {
                onError.accept(null);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        observable.t(ef.a_2.a())
                .j(scheduler)
                .m(error -> CloudRepository.parseErrorResponse(onError, error))
                .q(onSuccess, error -> CloudRepository.logThrowable(onError, error));
    }

    public final void execute(l_2 observable, xe.g_2 onSuccess, xe.g_2 onError) {
        executeRequest(observable, ve.a_2.a(), onSuccess, onError);
    }

    /**
     * No error handler is passed, so failures are only logged and the caller is never told.
     */
    public final void executeWithMapping(l_2 observable, xe.h_2 mapper, xe.g_2 onSuccess) {
        executeMapped(observable, mapper, onSuccess, null);
    }

    public final void executeSimple(l_2 observable, xe.g_2 onSuccess) {
        execute(observable, onSuccess, null);
    }

    /**
     * When offline, onSuccess (not onError) gets null instead of a mapped value. Every caller of
     * this and executeWithMapping must therefore accept null.
     */
    public final void executeMapped(l_2 observable, xe.h_2 mapper, xe.g_2 onSuccess, xe.g_2 onError) {
        if (!NetworkUtils.isNetworkAvailable() || NetworkUtils.isRestricted()) {
            Logger.debug("目前無網路，無法執行API");
            try {
                onSuccess.accept(null);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        observable.t(ef.a_2.a())
                .j(ve.a_2.a())
                .i(mapper)
                .m(error -> CloudRepository.forwardErrorAsNull(onError, error))
                .q(onSuccess, error -> CloudRepository.logErrorAndForward(onError, error));
    }

    public static void logFcmUpdate(String messagingToken, Object response) throws Exception {
        Logger.debug("Update FCM success");
    }

    /**
     * Returns a new map on each call, so callers add their own keys to it. For SDK_INT 33, os is
     * "Android/33".
     */
    public final HashMap buildCommonParams() {
        String token = CloudManager.getToken(App.getAppContext());

        String language = "finapp/" + App.getAppContext().getString(R.string.app_ver);
        HashMap<String, String> hm = new HashMap<>();
        hm.put("agent", language);
        hm.put("os", "Android/" + Build.VERSION.SDK_INT);
        hm.put("uuid", PrefUtils.getUuid(App.getAppContext()));
        hm.put("aaid", PrefUtils.getString(App.getAppContext(), "AAID", "aaid"));

        // Only a null token leaves access_token out; an empty token is still sent as an empty
        // value. A null token is also recorded as a non-fatal exception in Crashlytics.
        if (token != null) {
            hm.put("access_token", token);
        }
        else {
            boolean isCloudBound = PrefUtils.getBoolean(App.getAppContext(), "keySuccessBindCWCloud", false);
            FirebaseCrashlytics.getInstance().c("isCloudBound: " + isCloudBound);
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("Decrypted access token is null!"));
        }
        return hm;
    }

    /**
     * Returns the throwable unchanged in every case. With a null callback, the body is not read at
     * all.
     */
    public static Object parseErrorResponse(xe.g_2 callback, Object throwable) throws Exception {
        Logger.debug("API onErrorReturn");
        if (callback == null) {
            return throwable;
        }
        // If the error is not an HttpException, or its body does not parse, the cast or parse
        // throws and callback gets null.
        try {
            HttpException ex = (HttpException) throwable;
            JsonParser errBody = new JsonParser();
            callback.accept(errBody.parse(ex.response().d().string()).i());
        }
        catch (Exception e) {
            callback.accept(null);
        }
        return throwable;
    }

    /**
     * Any error that is not an HttpException yields null.
     */
    public static String extractErrorCode(Object error) throws Exception {
        if (error instanceof HttpException) {
            HttpException ex = (HttpException) error;
            return String.valueOf(ex.response().b());
        }
        return null;
    }

    public static Boolean updateBadges(JsonObject content) throws Exception {
        NewBadgeManager.applyServerBadges(App.getAppContext(), content);
        return true;
    }

    /**
     * Returns false and stores nothing for a null subscription.
     */
    public static Object updateMemberInfo(Object subscription) throws Exception {
        if (subscription != null) {
            MemberHelper.saveInfo(App.getAppContext(), subscription.toString());
            return true;
        }
        return false;
    }

    /**
     * The three prefs are written together under the check on "point". When that check fails, it
     * returns false and keeps the earlier values.
     */
    public static Object savePoints(Object wallet) throws Exception {
        JsonObject jsonObject = (JsonObject) wallet;
        if (jsonObject.B("point")) {
            int point = jsonObject.z("point").a();
            PrefUtils.putInt(App.getAppContext(), "Pref_Point", point);

            int pointExpired = jsonObject.z("expired_point").a();
            PrefUtils.putInt(App.getAppContext(), "Pref_Expired_Point", pointExpired);

            long dueDate = jsonObject.z("expired_time").m();
            PrefUtils.putLong(App.getAppContext(), "Pref_Expired_Date", dueDate);

            return true;
        }
        return false;
    }

    public static void logApiError(Object error) throws Exception {
        Logger.debug("API error: " + error.toString());
    }

    /**
     * The throwable is ignored; the callback always gets false. acceptFalseOnError behaves the
     * same way.
     */
    public static void acceptFalse(xe.g_2 callback, Object throwable) throws Exception {
        callback.accept(false);
    }

    public static void acceptFalseOnError(xe.g_2 callback, Object throwable) throws Exception {
        callback.accept(false);
    }

    /**
     * Hands the throwable itself to the callback, where logThrowable hands null. A null callback
     * only logs.
     */
    public static void logErrorAndForward(xe.g_2 callback, Object throwable) throws Exception {
        Logger.debug("API error: " + throwable.toString());
        if (callback != null) {
            callback.accept(throwable);
        }
    }

    public void acquireInvoice(final xe.g_2<Boolean> onSuccess) {
        String token = CloudManager.getToken(App.getAppContext());

        if (TextUtils.isEmpty(token)) {
            return;
        }
        l_2<JsonObject> observable = getApi().getInvoiceAcquire(
                token, PrefUtils.getUuid(App.getAppContext()));
        executeMapped(observable, response -> CloudRepository.isNotNull(response), onSuccess, error -> CloudRepository.acceptFalse(onSuccess, error));
    }

    public static Object isNotNull(Object response) throws Exception {
        return response != null;
    }

    public static void logThrowable(xe.g_2 callback, Object throwable) throws Exception {
        Logger.debug("API throwable: " + throwable.toString());
        if (callback != null) {
            callback.accept(null);
        }
    }

    /**
     * Forwards the throwable to the callback but always returns null.
     */
    public static Object forwardErrorAsNull(xe.g_2 callback, Object throwable) throws Exception {
        Logger.debug("onErrorReturn " + throwable.toString());
        if (callback != null) {
            callback.accept(throwable);
        }
        return null;
    }

    /**
     * A null list returns false and leaves the stored achievements untouched.
     */
    public static Boolean achieveBonus(JsonObject bonusList) throws Exception {
        if (bonusList == null) {
            return false;
        }
        String jsonString = bonusList.A("bouns").toString();
        // Parsing first lets an invalid list fail before it is stored.
        Gson gson = new Gson();
        gson.fromJson(jsonString, AchievementItem[].class);
        PrefUtils.putString(App.getAppContext(), "achievement_content", jsonString);
        return true;
    }

    /**
     * The home ad, broadcast and toast ad savers return true even for a null response, so true
     * does not mean anything was stored.
     */
    public static Object saveHomeAd(Object homeAd) throws Exception {
        if (homeAd != null) {
            HomeAdStore.save(App.getAppContext(), homeAd.toString());
        }
        return true;
    }

    public static Object saveBroadcast(Object broadcast) throws Exception {
        if (broadcast != null) {
            BroadcastStore.save(App.getAppContext(), broadcast.toString());
        }
        return true;
    }

    /**
     * Unlike the other savers, this returns true only when it wrote. A response that is not a
     * JsonObject fails the cast.
     */
    public static Object saveIfChanged(Object listAd) throws Exception {
        if (!ListAdStore.isSame(App.getAppContext(), (JsonObject) listAd)) {
            ListAdStore.store(App.getAppContext(), listAd.toString());
            return true;
        }
        return false;
    }

    public static Object saveToastAd(Object toastAd) throws Exception {
        if (toastAd != null) {
            ToastAdStore.save(App.getAppContext(), toastAd.toString());
        }
        return true;
    }

}

/*
 * Wraps the CloudApiService calls with shared request parameters, threading and result handling
 * for the rest of the app. Most methods take an Observable from getApi() and fill a map from
 * buildCommonParams with agent, OS level, device uuid, aaid and, when present, the access token.
 * They then hand the Observable to one of the execute helpers. Those helpers check the network
 * first, subscribe on the IO scheduler and deliver on the main thread or a given scheduler. They
 * turn failures into callbacks instead of stream errors. The load methods pass a mapper that saves
 * the response into preferences or a store and gives the caller a Boolean. Several methods that
 * need a login read the token from CWCloudManager and return without any callback when it is
 * empty.
 */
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
import valneria.helper.cloud.CWCloudManager;
import valneria.model.einvoice.InvoiceRecord;
import valneria.model.einvoice.PrizeBean;
import valneria.utils.LogUtils;
import valneria.utils.Logger;
import valneria.utils.Md5Utils;
import valneria.utils.NetworkUtils;
import valneria.utils.PrefUtils;

import java.util.HashMap;

import retrofit2.HttpException;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import store.BroadcastStore;
import store.HomeAdStore;
import store.ListAdStore;
import store.ToastAdStore;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import app.settings.Servers;

public class CloudRepository {

    /**
     * Created at class load; the class holds no other state, since every call goes through
     * ApiClient's service.
     */
    public static CloudRepository instance = new CloudRepository();

    public static CloudRepository getInstance() {
        return instance;
    }

    public final CloudApiService getApi() {
        // Looked up on every call, so it always reflects whatever service ApiClient's shared
        // instance holds at that moment.
        return ApiClient.getInstance().getService();
    }

    public static void loadLoginCaptcha(Context context, ImageView iv) {
        final String cookie = CookieManager.getInstance().getCookie(Servers.url("https://www.finapp.example"));
        LazyHeaders.Builder headersBuilder = new LazyHeaders.Builder().addHeader("Cookie", cookie);

        String url = Servers.url("https://www.finapp.example/einv/login-img?uuid=" + PrefUtils.getUuid(context));
        new GlideUrl(url, headersBuilder.build());

        // Loads the login captcha for this device's uuid. Both Glide caches are skipped so each
        // call fetches a fresh image, and reload_captcha is shown if the load fails.
        Glide.with(context)
                .load(Servers.url("https://www.finapp.example/einv/login-img?uuid=" + PrefUtils.getUuid(context)))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.drawable.reload_captcha)
                .into(iv);
    }

    public static void loadRegisterCaptcha(Context context, ImageView iv) {
        final String cookie = CookieManager.getInstance().getCookie(Servers.url("https://www.finapp.example"));
        LazyHeaders.Builder headersBuilder = new LazyHeaders.Builder().addHeader("Cookie", cookie);

        String url = Servers.url("https://www.finapp.example/einv/login-img?uuid=" + PrefUtils.getUuid(context));
        new GlideUrl(url, headersBuilder.build());

        // The image loaded is the register captcha for the device uuid, with the same uncached,
        // reload_captcha-on-failure handling as the login captcha.
        Glide.with(context)
                .load(Servers.url("https://www.finapp.example/einv/register-img?uuid=" + PrefUtils.getUuid(context)))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.drawable.reload_captcha)
                .into(iv);
    }

    /**
     * Posts hm as form fields to a full address, working on IO and delivering on the main thread.
     * Unlike the execute helpers, it does no network precheck, and failures reach onError as the
     * raw Throwable.
     */
    public void postInvoiceRequest(HashMap hm, final Consumer<JsonObject> onSuccess, final Consumer<Throwable> onError) {
        String url = Servers.url("https://api.einvoice.nat.gov.tw/PB2CAPIVAN/invServ/InvServ");
        getApi().postFormToUrl(url, hm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError);
    }

    /**
     * Returns the same request unsubscribed, so the caller picks threads and error handling;
     * nothing is sent until subscription.
     */
    public Observable<JsonObject> buildInvoiceRequest(HashMap hm) {
        String url = Servers.url("https://api.einvoice.nat.gov.tw/PB2CAPIVAN/invServ/InvServ");
        return this.getApi().postFormToUrl(url, hm);
    }

    /**
     * executeSimple passes no error callback, so an offline or failed call ends without onSuccess
     * being called.
     */
    public void fetchCurrency(Consumer<JsonObject> onSuccess) {
        Observable<JsonObject> observable = getApi().getCurrencies();
        executeSimple(observable, onSuccess);
    }

    public void loadHomeAd(Consumer<Boolean> onSuccess) {
        Observable<JsonObject> observable = getApi().getHomeAd(
                buildCommonParams()
        );
        // The mapper stores the JSON text in HomeAdStore and yields true. It runs on the main
        // thread because map comes after observeOn. Offline, onSuccess receives null; on failure
        // it is not called at all.
        executeWithMapping(observable, homeAd -> CloudRepository.saveHomeAd(homeAd), onSuccess);
    }

    public void loadBroadcast(Consumer<Boolean> onSuccess) {
        Observable<JsonObject> observable = getApi().getBroadcast(buildCommonParams());
        executeWithMapping(observable, broadcast -> CloudRepository.saveBroadcast(broadcast), onSuccess);
    }

    public void loadListAd(Consumer<Boolean> onSuccess) {
        Observable<JsonObject> observable = getApi().getListAd(buildCommonParams());
        // Stores only when ListAdStore reports the JSON differs from what it holds. onSuccess then
        // gets true, or false when nothing changed.
        executeWithMapping(observable, listAd -> CloudRepository.saveIfChanged(listAd), onSuccess);
    }

    public void loadToastAd(Consumer<Boolean> onSuccess) {
        Observable<JsonObject> observable = getApi().getToastAd(buildCommonParams());
        executeWithMapping(observable, toastAd -> CloudRepository.saveToastAd(toastAd), onSuccess);
    }

    /**
     * Needs a login; the invite code is added to the common params. Without a token, the call only
     * logs and neither callback runs.
     */
    public void addFamilyMember(String inviteCode, Consumer<JsonObject> onSuccess, Consumer onError) {
        String token = CWCloudManager.getToken(App.getAppContext());

        if (!TextUtils.isEmpty(token)) {
            HashMap<String, String> hm = buildCommonParams();
            hm.put("invite_code", inviteCode);

            Observable<JsonObject> observable = getApi().addFamilyMemberRequest(hm);
            execute(observable, onSuccess, onError);
        }
        else {
            Logger.log("沒有登入無法使用邀請碼");
        }
    }

    public void loadNewContent(Consumer<Boolean> onSuccess) {
        Observable<JsonObject> observable = getApi().getNewContent();
        // Hands the whole response to NewBadgeManager and yields true.
        executeWithMapping(observable, (Function<JsonObject, Boolean>) content -> CloudRepository.updateBadges(content), onSuccess);
    }

    public void loadPrize(String period, Consumer<PrizeBean> onSuccess, Consumer<Throwable> onError) {
        Observable<PrizeBean> observable = getApi().getPrize(period);
        // Uses execute, so the PrizeBean arrives on the main thread.
        execute(observable, onSuccess, onError);
    }

    public void subscribeContent(Consumer<Boolean> onSuccess) {
        String token = CWCloudManager.getToken(App.getAppContext());
        if (!TextUtils.isEmpty(token)) {
            HashMap<String, String> hm = buildCommonParams();

            Observable<JsonObject> observable = getApi().getSubscribe(hm);
            // The failure path goes through forwardErrorAsNull, then acceptFalseOnError, so
            // onSuccess covers all three outcomes: true after MemberHelper stores the response,
            // false on any error, null when offline.
            executeMapped(observable, subscription -> CloudRepository.updateMemberInfo(subscription), onSuccess, error -> CloudRepository.acceptFalseOnError(onSuccess, error));
        }
        else {
            Logger.log("沒有登入無法取得個人訂閱內容");
        }
    }

    public void checkAppVersion(Consumer<JsonObject> onSuccess) {
        Observable<JsonObject> observable = getApi().getAppVersion(
                "android", App.getAppContext().getPackageName(), PrefUtils.getVersionName(App.getAppContext()));
        // onSuccess doubles as the error callback. It receives the version JSON on success, the
        // parsed error body or null on an HTTP failure, and null when offline.
        execute(observable, onSuccess, onSuccess);
    }

    public void loadPoints(Consumer<Boolean> onSuccess) {
        String token = CWCloudManager.getToken(App.getAppContext());

        if (!TextUtils.isEmpty(token)) {
            Observable<JsonObject> observable = getApi().getWallet(token);
            // savePoints yields false when the wallet response has no point key, and true after
            // the three values are stored.
            executeWithMapping(observable, wallet -> CloudRepository.savePoints(wallet), onSuccess);
        }
        else {
            Logger.log("沒有登入無法取得個人點數");
        }
    }

    public void loadBonusList(Consumer<Boolean> onSuccess) {
        HashMap<String, String> hm = buildCommonParams();
        Observable<JsonObject> observable = getApi().getBonusList(hm);
        // achieveBonus stores the bouns array and yields true, or yields false for a null
        // response.
        executeWithMapping(observable, (Function<JsonObject, Boolean>) bonusList -> CloudRepository.achieveBonus(bonusList), onSuccess);
    }

    /**
     * The phone, email and captcha are added to the common params; through execute, onError
     * receives the server's error JSON or null.
     */
    public void registerOne(final String phoneNumber, String email, String captcha, final Consumer<JsonObject> onSuccess, Consumer<JsonObject> onError) {
        HashMap<String, String> hm = buildCommonParams();
        hm.put("mobile", phoneNumber);
        hm.put("email", email);
        hm.put("captcha", captcha);

        Observable<JsonObject> observable = getApi().postEinvRegisterOne(hm);
        execute(observable, onSuccess, onError);
    }

    /**
     * Returns the login request unsubscribed; the caller subscribes and handles threads and
     * errors.
     */
    public Observable<JsonObject> buildEinvLogin(final String phoneNumber, String verifyCode, String captcha) {
        HashMap<String, String> hm = buildCommonParams();
        hm.put("mobile", phoneNumber);
        hm.put("verifyCode", verifyCode);
        hm.put("captcha", captcha);

        return getApi().postEinvLogin(hm);
    }

    public void postGainBonus(String achievemenID, Consumer<String> onSuccess) {
        String token = CWCloudManager.getToken(App.getAppContext());

        if (TextUtils.isEmpty(token)) {
            Logger.log("沒有登入無法達成成就");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable() || NetworkUtils.isRestricted()) {
            Logger.log("目前無網路，無法執行API");
            return;
        }
        HashMap<String, String> hm = buildCommonParams();
        hm.put("bouns_id", achievemenID);

        Observable<JsonObject> observable = getApi().postGainBonus(token, hm);
        // Both schedulers are IO, so onSuccess runs off the main thread. It receives "200" on
        // success, or the HTTP status as text on an HTTP error. For example, a 409 reply becomes
        // "409" through extractErrorCode.
        observable.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(response -> CloudRepository.logAchievement(achievemenID, response))
                .onErrorReturn(error -> CloudRepository.extractErrorCode(error))
                .subscribe(onSuccess, error -> CloudRepository.logApiError(error));

    }

    /**
     * Ignores the response body and returns "200", the value onSuccess receives for a successful
     * bonus claim.
     */
    public static String logAchievement(String achievemenID, JsonObject response) throws Exception {
        LogUtils.log("成功達成成就：" + achievemenID);
        return "200";
    }

    public void registerMember(final String account, String password, final Consumer<JsonObject> onSuccess, Consumer onError) {
        // The account is sent as the email field, together with the password, to a full address
        // via registerAtUrl.
        String url = Servers.url("https://cloud.finapp.example/api/members");
        Observable<JsonObject> observable = getApi().registerAtUrl(url, account, password);
        execute(observable, onSuccess, onError);
    }

    public void loginWithEmail(String account, String password, Consumer<JsonObject> onSuccess, Consumer onError) {
        String url = Servers.url("https://cloud.finapp.example/api/members/login");
        Observable<JsonObject> observable = getApi().loginAtUrl(url, account, password);
        execute(observable, onSuccess, onError);
    }

    public void authenticate(String authToken, String appId, Consumer<JsonObject> onSuccess, Consumer onError) {
        // Arguments are passed to postAuth in its order, appId first.
        Observable<JsonObject> observable = getApi().postAuth(appId, authToken);
        execute(observable, onSuccess, onError);
    }

    public void redeemCoupon(String exchangeCode, Consumer<JsonObject> onSuccess, Consumer<JsonObject> onError) {
        String token = CWCloudManager.getToken(App.getAppContext());

        if (TextUtils.isEmpty(token)) {
            Logger.log("沒有登入無法使用兌換碼！");
            return;
        }
        // The token goes in the query string and the exchange code in the form body.
        Observable<JsonObject> observable = getApi().postCoupon(token, exchangeCode);
        execute(observable, onSuccess, onError);
    }

    public void uploadMessagingToken(final String messagingToken) {
        String token = CWCloudManager.getToken(App.getAppContext());
        HashMap<String, String> hm = buildCommonParams();
        hm.put("token", messagingToken);
        Observable<JsonObject> observable = getApi().postMessagingToken(token, hm);
        executeSimple(observable, response -> CloudRepository.logFcmUpdate(messagingToken, response));
    }

    public void submitInvoiceRaw(InvoiceRecord invoiceRecord, final Consumer<JsonObject> onSuccess) {
        String token = CWCloudManager.getToken(App.getAppContext());

        // The raw invoice text is read from emptyText and is both sent as raw and hashed for the
        // mac.
        String invInfo = invoiceRecord.emptyText;
        String md5Code = Md5Utils.md5(invInfo);

        // The mac is made of selected characters of the raw data's MD5.
        StringBuilder sb = new StringBuilder();
        // md5Code must have at least 8 characters. For example, an MD5 starting "abcdefgh" takes
        // indices 4, 3, 0, 5 and 7, giving the mac "edafh".
        sb.append(md5Code.substring(4, 5));
        sb.append(md5Code.substring(3, 4));
        sb.append(md5Code.substring(0, 1));
        sb.append(md5Code.substring(5, 6));
        sb.append(md5Code.substring(7, 8));
        String hashDataFromRSCode = sb.toString();

        HashMap<String, String> hm = buildCommonParams();
        hm.put("agent", "finapp/" + App.getAppContext().getString(R.string.app_ver));
        hm.put("raw", invInfo);

        // When the record has a cardNo, three more fields are sent: barcode from carrierCode,
        // verifyCode from invoiceStatus and details from note.
        if (!PrefUtils.isEmpty(invoiceRecord.cardNo)) {
            hm.put("barcode", invoiceRecord.carrierCode);
            hm.put("verifyCode", invoiceRecord.invoiceStatus);
            hm.put("details", invoiceRecord.note);
        }

        Observable<JsonObject> observable = getApi().postInvoiceRaw(token, hashDataFromRSCode, hm);
        executeSimple(observable, onSuccess);
    }

    public void queryInvoice(String emptyText, final Consumer<JsonObject> onSuccess) {
        // Wraps the raw text in a new InvoiceRecord so it follows the same mac and parameter path
        // as a full record.
        InvoiceRecord invoiceRecord = new InvoiceRecord();
        invoiceRecord.emptyText = emptyText;
        submitInvoiceRaw(invoiceRecord, onSuccess);
    }

    public void checkAppBuy(HashMap paramsMap, final Consumer<JsonObject> onSuccess, final Consumer<JsonObject> onError) {
        String url = Servers.url("https://www.finapp.example/app-buy/appbuycheck");
        // Goes straight to ApiClient's service, which is the same object getApi returns.
        Observable<JsonObject> observable = ApiClient.getInstance().getService().postPurchaseCheck(url, paramsMap);
        execute(observable, onSuccess, onError);
    }

    /**
     * When offline, onError gets null and nothing is sent. On a failure, parseErrorResponse hands
     * onError the parsed error body (null when there is none) and the call ends without an item.
     */
    public final void executeRequest(Observable observable, Scheduler scheduler, Consumer onSuccess, Consumer onError) {
        if (!NetworkUtils.isNetworkAvailable() || NetworkUtils.isRestricted()) {
            Logger.log("目前無網路，無法執行API");
            try {
                onError.accept(null);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Subscribes on IO and delivers on the given scheduler. Upstream errors are turned into an
        // empty stream, so onSuccess is never called after a failure.
        observable.subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .onErrorResumeNext((Function<Throwable, Observable>) error -> {
                    CloudRepository.parseErrorResponse(onError, error);
                    return Observable.empty();
                })
                .subscribe(onSuccess, error -> CloudRepository.logThrowable(onError, error));
    }

    public final void execute(Observable observable, Consumer onSuccess, Consumer onError) {
        // Fixes delivery to the main thread.
        executeRequest(observable, AndroidSchedulers.mainThread(), onSuccess, onError);
    }

    public final void executeWithMapping(Observable observable, Function mapper, Consumer onSuccess) {
        // Has no error callback: failures are only logged, and onSuccess is called with null only
        // when offline.
        executeMapped(observable, mapper, onSuccess, null);
    }

    public final void executeSimple(Observable observable, Consumer onSuccess) {
        // With no error callback, failures reach nobody after logging.
        execute(observable, onSuccess, null);
    }

    public final void executeMapped(Observable observable, Function mapper, Consumer onSuccess, Consumer onError) {
        // Unlike executeRequest, the offline case calls onSuccess with null, not onError.
        if (!NetworkUtils.isNetworkAvailable() || NetworkUtils.isRestricted()) {
            Logger.log("目前無網路，無法執行API");
            try {
                onSuccess.accept(null);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(mapper)
                .onErrorResumeNext((Function<Throwable, Observable>) error -> {
                    CloudRepository.forwardErrorAsNull(onError, error);
                    return Observable.empty();
                })
                .subscribe(onSuccess, error -> CloudRepository.logErrorAndForward(onError, error));
    }

    public static void logFcmUpdate(String messagingToken, Object response) throws Exception {
        Logger.log("Update FCM success");
    }

    /**
     * Builds a new map on each call, so callers can add keys without affecting others. For
     * example, on API level 33 the os entry is "Android/33".
     */
    public final HashMap buildCommonParams() {
        String token = CWCloudManager.getToken(App.getAppContext());

        String language = "finapp/" + App.getAppContext().getString(R.string.app_ver);
        HashMap<String, String> hm = new HashMap<>();
        hm.put("agent", language);
        hm.put("os", "Android/" + Build.VERSION.SDK_INT);
        hm.put("uuid", PrefUtils.getUuid(App.getAppContext()));
        hm.put("aaid", PrefUtils.getString(App.getAppContext(), "AAID", "aaid"));

        // Only a null token is left out; an empty one is still sent. A missing token is reported
        // to Crashlytics as a non-fatal, along with the stored cloud-bind flag.
        if (token != null) {
            hm.put("access_token", token);
        }
        else {
            boolean isCloudBound = PrefUtils.getBoolean(App.getAppContext(), "keySuccessBindCWCloud", false);
            FirebaseCrashlytics.getInstance().log("isCloudBound: " + isCloudBound);
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("Decrypted access token is null!"));
        }
        return hm;
    }

    /**
     * Reads the HTTP error body as a JSON object. Non-HTTP errors, missing or non-JSON bodies all
     * fail the cast or parse and give the callback null. With no callback it only logs.
     */
    public static Object parseErrorResponse(Consumer callback, Object throwable) throws Exception {
        Logger.log("API onErrorReturn");
        if (callback == null) {
            return throwable;
        }
        try {
            HttpException ex = (HttpException) throwable;
            JsonParser errBody = new JsonParser();
            callback.accept(errBody.parse(ex.response().errorBody().string()).getAsJsonObject());
        }
        catch (Exception e) {
            callback.accept(null);
        }
        return throwable;
    }

    /**
     * Returns an HTTP status as text, e.g. 404 gives "404", or null for any other kind of error.
     */
    public static String extractErrorCode(Object error) throws Exception {
        if (error instanceof HttpException) {
            HttpException ex = (HttpException) error;
            return String.valueOf(ex.response().code());
        }
        return null;
    }

    public static Boolean updateBadges(JsonObject content) throws Exception {
        NewBadgeManager.applyServerBadges(App.getAppContext(), content);
        return true;
    }

    /**
     * Saves the response's JSON text through MemberHelper and yields true; a null input yields
     * false.
     */
    public static Object updateMemberInfo(Object subscription) throws Exception {
        if (subscription != null) {
            MemberHelper.saveInfo(App.getAppContext(), subscription.toString());
            return true;
        }
        return false;
    }

    /**
     * If point is present but expired_point or expired_time is missing, get returns null and the
     * call throws. executeMapped then routes that to its error path. expired_time is stored as a
     * long.
     */
    public static Object savePoints(Object wallet) throws Exception {
        JsonObject jsonObject = (JsonObject) wallet;
        if (jsonObject.has("point")) {
            int point = jsonObject.get("point").getAsInt();
            PrefUtils.putInt(App.getAppContext(), "Pref_Point", point);

            int pointExpired = jsonObject.get("expired_point").getAsInt();
            PrefUtils.putInt(App.getAppContext(), "Pref_Expired_Point", pointExpired);

            long dueDate = jsonObject.get("expired_time").getAsLong();
            PrefUtils.putLong(App.getAppContext(), "Pref_Expired_Date", dueDate);

            return true;
        }
        return false;
    }

    public static void logApiError(Object error) throws Exception {
        Logger.log("API error: " + error.toString());
    }

    /**
     * Ignores the throwable and reports false to the callback; acquireInvoice uses this as its
     * error path.
     */
    public static void acceptFalse(Consumer callback, Object throwable) throws Exception {
        callback.accept(false);
    }

    public static void acceptFalseOnError(Consumer callback, Object throwable) throws Exception {
        // Same behaviour as acceptFalse, used by subscribeContent.
        callback.accept(false);
    }

    public static void logErrorAndForward(Consumer callback, Object throwable) throws Exception {
        Logger.log("API error: " + throwable.toString());
        if (callback != null) {
            callback.accept(throwable);
        }
    }

    /**
     * Returns silently without a token. Otherwise onSuccess gets true for any response, false on
     * failure via acceptFalse, and null when offline.
     */
    public void acquireInvoice(final Consumer<Boolean> onSuccess) {
        String token = CWCloudManager.getToken(App.getAppContext());

        if (TextUtils.isEmpty(token)) {
            return;
        }
        Observable<JsonObject> observable = getApi().getInvoiceAcquire(
                token, PrefUtils.getUuid(App.getAppContext()));
        executeMapped(observable, response -> CloudRepository.isNotNull(response), onSuccess, error -> CloudRepository.acceptFalse(onSuccess, error));
    }

    public static Object isNotNull(Object response) throws Exception {
        return response != null;
    }

    /**
     * Logs the throwable but hands the callback null rather than the throwable itself.
     */
    public static void logThrowable(Consumer callback, Object throwable) throws Exception {
        Logger.log("API throwable: " + throwable.toString());
        if (callback != null) {
            callback.accept(null);
        }
    }

    /**
     * Passes the throwable itself to the callback, unlike logThrowable.
     */
    public static Object forwardErrorAsNull(Consumer callback, Object throwable) throws Exception {
        Logger.log("onErrorReturn " + throwable.toString());
        if (callback != null) {
            callback.accept(throwable);
        }
        return null;
    }

    public static Boolean achieveBonus(JsonObject bonusList) throws Exception {
        if (bonusList == null) {
            return false;
        }
        // A missing bouns key makes getAsJsonArray return null, so this line throws and the
        // failure follows executeMapped's error path.
        String jsonString = bonusList.getAsJsonArray("bouns").toString();
        // Parsing first lets an invalid list fail before it is stored.
        Gson gson = new Gson();
        gson.fromJson(jsonString, AchievementItem[].class);
        PrefUtils.putString(App.getAppContext(), "achievement_content", jsonString);
        return true;
    }

    /**
     * Yields true whether or not anything was stored.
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

    public static Object saveIfChanged(Object listAd) throws Exception {
        // The comparison is done by ListAdStore against its stored copy; the cast requires a
        // JsonObject response.
        if (!ListAdStore.isSame(App.getAppContext(), (JsonObject) listAd)) {
            ListAdStore.store(App.getAppContext(), listAd.toString());
            return true;
        }
        return false;
    }

    /**
     * Like saveHomeAd, yields true even when the input is null and nothing is written.
     */
    public static Object saveToastAd(Object toastAd) throws Exception {
        if (toastAd != null) {
            ToastAdStore.save(App.getAppContext(), toastAd.toString());
        }
        return true;
    }

}

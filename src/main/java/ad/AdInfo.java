package ad;

import com.google.gson.annotations.SerializedName;

/**
 * One ad of the app API (home image ad, broadcast, toast ad or list ad), as stored by the
 * ad stores.
 */
public class AdInfo {

    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("message")
    public String message;
    @SerializedName("link_text")
    public String linkText;
    @SerializedName("link")
    public String link;
    @SerializedName("redirect_url")
    public String redirectUrl;
    @SerializedName("page_title")
    public String pageTitle;
    @SerializedName("delay_seconds")
    public int delaySeconds;
    @SerializedName("light_image_url")
    public String lightImageUrl;
    @SerializedName("dark_image_url")
    public String darkImageUrl;
    @SerializedName("need_login")
    public boolean needLogin;
    /** How many clicks use the ad up; 0 means it stays. */
    @SerializedName("max_clicks")
    public int maxClicks;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getLinkText() {
        return linkText;
    }

    public String getLink() {
        return link;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public int getDelaySeconds() {
        return delaySeconds;
    }

    public String getLightImageUrl() {
        return lightImageUrl;
    }

    public String getDarkImageUrl() {
        return darkImageUrl;
    }
}

/*
 * The subclass builds the views and passes them, in order, to the constructor, which stores each
 * one in a final field; btnPromo is the only view this class finds itself. The dark and title
 * variables are held here with plain getters, while their setters are abstract so that the
 * subclass decides how a change triggers a rebind.
 */
package app.ui.bindings;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.lib.valneria.R;

/**
 * Abstract binding of the VIP purchase page (activity_in_app_desc): its views, in the order
 * VipBannerBinding hands them over, and the two variables dark and title.
 */
public abstract class VipBannerBinding_Base extends ViewDataBinding {

    public final Button buyButton;
    public final Guideline glBuyMarginLeft;
    public final Guideline glBuyMarginRight;
    public final Guideline glBuyMarginTop;
    public final Guideline glMarginLeft;
    public final Guideline glMarginRight;
    public final ConstraintLayout buyGroup;
    public final ImageView bannerImage;
    public final ImageView buyImage;
    public final ImageView buyGroupImage;
    public final ImageView descriptionImage;
    /**
     * A nested binding of the included title bar, not a plain view.
     */
    public final TitleBarBinding navigationBar;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView privacyText;
    public final TextView restoreText;
    /** The promotion button: it has an id but no binding slot. */
    public final View btnPromo;

    /**
     * Boxed, so it stays null until setDark is called; callers unboxing it must allow for that.
     */
    public Boolean dark;
    public String title;

    /**
     * The views are matched by position, so two views of the same type, such as the guidelines,
     * could be swapped in the subclass call without any compile error.
     */
    public VipBannerBinding_Base(Object _bindingComponent, View _root, int _localFieldCount
            , Button buyButton
            , Guideline glBuyMarginLeft
            , Guideline glBuyMarginRight
            , Guideline glBuyMarginTop
            , Guideline glMarginLeft
            , Guideline glMarginRight
            , ConstraintLayout buyGroup
            , ImageView bannerImage
            , ImageView buyImage
            , ImageView buyGroupImage
            , ImageView descriptionImage
            , TitleBarBinding navigationBar
            , TextView titleText
            , TextView subtitleText
            , TextView privacyText
            , TextView restoreText
    ) {
        // The local field count is handed to ViewDataBinding unchanged.
        super(_bindingComponent, _root, _localFieldCount);
        this.buyButton = buyButton;
        this.glBuyMarginLeft = glBuyMarginLeft;
        this.glBuyMarginRight = glBuyMarginRight;
        this.glBuyMarginTop = glBuyMarginTop;
        this.glMarginLeft = glMarginLeft;
        this.glMarginRight = glMarginRight;
        this.buyGroup = buyGroup;
        this.bannerImage = bannerImage;
        this.buyImage = buyImage;
        this.buyGroupImage = buyGroupImage;
        this.descriptionImage = descriptionImage;
        this.navigationBar = navigationBar;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.privacyText = privacyText;
        this.restoreText = restoreText;
        // findViewById returns null when the layout has no btn_promo, and the field then stays
        // null.
        this.btnPromo = _root.findViewById(R.id.btn_promo);
    }

    public Boolean getDark() {
        return dark;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Left to the subclass, which must store the value and arrange its own rebind.
     */
    public abstract void setDark(Boolean dark);

    public abstract void setTitle(String title);
}

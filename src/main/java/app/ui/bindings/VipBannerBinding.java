/*
 * Binds the VIP banner screen to two variables, a Boolean dark and a String title, and to an
 * included navigation bar binding. The constructors map 17 slots, with the included title bar at
 * slot 10. They then clear or set view tags and register the navigation bar as a contained
 * binding. Setters store a value, set its dirty bit and request a rebind. executeBindings
 * snapshots and clears the flags, recomputes colors and drawables when dark or full is pending,
 * passes the title down when title or full is pending, and always runs the navigation bar's own
 * bindings last.
 */
package app.ui.bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lib.valneria.R;

public class VipBannerBinding extends VipBannerBinding_Base {

    /**
     * 17 slots. setIncludes records that the root (index 0) contains the view_navigationbar
     * layout, whose binding is placed at slot 10.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(17);
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes.setIncludes(0, new String[]{"view_navigationbar"},
                new int[]{10},
                new int[]{R.layout.view_navigationbar});
        sViewsWithIds = new SparseIntArray();
        // Slots 11 to 16 are resolved by id; slot 0 is the root and slot 10 is the include.
        sViewsWithIds.put(R.id.gl_margin_left, 11);
        sViewsWithIds.put(R.id.gl_margin_right, 12);
        sViewsWithIds.put(R.id.gl_buy_margin_left, 13);
        sViewsWithIds.put(R.id.gl_buy_margin_right, 14);
        sViewsWithIds.put(R.id.gl_buy_margin_top, 15);
        sViewsWithIds.put(R.id.img_buy_group, 16);
    }
    // dirty bits: 0x1 navigation bar, 0x2 dark, 0x4 title, 0x8 invalidate all
    public long mDirtyFlags = -1L;
    public final ConstraintLayout rootLayout;

    public VipBannerBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    public VipBannerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count is 1 because the navigation bar binding is observed as local field 0,
        // which onFieldChange handles.
        super(bindingComponent, root, 1
            , (Button) bindings[9]
            , (Guideline) bindings[13]
            , (Guideline) bindings[14]
            , (Guideline) bindings[15]
            , (Guideline) bindings[11]
            , (Guideline) bindings[12]
            , (ConstraintLayout) bindings[5]
            , (ImageView) bindings[1]
            , (ImageView) bindings[7]
            , (ImageView) bindings[16]
            , (ImageView) bindings[2]
            , (TitleBarBinding) bindings[10]
            , (TextView) bindings[6]
            , (TextView) bindings[8]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            );
        this.buyButton.setTag(null);
        this.buyGroup.setTag(null);
        this.bannerImage.setTag(null);
        this.buyImage.setTag(null);
        this.descriptionImage.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(rootLayout.getResources().getString(R.string.tag_main_bg));
        setContainedBinding(this.navigationBar);
        // Each of these four text views gets the tag_no_change string, read from its own
        // resources, as its tag.
        this.titleText.setTag(titleText.getResources().getString(R.string.tag_no_change));
        this.subtitleText.setTag(subtitleText.getResources().getString(R.string.tag_no_change));
        this.privacyText.setTag(privacyText.getResources().getString(R.string.tag_no_change));
        this.restoreText.setTag(restoreText.getResources().getString(R.string.tag_no_change));
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x8L;
        }
        // The included bar is invalidated too, so a full rebind also rebinds the navigation bar.
        this.navigationBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the navigation bar also counts; it is checked outside this lock, since
        // that binding has its own.
        if (this.navigationBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setDark(Boolean dark) {
        this.dark = dark;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setTitle(java.lang.String title) {
        this.title = title;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The same property ids as the setters send: 2 is dark and 4 is title.
        if (2 == variableId) {
            setDark((Boolean) variable);
        } else if (4 == variableId) {
            setTitle((java.lang.String) variable);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Field id 0 means every property of the navigation bar changed. In that case it sets the 0x1
     * bit and returns true so a rebind follows; any other field id returns false and is ignored.
     */
    public final boolean onModelChanged(TitleBarBinding model, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onModelChanged((TitleBarBinding) object, fieldId);
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The values are read after the flags are cleared, so a setter that runs now sets its bit
        // again and a later pass picks it up.
        Boolean dark = this.dark;
        java.lang.String title = this.title;
        int colorPrivacy = 0;
        android.graphics.drawable.Drawable bannerImageBannerDrawable = null;
        int colorGroupSubject = 0;
        int colorWhite = 0;
        android.graphics.drawable.Drawable buyImageBuyDrawable = null;
        int colorFont = 0;
        int colorSubject = 0;
        android.graphics.drawable.Drawable descriptionImageDescriptionDrawable = null;
        int colorButton = 0;

        // 0xa is the dark bit plus the full bit. safeUnbox turns a null dark into false, so with
        // dark unset every pair takes its second resource: for example, titleText gets colorWhite
        // and bannerImage gets vip_banner_dark.
        if ((dirtyFlags & 0xaL) != 0) {
                colorFont = safeUnbox(dark) ? (getColorFromResource(titleText, R.color.black)) : (getColorFromResource(titleText, R.color.colorWhite));
                // Each color is resolved against the view it will be applied to, so that view's
                // resources are used.
                colorGroupSubject = safeUnbox(dark) ? (getColorFromResource(buyGroup, R.color.colorWhite)) : (getColorFromResource(buyGroup, R.color.vip_buy_group_dark));
                colorWhite = safeUnbox(dark) ? (getColorFromResource(restoreText, R.color.btn_vip_restore)) : (getColorFromResource(restoreText, R.color.colorWhite));
                colorSubject = safeUnbox(dark) ? (getColorFromResource(buyButton, R.color.btn_vip_restore)) : (getColorFromResource(buyButton, R.color.colorWhite));
                colorPrivacy = safeUnbox(dark) ? (getColorFromResource(privacyText, R.color.privacy)) : (getColorFromResource(privacyText, R.color.colorWhite));
                colorButton = safeUnbox(dark) ? (getColorFromResource(subtitleText, R.color.black)) : (getColorFromResource(subtitleText, R.color.colorWhite));
                // The drawables are loaded from each target image view's own context.
                buyImageBuyDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(this.buyImage.getContext(), safeUnbox(dark) ? R.drawable.selector_vip_buy_light : R.drawable.selector_vip_buy_dark);
                descriptionImageDescriptionDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(this.descriptionImage.getContext(), safeUnbox(dark) ? R.drawable.vip_description : R.drawable.vip_description_dark);
                bannerImageBannerDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(this.bannerImage.getContext(), safeUnbox(dark) ? R.drawable.vip_banner : R.drawable.vip_banner_dark);
         }
         // 0xc is the title bit plus the full bit. After setDark alone, dirtyFlags is 0x2 and 0x2
         // & 0xc = 0, so the title is not resent; after setTitle, 0x4 & 0xc = 0x4.
         long dirtyFlagsNo = dirtyFlags & 0xcL;
         // Uses the same mask as the computation above, so the views only receive values computed
         // in this pass and never the zero or null defaults.
         if ((dirtyFlags & 0xaL) != 0) {
             this.buyButton.setTextColor(colorSubject);
             // The group background is a plain color drawable built from the computed color.
             androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.buyGroup, androidx.databinding.adapters.Converters.convertColorToDrawable(colorGroupSubject));
             androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.bannerImage, bannerImageBannerDrawable);
             androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.buyImage, buyImageBuyDrawable);
             androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.descriptionImage, descriptionImageDescriptionDrawable);
             this.titleText.setTextColor(colorFont);
             this.subtitleText.setTextColor(colorButton);
             this.privacyText.setTextColor(colorPrivacy);
             this.restoreText.setTextColor(colorWhite);
         }
         if (dirtyFlagsNo != 0) {
             // The title is forwarded through the navigation bar's setter, which in
             // TitleBarBindingImpl flags the title and requests that binding's own rebind.
             this.navigationBar.setTitle(title);
         }
         // Runs the navigation bar's pending bindings on every pass, so a title set just above is
         // applied in this same pass.
         executeBindingsOn(this.navigationBar);
    }
}

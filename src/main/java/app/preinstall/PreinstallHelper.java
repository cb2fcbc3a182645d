/*
 * Copies preinstall attribution values into state held by a Branch instance. The input comes from
 * three places: a system property that names a path, a map of UTM parameters, or a JSON object
 * keyed by this app's package name. loadPreinstallApps only finds the path and hands it to a new
 * thread built from x9.d_2. applyUtmParams and applyPreinstallParams both write into
 * branchInstance.b: campaign and partner values go into its d object, and other per-app keys go
 * into its c object. Both writers first look up stored campaign and partner values through
 * x9.g_2.g(context).f, so a value already stored wins over later input. The class also holds
 * static attribute-id arrays and shared fields that no method here reads.
 */
package app.preinstall;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import io.branch.referral.Branch;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import sandbox.art.sandbox.R;

import v6.w_2;

/**
 * This class contains methods that check for preinstalled apps, and set the preinstall data accordingly.
 */


public final class PreinstallHelper implements b_2, s7.f_2, w_2 {

    /**
     * <p>Reads the preinstall apps path from the system properties and, if it is set, processes it on a
     * background thread.</p>
     */
    public static void loadPreinstallApps(Branch branchInstance, Context context) {
        // A null Branch instance ends the call at once, before any system property is read and
        // before any thread is started.
        if (branchInstance != null) {
            // The path starts as the empty string, so a failed reflective lookup leaves it empty
            // and the isEmpty test below skips the thread.
            String path = "";
            try {
                // SystemProperties is a hidden platform class, so it is reached by reflection. Any
                // failure along the way (class, method or invoke) lands in the empty catch,
                // leaving the path as the empty string.
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method method = c.getMethod("get", String.class);
                // get is static, so the receiver is null. An unset property comes back as an empty
                // string, which the isEmpty test below treats the same as a failed lookup.
                path = (String)method.invoke(null, "io.branch.preinstall.apps.path");
            } catch (Exception ignored) {
            }
            // Only a non-empty path leads to background work. An empty or null path makes the
            // whole call a no-op.
            if (!TextUtils.isEmpty(path)) {
                // A fresh thread is started on each qualifying call and never joined, so this
                // method returns at once. Whatever that thread does with the branch instance and
                // context happens concurrently with the caller.
                new Thread(new x9.d_2(path, branchInstance, context)).start();
            }
        }
    }

    /**
     * Maps utm_campaign to preinstall_campaign and utm_medium to preinstall_partner inside
     * branchInstance.b.d. utmParams must be non-null, since get is called on it directly. Example:
     * with {utm_campaign: spring, utm_medium: store} and nothing stored, d gains
     * preinstall_campaign=spring and preinstall_partner=store. If a partner is already stored,
     * neither value is written, not even the campaign.
     */
    public static void applyUtmParams(Context context, HashMap<String,String> utmParams) {
        Branch branchInstance = Branch.g();
        x9.g_2 preferenceHelper = x9.g_2.g(context);
        // Only apply the UTM values when no preinstall parameters are stored yet
        if (TextUtils.isEmpty(preferenceHelper.f("preinstall_partner")) &&
                TextUtils.isEmpty(preferenceHelper.f("preinstall_campaign"))) {
            // A missing or empty UTM value leaves any existing d entry as it is rather than
            // clearing it. The two keys are checked independently, so one can be set without the
            // other.
            if (!TextUtils.isEmpty(utmParams.get("utm_campaign"))) {
                String campaign = utmParams.get("utm_campaign");
                try {
                    // putOpt replaces an earlier value under the same key in d. With a non-null
                    // String value it does not raise JSONException, so the empty catch does not
                    // hide a lost write here.
                    branchInstance.b.d.putOpt("preinstall_campaign", campaign);
                } catch (JSONException ignored) {
                }
            }
            // The partner slot is filled from utm_medium, not from a utm key with a partner-like
            // name.
            if (!TextUtils.isEmpty(utmParams.get("utm_medium"))) {
                String partner = utmParams.get("utm_medium");
                try {
                    branchInstance.b.d.putOpt("preinstall_partner", partner);
                } catch (JSONException ignored) {
                }
            }
        }
    }

    /**
     * Apply preinstall params to x9.g_2 from a JSONObject.
     * @param paramsJson JSONObject containing preinstall params.
     * @param branchInstance Branch instance to access x9.g_2.
     * @param context Context for querying package manager if needed.
     */
    public static void applyPreinstallParams(JSONObject paramsJson, Branch branchInstance, Context context) {
        // packageName holds the name used to pick this app's entry under "apps". The flag records
        // whether the package manager lookup succeeded; when it did not, the name falls back to
        // the empty string.
        String packageName = null;
        boolean retrieved_package_name = false;
        // Only a top-level key named "apps" whose value is a JSONObject is processed. Every other
        // key, and an "apps" value of another type, is passed over with no effect.
        Iterator<String> keys = paramsJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // A JSONException raised anywhere in this block goes to the outer catch at the end
                // of the loop. That ends work on the current key only, so some app params may
                // already have been applied before the failure.
                if (key.equals("apps") && paramsJson.get(key) instanceof JSONObject) {
                    JSONObject json = paramsJson.getJSONObject(key);
                    // With a null context the flag stays false, so the empty string becomes the
                    // lookup key. Only an entry stored under "" inside "apps" could then match.
                    if (context != null) {
                        try {
                            PackageManager packageManager = context.getPackageManager();
                            // Reads this app's own package name. If the lookup throws, the error
                            // is passed to x9.g_2.a with a message and the empty-string fallback
                            // below is used.
                            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
                            packageName = info.packageName;
                            retrieved_package_name = true;
                        } catch (Exception e) {
                            x9.g_2.a("Error obtaining PackageName", e);
                            retrieved_package_name = false;
                        }
                    }
                    if (retrieved_package_name == false) {
                        packageName = "";
                    }
                    // org.json's get throws JSONException for a missing key rather than returning
                    // null. So when "apps" has no entry for this package, control goes to the
                    // outer catch and moves on to the next top-level key.
                    if (json.get(packageName) == null) {
                        continue;
                    }
                    // This reads the same object as json above. The package-name lookup below
                    // repeats the earlier one and yields the same name under the same conditions.
                    JSONObject appsJson = paramsJson.getJSONObject(key);
                    if (context != null) {
                        try {
                            PackageManager packageManager = context.getPackageManager();
                            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
                            packageName = info.packageName;
                            retrieved_package_name = true;
                        } catch (Exception e) {
                            x9.g_2.a("Error obtaining PackageName", e);
                            retrieved_package_name = false;
                        }
                    }
                    if (retrieved_package_name == false) {
                        packageName = "";
                    }
                    // If the package's entry is not a JSONObject, getJSONObject throws. The outer
                    // catch then skips every param for this app.
                    JSONObject appParams = appsJson.getJSONObject(packageName);
                    // JSONObject contains preinstall parameters for this app
                    Iterator<String> keyIt = appParams.keys();
                    // Each param key of the app's entry is handled on its own. The stored-value
                    // checks read through x9.g_2.g(context) on every pass instead of being cached
                    // before the loop.
                    while(keyIt.hasNext()) {
                        // Extract key-value pairs (e.g. "preinstall_campaign": "test123")
                        String jsonKey = keyIt.next();
                        // Example: with {"apps": {"pkg.name": {"preinstall_campaign": "test123",
                        // "channel": "x"}}}, running as pkg.name with no stored campaign, d gets
                        // preinstall_campaign=test123 and c gets channel=x.
                        if (jsonKey.equals("preinstall_campaign")
                                && TextUtils.isEmpty(x9.g_2.g(context).f("preinstall_campaign"))) {
                            // Only taken over when no value is stored yet; otherwise handled as a generic param
                            String campaign = appParams.get(jsonKey).toString();
                            // Like the UTM path, this overwrites any preinstall_campaign already
                            // in d. Only the value read through f decides whether this branch is
                            // taken.
                            try {
                                branchInstance.b.d.putOpt("preinstall_campaign", campaign);
                            } catch (JSONException ignored) {
                            }
                        }
                        else if (jsonKey.equals("preinstall_partner")
                                && TextUtils.isEmpty(x9.g_2.g(context).f("preinstall_partner"))) {
                            // toString turns any JSON value into text. A JSON null becomes the
                            // string "null", and numbers or nested objects become their JSON form.
                            String partner = appParams.get(jsonKey).toString();
                            try {
                                branchInstance.b.d.putOpt("preinstall_partner", partner);
                            } catch (JSONException ignored) {
                            }
                        }
                        else {
                            // Any other param is put into the generic params
                            String value = appParams.get(jsonKey).toString();
                            // Generic params go into the c object of branchInstance.b, separate
                            // from d, where the campaign and partner values are held.
                            x9.g_2 preferenceHelper = branchInstance.b;
                            if (preferenceHelper.c.has(jsonKey) && value == null) {
                                preferenceHelper.c.remove(jsonKey);
                            }
                            try {
                                // put replaces an existing entry with the same key. If the same
                                // key is applied twice, the last value read wins, for example
                                // channel=x followed by channel=y leaves y.
                                preferenceHelper.c.put(jsonKey, value);
                            } catch (JSONException ignored) {
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Continue to next key if this one fails
            }
        }
    }

    /**
     * Created once during class initialisation and shared by every caller that reads this field.
     */
    public static final PreinstallHelper sharedInstance_ = new PreinstallHelper();
    /**
     * Starts as null. No method in this class assigns it.
     */
    public static String lastPreinstallValue;

    /**
     * Starts as null and is a separate field from sharedInstance_. Nothing in this class sets it.
     */
    public static PreinstallHelper helper_ = null;


    /**
     * The public no-argument constructor lets other code create instances besides sharedInstance_.
     */
    public PreinstallHelper() { }




    /**
     * Returns its argument unchanged; for example, 16 in gives 16 out. Any caller going through
     * the interface sees no adjustment of the value.
     */
    @Override
    public int zza(int currentcap) {
        return currentcap;
    }

    /**
     * An attribute id array from the app's R class. The names after the layout_ prefix run in
     * alphabetical order. Whatever reads an entry by position depends on that order, so adding or
     * removing an id shifts the positions of everything after it.
     */
    public static final int[] percentLayoutAttrs = {
        R.attr.layout_aspectRatio,
                R.attr.layout_heightPercent,
                R.attr.layout_marginBottomPercent,
                R.attr.layout_marginEndPercent,
                R.attr.layout_marginLeftPercent,
                R.attr.layout_marginPercent,
                R.attr.layout_marginRightPercent,
                R.attr.layout_marginStartPercent,
                R.attr.layout_marginTopPercent,
                R.attr.layout_widthPercent};

    /**
     * Attribute ids from androidx.transition.R in alphabetical order of name. The array shares
     * several names with toolbarAttrs, such as the contentInset group, logo, popupTheme and title,
     * but at different positions.
     */
    public static final int[] actionBarAttrs = {
        androidx.transition.R.attr.background,
                androidx.transition.R.attr.backgroundSplit,
                androidx.transition.R.attr.backgroundStacked,
                androidx.transition.R.attr.contentInsetEnd,
                androidx.transition.R.attr.contentInsetEndWithActions,
                androidx.transition.R.attr.contentInsetLeft,
                androidx.transition.R.attr.contentInsetRight,
                androidx.transition.R.attr.contentInsetStart,
                androidx.transition.R.attr.contentInsetStartWithNavigation,
                androidx.transition.R.attr.customNavigationLayout,
                androidx.transition.R.attr.displayOptions,
                androidx.transition.R.attr.divider,
                androidx.transition.R.attr.elevation,
                androidx.transition.R.attr.height,
                androidx.transition.R.attr.hideOnContentScroll,
                androidx.transition.R.attr.homeAsUpIndicator,
                androidx.transition.R.attr.homeLayout,
                androidx.transition.R.attr.icon,
                androidx.transition.R.attr.indeterminateProgressStyle,
                androidx.transition.R.attr.itemPadding,
                androidx.transition.R.attr.logo,
                androidx.transition.R.attr.navigationMode,
                androidx.transition.R.attr.popupTheme,
                androidx.transition.R.attr.progressBarPadding,
                androidx.transition.R.attr.progressBarStyle,
                androidx.transition.R.attr.subtitle,
                androidx.transition.R.attr.subtitleTextStyle,
                androidx.transition.R.attr.title,
                androidx.transition.R.attr.titleTextStyle};

    /**
     * A one-entry array holding only android.R.attr.layout_gravity, so its single position is
     * zero.
     */
    public static final int[] gravityAttrs = {
        android.R.attr.layout_gravity};

    /**
     * A one-entry array holding only android.R.attr.minWidth.
     */
    public static final int[] minWidthAttrs = {
        android.R.attr.minWidth};

    /**
     * Six ids, all of which also appear in actionBarAttrs, except closeItemLayout.
     */
    public static final int[] actionModeAttrs = {
        androidx.transition.R.attr.background,
                androidx.transition.R.attr.backgroundSplit,
                androidx.transition.R.attr.closeItemLayout,
                androidx.transition.R.attr.height,
                androidx.transition.R.attr.subtitleTextStyle,
                androidx.transition.R.attr.titleTextStyle};

    /**
     * The android.R.attr.layout id comes first, followed by androidx.transition.R ids in
     * alphabetical order.
     */
    public static final int[] alertDialogAttrs = {
        android.R.attr.layout,
                androidx.transition.R.attr.buttonIconDimen,
                androidx.transition.R.attr.buttonPanelSideLayout,
                androidx.transition.R.attr.listItemLayout,
                androidx.transition.R.attr.listLayout,
                androidx.transition.R.attr.multiChoiceItemLayout,
                androidx.transition.R.attr.showTitle,
                androidx.transition.R.attr.singleChoiceItemLayout};

    /**
     * The framework src id comes first, then the srcCompat, tint and tintMode ids from
     * androidx.transition.R.
     */
    public static final int[] imageViewAttrs = {
        android.R.attr.src,
                androidx.transition.R.attr.srcCompat,
                androidx.transition.R.attr.tint,
                androidx.transition.R.attr.tintMode};

    /**
     * The framework thumb id, then the three tick mark ids. The thumb id also appears in
     * switchAttrs.
     */
    public static final int[] seekBarAttrs = {
        android.R.attr.thumb,
                androidx.transition.R.attr.tickMark,
                androidx.transition.R.attr.tickMarkTint,
                androidx.transition.R.attr.tickMarkTintMode};

    /**
     * Made up only of framework ids: textAppearance followed by six drawable position ids.
     */
    public static final int[] textHelperAttrs = {
        android.R.attr.textAppearance,
                android.R.attr.drawableTop,
                android.R.attr.drawableBottom,
                android.R.attr.drawableLeft,
                android.R.attr.drawableRight,
                android.R.attr.drawableStart,
                android.R.attr.drawableEnd};

    /**
     * Mixes ids from three sources. After the framework textAppearance id, app R and
     * androidx.transition.R names interleave in alphabetical order, with the drawable...Compat
     * group (app R) falling between the autoSize and firstBaseline groups. Positions do not match
     * textAppearanceAttrs: there, index 0 is textSize rather than textAppearance.
     */
    public static final int[] textViewAttrs = {
        android.R.attr.textAppearance,
                androidx.transition.R.attr.autoSizeMaxTextSize,
                androidx.transition.R.attr.autoSizeMinTextSize,
                androidx.transition.R.attr.autoSizePresetSizes,
                androidx.transition.R.attr.autoSizeStepGranularity,
                androidx.transition.R.attr.autoSizeTextType,
                R.attr.drawableBottomCompat,
                R.attr.drawableEndCompat,
                R.attr.drawableLeftCompat,
                R.attr.drawableRightCompat,
                R.attr.drawableStartCompat,
                R.attr.drawableTint,
                R.attr.drawableTintMode,
                R.attr.drawableTopCompat,
                R.attr.emojiCompatEnabled,
                androidx.transition.R.attr.firstBaselineToTopHeight,
                androidx.transition.R.attr.fontFamily,
                androidx.transition.R.attr.fontVariationSettings,
                androidx.transition.R.attr.lastBaselineToBottomHeight,
                androidx.transition.R.attr.lineHeight,
                androidx.transition.R.attr.textAllCaps,
                R.attr.textLocale};

    /**
     * The two framework ids lead, followed by app R and androidx.transition.R names in one
     * alphabetical sequence; for example, actionModeCloseContentDescription from app R sits
     * between two androidx.transition.R entries. Inserting an id means finding its alphabetical
     * place, not appending it at the end.
     */
    public static final int[] themeAttrs = {
        android.R.attr.windowIsFloating,
                android.R.attr.windowAnimationStyle,
                androidx.transition.R.attr.actionBarDivider,
                androidx.transition.R.attr.actionBarItemBackground,
                androidx.transition.R.attr.actionBarPopupTheme,
                androidx.transition.R.attr.actionBarSize,
                androidx.transition.R.attr.actionBarSplitStyle,
                androidx.transition.R.attr.actionBarStyle,
                androidx.transition.R.attr.actionBarTabBarStyle,
                androidx.transition.R.attr.actionBarTabStyle,
                androidx.transition.R.attr.actionBarTabTextStyle,
                androidx.transition.R.attr.actionBarTheme,
                androidx.transition.R.attr.actionBarWidgetTheme,
                androidx.transition.R.attr.actionButtonStyle,
                androidx.transition.R.attr.actionDropDownStyle,
                androidx.transition.R.attr.actionMenuTextAppearance,
                androidx.transition.R.attr.actionMenuTextColor,
                androidx.transition.R.attr.actionModeBackground,
                androidx.transition.R.attr.actionModeCloseButtonStyle,
                R.attr.actionModeCloseContentDescription,
                androidx.transition.R.attr.actionModeCloseDrawable,
                androidx.transition.R.attr.actionModeCopyDrawable,
                androidx.transition.R.attr.actionModeCutDrawable,
                androidx.transition.R.attr.actionModeFindDrawable,
                androidx.transition.R.attr.actionModePasteDrawable,
                androidx.transition.R.attr.actionModePopupWindowStyle,
                androidx.transition.R.attr.actionModeSelectAllDrawable,
                androidx.transition.R.attr.actionModeShareDrawable,
                androidx.transition.R.attr.actionModeSplitBackground,
                androidx.transition.R.attr.actionModeStyle,
                R.attr.actionModeTheme,
                androidx.transition.R.attr.actionModeWebSearchDrawable,
                androidx.transition.R.attr.actionOverflowButtonStyle,
                androidx.transition.R.attr.actionOverflowMenuStyle,
                androidx.transition.R.attr.activityChooserViewStyle,
                androidx.transition.R.attr.alertDialogButtonGroupStyle,
                androidx.transition.R.attr.alertDialogCenterButtons,
                androidx.transition.R.attr.alertDialogStyle,
                androidx.transition.R.attr.alertDialogTheme,
                androidx.transition.R.attr.autoCompleteTextViewStyle,
                androidx.transition.R.attr.borderlessButtonStyle,
                androidx.transition.R.attr.buttonBarButtonStyle,
                androidx.transition.R.attr.buttonBarNegativeButtonStyle,
                androidx.transition.R.attr.buttonBarNeutralButtonStyle,
                androidx.transition.R.attr.buttonBarPositiveButtonStyle,
                androidx.transition.R.attr.buttonBarStyle,
                androidx.transition.R.attr.buttonStyle,
                androidx.transition.R.attr.buttonStyleSmall,
                androidx.transition.R.attr.checkboxStyle,
                androidx.transition.R.attr.checkedTextViewStyle,
                androidx.transition.R.attr.colorAccent,
                androidx.transition.R.attr.colorBackgroundFloating,
                androidx.transition.R.attr.colorButtonNormal,
                androidx.transition.R.attr.colorControlActivated,
                androidx.transition.R.attr.colorControlHighlight,
                androidx.transition.R.attr.colorControlNormal,
                androidx.transition.R.attr.colorError,
                androidx.transition.R.attr.colorPrimary,
                androidx.transition.R.attr.colorPrimaryDark,
                androidx.transition.R.attr.colorSwitchThumbNormal,
                androidx.transition.R.attr.controlBackground,
                androidx.transition.R.attr.dialogCornerRadius,
                androidx.transition.R.attr.dialogPreferredPadding,
                androidx.transition.R.attr.dialogTheme,
                androidx.transition.R.attr.dividerHorizontal,
                androidx.transition.R.attr.dividerVertical,
                androidx.transition.R.attr.dropDownListViewStyle,
                androidx.transition.R.attr.dropdownListPreferredItemHeight,
                androidx.transition.R.attr.editTextBackground,
                androidx.transition.R.attr.editTextColor,
                androidx.transition.R.attr.editTextStyle,
                androidx.transition.R.attr.homeAsUpIndicator,
                androidx.transition.R.attr.imageButtonStyle,
                androidx.transition.R.attr.listChoiceBackgroundIndicator,
                R.attr.listChoiceIndicatorMultipleAnimated,
                R.attr.listChoiceIndicatorSingleAnimated,
                androidx.transition.R.attr.listDividerAlertDialog,
                androidx.transition.R.attr.listMenuViewStyle,
                androidx.transition.R.attr.listPopupWindowStyle,
                androidx.transition.R.attr.listPreferredItemHeight,
                androidx.transition.R.attr.listPreferredItemHeightLarge,
                androidx.transition.R.attr.listPreferredItemHeightSmall,
                R.attr.listPreferredItemPaddingEnd,
                androidx.transition.R.attr.listPreferredItemPaddingLeft,
                androidx.transition.R.attr.listPreferredItemPaddingRight,
                R.attr.listPreferredItemPaddingStart,
                androidx.transition.R.attr.panelBackground,
                androidx.transition.R.attr.panelMenuListTheme,
                androidx.transition.R.attr.panelMenuListWidth,
                androidx.transition.R.attr.popupMenuStyle,
                androidx.transition.R.attr.popupWindowStyle,
                androidx.transition.R.attr.radioButtonStyle,
                androidx.transition.R.attr.ratingBarStyle,
                androidx.transition.R.attr.ratingBarStyleIndicator,
                androidx.transition.R.attr.ratingBarStyleSmall,
                androidx.transition.R.attr.searchViewStyle,
                androidx.transition.R.attr.seekBarStyle,
                androidx.transition.R.attr.selectableItemBackground,
                androidx.transition.R.attr.selectableItemBackgroundBorderless,
                androidx.transition.R.attr.spinnerDropDownItemStyle,
                androidx.transition.R.attr.spinnerStyle,
                androidx.transition.R.attr.switchStyle,
                androidx.transition.R.attr.textAppearanceLargePopupMenu,
                androidx.transition.R.attr.textAppearanceListItem,
                androidx.transition.R.attr.textAppearanceListItemSecondary,
                androidx.transition.R.attr.textAppearanceListItemSmall,
                androidx.transition.R.attr.textAppearancePopupMenuHeader,
                androidx.transition.R.attr.textAppearanceSearchResultSubtitle,
                androidx.transition.R.attr.textAppearanceSearchResultTitle,
                androidx.transition.R.attr.textAppearanceSmallPopupMenu,
                androidx.transition.R.attr.textColorAlertDialogListItem,
                androidx.transition.R.attr.textColorSearchUrl,
                androidx.transition.R.attr.toolbarNavigationButtonStyle,
                androidx.transition.R.attr.toolbarStyle,
                androidx.transition.R.attr.tooltipForegroundColor,
                androidx.transition.R.attr.tooltipFrameBackground,
                androidx.transition.R.attr.viewInflaterClass,
                androidx.transition.R.attr.windowActionBar,
                androidx.transition.R.attr.windowActionBarOverlay,
                androidx.transition.R.attr.windowActionModeOverlay,
                androidx.transition.R.attr.windowFixedHeightMajor,
                androidx.transition.R.attr.windowFixedHeightMinor,
                androidx.transition.R.attr.windowFixedWidthMajor,
                androidx.transition.R.attr.windowFixedWidthMinor,
                androidx.transition.R.attr.windowMinWidthMajor,
                androidx.transition.R.attr.windowMinWidthMinor,
                androidx.transition.R.attr.windowNoTitle};

    /**
     * A one-entry array holding the allowStacking id.
     */
    public static final int[] stackingAttrs = {
        androidx.transition.R.attr.allowStacking};

    /**
     * The framework checkMark id first, then three app R ids with the checkMark prefix.
     */
    public static final int[] checkableAttrs = {
        android.R.attr.checkMark,
                R.attr.checkMarkCompat,
                R.attr.checkMarkTint,
                R.attr.checkMarkTintMode};

    /**
     * The framework button id, then buttonCompat from app R, then the buttonTint pair from
     * androidx.transition.R.
     */
    public static final int[] compoundButtonAttrs = {
        android.R.attr.button,
                R.attr.buttonCompat,
                androidx.transition.R.attr.buttonTint,
                androidx.transition.R.attr.buttonTintMode};

    /**
     * Five framework ids followed by four androidx.transition.R ids. It shares the divider name
     * with actionBarAttrs.
     */
    public static final int[] linearLayoutAttrs = {
        android.R.attr.gravity,
                android.R.attr.orientation,
                android.R.attr.baselineAligned,
                android.R.attr.baselineAlignedChildIndex,
                android.R.attr.weightSum,
                androidx.transition.R.attr.divider,
                androidx.transition.R.attr.dividerPadding,
                androidx.transition.R.attr.measureWithLargestChild,
                androidx.transition.R.attr.showDividers};

    /**
     * Only the two framework drop-down offset ids, horizontal first.
     */
    public static final int[] listPopupAttrs = {
        android.R.attr.dropDownHorizontalOffset,
                android.R.attr.dropDownVerticalOffset};

    /**
     * Six framework ids, all of which also appear in menuItemAttrs, though at different positions.
     */
    public static final int[] menuGroupAttrs = {
        android.R.attr.enabled,
                android.R.attr.id,
                android.R.attr.visible,
                android.R.attr.menuCategory,
                android.R.attr.orderInCategory,
                android.R.attr.checkableBehavior};

    /**
     * Thirteen framework ids, then ten androidx.transition.R ids in alphabetical order, giving
     * twenty-three entries.
     */
    public static final int[] menuItemAttrs = {
        android.R.attr.icon,
                android.R.attr.enabled,
                android.R.attr.id,
                android.R.attr.checked,
                android.R.attr.visible,
                android.R.attr.menuCategory,
                android.R.attr.orderInCategory,
                android.R.attr.title,
                android.R.attr.titleCondensed,
                android.R.attr.alphabeticShortcut,
                android.R.attr.numericShortcut,
                android.R.attr.checkable,
                android.R.attr.onClick,
                androidx.transition.R.attr.actionLayout,
                androidx.transition.R.attr.actionProviderClass,
                androidx.transition.R.attr.actionViewClass,
                androidx.transition.R.attr.alphabeticModifiers,
                androidx.transition.R.attr.contentDescription,
                androidx.transition.R.attr.iconTint,
                androidx.transition.R.attr.iconTintMode,
                androidx.transition.R.attr.numericModifiers,
                androidx.transition.R.attr.showAsAction,
                androidx.transition.R.attr.tooltipText};

    /**
     * Seven framework ids, then preserveIconSpacing and subMenuArrow from androidx.transition.R.
     */
    public static final int[] menuViewAttrs = {
        android.R.attr.windowAnimationStyle,
                android.R.attr.itemTextAppearance,
                android.R.attr.horizontalDivider,
                android.R.attr.verticalDivider,
                android.R.attr.headerBackground,
                android.R.attr.itemBackground,
                android.R.attr.itemIconDisabledAlpha,
                androidx.transition.R.attr.preserveIconSpacing,
                androidx.transition.R.attr.subMenuArrow};

    /**
     * The framework popupBackground and popupAnimationStyle ids, then overlapAnchor.
     */
    public static final int[] popupWindowAttrs = {
        android.R.attr.popupBackground,
                android.R.attr.popupAnimationStyle,
                androidx.transition.R.attr.overlapAnchor};

    /**
     * Two androidx.transition.R ids about padding, bottom before top, matching alphabetical order.
     */
    public static final int[] buttonBarLayoutAttrs = {
        androidx.transition.R.attr.paddingBottomNoButtons,
                androidx.transition.R.attr.paddingTopNoTitle};

    /**
     * Four framework ids, then thirteen androidx.transition.R ids running alphabetically from
     * closeIcon to voiceIcon.
     */
    public static final int[] searchViewAttrs = {
        android.R.attr.focusable,
                android.R.attr.maxWidth,
                android.R.attr.inputType,
                android.R.attr.imeOptions,
                androidx.transition.R.attr.closeIcon,
                androidx.transition.R.attr.commitIcon,
                androidx.transition.R.attr.defaultQueryHint,
                androidx.transition.R.attr.goIcon,
                androidx.transition.R.attr.iconifiedByDefault,
                androidx.transition.R.attr.layout,
                androidx.transition.R.attr.queryBackground,
                androidx.transition.R.attr.queryHint,
                androidx.transition.R.attr.searchHintIcon,
                androidx.transition.R.attr.searchIcon,
                androidx.transition.R.attr.submitBackground,
                androidx.transition.R.attr.suggestionRowLayout,
                androidx.transition.R.attr.voiceIcon};

    /**
     * Four framework ids, then popupTheme, which also appears in actionBarAttrs and toolbarAttrs.
     */
    public static final int[] spinnerAttrs = {
        android.R.attr.entries,
                android.R.attr.popupBackground,
                android.R.attr.prompt,
                android.R.attr.dropDownWidth,
                androidx.transition.R.attr.popupTheme};

    /**
     * Three framework ids (textOn, textOff, thumb), then eleven androidx.transition.R ids in
     * alphabetical order.
     */
    public static final int[] switchAttrs = {
        android.R.attr.textOn,
                android.R.attr.textOff,
                android.R.attr.thumb,
                androidx.transition.R.attr.showText,
                androidx.transition.R.attr.splitTrack,
                androidx.transition.R.attr.switchMinWidth,
                androidx.transition.R.attr.switchPadding,
                androidx.transition.R.attr.switchTextAppearance,
                androidx.transition.R.attr.thumbTextPadding,
                androidx.transition.R.attr.thumbTint,
                androidx.transition.R.attr.thumbTintMode,
                androidx.transition.R.attr.track,
                androidx.transition.R.attr.trackTint,
                androidx.transition.R.attr.trackTintMode};

    /**
     * Twelve framework ids, then fontFamily, fontVariationSettings and textAllCaps from
     * androidx.transition.R, then textLocale from app R. The fontFamily name appears twice, once
     * from each source, so the two entries are distinct ids.
     */
    public static final int[] textAppearanceAttrs = {
        android.R.attr.textSize,
                android.R.attr.typeface,
                android.R.attr.textStyle,
                android.R.attr.textColor,
                android.R.attr.textColorHint,
                android.R.attr.textColorLink,
                android.R.attr.shadowColor,
                android.R.attr.shadowDx,
                android.R.attr.shadowDy,
                android.R.attr.shadowRadius,
                android.R.attr.fontFamily,
                android.R.attr.textFontWeight,
                androidx.transition.R.attr.fontFamily,
                androidx.transition.R.attr.fontVariationSettings,
                androidx.transition.R.attr.textAllCaps,
                R.attr.textLocale};

    /**
     * The framework gravity and minHeight ids come first. The rest run alphabetically, with menu
     * from app R placed among the androidx.transition.R names.
     */
    public static final int[] toolbarAttrs = {
        android.R.attr.gravity,
                android.R.attr.minHeight,
                androidx.transition.R.attr.buttonGravity,
                androidx.transition.R.attr.collapseContentDescription,
                androidx.transition.R.attr.collapseIcon,
                androidx.transition.R.attr.contentInsetEnd,
                androidx.transition.R.attr.contentInsetEndWithActions,
                androidx.transition.R.attr.contentInsetLeft,
                androidx.transition.R.attr.contentInsetRight,
                androidx.transition.R.attr.contentInsetStart,
                androidx.transition.R.attr.contentInsetStartWithNavigation,
                androidx.transition.R.attr.logo,
                androidx.transition.R.attr.logoDescription,
                androidx.transition.R.attr.maxButtonHeight,
                R.attr.menu,
                androidx.transition.R.attr.navigationContentDescription,
                androidx.transition.R.attr.navigationIcon,
                androidx.transition.R.attr.popupTheme,
                androidx.transition.R.attr.subtitle,
                androidx.transition.R.attr.subtitleTextAppearance,
                androidx.transition.R.attr.subtitleTextColor,
                androidx.transition.R.attr.title,
                androidx.transition.R.attr.titleMargin,
                androidx.transition.R.attr.titleMarginBottom,
                androidx.transition.R.attr.titleMarginEnd,
                androidx.transition.R.attr.titleMarginStart,
                androidx.transition.R.attr.titleMarginTop,
                androidx.transition.R.attr.titleMargins,
                androidx.transition.R.attr.titleTextAppearance,
                androidx.transition.R.attr.titleTextColor};

    /**
     * Framework theme and focusable first, then paddingEnd, paddingStart and theme from
     * androidx.transition.R. So theme appears twice, once from each source.
     */
    public static final int[] themedViewAttrs = {
        android.R.attr.theme,
                android.R.attr.focusable,
                androidx.transition.R.attr.paddingEnd,
                androidx.transition.R.attr.paddingStart,
                androidx.transition.R.attr.theme};

    /**
     * The framework background id, then the backgroundTint pair.
     */
    public static final int[] backgroundTintAttrs = {
        android.R.attr.background,
                androidx.transition.R.attr.backgroundTint,
                androidx.transition.R.attr.backgroundTintMode};

    /**
     * Three framework ids: id, layout and inflatedId, in that order.
     */
    public static final int[] viewStubAttrs = {
        android.R.attr.id,
                android.R.attr.layout,
                android.R.attr.inflatedId};

    /**
     * Twenty-nine app R ids in alphabetical order. Compared with draweeViewAttrs, it lacks
     * actualImageResource and actualImageUri. So actualImageScaleType sits at index 0 here but at
     * index 1 there, and positions cannot be shared between the two arrays.
     */
    public static final int[] hierarchyAttrs = {
        R.attr.actualImageScaleType,
                R.attr.backgroundImage,
                R.attr.fadeDuration,
                R.attr.failureImage,
                R.attr.failureImageScaleType,
                R.attr.overlayImage,
                R.attr.placeholderImage,
                R.attr.placeholderImageScaleType,
                R.attr.pressedStateOverlayImage,
                R.attr.progressBarAutoRotateInterval,
                R.attr.progressBarImage,
                R.attr.progressBarImageScaleType,
                R.attr.retryImage,
                R.attr.retryImageScaleType,
                R.attr.roundAsCircle,
                R.attr.roundBottomEnd,
                R.attr.roundBottomLeft,
                R.attr.roundBottomRight,
                R.attr.roundBottomStart,
                R.attr.roundTopEnd,
                R.attr.roundTopLeft,
                R.attr.roundTopRight,
                R.attr.roundTopStart,
                R.attr.roundWithOverlayColor,
                R.attr.roundedCornerRadius,
                R.attr.roundingBorderColor,
                R.attr.roundingBorderPadding,
                R.attr.roundingBorderWidth,
                R.attr.viewAspectRatio};

    /**
     * The hierarchyAttrs names plus actualImageResource and actualImageUri, for thirty-one entries
     * in alphabetical order. From backgroundImage onward, each index is two higher than in
     * hierarchyAttrs.
     */
    public static final int[] draweeViewAttrs = {
        R.attr.actualImageResource,
                R.attr.actualImageScaleType,
                R.attr.actualImageUri,
                R.attr.backgroundImage,
                R.attr.fadeDuration,
                R.attr.failureImage,
                R.attr.failureImageScaleType,
                R.attr.overlayImage,
                R.attr.placeholderImage,
                R.attr.placeholderImageScaleType,
                R.attr.pressedStateOverlayImage,
                R.attr.progressBarAutoRotateInterval,
                R.attr.progressBarImage,
                R.attr.progressBarImageScaleType,
                R.attr.retryImage,
                R.attr.retryImageScaleType,
                R.attr.roundAsCircle,
                R.attr.roundBottomEnd,
                R.attr.roundBottomLeft,
                R.attr.roundBottomRight,
                R.attr.roundBottomStart,
                R.attr.roundTopEnd,
                R.attr.roundTopLeft,
                R.attr.roundTopRight,
                R.attr.roundTopStart,
                R.attr.roundWithOverlayColor,
                R.attr.roundedCornerRadius,
                R.attr.roundingBorderColor,
                R.attr.roundingBorderPadding,
                R.attr.roundingBorderWidth,
                R.attr.viewAspectRatio};

    /**
     * A static flag that starts as false. No method in this class reads or writes it.
     */
    public static boolean enabled;

    /**
     * Built once during class initialisation and shared through this field by all users of the
     * class.
     */
    public static final c4.c_2 pool = new c4.c_2(3);
}

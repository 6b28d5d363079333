/*
 * Gathers static helpers for a camera app: it turns aspect-ratio settings into short strings and
 * back, builds a readable name for a USB device from its ids and a cached database lookup, and
 * clamps numbers. It also lowercases ASCII text, maps indexes to EXIF orientation values and wraps
 * or unwraps Kotlin Result failures. The strings formatAspectRatio writes are the forms
 * parseAspectRatio reads. describeUsbDevice keys UsbDataCache's shared cache by the same
 * zero-padded hex pair that vendorProductId returns. Checked failures from a future or the cache
 * pass up unchanged through rethrowUnchecked, with no wrapper exception.
 */
package app.util.device;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Rational;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import app.camera.settings.AnamorphicPixelRatio;
import app.camera.settings.AspectRatio;
import app.camera.settings.VideoAspectRatioProvider;
import app.camera.settings.RationalAspectRatio;
import app.camera.settings.VideoRatioCalculator;



import com.google.common.util.concurrent.UncheckedExecutionException;

import com.google.common.util.concurrent.ExecutionError;


import app.usb.UsbDataCache;
import app.usb.UsbDatabaseLoader;



import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import java.util.Collections;





import kotlin.Result;
import kotlin.ResultKt;




public final class CameraUtils {
    public static CameraUtils instance;
    /**
     * INSTANCE and sharedInstance are two separate objects, both created when the class loads;
     * only createEmptySet and now need an instance.
     */
    public static final CameraUtils INSTANCE = new CameraUtils();
    /**
     * Each array lists attribute ids in a fixed order. If one is passed to obtainStyledAttributes,
     * an attribute's index in the returned TypedArray is its position here, so reordering or
     * inserting entries shifts every later index.
     */
    public static final int[] CircularProgressIndicator = {android.R.attr.indeterminate, pl.seltavan.R.attr.hideAnimationBehavior, pl.seltavan.R.attr.indicatorColor, pl.seltavan.R.attr.minHideDelay, pl.seltavan.R.attr.showAnimationBehavior, pl.seltavan.R.attr.showDelay, pl.seltavan.R.attr.trackColor, pl.seltavan.R.attr.trackCornerRadius, pl.seltavan.R.attr.trackThickness};
    public static final int[] Chip = {android.R.attr.textAppearance, android.R.attr.textSize, android.R.attr.textColor, android.R.attr.ellipsize, android.R.attr.maxWidth, android.R.attr.text, android.R.attr.checkable, pl.seltavan.R.attr.checkedIcon, pl.seltavan.R.attr.checkedIconEnabled, pl.seltavan.R.attr.checkedIconTint, pl.seltavan.R.attr.checkedIconVisible, pl.seltavan.R.attr.chipBackgroundColor, pl.seltavan.R.attr.chipCornerRadius, pl.seltavan.R.attr.chipEndPadding, pl.seltavan.R.attr.chipIcon, pl.seltavan.R.attr.chipIconEnabled, pl.seltavan.R.attr.chipIconSize, pl.seltavan.R.attr.chipIconTint, pl.seltavan.R.attr.chipIconVisible, pl.seltavan.R.attr.chipMinHeight, pl.seltavan.R.attr.chipMinTouchTargetSize, pl.seltavan.R.attr.chipStartPadding, pl.seltavan.R.attr.chipStrokeColor, pl.seltavan.R.attr.chipStrokeWidth, pl.seltavan.R.attr.chipSurfaceColor, pl.seltavan.R.attr.closeIcon, pl.seltavan.R.attr.closeIconEnabled, pl.seltavan.R.attr.closeIconEndPadding, pl.seltavan.R.attr.closeIconSize, pl.seltavan.R.attr.closeIconStartPadding, pl.seltavan.R.attr.closeIconTint, pl.seltavan.R.attr.closeIconVisible, pl.seltavan.R.attr.ensureMinTouchTargetSize, pl.seltavan.R.attr.hideMotionSpec, pl.seltavan.R.attr.iconEndPadding, pl.seltavan.R.attr.iconStartPadding, pl.seltavan.R.attr.rippleColor, pl.seltavan.R.attr.shapeAppearance, pl.seltavan.R.attr.shapeAppearanceOverlay, pl.seltavan.R.attr.showMotionSpec, pl.seltavan.R.attr.textEndPadding, pl.seltavan.R.attr.textStartPadding};
    public static final int[] ChipGroup = {pl.seltavan.R.attr.checkedChip, pl.seltavan.R.attr.chipSpacing, pl.seltavan.R.attr.chipSpacingHorizontal, pl.seltavan.R.attr.chipSpacingVertical, pl.seltavan.R.attr.selectionRequired, pl.seltavan.R.attr.singleLine, pl.seltavan.R.attr.singleSelection};
    public static final int[] CircularProgressIndicator_Medium = {pl.seltavan.R.attr.indicatorDirectionCircular, pl.seltavan.R.attr.indicatorInset, pl.seltavan.R.attr.indicatorSize};
    public static final int[] ClockFaceView = {pl.seltavan.R.attr.clockFaceBackgroundColor, pl.seltavan.R.attr.clockNumberTextColor};
    public static final int[] ClockHandView = {pl.seltavan.R.attr.clockHandColor, pl.seltavan.R.attr.materialCircleRadius, pl.seltavan.R.attr.selectorSize};
    public static final int[] FloatingActionButton_Behavior_Layout = {pl.seltavan.R.attr.behavior_autoHide, pl.seltavan.R.attr.behavior_autoShrink};
    public static final int[] FloatingActionButton_Behavior_Layout2 = {pl.seltavan.R.attr.behavior_autoHide};
    public static final int[] FlowLayout = {pl.seltavan.R.attr.itemSpacing, pl.seltavan.R.attr.lineSpacing};
    public static final int[] ForegroundLinearLayout = {android.R.attr.foreground, android.R.attr.foregroundGravity, pl.seltavan.R.attr.foregroundInsidePadding};
    public static final int[] MaterialButton = {android.R.attr.background, android.R.attr.insetLeft, android.R.attr.insetRight, android.R.attr.insetTop, android.R.attr.insetBottom, android.R.attr.checkable, pl.seltavan.R.attr.backgroundTint, pl.seltavan.R.attr.backgroundTintMode, pl.seltavan.R.attr.cornerRadius, pl.seltavan.R.attr.elevation, pl.seltavan.R.attr.icon, pl.seltavan.R.attr.iconGravity, pl.seltavan.R.attr.iconPadding, pl.seltavan.R.attr.iconSize, pl.seltavan.R.attr.iconTint, pl.seltavan.R.attr.iconTintMode, pl.seltavan.R.attr.rippleColor, pl.seltavan.R.attr.shapeAppearance, pl.seltavan.R.attr.shapeAppearanceOverlay, pl.seltavan.R.attr.strokeColor, pl.seltavan.R.attr.strokeWidth};
    public static final int[] MaterialButtonToggleGroup = {pl.seltavan.R.attr.checkedButton, pl.seltavan.R.attr.selectionRequired, pl.seltavan.R.attr.singleSelection};
    public static final int[] MaterialCalendar = {android.R.attr.windowFullscreen, pl.seltavan.R.attr.dayInvalidStyle, pl.seltavan.R.attr.daySelectedStyle, pl.seltavan.R.attr.dayStyle, pl.seltavan.R.attr.dayTodayStyle, pl.seltavan.R.attr.nestedScrollable, pl.seltavan.R.attr.rangeFillColor, pl.seltavan.R.attr.yearSelectedStyle, pl.seltavan.R.attr.yearStyle, pl.seltavan.R.attr.yearTodayStyle};
    public static final int[] MaterialCalendarItem = {android.R.attr.insetLeft, android.R.attr.insetRight, android.R.attr.insetTop, android.R.attr.insetBottom, pl.seltavan.R.attr.itemFillColor, pl.seltavan.R.attr.itemShapeAppearance, pl.seltavan.R.attr.itemShapeAppearanceOverlay, pl.seltavan.R.attr.itemStrokeColor, pl.seltavan.R.attr.itemStrokeWidth, pl.seltavan.R.attr.itemTextColor};
    public static final int[] MaterialRadioButton = {pl.seltavan.R.attr.buttonTint, pl.seltavan.R.attr.useMaterialThemeColors};
    public static final int[] MaterialSwitch = {pl.seltavan.R.attr.shapeAppearance, pl.seltavan.R.attr.shapeAppearanceOverlay};
    public static final int[] MaterialTextAppearance = {android.R.attr.letterSpacing, android.R.attr.lineHeight, pl.seltavan.R.attr.lineHeight};
    public static final int[] MaterialTextView = {android.R.attr.textAppearance, android.R.attr.lineHeight, pl.seltavan.R.attr.lineHeight};
    public static final int[] MockView = {pl.seltavan.R.attr.materialCircleRadius};
    public static final int[] Motion = {pl.seltavan.R.attr.behavior_overlapTop};
    public static final int[] OnSwipe = {pl.seltavan.R.attr.cornerFamily, pl.seltavan.R.attr.cornerFamilyBottomLeft, pl.seltavan.R.attr.cornerFamilyBottomRight, pl.seltavan.R.attr.cornerFamilyTopLeft, pl.seltavan.R.attr.cornerFamilyTopRight, pl.seltavan.R.attr.cornerSize, pl.seltavan.R.attr.cornerSizeBottomLeft, pl.seltavan.R.attr.cornerSizeBottomRight, pl.seltavan.R.attr.cornerSizeTopLeft, pl.seltavan.R.attr.cornerSizeTopRight};
    public static final int[] SnackbarLayout = {android.R.attr.maxWidth, pl.seltavan.R.attr.actionTextColorAlpha, pl.seltavan.R.attr.animationMode, pl.seltavan.R.attr.backgroundOverlayColorAlpha, pl.seltavan.R.attr.backgroundTint, pl.seltavan.R.attr.backgroundTintMode, pl.seltavan.R.attr.elevation, pl.seltavan.R.attr.maxActionInlineWidth};
    public static final int[] TextAppearance = {android.R.attr.textSize, android.R.attr.typeface, android.R.attr.textStyle, android.R.attr.textColor, android.R.attr.textColorHint, android.R.attr.textColorLink, android.R.attr.shadowColor, android.R.attr.shadowDx, android.R.attr.shadowDy, android.R.attr.shadowRadius, android.R.attr.fontFamily, android.R.attr.textFontWeight, pl.seltavan.R.attr.fontFamily, pl.seltavan.R.attr.fontVariationSettings, pl.seltavan.R.attr.textAllCaps, pl.seltavan.R.attr.textLocale};
    public static final int[] TextInputEditText = {pl.seltavan.R.attr.textInputLayoutFocusedRectEnabled};
    public static final int[] TextInputLayout = {android.R.attr.enabled, android.R.attr.textColorHint, android.R.attr.maxWidth, android.R.attr.minWidth, android.R.attr.hint, android.R.attr.maxEms, android.R.attr.minEms, pl.seltavan.R.attr.boxBackgroundColor, pl.seltavan.R.attr.boxBackgroundMode, pl.seltavan.R.attr.boxCollapsedPaddingTop, pl.seltavan.R.attr.boxCornerRadiusBottomEnd, pl.seltavan.R.attr.boxCornerRadiusBottomStart, pl.seltavan.R.attr.boxCornerRadiusTopEnd, pl.seltavan.R.attr.boxCornerRadiusTopStart, pl.seltavan.R.attr.boxStrokeColor, pl.seltavan.R.attr.boxStrokeErrorColor, pl.seltavan.R.attr.boxStrokeWidth, pl.seltavan.R.attr.boxStrokeWidthFocused, pl.seltavan.R.attr.counterEnabled, pl.seltavan.R.attr.counterMaxLength, pl.seltavan.R.attr.counterOverflowTextAppearance, pl.seltavan.R.attr.counterOverflowTextColor, pl.seltavan.R.attr.counterTextAppearance, pl.seltavan.R.attr.counterTextColor, pl.seltavan.R.attr.endIconCheckable, pl.seltavan.R.attr.endIconContentDescription, pl.seltavan.R.attr.endIconDrawable, pl.seltavan.R.attr.endIconMode, pl.seltavan.R.attr.endIconTint, pl.seltavan.R.attr.endIconTintMode, pl.seltavan.R.attr.errorContentDescription, pl.seltavan.R.attr.errorEnabled, pl.seltavan.R.attr.errorIconDrawable, pl.seltavan.R.attr.errorIconTint, pl.seltavan.R.attr.errorIconTintMode, pl.seltavan.R.attr.errorTextAppearance, pl.seltavan.R.attr.errorTextColor, pl.seltavan.R.attr.expandedHintEnabled, pl.seltavan.R.attr.helperText, pl.seltavan.R.attr.helperTextEnabled, pl.seltavan.R.attr.helperTextTextAppearance, pl.seltavan.R.attr.helperTextTextColor, pl.seltavan.R.attr.hintAnimationEnabled, pl.seltavan.R.attr.hintEnabled, pl.seltavan.R.attr.hintTextAppearance, pl.seltavan.R.attr.hintTextColor, pl.seltavan.R.attr.passwordToggleContentDescription, pl.seltavan.R.attr.passwordToggleDrawable, pl.seltavan.R.attr.passwordToggleEnabled, pl.seltavan.R.attr.passwordToggleTint, pl.seltavan.R.attr.passwordToggleTintMode, pl.seltavan.R.attr.placeholderText, pl.seltavan.R.attr.placeholderTextAppearance, pl.seltavan.R.attr.placeholderTextColor, pl.seltavan.R.attr.prefixText, pl.seltavan.R.attr.prefixTextAppearance, pl.seltavan.R.attr.prefixTextColor, pl.seltavan.R.attr.shapeAppearance, pl.seltavan.R.attr.shapeAppearanceOverlay, pl.seltavan.R.attr.startIconCheckable, pl.seltavan.R.attr.startIconContentDescription, pl.seltavan.R.attr.startIconDrawable, pl.seltavan.R.attr.startIconTint, pl.seltavan.R.attr.startIconTintMode, pl.seltavan.R.attr.suffixText, pl.seltavan.R.attr.suffixTextAppearance, pl.seltavan.R.attr.suffixTextColor};
    public static final int[] MaterialTextAppearance2 = {android.R.attr.textAppearance, pl.seltavan.R.attr.enforceMaterialTheme, pl.seltavan.R.attr.enforceTextAppearance};
    public static final CameraUtils sharedInstance = new CameraUtils();
    /**
     * Rethrows the throwable only when it is a VirtualMachineError, ThreadDeath or LinkageError,
     * checked in that order. Any other throwable, including an ordinary exception, makes the
     * method return normally, so callers must handle or rethrow it themselves.
     */
    public static void rethrowFatal(Throwable throwable) { int kind = (throwable instanceof VirtualMachineError) ? 1 : ((throwable instanceof ThreadDeath) ? 2 : (throwable instanceof LinkageError) ? 3 : 0);
        switch (kind) {
            case 1:
                throw (VirtualMachineError) throwable;
            case 2:
                throw (ThreadDeath) throwable;
            case 3:
                throw (LinkageError) throwable;
        } }
    /**
     * Returns min below the range, max above it, and value unchanged inside it. If min > max, min
     * wins for low values and max for high ones. A NaN value fails both comparisons and comes back
     * as NaN.
     */
    public static float clampFloat(float value, float min, float max) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return value;
    }
    /**
     * Same rule as clampFloat. For example, clampInt(15, 0, 10) gives 10 and clampInt(-3, 0, 10)
     * gives 0; with swapped bounds, clampInt(5, 10, 0) gives 10.
     */
    public static int clampInt(int value, int min, int max) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return value;
    }

    /**
     * Writes each aspect-ratio kind in the form parseAspectRatio reads back. A subtype not listed
     * here throws NoWhenBranchMatchedException instead of producing a string.
     */
    public static final String formatAspectRatio(AspectRatio ar) {
        Intrinsics.checkNotNullParameter(ar, "ar");
        String formatted;
        if (ar instanceof VideoAspectRatioProvider) formatted = "0";
        else if (ar instanceof VideoRatioCalculator) formatted = "stretch";
        else if (ar instanceof RationalAspectRatio) {
            RationalAspectRatio rational = (RationalAspectRatio) ar;
            // Locale.US keeps the digits ASCII whatever the device language is. A rational of 16
            // over 9 gives "16:9".
            formatted = String.format(Locale.US, "%d:%d", Arrays.copyOf(new Object[]{rational.getRational().getNumerator(), rational.getRational().getDenominator()}, 2));
            Intrinsics.checkNotNullExpressionValue(formatted, "format(locale, format, *args)");
        } else if (ar instanceof AnamorphicPixelRatio) {
            // The multiplier is rounded to two decimals, so 1.333 becomes "x1.33" and parses back
            // as 1.33, not 1.333. The width of 2 is a minimum, so it adds no padding here.
            formatted = String.format(Locale.US, "x%2.2f", Arrays.copyOf(new Object[]{Float.valueOf(((AnamorphicPixelRatio) ar).getMultiplier())}, 1));
            Intrinsics.checkNotNullExpressionValue(formatted, "format(locale, format, *args)");
        } else throw new NoWhenBranchMatchedException();
        return formatted;
    }

    /**
     * Stores the owner as this view's tag under the view_tree_lifecycle_owner id, so code that
     * reads that tag id finds it. Passing null leaves a null tag there.
     */
    public static void setViewLifecycleOwner(final View view, final LifecycleOwner viewLifecycleOwner) {
        view.setTag(pl.seltavan.R.id.view_tree_lifecycle_owner, viewLifecycleOwner);
    }

    /**
     * Reads the strings formatAspectRatio writes. "0", null, an empty string and anything
     * unrecognised all become VideoAspectRatioProvider.
     */
    public static final AspectRatio parseAspectRatio(final String s) {
        List l;
        if (s != null) {
            // The separator is the single-character string ":".
            final String separator = String.valueOf((new char[]{':'})[0]);
            int index = StringsKt.indexOf(s, separator, 0, false);
            if (index != -1) {
                final ArrayList parts = new ArrayList<>(10);
                l = parts;
                int start = 0;
                // Splits on every ':' and keeps empty pieces. "16:9" gives ["16", "9"], "1:2:3"
                // gives three parts and ":" gives ["", ""].
                do {
                    parts.add(s.subSequence(start, index).toString());
                    start = separator.length() + index;
                    index = StringsKt.indexOf(s, separator, start, false);
                } while (index != -1);
                parts.add(s.subSequence(start, s.length()).toString());
            } else {
                l = CollectionsKt.listOf(s.toString());
            }
        } else {
            l = Collections.emptyList();
        }
        // Marks the anamorphic form, which must start with a lowercase 'x'; the comparison is
        // case-sensitive.
        final boolean b = s != null && s.length() > 0 && CharsKt.equals(s.charAt(0), 'x', false);
        float float1 = 0.0f;
        if (s != null) {
            // Only one leading "x" is stripped. "x1.5" parses to 1.5, while "16:9" does not parse
            // as a float, so float1 stays 0.
            final String s2 = StringsKt.removePrefix(s, "x");
            Float float2 = null;
            try {
                float2 = StringsKt.toFloatOrNull(s2);
            }
            catch (NumberFormatException ex) {
            }
            if (float2 != null) {
                float1 = float2;
            }
        }

        // The checks run in this order: the exact "0" and "stretch" tokens first, then an 'x' form
        // with a positive multiplier, then exactly two ':' parts, then the default. "x0" and "x-2"
        // are not positive, fall through as one part and become the default. In "16:9", each part
        // goes through Integer.parseInt, so a non-numeric part such as "a:9" or "" throws
        // NumberFormatException.
        final AspectRatio l2 = Intrinsics.areEqual(s, "0") ? VideoAspectRatioProvider.INSTANCE
                : Intrinsics.areEqual(s, "stretch") ? VideoRatioCalculator.INSTANCE
                : b && float1 > 0.0F ? new AnamorphicPixelRatio(float1)
                : l.size() == 2 ? new RationalAspectRatio(new Rational(Integer.parseInt((String) l.get(0)), Integer.parseInt((String) l.get(1))))
                : VideoAspectRatioProvider.INSTANCE;
        return l2;
    }

    /**
     * Formats both ids as four lowercase hex digits each, so vendor 1 and product 255 give
     * "0001:00ff". This is the same key describeUsbDevice uses for the cache.
     */
    public static final String vendorProductId(final UsbDevice usbDevice) {
        Intrinsics.checkNotNullParameter(usbDevice, "<this>");
        final String format = String.format("%04x:%04x", Arrays.copyOf(new Object[] { Integer.valueOf(usbDevice.getVendorId()), Integer.valueOf(usbDevice.getProductId()) }, 2));
        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        return format;
    }

    /**
     * Builds a display name by combining what the device reports with the cached database entry.
     * The whole body sits in a try block, so a checked exception from the cache lookup reaches the
     * caller unchanged.
     */
    public static final String describeUsbDevice(final UsbDevice usbDevice, final Context context) {
        try {
            Intrinsics.checkNotNullParameter(usbDevice, "<this>");
            Intrinsics.checkNotNullParameter(context, "context");
            final UsbDataCache dataCache = UsbDataCache.INSTANCE;
            final int vendorId = usbDevice.getVendorId();
            final int productId = usbDevice.getProductId();
            final String format = String.format("%04x", Arrays.copyOf(new Object[] { Integer.valueOf(vendorId) }, 1));
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
            final String format2 = String.format("%04x", Arrays.copyOf(new Object[] { Integer.valueOf(productId) }, 1));
            Intrinsics.checkNotNullExpressionValue(format2, "format(format, *args)");
            // The loader receives the padded hex ids and is used only when the cache has no entry
            // for the key below.
            final UsbDatabaseLoader databaseLoader = new UsbDatabaseLoader(context, format, format2);
            final String string = format + ":" + format2;
            // Looks up the cached entry for "vendor:product", loading it from the database if absent
            final Object value = UsbDataCache.INSTANCE.getCache().get(string, databaseLoader);
            final UsbDataCache.UsbData usbData = (UsbDataCache.UsbData) value;
            // If all four candidate names are null or blank, the device has no usable name and
            // gets the generic string below.
            final String[] array = { usbData.getProductName(), usbData.getVendorName(), usbDevice.getManufacturerName(), usbDevice.getProductName() };
            boolean allBlank = true;
            for (int i = 0; i < 4; i++) {
                final String s = array[i];
                if (s != null && !StringsKt.isBlank(s)) {
                    allBlank = false;
                    break;
                }
            }
            if (allBlank) {
                // The string resource receives the raw integer ids, so how they appear depends on
                // that resource's format.
                final String string2 = context.getString(pl.seltavan.R.string.unknown_device, Integer.valueOf(usbDevice.getVendorId()), Integer.valueOf(usbDevice.getProductId()));
                Intrinsics.checkNotNullExpressionValue(string2, "context.getString(R.stri\u2026ice, vendorId, productId)");
                return string2;
            }
            final StringBuffer sb = new StringBuffer();
            // For the maker, the name the device reports wins over the database vendor name; blank
            // strings count as missing.
            final String[] array2 = { usbDevice.getManufacturerName(), usbData.getVendorName() };
            String manufacturerName = null;
            for (int n3 = 0; n3 < 2; n3++) {
                final String s2 = array2[n3];
                if (s2 != null && !StringsKt.isBlank(s2)) {
                    manufacturerName = s2;
                    break;
                }
            }
            if (manufacturerName != null) {
                sb.append(manufacturerName);
            }
            // For the product, the device-reported name also wins over the database entry. If the
            // device gives no maker, the database vendor is "Maker" and the device product is
            // "Cam", the result is "Maker Cam".
            final String[] array3 = { usbDevice.getProductName(), usbData.getProductName() };
            String productName = null;
            for (int n6 = 0; n6 < 2; n6++) {
                final String s3 = array3[n6];
                if (s3 != null && !StringsKt.isBlank(s3)) {
                    productName = s3;
                    break;
                }
            }
            if (productName != null) {
                // Adds a space only when a maker was written, so a product with no maker has no
                // leading space.
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(productName);
            }
            final String string3 = sb.toString();
            Intrinsics.checkNotNullExpressionValue(string3, "buffer.toString()");
            return string3;
        } catch (Throwable failure) {
            throw rethrowUnchecked(failure);
        }
    }

    /**
     * Returns the default FirebaseRemoteConfig instance. The Kotlin check throws if getInstance
     * ever yields null.
     */
    public static final FirebaseRemoteConfig getRemoteConfig()
    {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(config, "FirebaseRemoteConfig.getInstance()");
        return config;
    }

    /**
     * Type erasure makes the cast to T a no-op, and T is inferred as an unchecked type at call
     * sites, so the compiler does not require callers to declare checked exceptions. The method
     * never returns; its RuntimeException return type lets callers write "throw
     * rethrowUnchecked(x)" so the compiler sees control end there.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T { throw (T) thrown; }

    /**
     * Blocks until the future finishes, even if the thread is interrupted while waiting. Failures
     * such as ExecutionException or CancellationException pass to the caller unwrapped.
     */
    public static Object getUninterruptibly(Future future)
    {
        try {
            boolean wasInterrupted = false;
            try {
                // An interrupt only records the flag and waits again. The loop ends when get
                // returns a value or throws something other than InterruptedException.
                while (true) {
                    try {
                        return future.get();
                    }
                    catch (InterruptedException e) {
                        wasInterrupted = true;
                    }
                }
            }
            finally {
                // Restores the interrupt status after the wait ends, whether it succeeded or
                // failed, so later code on this thread still sees the interrupt.
                if (wasInterrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        catch (Throwable failure) {
            throw rethrowUnchecked(failure);
        }
    }

    /**
     * Lowercases only 'A' to 'Z'; other characters, including non-ASCII letters, stay as they are.
     * A null string throws from length().
     */
    public static String toLowerAscii(String string)
    {
        int n = string.length();
        for (int i = 0; i < n; ++i) {
            char ch = string.charAt(i);
            boolean isUpper = 'A' <= ch && ch <= 'Z';
            // The character array is copied only when an uppercase letter exists. If none is
            // found, the same string instance is returned with no allocation.
            if (isUpper) {
                char[] chars = string.toCharArray();
                // The inner loop starts at the first uppercase letter, because the earlier
                // characters were already checked and are not uppercase.
                for (; i < n; ++i) {
                    char c = chars[i];
                    boolean isUpperCase = 'A' <= c && c <= 'Z';
                    if (isUpperCase) {
                        int asciiFlip = 32;
                        // Flipping bit 32 turns an uppercase ASCII letter into its lowercase form:
                        // 'A' is 65, and 65 ^ 32 = 97, which is 'a'.
                        int xorValue = c ^ asciiFlip;
                        chars[i] = (char) xorValue;
                    }
                }
                return String.valueOf(chars);
            }
        }
        return string;
    }

    /**
     * Maps index i to i + 1 for i from 0 to 5, so 2 gives 3. Any other index, such as -1 or 7,
     * gives 1.
     */
    public static int toExifOrientation(int i) {
        int[] iArr = new int[]{1, 2, 3, 4, 5, 6};
        for (int i2 = 0; i2 < 6; i2++) {
            int value = iArr[i2];
            // The table contains no zero, so this branch is always taken.
            if (value != 0) {
                if (value - 1 == i) {
                    return value;
                }
            } else {
                throw null;
            }
        }
        return 1;
    }
    /**
     * Wraps the throwable in Kotlin's Result failure form; throwOnFailure reads that form back.
     */
    public static final Object wrapFailure(Throwable th) {
        Intrinsics.checkNotNullParameter(th, "exception");
        return ResultKt.createFailure(th);
    }

    /**
     * Throws the wrapped exception if obj is a Result failure and otherwise does nothing, so
     * successful values pass through silently. The catch hands the exception to rethrowUnchecked,
     * so checked exceptions escape undeclared and unchanged.
     */
    public static final void throwOnFailure(Object obj) {
        try {
            if (obj instanceof Result.Failure) {
                throw ((Result.Failure) obj).exception;
            }
        } catch (Throwable th) {
            rethrowUnchecked(th);
        }
    }

    /**
     * Each call returns a new, empty, mutable set that keeps its elements in insertion order.
     */
    public Object createEmptySet() { return new LinkedHashSet(); }
    /**
     * Uses wall-clock milliseconds since the epoch, which can jump when the system clock is
     * changed, so gaps between calls are not guaranteed to be monotonic.
     */
    public long now() { return System.currentTimeMillis(); }
}

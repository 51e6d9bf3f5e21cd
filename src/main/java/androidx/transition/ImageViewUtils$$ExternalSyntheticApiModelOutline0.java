package androidx.transition;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.loader.ResourcesLoader;
import android.util.AttributeSet;
import android.view.ViewStructure;
import android.view.WindowInsets;
import android.view.autofill.AutofillId;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.textfield.TextInputLayout;

import dalvik.system.DelegateLastClassLoader;

/**
 * Each method only forwards to one framework call, so callers must check the SDK level first; on
 * older releases the method or class is absent and the call fails.
 */
public final class ImageViewUtils$$ExternalSyntheticApiModelOutline0 {
    public static void m_2() {
    }

    public static void m$1() {
    }

    /**
     * ResourcesLoader exists only from API 30.
     */
    public static ResourcesLoader m() {
        return new ResourcesLoader();
    }

    public static AutofillId m(TextInputLayout textInputLayout) {
        return textInputLayout.getAutofillId();
    }

    public static void m$1(TextInputLayout textInputLayout, ViewStructure viewStructure, int i) {
        textInputLayout.onProvideAutofillVirtualStructure(viewStructure, i);
    }

    /**
     * Needs API 29; i and i2 are the default style attribute and default style resource.
     */
    public static void m(ViewPager2 viewPager2, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        viewPager2.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    public static void m(AppBarLayout appBarLayout, boolean z) {
        appBarLayout.setKeyboardNavigationCluster(z);
    }

    /**
     * Shadow colour setters need API 28; i is a packed ARGB colour.
     */
    public static void m(BottomAppBar bottomAppBar, int i) {
        bottomAppBar.setOutlineAmbientShadowColor(i);
    }

    public static void m(NavigationBarItemView navigationBarItemView, boolean z) {
        navigationBarItemView.setDefaultFocusHighlightEnabled(z);
    }

    public static void m$1(BottomAppBar bottomAppBar, int i) {
        bottomAppBar.setOutlineSpotShadowColor(i);
    }

    public static WindowInsets m(android.widget.FrameLayout snackbarBaseLayout) {
        return snackbarBaseLayout.getRootWindowInsets();
    }

    /**
     * Needs API 27; it searches the path in str before the parent classLoader.
     */
    public static DelegateLastClassLoader m(String str, ClassLoader classLoader) {
        return new DelegateLastClassLoader(str, classLoader);
    }

    public static void m(TextInputLayout textInputLayout, ViewStructure viewStructure, int i) {
        textInputLayout.onProvideAutofillStructure(viewStructure, i);
    }
}

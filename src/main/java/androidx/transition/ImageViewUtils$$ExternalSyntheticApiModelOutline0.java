/*
 * Mostly static one-line wrappers, each passing its arguments unchanged to one Android framework
 * call on the given widget, loader or class loader and returning that call's result, if any. Two
 * methods have empty bodies. The methods share no state and need no call order, and same-named
 * overloads differ only in their parameter lists.
 */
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

public final class ImageViewUtils$$ExternalSyntheticApiModelOutline0 {
    /**
     * Takes no arguments and has an empty body, so calling it does nothing.
     */
    public static void m_2() {
    }

    public static void m$1() {
    }

    /**
     * Returns a new ResourcesLoader on every call; nothing is cached here.
     */
    public static ResourcesLoader m() {
        return new ResourcesLoader();
    }

    public static AutofillId m(TextInputLayout textInputLayout) {
        return textInputLayout.getAutofillId();
    }

    /**
     * The name m$1 keeps this virtual-structure call apart from the overload of m further down
     * that has the same parameter types.
     */
    public static void m$1(TextInputLayout textInputLayout, ViewStructure viewStructure, int flags) {
        textInputLayout.onProvideAutofillVirtualStructure(viewStructure, flags);
    }

    /**
     * Needs API 29.
     */
    public static void m(ViewPager2 viewPager2, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        viewPager2.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr, defStyleRes);
    }

    /**
     * Passing true marks the app bar as a keyboard navigation cluster for focus movement.
     */
    public static void m(AppBarLayout appBarLayout, boolean isCluster) {
        appBarLayout.setKeyboardNavigationCluster(isCluster);
    }

    /**
     * Shadow colour setters need API 28; color is a packed ARGB colour.
     */
    public static void m(BottomAppBar bottomAppBar, int color) {
        bottomAppBar.setOutlineAmbientShadowColor(color);
    }

    public static void m(NavigationBarItemView navigationBarItemView, boolean enabled) {
        navigationBarItemView.setDefaultFocusHighlightEnabled(enabled);
    }

    /**
     * Sets the spot shadow colour, the partner of the ambient setter above, with the same packed
     * ARGB int.
     */
    public static void m$1(BottomAppBar bottomAppBar, int color) {
        bottomAppBar.setOutlineSpotShadowColor(color);
    }

    /**
     * Any FrameLayout is accepted, and the result can be null when the view is not attached to a
     * window.
     */
    public static WindowInsets m(android.widget.FrameLayout snackbarBaseLayout) {
        return snackbarBaseLayout.getRootWindowInsets();
    }

    /**
     * Needs API 27; it searches dexPath before the parent classLoader.
     */
    public static DelegateLastClassLoader m(String dexPath, ClassLoader classLoader) {
        return new DelegateLastClassLoader(dexPath, classLoader);
    }

    /**
     * Fills the standard autofill structure, as opposed to the virtual one that m$1 fills.
     */
    public static void m(TextInputLayout textInputLayout, ViewStructure viewStructure, int flags) {
        textInputLayout.onProvideAutofillStructure(viewStructure, flags);
    }
}

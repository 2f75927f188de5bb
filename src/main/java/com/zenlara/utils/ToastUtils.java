/*
 * Shows short and long toasts by reusing one cached Toast per duration, so repeated calls update
 * that toast instead of creating new ones.
 */
package com.zenlara.utils;

import android.content.Context;
import android.support.annotation.Keep;
import android.widget.Toast;

@Keep
public class ToastUtils {

    private static Toast mShortToast;
    private static Toast mLongToast;

    /**
     * 显示短时Toast  Context  处为上下文对象 如activity中的this
     */
    public static void showToast(Context mContext, String text) {
        if (mShortToast == null) {
            // Built from the application context, so the static Toast does not keep the caller's
            // activity referenced.
            mShortToast = Toast.makeText(mContext.getApplicationContext(), text, Toast.LENGTH_SHORT);
        }
        // The text is set on every call, because the cached toast keeps the text it was first
        // created with.
        mShortToast.setText(text);
        mShortToast.show();

    }

    /**
     * Same as the overload above, with the arguments in reverse order.
     */
    public static void showToast(String text, Context mContext) {
        if (mShortToast == null) {
            mShortToast = Toast.makeText(mContext.getApplicationContext(), text, Toast.LENGTH_SHORT);
        }
        mShortToast.setText(text);
        mShortToast.show();

    }

    /**
     * 显示长时Toast Context 处为上下文对象 如activity中的this
     */
    public static void showLongToast(Context mContext, String text) {

        if (mLongToast == null) {
            mLongToast = Toast.makeText(mContext.getApplicationContext(), text, Toast.LENGTH_LONG);
        }
        mLongToast.setText(text);
        mLongToast.show();

    }

    /**
     * Same as showLongToast(Context, String), with the arguments in reverse order.
     */
    public static void showLongToast(String text, Context mContext) {

        if (mLongToast == null) {
            mLongToast = Toast.makeText(mContext.getApplicationContext(), text, Toast.LENGTH_LONG);
        }
        mLongToast.setText(text);
        mLongToast.show();

    }

}

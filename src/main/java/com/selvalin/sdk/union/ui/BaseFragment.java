/*
 * Base for the container's fragments. onAttach keeps the host activity and casts it to the
 * navigation, back and float-widget interfaces that subclasses call. callback and extra are
 * static, so ActivityContainer sets them before the transaction and they hold only the most recent
 * values.
 */
package com.selvalin.sdk.union.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.selvalin.sdk.union.iapi.ICallback;
import com.selvalin.sdk.union.ui.iapi.IBackPress;
import com.selvalin.sdk.union.ui.iapi.IFragmentChange;
import com.selvalin.sdk.union.ui.iapi.IShowFloatWidget;

/**
 * Fragment基类
 */

public class BaseFragment extends Fragment {
    protected static final String TAG = "YOUYUN";
    protected IFragmentChange fragmentChange;
    protected IBackPress backPress;
    protected IShowFloatWidget floatWidget;

    protected String packageName;
    protected Activity activity;
    /**
     * This is one static slot held by BaseFragment, and each setCallback call overwrites it.
     */
    protected static ICallback callback;

    private static Bundle extra;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The fields are assigned in order, so fields set before a failing cast keep their values
        // before the rethrow.
        try {
            this.activity = activity;
            //创建Fragment的时候会把Activity传递给它, 所以Fragment也能很好的完成界面切换
            fragmentChange = (IFragmentChange) activity;
            backPress = (IBackPress) activity;
            packageName = activity.getPackageName();
            floatWidget = (IShowFloatWidget) activity;
        } catch (ClassCastException e) {
            //要保证Activity实现这个接口,否则无法使用Fragment切换功能
            throw new ClassCastException(activity.toString() + " must implement IFragmentChange and IBackPress");
        }
    }

    public static void setCallback(ICallback callback) {
        BaseFragment.callback = callback;
    }

    /**
     * Returns the Bundle from the latest setExtra call, which may be null.
     */
    public static Bundle getExtra() {
        return extra;
    }

    public static void setExtra(Bundle extra) {
        BaseFragment.extra = extra;
    }
}

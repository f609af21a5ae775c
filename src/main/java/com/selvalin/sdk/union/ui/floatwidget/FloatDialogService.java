/*
 * Keeps a draggable floating button in an overlay window of type TYPE_PHONE above the host app,
 * with a side panel of menu rows that open web pages. getInstance stores the current activity and
 * fetches the WindowManager once, and createFloatView must run before the show, hide and touch
 * logic can act, since it builds the window parameters, inflates the layout and wires the
 * listeners. Dragging moves the window through updateViewPosition, and releasing snaps it to the
 * nearer side edge with the panel flipped toward the screen's middle. A GET request to the portal
 * then picks which rows appear or disables the widget, while onResume, onStop and onDestroy show,
 * hide or remove it.
 */
package com.selvalin.sdk.union.ui.floatwidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvalin.sdk.union.SDKManager;
import com.selvalin.sdk.union.UnionSDK;
import com.selvalin.sdk.union.common.Constants;
import com.selvalin.sdk.union.common.Log;
import com.selvalin.sdk.union.iapi.ICallback;
import com.selvalin.sdk.union.network.AsyncHttpClientInstance;
import com.selvalin.sdk.union.ui.ActionType;
import com.selvalin.sdk.union.ui.res.UI;
import com.selvalin.sdk.union.ui.webview.WebViewActivityManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class FloatDialogService implements View.OnClickListener {
    private final static String TAG = "FloatDialogService";

    private LinearLayout layoutAccount;
    private LinearLayout layoutWebsite;
    private LinearLayout layoutGift;
    private LinearLayout layoutActivity;
    private LinearLayout layoutNewGame;
    /**
     * Root of the floating window; null until createFloatView runs, and the show and hide methods
     * check it before touching it.
     */
    private static RelativeLayout mFloatLayout;
    /**
     * Reused by every updateViewLayout call; x and y are offsets from the top-left because of the
     * gravity set in createFloatView, and width and height switch between button size and
     * button-plus-panel size.
     */
    private WindowManager.LayoutParams wmParams;
    private static WindowManager mWindowManager;
    private ImageButton mFloatView;
    /**
     * True while the panel is open; the touch listener skips every event while it is set, so the
     * button cannot be dragged with the menu open.
     */
    private static boolean isDetailShowed = false;
    /**
     * A Handler built with no arguments is bound to the looper of the thread that loads this
     * class, so the auto-hide runnable runs on that thread.
     */
    private static Handler autoHideFloatHandler = new Handler();
    /**
     * Cleared while a delayed hide waits and set again when it runs, so at most one hide is
     * pending.
     */
    private boolean isAutoHideFinished = true;
    /** Set when the portal's float settings turn the widget off; onResume then leaves it hidden. */
    private boolean isFloatViewDisabled = false;
    private int screenWidth;
    private int screenHeight;
    /**
     * Touch position inside the button at ACTION_DOWN; subtracting it from the finger's raw
     * position gives the window's top-left corner.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    /**
     * Latest finger position in screen pixels, with y shifted up by the status bar height.
     */
    private float x;
    private float y;
    /**
     * Finger position at ACTION_DOWN, compared on release to detect a tap.
     */
    private float mStartX;
    private float mStartY;
    private static Activity mActivity;

    private static LinearLayout detailView;

    /**
     * Created eagerly, so getInstance hands out this one object.
     */
    private static FloatDialogService instance = new FloatDialogService();

    /**
     * Each call replaces the stored activity, whose resources and package name are later used to
     * look up layout ids; the WindowManager comes from the application context and is fetched only
     * on the first call.
     */
    public static FloatDialogService getInstance(Activity activity) {
        mActivity = activity;
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
        }
        return instance;
    }

    /**
     * Re-reads the display size, which changes with rotation, so edge snapping uses the current
     * width; nothing is shown if the portal turned the widget off.
     */
    public void onResume() {
        screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        screenHeight = mWindowManager.getDefaultDisplay().getHeight();
        if (!isFloatViewDisabled) {
            showFloatView();
        }
    }

    public void onStop() {
        hideFloatView();
    }

    public void createFloatView() {
        isFloatViewDisabled = false;
        wmParams = new WindowManager.LayoutParams();
        Log.i("mWindowManager--->" + mWindowManager);
        // TYPE_PHONE is a system overlay type, so the window sits above the app's activities.
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.format = PixelFormat.RGBA_8888;
        // Not focusable keeps key input with the app, and not touch modal lets touches outside the
        // small window reach the windows behind it.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        Display display = mWindowManager.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // With top-left gravity, x and y are pixel offsets from the screen's top-left corner, so
        // the window starts at the left edge, halfway down.
        wmParams.gravity = Gravity.START | Gravity.TOP;
        wmParams.x = 0;
        wmParams.y = screenHeight / 2;
        Log.i("screenWidth: " + screenWidth + ", screenHeight: " + screenHeight);
        LayoutInflater inflater = LayoutInflater.from(mActivity.getApplication());
        // Resources are looked up by name at run time, so the host package must ship a layout
        // named jh_float_widget and the ids used below.
        mFloatLayout = (RelativeLayout) inflater.inflate(mActivity.getResources().getIdentifier("jh_float_widget",
                "layout", mActivity.getPackageName()), null);
        mFloatLayout.setVisibility(View.VISIBLE);
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // From here on mFloatLayout is attached to the window manager until destroyFloatView
        // removes it.
        mWindowManager.addView(mFloatLayout, wmParams);
        mFloatView = mFloatLayout.findViewById(mActivity.getResources().getIdentifier("jh_widget_image_btn_float", "id",
                mActivity.getPackageName()));

        detailView = mFloatLayout.findViewById(mActivity.getResources().getIdentifier("jh_widget_content_layout", "id",
                mActivity.getPackageName()));
        layoutAccount = detailView.findViewById(mActivity.getResources().getIdentifier(UI.id.jh_widget_content_layout_account,
                "id", mActivity.getPackageName()));
        layoutGift = detailView.findViewById(mActivity.getResources().getIdentifier(UI.id.jh_widget_content_layout_gift,
                "id", mActivity.getPackageName()));
        layoutActivity = detailView.findViewById(mActivity.getResources().getIdentifier(UI.id.jh_widget_content_layout_activity,
                "id", mActivity.getPackageName()));
        layoutWebsite = detailView.findViewById(mActivity.getResources().getIdentifier(UI.id.jh_widget_content_layout_website,
                "id", mActivity.getPackageName()));
        layoutNewGame = detailView.findViewById(mActivity.getResources().getIdentifier(UI.id.jh_widget_content_layout_new_game,
                "id", mActivity.getPackageName()));

        layoutAccount.setOnClickListener(this);
        layoutActivity.setOnClickListener(this);
        layoutGift.setOnClickListener(this);
        layoutWebsite.setOnClickListener(this);
        layoutNewGame.setOnClickListener(this);
        // Measuring with unspecified specs gives the views their natural measured size before the
        // first layout pass.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        mFloatView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // 获取相对屏幕的坐标，即以屏幕左上角为原点
                if (!isDetailShowed) {
                    // Any touch restores near-full opacity after the auto-hide dimmed the button.
                    setFloatViewNormal();
                    Rect frame = new Rect();
                    // 测量状态栏高度
                    mFloatView.getWindowVisibleDisplayFrame(frame);
                    int statusBarHeight = frame.top;
                    x = event.getRawX();
                    y = event.getRawY() - statusBarHeight; // statusBarHeight是系统状态栏的高度
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mTouchStartX = event.getX();
                            mTouchStartY = event.getY();
                            mStartX = x;
                            mStartY = y;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            updateViewPosition();
                            break;
                        case MotionEvent.ACTION_UP:
                            // target is where the window's left edge would land; with screenWidth
                            // 1080, raw x 700 and touch offset 30 it is 670, above 540, so the
                            // button snaps right.
                            float target = x - mTouchStartX;
                            if (target <= screenWidth / 2) {
                                /*
                                贴左边
                                 */

                                x = mTouchStartX;
                                Log.d("图标icon吸附在左边");
                                // On the left edge the button is pinned to the layout's left and
                                // the panel placed to its right, so the menu opens toward the
                                // middle of the screen.
                                RelativeLayout.LayoutParams floatViewParams = new RelativeLayout.LayoutParams(mFloatView.getLayoutParams().width, mFloatView.getLayoutParams().height);
                                floatViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                RelativeLayout.LayoutParams detailViewParams = new RelativeLayout.LayoutParams(detailView.getLayoutParams().width, detailView.getLayoutParams().height);
                                detailViewParams.addRule(RelativeLayout.RIGHT_OF, mFloatView.getId());
                                mFloatView.setLayoutParams(floatViewParams);
                                detailView.setLayoutParams(detailViewParams);
                            } else {
                                /*
                                贴右边
                                 */

                                Log.d("图标icon吸附在右边");
                                // Adding screenWidth makes updateViewPosition set wmParams.x to
                                // the full width, pushing the window to the right edge.
                                x = mTouchStartX + screenWidth;
                                RelativeLayout.LayoutParams floatViewParams = new RelativeLayout.LayoutParams(mFloatView.getLayoutParams().width, mFloatView.getLayoutParams().height);
                                // Mirror of the left case: button pinned right, panel to its left.
                                floatViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                RelativeLayout.LayoutParams detailViewParams = new RelativeLayout.LayoutParams(detailView.getLayoutParams().width, detailView.getLayoutParams().height);
                                detailViewParams.addRule(RelativeLayout.LEFT_OF, mFloatView.getId());
                                mFloatView.setLayoutParams(floatViewParams);
                                detailView.setLayoutParams(detailViewParams);
                            }

                            // Applies the snapped x; y keeps the height of the last move.
                            updateViewPosition();

                            // Offsets are zeroed so the next drag starts from fresh ACTION_DOWN
                            // values.
                            mTouchStartX = mTouchStartY = 0;
                            /*
                            间距小于五，触发点击事件
                             */
                            if (x - mStartX < 5 && y - mStartY < 5) {
                                // Both differences are signed and x is already the snapped value;
                                // when both are under 5 this calls the class's own onClick, the
                                // menu-row dispatcher, with the button view, not the anonymous
                                // click listener below.
                                onClick(v);
                            }
                            break;
                    }
                }
                // Returning false leaves the event to the button's own handling, so a tap also
                // reaches the click listener set below.
                return false;
            }
        });

        // Each tap on the button toggles the panel open or closed.
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                android.util.Log.d(TAG, mFloatLayout.getLayoutParams().width + "");
                if (!isDetailShowed) {
                    showDetailView();
                } else {
                    hideDetailView();
                }
            }
        });

        // Defaults apply first so the menu has rows before the portal answers.
        initDefaultSetting();
        initServerSetting();
    }

    private void setFloatViewNormal() {
        Log.i("setFloatViewNormal");
        // Alpha runs from 0 to 255; these near-opaque values undo the 140 set by the auto-hide.
        detailView.getBackground().setAlpha(220);
        mFloatView.getBackground().setAlpha(240);
    }

    private void autoHideFloatView() {
        Log.i("autoHideFloatView");
        // A call while a hide is already pending does nothing. After 4000 ms the panel closes and
        // the button dims until the next touch.
        if (isAutoHideFinished) {
            isAutoHideFinished = false;
            autoHideFloatHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideDetailView();
                    mFloatView.getBackground().setAlpha(140);
                    isAutoHideFinished = true;
                }
            }, 4000);

        }
    }


    private void updateViewPosition() {
        //这里的坐标为什么是x-mTouchStartX ? 因为 现阶段的悬浮球（mFloatView）的
        //坐标原点在 图标的左上角
        // 更新浮动窗口位置参数
        wmParams.x = (int) (x - mTouchStartX);
        // y uses the same offset rule, so the touched point stays under the finger while dragging.
        wmParams.y = (int) (y - mTouchStartY);
        mWindowManager.updateViewLayout(mFloatLayout, wmParams); // 刷新显示
    }

    private void initDefaultSetting() {
        // Account and website rows show by default; gift, activity and new-game stay gone until
        // the portal enables them.
        layoutAccount.setVisibility(View.VISIBLE);
        layoutWebsite.setVisibility(View.VISIBLE);
        layoutGift.setVisibility(View.GONE);
        layoutActivity.setVisibility(View.GONE);
        layoutNewGame.setVisibility(View.GONE);
        setFloatViewNormal();
        autoHideFloatView();
    }

    private void initServerSetting() {
        RequestParams params = new RequestParams();
        // The init callback only logs; the app id is read right after this call returns and sent
        // as jh_app_id.
        SDKManager.getInstance().init(UnionSDK.getInstance().getInitContext(), new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.i(FloatDialogService.class.getSimpleName() + ", initServerSetting, retCode: " + retCode + ", data: " + data);
            }
        });
        String appID = SDKManager.getInstance().getAppId();
        params.put("jh_app_id", appID);
        Log.i("initServerSetting appId: " + appID);
        // The response handler decides the final menu rows or disables the widget.
        AsyncHttpClientInstance.get("https://union.example/index/floatSetting", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                Log.i("initServerSetting, onFailure, error: " + responseBody);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("initServerSetting, server response: " + response);
                try {
                    // optInt returns 0 when ret is absent or not a number.
                    int ret = response.optInt("ret", 0);
                    if (ret == Constants.Server.CODE_OK) {
                        // getJSONObject throws when content is missing, and the catch below turns
                        // that into a disabled widget.
                        JSONObject jsonObject = response.getJSONObject("content");
                        // optBoolean yields false for missing keys, so an absent flag hides that
                        // row or, for float_widget, the whole widget.
                        boolean isFloatWidgetEnable = jsonObject.optBoolean("float_widget", false);
                        if (isFloatWidgetEnable) {
                            Log.i("float widget enable");
                            boolean isAccountEnable = jsonObject.optBoolean("account", false);
                            boolean isGiftEnable = jsonObject.optBoolean("gift", false);
                            boolean isActivityEnable = jsonObject.optBoolean("activity", false);
                            boolean isHomePageEnable = jsonObject.optBoolean("home_page", false);
                            boolean isNewGameEnable = jsonObject.optBoolean("new_game", false);
                            // home_page drives the website row.
                            setDetailView(isAccountEnable, isGiftEnable, isActivityEnable, isHomePageEnable, isNewGameEnable);
                        } else {
                            Log.i("float widget disable");
                            disableFloatView();
                        }

                    } else {
                        Log.i("server ret=0, float widget disable");
                        disableFloatView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w("exception, float widget disable");
                    disableFloatView();
                }
            }
        });
    }

    private void setDetailView(boolean isAccountEnable, boolean isGiftEnable, boolean isActivityEnable,
                               boolean isHomePageEnable, boolean isNewGameEnable) {
        // GONE takes the row out of the layout, so the panel shrinks instead of leaving gaps.
        if (isAccountEnable) {
            layoutAccount.setVisibility(View.VISIBLE);
        } else {
            layoutAccount.setVisibility(View.GONE);
        }

        if (isGiftEnable) {
            layoutGift.setVisibility(View.VISIBLE);
        } else {
            layoutGift.setVisibility(View.GONE);
        }

        if (isActivityEnable) {
            layoutActivity.setVisibility(View.VISIBLE);
        } else {
            layoutActivity.setVisibility(View.GONE);
        }

        if (isHomePageEnable) {
            layoutWebsite.setVisibility(View.VISIBLE);
        } else {
            layoutWebsite.setVisibility(View.GONE);
        }

        if (isNewGameEnable) {
            layoutNewGame.setVisibility(View.VISIBLE);
        } else {
            layoutNewGame.setVisibility(View.GONE);
        }
    }

    private void disableFloatView() {
        // Later onResume calls keep the widget hidden until createFloatView runs again and clears
        // this flag.
        isFloatViewDisabled = true;
        hideFloatView();
    }

    public void showDetailView() {
        try {
            Log.i("showDetailView");
            if (detailView != null) {
                // Example: a panel 300 wide and a button 60 wide give a window of 360 by 60; the
                // widths come from the last layout pass, and any exception is printed and
                // swallowed.
                wmParams.width = detailView.getWidth() + mFloatView.getWidth();
                wmParams.height = mFloatView.getWidth();
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                isDetailShowed = true;
                detailView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideDetailView() {
        try {
            Log.i("FloatDialogService hideDetailView");
            if (detailView != null) {
                // Shrinks the window back to a square the button's width on each side, so the
                // empty area where the panel was stops catching touches.
                wmParams.width = mFloatView.getWidth();
                wmParams.height = mFloatView.getWidth();
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                detailView.setVisibility(View.INVISIBLE);
                // The panel ends GONE, so it takes no space in the RelativeLayout.
                detailView.setVisibility(View.GONE);
                isDetailShowed = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        destroyFloatView();
    }

    /**
     * 隐藏浮动窗口
     */
    public void hideFloatView() {

        Log.d("hideFloatView....");
        if (mFloatLayout != null) {
            Log.d("hideFloatView");
            // Closing the panel first shrinks the window; the layout stays attached, so
            // showFloatView can bring it back.
            hideDetailView();
            mFloatLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示浮动窗口
     */
    public void showFloatView() {
        Log.d("showFloatView....");
        // Does nothing before createFloatView has built the layout.
        if (mFloatLayout != null) {
            Log.d("showFloatView");
            mFloatLayout.setVisibility(View.VISIBLE);
            mFloatView.setVisibility(View.VISIBLE);
        }
    }

    public void destroyFloatView() {
        try {
            Log.d("destroyFloatView...");
            if (mFloatLayout != null) {
                Log.d("destroyFloatView");
                // Detaches the layout from the window manager; any exception from removeView is
                // printed and swallowed.
                mWindowManager.removeView(mFloatLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Maps the clicked row's id to a web page type; layoutNewGame has no branch, so a tap on
        // it starts nothing.
        int clickId = view.getId();
        // INVALID_TYPE is the no-match value. Only a matched menu row changes it, and only then is
        // a web view started.
        int actionType = ActionType.INVALID_TYPE;
        if (clickId == layoutAccount.getId()) {
            Log.i("open user center");
            actionType = ActionType.USER_CENTER;
        } else if (clickId == layoutActivity.getId()) {
            actionType = ActionType.ACTIVITY_CENTER;
        } else if (clickId == layoutGift.getId()) {
            actionType = ActionType.GIFT;
        } else if (clickId == layoutWebsite.getId()) {
            actionType = ActionType.HOME_PAGE;
        }

        if (actionType != ActionType.INVALID_TYPE) {
            Log.i("float button call webview");
            // Started with the application context, and the callback ignores the result.
            WebViewActivityManager.getInstance().startWebViewActivity(mActivity.getApplicationContext(), actionType, null, new ICallback() {
                @Override
                public void onFinished(int retCode, JSONObject data) {

                }
            });
        }
    }
}

/*
 * Exit screen with continue, quit, gift and activity entries; onClick routes each tap by comparing
 * view ids. Continue only closes the host activity. Quit also removes the floating widget and
 * reports QUIT_GAME to the shared callback. The gift and activity entries open web pages through
 * WebViewActivityManager.
 */
package com.selvalin.sdk.union.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selvalin.sdk.union.UnionSDK;
import com.selvalin.sdk.union.common.Constants;
import com.selvalin.sdk.union.ui.res.UI;
import com.selvalin.sdk.union.ui.webview.WebViewActivityManager;

public class QuitFragment extends BaseFragment implements View.OnClickListener{

    private LinearLayout layoutGift;
    private LinearLayout layoutActivity;

    private Button btnContinueGame;
    private Button btnQuitGame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resources are looked up by name in the host activity's package, so activity must already
        // be set when the view is built.
        View view = inflater.inflate(getResources().getIdentifier("jh_fragment_quit","layout",activity.getPackageName()),container,false);

        layoutGift = view.findViewById(getResources().getIdentifier(UI.id.jh_quit_layout_gift,"id",activity.getPackageName()));
        layoutActivity = view.findViewById(getResources().getIdentifier(UI.id.jh_quit_layout_activity,"id",activity.getPackageName()));
        btnContinueGame = view.findViewById(getResources().getIdentifier(UI.id.jh_quit_btn_continue,"id",activity.getPackageName()));
        btnQuitGame = view.findViewById(getResources().getIdentifier(UI.id.jh_quit_btn_quit,"id",activity.getPackageName()));
        //退出菜单监听
        btnContinueGame.setOnClickListener(this);
        btnQuitGame.setOnClickListener(this);
        //礼包，活动监听
        layoutGift.setOnClickListener(this);
        layoutActivity.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id==btnContinueGame.getId()){
            activity.finish();
        }else if(id==btnQuitGame.getId()){
            // The floating widget is destroyed and the activity finished before the caller
            // receives QUIT_GAME, which comes with no JSON payload.
            UnionSDK.getInstance().destroyFloatWidget();
            activity.finish();
            callback.onFinished(Constants.User.QUIT_GAME,null);
        }else if(id==layoutGift.getId()){
            //礼包
            WebViewActivityManager.getInstance().startWebViewActivity(activity, ActionType.GIFT,null,null);
        }else if(id==layoutActivity.getId()){
            //活动
            WebViewActivityManager.getInstance().startWebViewActivity(activity, ActionType.ACTIVITY_CENTER,null,null);
        }
    }
}

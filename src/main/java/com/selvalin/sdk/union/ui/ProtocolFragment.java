/*
 * Shows the user agreement screen with a single back button that returns control through
 * backPress.
 */
package com.selvalin.sdk.union.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selvalin.sdk.union.ui.res.UI;

//用户协议Fragment
public class ProtocolFragment extends BaseFragment implements View.OnClickListener{

    private Button mBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Takes the host activity here, because the layout and the back button are looked up by
        // name in its package.
        activity = getActivity();
        View view = inflater.inflate(getResources().getIdentifier("jh_fragment_protocol", "layout", activity.getPackageName()),container,false);
        mBack = view.findViewById(getResources().getIdentifier(UI.id.jh_protocol_btn_back, "id", activity.getPackageName()));
        mBack.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==mBack.getId()){
            backPress.onBackPress();
        }
    }
}

/*
 * Base type for each statistics back end. A subclass implements one callback per event and can
 * load its own JSON config from the app's assets with initConfig. StatisticsSubject builds the
 * subclasses by reflection, calls initConfig with the name prefix, attaches them and then fans
 * events out to them.
 */
package com.selvalin.sdk.union.statistics;

import android.content.Context;

import com.selvalin.sdk.union.entity.GameInfo;
import com.selvalin.sdk.union.entity.PayInfo;
import com.selvalin.sdk.union.entity.UserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StatisticsObserver {
    /**
     * Each observer's own config, set by its initConfig call.
     */
    protected JSONObject configJson;
    /**
     * This is the asset subfolder. initConfig appends the file name and ".json", so "Junhai" reads
     * statistics/Junhai.json.
     */
    private static final String JSON_CONFIG_PATH = "statistics" + File.separator;


    public abstract void onInit(Context context);

    public abstract void onUserLogin(UserInfo userInfo);

    public abstract void onExit(UserInfo userInfo);

    public abstract void onPause(Context context);

    public abstract void onResume(Context context);

    public abstract void onMissionBegin(GameInfo gameInfo);

    public abstract void onMissionSuccess(GameInfo gameInfo);

    public abstract void onMissionFailed(GameInfo gameInfo);

    public abstract void onBuyItem(GameInfo gameInfo);

    public abstract void onStartPay(PayInfo payInfo);

    public abstract void onPaySuccess(PayInfo payInfo);

    public abstract void onUserRegister(UserInfo userInfo);

    protected void initConfig(Context context, String fileName) {
        try {
            // AssetManager.open throws IOException when the file is absent. The catch below only
            // prints it, so configJson is left as it was.
            InputStream inputstream = context.getAssets().open(JSON_CONFIG_PATH + fileName + ".json");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputstream, "UTF-8"));
            String temp = null;
            StringBuilder stringBuilder = new StringBuilder();
            // readLine drops line endings, so the lines are joined with nothing between them. JSON
            // still parses, because newlines are only whitespace between tokens.
            while ((temp = bufferedReader.readLine()) != null) {
                stringBuilder.append(temp);
            }
            bufferedReader.close();

            // On a missing file or bad JSON, configJson keeps its earlier value, or null if it was
            // never set. Subclasses reading it must handle null.
            configJson = new JSONObject(stringBuilder.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

/*
 * Holds the list of statistics observers as a single instance and broadcasts events to them. The
 * constructor reads a JSON array of names from assets, loads the matching Observer class for each
 * name by reflection, lets it read its config and attaches it. Callers first store the current
 * UserInfo, PayInfo or GameInfo with the update methods, then call notifyAllObserver with a Status
 * code. Each observer then gets the stored object that fits that event, or the context.
 */
package com.selvalin.sdk.union.statistics;

import android.content.Context;

import com.selvalin.sdk.union.common.Log;
import com.selvalin.sdk.union.entity.GameInfo;
import com.selvalin.sdk.union.entity.PayInfo;
import com.selvalin.sdk.union.entity.UserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StatisticsSubject {

    /**
     * Observers are kept in attach order and are notified in that order. Duplicates are allowed,
     * so one observer attached twice is called twice.
     */
    private List<StatisticsObserver> list = new ArrayList<>();
    private static final String CONFIG_FILE_NAME = "statistics.json";
    private static final String JSON_CONFIG_PATH = "statistics" + File.separator + "statistics.json";
    /**
     * The context given to the first getInstance call. It is passed to onInit, onPause and
     * onResume for every later event.
     */
    private final Context context;
    private static StatisticsSubject instance = null;
    /**
     * userInfo, payInfo and gameInfo each hold the last value set through their update method and
     * are null until then. They are passed to the observers as they are.
     */
    private UserInfo userInfo;
    private PayInfo payInfo;
    private GameInfo gameInfo;

    /**
     * Each entry in statistics/statistics.json is a name prefix. Entry "Junhai" resolves to
     * com.selvalin.sdk.union.statistics.JunhaiObserver, whose config is then read from
     * statistics/Junhai.json.
     */
    private StatisticsSubject(Context context) {
        this.context = context;
        // This returns an empty array on any read or parse failure, so the loop below runs zero
        // times and no observers are attached.
        JSONArray json = getObserverFromJson();
        try {
            for (int i = 0; i < json.length(); i++) {
                String className = getClass().getPackage().getName() + "." + json.getString(i) + "Observer";
                Class<?> instClass = null;
                try {
                    // A missing class is logged and skipped, and the loop goes on to the next
                    // name.
                    instClass = Class.forName(className);
                } catch (ClassNotFoundException e) {
                    Log.d("create statistics failed, " + e.getMessage());
                }
                if (instClass != null) {
                    // The class needs an accessible no-argument constructor. A JSONException,
                    // InstantiationException or IllegalAccessException ends the whole loop:
                    // observers attached earlier stay, and later names are never loaded.
                    StatisticsObserver observer = (StatisticsObserver) instClass.newInstance();
                    // initConfig runs before attach, so an observer's config is already loaded
                    // when it gets its first event.
                    observer.initConfig(context, json.getString(i));
                    attach(observer);
                }
            }
        } catch (JSONException e) {
            Log.d("load statistics observer failed");
        } catch (InstantiationException e) {
            Log.d("create statistics failed, " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d("create statistics failed, " + e.getMessage());
        }
    }

    public static StatisticsSubject getInstance(Context context) {
        // Later calls return the same instance and ignore their context argument.
        if (instance == null) {
            instance = new StatisticsSubject(context);
        }
        return instance;
    }


    private JSONArray getObserverFromJson() {
        JSONArray json = new JSONArray();
        try {
            InputStream inputstream = context.getAssets().open(JSON_CONFIG_PATH);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputstream, "UTF-8"));
            String temp = null;
            StringBuilder stringBuilder = new StringBuilder();
            while ((temp = bufferedReader.readLine()) != null) {
                stringBuilder.append(temp);
            }
            bufferedReader.close();
            // The file must hold a top-level array of name prefixes, such as ["Junhai"]. An object
            // or a bare string raises JSONException.
            json = new JSONArray(stringBuilder.toString());
        } catch (IOException e) {
            Log.d("load statistics observer failed, IOException");
        } catch (JSONException e) {
            Log.d("load statistics observer failed, JSONException");
        }
        return json;
    }


    /**
     * @param observers 数据统计观察者列表
     */
    public void attach(List<StatisticsObserver> observers) {
        // Observers added here are not passed through initConfig.
        list.addAll(observers);
    }

    /**
     * @param observer 数据统计观察者
     */
    public void attach(StatisticsObserver observer) {
        list.add(observer);
    }

    public void detach(StatisticsObserver observer) {
        // Removes the first observer equal to the argument. Nothing happens if it is absent.
        list.remove(observer);

    }

    public void updateUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void updatePayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public void updateGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    /**
     * Each Status code selects one callback and the stored data it receives. A code that matches
     * no case calls nothing.
     */
    public void notifyAllObserver(int status) {
        // This uses the list's iterator, so an observer that attaches or detaches during a
        // callback makes ArrayList throw ConcurrentModificationException.
        for (StatisticsObserver observer : list) {
            switch (status) {
                case Status.INIT:
                    observer.onInit(context);
                    break;
                case Status.USER_REGISTER:
                    observer.onUserRegister(userInfo);
                    break;
                case Status.USER_LOGIN:
                    observer.onUserLogin(userInfo);
                    break;
                case Status.EXIT:
                    observer.onExit(userInfo);
                    break;
                case Status.START_PAY:
                    observer.onStartPay(payInfo);
                    break;
                case Status.PAY_SUCCESS:
                    observer.onPaySuccess(payInfo);
                    break;
                case Status.ACTIVITY_PAUSE:
                    observer.onPause(context);
                    break;
                case Status.ACTIVITY_RESUME:
                    observer.onResume(context);
                    break;
                case Status.MISSION_BEGIN:
                    observer.onMissionBegin(gameInfo);
                    break;
                case Status.MISSION_SUCCESS:
                    observer.onMissionSuccess(gameInfo);
                    break;
                case Status.MISSION_FAILED:
                    observer.onMissionFailed(gameInfo);
                    break;
                case Status.BUY_ITEM:
                    observer.onBuyItem(gameInfo);
                default:
                    break;
            }
        }
    }


    /**
     * 数据统计状态
     */
    public static class Status {
        /**
         * 初始化
         */
        public static final int INIT = 0x01;
        /**
         * 注册
         */
        public static final int USER_REGISTER = 0x02;
        /**
         * 登录
         */
        public static final int USER_LOGIN = 0x03;
        /**
         * 退出
         */
        public static final int EXIT = 0x05;
        /**
         * 开始支付
         */
        public static final int START_PAY = 0x06;
        /**
         * 支付成功
         */
        public static final int PAY_SUCCESS = 0x07;

        /**
         * Pause and resume pass the context saved at construction, not a fresh Activity.
         */
        public static final int ACTIVITY_PAUSE = 0x08;

        public static final int ACTIVITY_RESUME = 0x09;
        /**
         * 任务开始
         */
        public static final int MISSION_BEGIN = 0x101;
        /**
         * 任务成功
         */
        public static final int MISSION_SUCCESS = 0x102;
        /**
         * 任务失败
         */
        public static final int MISSION_FAILED = 0x103;

        /**
         * Purchase and the three mission codes all pass the stored gameInfo.
         */
        public static final int BUY_ITEM = 0x104;

    }
}

/*
 * Every concrete method of SingleSDK has an empty body, so super calls from a plug-in do nothing
 * here, and userInfo and mGameChannelId stay null unless a subclass sets them.
 */
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Stand-in for the channel framework's plug-in base: the members a plug-in overrides or calls on
 * super, which the framework would answer; here they hold the framework's state only.
 */
public class SingleSDKChannelAPI {
    public abstract static class SingleSDK {
        protected UserInfo userInfo;
        protected String mGameChannelId;

        public abstract void init(Activity activity, boolean isDebug, IDispatcherCb cb);

        public void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener) {
        }

        public void uploadUserData(Activity activity, JSONObject userData) {
        }

        public abstract void logout(Activity activity, IDispatcherCb cb);

        public abstract void charge(Activity activity, String orderId, String roleId, String roleName, String serverId,
                                    String currencyName, String payInfo, int rate, int realPayMoney, boolean allowUserChange,
                                    String notifyUrl, IDispatcherCb cb);

        public abstract void buy(Activity activity, String orderId, String roleId, String roleName, String serverId,
                                 String productName, String productID, String payInfo, int productCount, int realPayMoney,
                                 String notifyUrl, IDispatcherCb cb);

        public abstract void exit(Activity activity, IDispatcherCb cb);

        public void onCreate(Activity activity) {
        }

        public void onResume(Activity activity, IDispatcherCb cb) {
        }

        public void onPause(Activity activity) {
        }

        public void onStop(Activity activity) {
        }

        public void onDestroy(Activity activity) {
        }

        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        }
    }
}

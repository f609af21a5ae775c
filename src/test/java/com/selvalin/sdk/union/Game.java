package com.selvalin.sdk.union;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.selvalin.sdk.union.iapi.ICallback;
import com.selvalin.sdk.union.ui.ActivityContainer;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandInServer;

/**
 * Plays Android and the game around the SDK: a game Activity with the SDK initialised against the
 * stand-in server, the activities the SDK asks to start, and waiting for the server's answers.
 */
public final class Game {
    private Game() {
    }

    public static Activity start() throws Exception {
        StandInServer.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnionSDK.getInstance().init(game, null);
        return game;
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the ActivityContainer that the SDK last asked for. */
    public static ActivityController<ActivityContainer> openContainer() {
        return Robolectric.buildActivity(ActivityContainer.class, nextStarted()).setup();
    }

    /** The game asks for the login screen (action 33) and Android starts it. */
    public static ActivityController<ActivityContainer> openLogin(ICallback callback) throws Exception {
        UnionSDK.getInstance().invokeAction(start(), 33, null, callback);
        return openContainer();
    }

    /** Android's part after finish(): the activity is paused, stopped and destroyed. */
    public static void close(ActivityController<? extends Activity> controller) {
        controller.pause().stop().destroy();
    }

    /** The float widget's window, or null while none is added. */
    public static View floatWidget() {
        Context app = RuntimeEnvironment.getApplication();
        int button = app.getResources().getIdentifier("jh_widget_image_btn_float", "id", app.getPackageName());
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return windows.stream().filter(window -> window.findViewById(button) != null).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity activity, String idName) {
        return (T) activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        boolean finished;
        while (!(finished = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", finished);
    }
}

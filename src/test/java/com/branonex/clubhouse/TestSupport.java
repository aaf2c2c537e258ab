package com.branonex.clubhouse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branonex.clubhouse.bean.UserBean;
import com.branonex.clubhouse.utils.MyApplication;
import com.squareup.picasso.PicassoProvider;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part that Robolectric leaves out (manifest providers, started services) and the
 * steps the job tests share.
 */
public final class TestSupport {

    /**
     * Holds static helpers only.
     */
    private TestSupport() {
    }

    public static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Installs the manifest's providers, as the device does before the app starts. Butter Knife's
     * click debounce is a static flag that a posted message turns back on; a test that ended before
     * that message ran would leave clicks off for the next one, so it is turned on here.
     */
    public static void setUpHost() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        try {
            // Looked up by name; if Butter Knife renames the field, every test fails here.
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            // The target is null because the field is static.
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the work posted to the main thread: database and task callbacks arrive there. */
    public static void idle() {
        // Runs only what is due now; delayed tasks need the clock moved, as SignInTest's settle
        // does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a user in the database and keeps it as the signed-in user. */
    public static UserBean signIn(String id, String firstName, String lastName, String userName) {
        UserBean user = storeUser(id, firstName, lastName, userName);
        app().setUserInfo(user);
        return user;
    }

    /** Stores a user in the database through the app's DatabaseManager. */
    public static UserBean storeUser(String id, String firstName, String lastName, String userName) {
        UserBean user = new UserBean();
        user.setId(id);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setUserName(userName);
        // userName must not be null; toLowerCase uses the default locale.
        user.setUserNameLower(userName.toLowerCase());
        app().getDatabaseManager().addUser(user);
        // Lets the write's main-looper callbacks run before the user is returned.
        idle();
        return user;
    }

    /** Starts the service that the app asked for, as the device would; null if none was asked. */
    public static VoiceService startRequestedVoiceService() {
        // Takes and removes the next requested start, so a second call sees the one after it.
        Intent intent = shadowOf(app()).getNextStartedService();
        if (intent == null) {
            return null;
        }
        // Start flags 0 and start id 1, as for a first start request.
        VoiceService service = Robolectric.buildService(VoiceService.class, intent).create().startCommand(0, 1).get();
        idle();
        return service;
    }

    /** The texts of the visible TextViews (buttons included) under a view. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // A hidden or gone view hides its whole subtree, visible children included.
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are left out; the order is depth first, parents before children.
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}

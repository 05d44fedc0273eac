// Stand-in for the host and the game: starts the app under Robolectric (the Android device's stand-in) with the
// Leopard config server on 127.0.0.1, then plays the game's part from standard input, one command a line (README),
// printing what the game and the user would see: engine messages (printed by Cocos2dxEngine), dialogs, toasts,
// notifications and started intents. Each activity of this app that the app starts is created as Android would, on
// top of the one that started it, and printed as a screen; taps, typing and back act on the showing dialog built on
// the top screen, else on the top screen. Arguments set the stand-ins' settings: -Dkey=value or key=value.
// Robolectric's native graphics decode and encode images as a device does. The outside servers the app reaches by
// https (Adjust's tracking links) are not contacted: each request is printed and answered 200.
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bigcake.android.numberbubble.AppActivity;
import com.bigcake.android.numberbubble.GameApplication;
import com.dralerix.melteno.template.MyFirebaseMessagingService;
import com.dralerix.melteno.template.PubShareService;
import com.degoo.diguogameshow.AppConfig;
import com.degoo.diguogameshow.FGAppItem;
import com.degoo.diguogameshow.MeltenoGameShow;
import com.degoo.diguogameshow.MeltenoGameShowDelegate;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private static final String[] PACKAGES = {"", "com.melteno.sdk.", "com.dralerix.melteno.template.",
            "com.unity.melteno.", "com.melteno.billing."};

    public static void main(String[] args) throws Exception {
        for (String arg : args) {
            String[] kv = arg.replaceFirst("^-D", "").split("=", 2);
            if (kv.length == 2) System.setProperty(kv[0], kv[1]);
        }
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                System.out.println("[https] " + url);
                return new HttpURLConnection(url) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public void disconnect() {
                    }

                    @Override
                    public boolean usingProxy() {
                        return false;
                    }

                    @Override
                    public int getResponseCode() {
                        // Every https request reports 200 OK whatever its URL, unlike a real
                        // server, which may answer otherwise.
                        return HTTP_OK;
                    }
                };
            }
        });
        HttpServer server = LeopardConfigServer.start();
        System.setProperty("leopard.config.server", LeopardConfigServer.url(server));
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private ActivityController<AppActivity> game;
    private Dialog shownDialog;
    /** The screens, the top first; the game at the bottom. */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private Activity shownScreen;
    private int shownToasts;
    private Intent chooser;
    private NetworkInfo network;
    private final Set<String> scanned = new HashSet<>();

    @Test
    public void run() throws Exception {
        game = Robolectric.buildActivity(AppActivity.class).setup();
        screens.push(game);
        System.out.println("[files] " + game.get().getFilesDir());
        settle(3000);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            List<String> words = new ArrayList<>();
            Matcher m = Pattern.compile("(?:[^\\s']+|'[^']*')+").matcher(line);
            while (m.find()) words.add(m.group().replace("'", ""));
            if (words.isEmpty()) continue;
            System.out.println("> " + line.trim());
            try {
                command(words.get(0), words.subList(1, words.size()));
            } catch (Exception e) {
                System.out.println("[error] " + (e.getCause() != null ? e.getCause() : e));
            }
            settle(1000);
        }
    }

    private void command(String name, List<String> args) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context built = dialog != null ? dialog.getContext() : null;
        while (built instanceof ContextWrapper && !(built instanceof Activity)) built = ((ContextWrapper) built).getBaseContext();
        boolean onDialog = dialog != null && dialog.isShowing() && built == screens.peek().get();
        switch (name) {
            case "tap":
            case "type":
                int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(args.get(0), "id", "com.bigcake.android.numberbubble");
                if (id == 0) id = RuntimeEnvironment.getApplication().getResources().getIdentifier(args.get(0), "id", "android");
                View view = onDialog ? dialog.findViewById(id) : screens.peek().get().findViewById(id);
                if (view == null) throw new IllegalArgumentException("no view " + args.get(0));
                if (name.equals("tap")) view.performClick(); else ((EditText) view).setText(args.get(1));
                return;
            case "back":
                if (onDialog) dialog.onBackPressed(); else screens.peek().get().onBackPressed();
                return;
            case "pause":
                screens.peek().pause().stop();
                return;
            case "resume":
                screens.peek().restart().resume();
                return;
            case "wait":
                settle(Long.parseLong(args.get(0)));
                return;
            case "push":
                Bundle message = new Bundle();
                for (String arg : args) {
                    String[] kv = arg.split("=", 2);
                    message.putString(kv[0].equals("title") || kv[0].equals("body") ? "gcm.notification." + kv[0] : kv[0], kv[1]);
                }
                Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
                for (Notification n : shadowOf(game.get().getSystemService(NotificationManager.class)).getAllNotifications()) {
                    System.out.println("[notification] " + n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT));
                }
                return;
            case "token":
                Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken(args.get(0));
                return;
            case "pick":
                if (chooser == null) throw new IllegalStateException("no share chooser");
                chooser.<IntentSender>getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER).sendIntent(game.get(), 0, new Intent(), null, null);
                return;
            case "network":
                ConnectivityManager connectivity = game.get().getSystemService(ConnectivityManager.class);
                if (network == null) network = connectivity.getActiveNetworkInfo();
                // Under Robolectric a connectivity change is only a stored value, so the broadcast
                // that a device would send by itself is sent here. "off" clears the active
                // network, and any other word restores the one saved on first use.
                shadowOf(connectivity).setActiveNetworkInfo(args.get(0).equals("off") ? null : network);
                game.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                return;
            case "gameshow":
                call(MeltenoGameShowDelegate.class, MeltenoGameShow.getDelegate(), args.get(0), args.subList(1, args.size()));
                return;
        }
        int dot = name.lastIndexOf('.');
        Object target = dot < 0 ? PubShareService.getInstance().getGameHandler() : null;
        Class<?> type = dot < 0 ? target.getClass() : null;
        // the class is the longest prefix naming one; the words after it, up to the method, are no-argument calls
        int end = dot;
        while (type == null && end > 0) {
            for (int i = 0; type == null && i < PACKAGES.length; i++) {
                try {
                    type = Class.forName(PACKAGES[i] + name.substring(0, end));
                } catch (ClassNotFoundException e) {
                    // try the next package
                }
            }
            if (type == null) end = name.lastIndexOf('.', end - 1);
        }
        for (String getter : end < dot ? name.substring(end + 1, dot).split("\\.") : new String[0]) {
            Method method = type.getMethod(getter);
            target = method.invoke(target);
            type = method.getReturnType();
        }
        call(type, target, name.substring(dot + 1), args);
    }

    /** Calls the method of that name whose parameters take the words; an FGAppItem is the first cross-promo app. */
    private static void call(Class<?> type, Object target, String name, List<String> args) throws Exception {
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name)) continue;
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            int word = 0;
            try {
                for (int i = 0; i < values.length; i++) values[i] = types[i] == FGAppItem.class ? AppConfig.crossPromoItem() : value(types[i], args.get(word++));
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                continue;
            }
            if (word != args.size()) continue;
            Object result = method.invoke(target, values);
            if (method.getReturnType() != void.class) System.out.println("[return] " + result);
            return;
        }
        throw new IllegalArgumentException("no method " + name + " taking " + args.size() + " string, number or boolean arguments");
    }

    private static Object value(Class<?> type, String s) {
        if (type == String.class) return s;
        if (type == String[].class) return s.split(",");
        if (type == boolean.class) return Boolean.parseBoolean(s);
        if (type == int.class) return Integer.parseInt(s);
        if (type == long.class) return Long.parseLong(s);
        if (type == float.class) return Float.parseFloat(s);
        if (type == double.class) return Double.parseDouble(s);
        throw new IllegalArgumentException(type.getName());
    }

    /** Runs the main looper through the given time, with real time for the background threads, then prints. */
    private void settle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            // Robolectric's main looper runs only when idled, so simulated time advances 100 ms
            // per step while background threads get 20 ms of real time. started() runs after each
            // step, so new activities come up promptly.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            started();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            StringBuilder text = new StringBuilder("[dialog]");
            views(dialog.getWindow().getDecorView(), text);
            System.out.println(text);
        }
        if (ShadowToast.shownToastCount() > shownToasts) {
            shownToasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        if (screens.peek().get() != shownScreen) {
            shownScreen = screens.peek().get();
            StringBuilder text = new StringBuilder("[screen] " + shownScreen.getClass().getSimpleName());
            views(shownScreen.getWindow().getDecorView(), text);
            System.out.println(text);
        }
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            if (scanned.add(path)) System.out.println("[album] " + path);
        }
    }

    /** Prints the started intents; an activity of this app goes on top of the screens, a finished one off. */
    private void started() throws Exception {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) chooser = intent;
            System.out.println("[intent] " + intent + " " + intent.getExtras());
            Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (shared != null) System.out.println("[intent]   " + shared + " " + shared.getExtras());
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(game.get().getPackageName())) {
                ActivityController<? extends Activity> below = screens.peek();
                below.pause();
                // Robolectric records a started activity without creating it, so this app's own
                // activity is built and set up here with the intent. The one below is paused
                // before and stopped after, in the order Android uses.
                screens.push(Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup());
                below.stop();
            }
        }
        // Robolectric does not tear down a finishing activity by itself, so it is popped here, and
        // the game at the bottom is never removed. The one beneath is restarted and resumed before
        // the finished one is stopped and destroyed, as on a device.
        while (screens.size() > 1 && screens.peek().get().isFinishing()) {
            ActivityController<? extends Activity> finished = screens.pop();
            finished.pause();
            screens.peek().restart().resume();
            finished.stop().destroy();
        }
    }

    /** Appends the tappable views (id 'text'), the text fields and the texts of a dialog or screen. */
    private static void views(View view, StringBuilder text) {
        if (view instanceof TextView && (((TextView) view).getText().length() > 0 || view instanceof EditText)) {
            text.append(view.isClickable() && view.getId() != View.NO_ID
                    ? " [" + view.getResources().getResourceEntryName(view.getId()) + " '" + ((TextView) view).getText() + "']"
                    : " '" + ((TextView) view).getText() + "'");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), text);
        }
    }
}

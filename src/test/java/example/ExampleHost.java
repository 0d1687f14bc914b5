/*
 * Runs a line-based script against a Robolectric activity that acts as the game's. `run` reads
 * each line, replaces `${name}` with values kept by earlier `let` and `server` lines, and hands
 * the line to `command`, which dispatches on the first word. Calls go through `call`: it resolves
 * a class name or a kept `$receiver`, converts each word with `argument`, and invokes the first
 * public method whose name and argument types fit, packing varargs where a method has them. UI
 * commands locate views across all windows through `windows` and `find`, newest window first.
 * State carries between lines in the `kept` map and the `server` field, and the main looper is
 * idled after every line so posted work runs before the next line.
 */
package example;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the game's part: starts a plain activity as the game's, sets UnityPlayer.currentActivity and
 * runs the script file given with -Dscript=FILE, one command a line (see README.md).
 * mvn -q test -Dtest=ExampleHost -Dscript=examples/utility.txt
 */
@RunWith(ExampleHost.Runner.class)
public class ExampleHost {
    /** Draws with Robolectric's native graphics where its library is there for this machine. */
    public static class Runner extends RobolectricTestRunner {
        /**
         * True only when the classpath holds Robolectric's native runtime library for this
         * architecture; amd64 is renamed to match the folder name, so os.arch amd64 looks for
         * native/linux/x86_64/librobolectric-nativeruntime.so.
         */
        static final boolean NATIVE_GRAPHICS = Runner.class.getClassLoader().getResource("native/linux/"
                + System.getProperty("os.arch").replace("amd64", "x86_64") + "/librobolectric-nativeruntime.so") != null;

        static {
            // Done in a static block so the graphics-mode property is already set before any
            // Runner is constructed; screenshot checks the same flag.
            if (NATIVE_GRAPHICS) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    /**
     * Values named by let and server lines; run pastes them into later lines as ${name}, and
     * argument and call look them up as $name.
     */
    private final Map<String, Object> kept = new HashMap<>();
    private Activity activity;
    /**
     * At most one backend runs at a time; run stops it when the script ends, even if reading the
     * script throws.
     */
    private BackendServer server;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        // Without the property the test is skipped rather than failed, so a plain test run passes
        // over it.
        Assume.assumeTrue("no -Dscript=FILE given", script != null);
        // setup takes the activity through create, start and resume, so its window is on screen
        // before any find or tap.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Code under test reaches the game activity through this static field.
        UnityPlayer.currentActivity = activity;
        // the game's manifest names its activity as the launcher
        ComponentName launcher = new ComponentName(activity, Activity.class);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering the activity with a MAIN/LAUNCHER filter lets package-manager queries for
        // the app's launcher activity resolve to it.
        Shadows.shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        Shadows.shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, main);
        try {
            for (String line : Files.readAllLines(new File(script).toPath())) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // This is plain text replacement done before splitting, so a kept value with
                // spaces or quotes changes how the line splits; a ${name} with no kept value stays
                // as written.
                for (Map.Entry<String, Object> entry : kept.entrySet()) {
                    line = line.replace("${" + entry.getKey() + "}", String.valueOf(entry.getValue()));
                }
                System.out.println("> " + line);
                try {
                    command(line);
                } catch (Throwable e) {
                    // A failing line is printed and the script goes on; an
                    // InvocationTargetException from reflection is unwrapped so the printed error
                    // is the one the called method threw.
                    Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                    System.out.println("error " + cause);
                }
                // Runs whatever the line posted to the main looper before the next line reads
                // state.
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    /**
     * The first word chooses the action, and the rest are its operands. Operand counts are not
     * checked, so a missing operand ends in an exception that run prints.
     */
    private void command(String line) throws Exception {
        List<String> words = split(line);
        String verb = words.get(0);
        switch (verb) {
            case "let":
                // The words from the fourth on are read as a call line whose first word is
                // skipped: for let id = call $api getId, call gets [call, $api, getId]. The third
                // word is not checked.
                Object result = call(words.subList(3, words.size()));
                kept.put(words.get(1), result);
                System.out.println(words.get(1) + " = " + result);
                break;
            case "call":
                // All the words go over, verb included, because call reads the target at index 1
                // and the method at index 2.
                Object value = call(words);
                System.out.println("-> " + value);
                break;
            case "server":
                // a later server takes the place (and port) of the one before
                if (server != null) {
                    server.stop();
                }
                // The second word is the file handed to BackendServer, and the optional third word
                // is a port; 0 is passed when no port is given.
                server = new BackendServer(new File(words.get(1)), words.size() > 2 ? Integer.parseInt(words.get(2)) : 0);
                // Kept so that later lines can write ${server} into their arguments.
                kept.put("server", server.url());
                System.out.println("server at " + server.url());
                break;
            case "wait":
                // Real time passes in 10 ms steps while the main looper's clock moves by the same
                // step, so both delayed posts and other threads make progress; wait 500 runs about
                // 50 rounds.
                long end = System.currentTimeMillis() + Long.parseLong(words.get(1));
                while (System.currentTimeMillis() < end) {
                    ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
                    Thread.sleep(10);
                }
                break;
            case "tap":
                View view = find(unquote(words.get(1)));
                // Climbs from the found view, often a text label, to the nearest clickable
                // ancestor and stops at the root. If the walk first reaches an AdapterView, the
                // list gets an item tap instead.
                while (!view.isClickable() && view.getParent() instanceof View) {
                    if (view.getParent() instanceof AdapterView) {
                        // an item of a list or grid: the list hears of the tap
                        AdapterView<?> list = (AdapterView<?>) view.getParent();
                        // The row's own position and item id are passed, as a real item tap would
                        // pass them; the return below keeps performClick from also running.
                        int position = list.getPositionForView(view);
                        System.out.println("tapped item " + list.performItemClick(view, position, list.getItemIdAtPosition(position)));
                        return;
                    }
                    view = (View) view.getParent();
                }
                // With no clickable ancestor, the root view is clicked; performClick reports
                // whether a click listener was called.
                System.out.println("tapped " + view.performClick());
                break;
            case "tapbeside": // the first clickable view beside the one showing the text: an icon by its label
                // Only the found view's parent's direct children, the view itself included, are
                // searched in child order; if none is clickable, nothing is tapped or printed.
                ViewGroup row = (ViewGroup) find(unquote(words.get(1))).getParent();
                for (int i = 0; i < row.getChildCount(); i++) {
                    if (row.getChildAt(i).isClickable()) {
                        System.out.println("tapped " + row.getChildAt(i).performClick());
                        break;
                    }
                }
                break;
            case "type":
                ((EditText) find(words.get(1))).setText(unquote(words.get(2)));
                break;
            case "back":
                // The last root view belongs to the newest window, such as a dialog over the
                // activity, so Back goes to whatever is on top.
                View top = windows().get(windows().size() - 1);
                // Sends both halves of a key press, down then up, as a real press would.
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "screenshot":
                screenshot(new File(words.get(1)));
                break;
            case "js": {
                // js <view> <interface> <method> ["args"...]: the page in that view calls its JS bridge
                Object bridge = Shadows.shadowOf(webView(find(unquote(words.get(1))))).getJavascriptInterface(words.get(2));
                // Words after the method name are passed as strings with their quotes removed.
                // Every public bridge method with that name and argument count is invoked, and if
                // none matches, nothing happens.
                Object[] args = words.subList(4, words.size()).stream().map(ExampleHost::unquote).toArray();
                for (Method method : bridge.getClass().getMethods()) {
                    if (method.getName().equals(words.get(3)) && method.getParameterCount() == args.length) {
                        method.invoke(bridge, args);
                    }
                }
                break;
            }
            case "intents":
                Intent intent;
                // Drains the queue of started activities, so a later launch or open only sees
                // intents started after this line; broadcasts are printed and then cleared for the
                // same reason.
                while ((intent = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity()) != null) {
                    System.out.println("started " + describe(intent));
                }
                for (Intent broadcast : Shadows.shadowOf(activity.getApplication()).getBroadcastIntents()) {
                    System.out.println("broadcast " + describe(broadcast));
                }
                Shadows.shadowOf(activity.getApplication()).clearBroadcastIntents();
                break;
            case "launch":
                // Android starts the activity that the newest started intent names, with that intent
                Intent started = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
                System.out.println("launched " + describe(started));
                // Throws if no activity was started or if the intent names no component, and run
                // prints that error.
                Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
                break;
            case "notifications":
                // Prints the title, text and channel of each posted notification, with null where
                // an extra is missing.
                NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                for (Notification notification : Shadows.shadowOf(manager).getAllNotifications()) {
                    System.out.println("notification " + notification.extras.get(Notification.EXTRA_TITLE)
                            + " | " + notification.extras.get(Notification.EXTRA_TEXT) + " | " + notification.getChannelId());
                }
                break;
            case "alarms":
                ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
                // Lists each scheduled alarm with its trigger time, repeat interval and the intent
                // its PendingIntent holds.
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                    System.out.println("alarm at " + new java.util.Date(alarm.getTriggerAtMs()) + " every " + alarm.getIntervalMs()
                            + " ms: " + describe(Shadows.shadowOf(alarm.operation).getSavedIntent()));
                    // With alarms fire, each alarm is fired as soon as it is listed, whatever its
                    // trigger time.
                    if (words.size() > 1 && words.get(1).equals("fire")) {
                        alarms.fireAlarm(alarm);
                        // each comes due at its own time
                        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                    }
                }
                break;
            case "open":
                NotificationManager notices = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                // open N sends the content intent of the Nth posted notification, counted from 0
                // in the shadow's order, as tapping it would.
                Shadows.shadowOf(notices).getAllNotifications().get(Integer.parseInt(words.get(1))).contentIntent.send();
                // Idling here lets the PendingIntent's activity start be recorded before the
                // started queue is read.
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Intent opened = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
                System.out.println("opened " + describe(opened));
                // The opened intent becomes the game activity's intent, so code that reads
                // getIntent sees what the notification carried; no new activity is built.
                activity.setIntent(opened);
                break;
            case "service":
                // Builds the named Service class, runs its create step, then runs startCommand
                // with flags 0 and start id 1.
                Robolectric.buildService(Class.forName(words.get(1)).asSubclass(android.app.Service.class)).create().startCommand(0, 1);
                break;
            default:
                throw new IllegalArgumentException("unknown command " + verb);
        }
    }

    /** words: call &lt;class or $name&gt; &lt;method&gt; [args] */
    private Object call(List<String> words) throws Exception {
        // A target starting with $ names a kept object, and its instance methods are called on it.
        // Any other target is a class name, invoked with a null receiver, so only static methods
        // succeed. A $name that is unset, or kept as null, is tried as a class name and fails.
        String target = words.get(1);
        Object receiver = target.startsWith("$") ? kept.get(target.substring(1)) : null;
        Class<?> type = receiver != null ? receiver.getClass() : Class.forName(target);
        Object[] args = new Object[words.size() - 3];
        for (int i = 0; i < args.length; i++) {
            args[i] = argument(words.get(i + 3));
        }
        // The first match in getMethods order wins, so when two overloads both fit, either may be
        // chosen; varargs packing is tried for each method before the fit check.
        for (Method method : type.getMethods()) {
            Object[] packed = method.isVarArgs() ? packVarArgs(method.getParameterTypes(), args) : args;
            if (method.getName().equals(words.get(2)) && fits(method.getParameterTypes(), packed)) {
                // Lets a public method be invoked even when the object's own class is not public.
                method.setAccessible(true);
                return method.invoke(receiver, packed);
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + words.get(2) + Arrays.toString(args));
    }

    /**
     * Converts one word by its form, checked in this order: a quoted word to String, json:{...} to
     * JSONObject, proxy:Interface to a logging proxy, $name to a kept value, activity, true/false,
     * null, a trailing L to long, a dot to double, and anything else to int. For example, 5L gives
     * Long 5, 1.5 gives Double 1.5 and 7 gives Integer 7.
     */
    private Object argument(String word) throws Exception {
        if (word.startsWith("\"")) {
            return unquote(word);
        } else if (word.startsWith("json:")) {
            return new JSONObject(word.substring(5));
        } else if (word.startsWith("proxy:")) {
            Class<?> type = Class.forName(word.substring(6));
            // Default methods run their own bodies, and equals, hashCode and toString answer by
            // identity. Every other call is printed as callback Type.method [args] and returns
            // false for boolean methods and null for void and reference returns.
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                if (method.isDefault()) {
                    return InvocationHandler.invokeDefault(proxy, method, args);
                }
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "proxy:" + type.getName();
                }
                System.out.println("callback " + type.getSimpleName() + "." + method.getName() + " "
                        + (args == null ? "" : Arrays.deepToString(args)));
                Class<?> ret = method.getReturnType();
                return ret == boolean.class ? Boolean.FALSE : ret.isPrimitive() && ret != void.class ? 0 : null;
            });
        } else if (word.startsWith("$")) {
            return kept.get(word.substring(1));
        } else if (word.equals("activity")) {
            return activity;
        } else if (word.equals("true") || word.equals("false")) {
            return Boolean.parseBoolean(word);
        } else if (word.equals("null")) {
            return null;
        } else if (word.endsWith("L")) {
            return Long.parseLong(word.substring(0, word.length() - 1));
        } else if (word.contains(".")) {
            return Double.parseDouble(word);
        }
        return Integer.parseInt(word);
    }

    /** Puts the arguments from the last parameter on into an array of its type. */
    private static Object[] packVarArgs(Class<?>[] params, Object[] args) {
        // Fixed arguments stay in place and the rest go into a new array of the varargs component
        // type; params (String, int...) with args ("a", 1, 2) become ("a", int[]{1, 2}). The args
        // come back unchanged when there are too few, or when a trailing one is not of the
        // component type, so a caller who passed the array itself can still match.
        int fixed = params.length - 1;
        if (args.length < fixed) {
            return args;
        }
        Class<?> component = params[fixed].getComponentType();
        Object rest = java.lang.reflect.Array.newInstance(component, args.length - fixed);
        for (int i = fixed; i < args.length; i++) {
            if (args[i] != null && !box(component).isInstance(args[i])) {
                return args;
            }
            java.lang.reflect.Array.set(rest, i - fixed, args[i]);
        }
        Object[] packed = Arrays.copyOf(args, params.length);
        packed[fixed] = rest;
        return packed;
    }

    private static boolean fits(Class<?>[] params, Object[] args) {
        // A null argument fits any reference parameter but no primitive one. Other arguments must
        // be instances of the parameter's boxed type, with no widening, so Integer 3 does not fit
        // a long parameter and the script must write 3L.
        if (params.length != args.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            Class<?> param = params[i];
            if (args[i] == null ? param.isPrimitive() : !box(param).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        // short, byte and char map to Object, which any non-null argument passes in fits.
        return type == int.class ? Integer.class : type == long.class ? Long.class : type == boolean.class ? Boolean.class
                : type == double.class ? Double.class : type == float.class ? Float.class : Object.class;
    }

    /** The WebView that is or is inside the view. */
    private static android.webkit.WebView webView(View view) {
        // Searches depth-first with children in order, so the first WebView met is returned; the
        // result is null when the subtree has none.
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Splits a line at spaces outside "quotes" and {braces}. */
    private static List<String> split(String line) {
        // Quotes toggle only outside brackets, and braces or square brackets nest only outside
        // quotes, so json:{"k": [1, 2]} stays one word. Quote characters are kept in the word so
        // that argument and unquote can recognise text, and runs of spaces add no empty words.
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        int depth = 0;
        for (char c : line.toCharArray()) {
            if (c == '"' && depth == 0) {
                quoted = !quoted;
            } else if (!quoted && (c == '{' || c == '[')) {
                depth++;
            } else if (!quoted && (c == '}' || c == ']')) {
                depth--;
            }
            if (c == ' ' && !quoted && depth == 0) {
                if (word.length() > 0) {
                    words.add(word.toString());
                }
                word.setLength(0);
            } else {
                word.append(c);
            }
        }
        if (word.length() > 0) {
            words.add(word.toString());
        }
        return words;
    }

    private static String unquote(String word) {
        // Drops the first and last characters of any word that starts with a quote; escapes are
        // not handled.
        return word.startsWith("\"") ? word.substring(1, word.length() - 1) : word;
    }

    /** The root views of the windows on screen, the activity's first, the newest last. */
    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        // Reads WindowManagerGlobal's private mViews list of root views by reflection and copies
        // it, so later window changes leave the returned list as it was.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return new ArrayList<>((List<View>) views.get(instance));
    }

    /** Finds a shown view by its id name or its text, looking at the newest window first. */
    private View find(String name) throws Exception {
        // Only the first slash splits the name; the rest after it is matched as a single name
        // inside the view found for the part before it.
        if (name.contains("/")) { // parent/child: a view with no text or id of its own, inside a named one
            String[] path = name.split("/", 2);
            View inside = find(find(path[0]), path[1]);
            if (inside == null) {
                throw new IllegalArgumentException("nothing shown is named " + name);
            }
            return inside;
        }
        List<View> roots = windows();
        // Windows are tried newest first, so a dialog's view wins over a view with the same name
        // in the activity beneath it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), name);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("nothing shown is named " + name);
    }

    private View find(View view, String name) {
        // An invisible or gone view is skipped along with all of its children, so only views whose
        // whole chain of ancestors is visible can match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A view matches by resource entry name (ids of 0 or below are not looked up), by exact
        // text, or by simple class name; the view is tested before its children, so an outer match
        // wins.
        if (view.getId() > 0 && name.equals(idName(view))
                || view instanceof TextView && name.contentEquals(((TextView) view).getText())
                || view.getClass().getSimpleName().equals(name)) { // a view without text or id: its class
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched from last to first, so among siblings the last-added one,
            // normally drawn on top, is found first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View view) {
        try {
            // Ids without a resource entry, such as those set in code, make the lookup throw, and
            // null then means the view has no id name.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void screenshot(File file) throws Exception {
        // Without native graphics, no file is written and the command just says so.
        if (!Runner.NATIVE_GRAPHICS) {
            System.out.println("screenshot: Robolectric's native graphics can't load on this machine; no picture");
            return;
        }
        List<View> roots = windows();
        View top = roots.get(roots.size() - 1);
        // Width and height are kept at 1 or more because createBitmap rejects zero, as in a window
        // not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, top.getWidth()), Math.max(1, top.getHeight()), Bitmap.Config.ARGB_8888);
        // Only the top window is drawn; windows under a dialog are not in the picture.
        top.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file);
    }

    private static String describe(Intent intent) {
        // Builds one line holding the intent fields that scripts compare: the component's class
        // name only, flags in hex, and extras only when the intent has any.
        return "action=" + intent.getAction() + " data=" + intent.getData() + " package=" + intent.getPackage()
                + " component=" + (intent.getComponent() == null ? null : intent.getComponent().getClassName())
                + " flags=0x" + Integer.toHexString(intent.getFlags())
                + (intent.getExtras() == null ? "" : " extras=" + intent.getExtras());
    }
}

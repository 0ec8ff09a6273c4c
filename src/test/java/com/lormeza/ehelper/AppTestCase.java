package com.lormeza.ehelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.lormeza.ehelper.activity.SplashActivity;
import com.lormeza.ehelper.db.DatabaseHelper;
import com.lormeza.ehelper.fragment.FragmentHomeWork;
import com.lormeza.ehelper.network.NewHttpManager;
import com.lormeza.ehelper.singleton.TestTaskCenter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import server.AppServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests and of the launcher: every test runs in the same Robolectric sandbox
 * (robolectric.properties), talks to the stand-in server on this machine, and drives the real
 * screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected AppServer server;

    /**
     * Weak keys: once an activity is no longer referenced, its controller entry goes too, so
     * activities are not held across tests.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    /** Requests of the app's queue not yet answered (finished after their listeners ran). */
    private static AtomicInteger inFlight;

    /**
     * Each test gets a new application and data folder, but static state outlives it in the
     * sandbox: the app's singletons (their own type held in a static field, or in a holder class)
     * are made anew, so no test sees another's database, login or replies (the crash handler is left as
     * the application has just installed it). Then the server is started,
     * once, and put back to its seed.
     */
    @Before
    public void setUp() throws Exception {
        NewHttpManager.getInstance().getRequestQueue().cancelAll(request -> true); // no reply of the last test comes in
        // Closed before the statics are cleared, so the old helper's database is not left open
        // after its holder is replaced.
        DatabaseHelper.getDbHelperInstance(RuntimeEnvironment.getApplication()).close();
        List<Class<?>> classes = new ArrayList<Class<?>>();
        // Reads compiled classes from disk, so only classes in these five folders are reset.
        // Passing false to forName runs no static initialisers.
        File root = new File("target/classes/com/lormeza/ehelper");
        for (String pkg : new String[] {"db", "orm/impl", "singleton", "network", "util"}) {
            File[] files = new File(root, pkg).listFiles();
            // listFiles gives null for a missing folder, which is then skipped.
            for (File file : files == null ? new File[0] : files) {
                String name = file.getName();
                if (name.endsWith(".class")) {
                    // orm/impl becomes orm.impl. A nested class's file is named Outer$Inner.class,
                    // which is also its binary name for forName.
                    classes.add(Class.forName("com.lormeza.ehelper." + pkg.replace('/', '.') + "."
                            + name.substring(0, name.length() - ".class".length()), false,
                            getClass().getClassLoader()));
                }
            }
        }
        for (boolean holders : new boolean[] {false, true}) { // holders last: they read the new database
            for (Class<?> cls : classes) {
                resetStatics(cls, holders);
            }
        }
        // server.reset returns the data to its seed, so earlier tests' changes do not show.
        server = AppServer.start(RuntimeEnvironment.getApplication().getString(R.string.server_url));
        server.reset();
        final AtomicInteger requests = new AtomicInteger();
        // Replaced every test. Listeners added by earlier tests keep counting into their own
        // counters, not into this one.
        inFlight = requests;
        NewHttpManager.getInstance().getRequestQueue().addRequestEventListener(
                new RequestQueue.RequestEventListener() {
                    @Override
                    public void onRequestEvent(Request<?> request, int event) {
                        // A request is counted up when queued and down once finished. A listener
                        // that queues a further request therefore keeps the count above zero.
                        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                            requests.incrementAndGet();
                        } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                            requests.decrementAndGet();
                        }
                    }
                });
    }

    /**
     * Makes the singleton anew from what is stored now, as its first use in a new process would
     * (the reset makes singletons before a test has stored anything).
     */
    protected static void renew(Class<?> singleton) throws Exception {
        // Only the nested holder classes are reset, each getting a fresh instance of this
        // singleton. A static field in the singleton itself is left alone.
        for (Class<?> inner : singleton.getDeclaredClasses()) {
            resetStatics(inner, true);
        }
    }

    private static void resetStatics(Class<?> cls, boolean holders) throws Exception {
        // A top-level class owns itself. A nested class's fields are matched against the type that
        // encloses it.
        Class<?> owner = cls.getEnclosingClass() != null ? cls.getEnclosingClass() : cls;
        // The first pass (holders false) handles only top-level classes and the second pass only
        // nested ones.
        if ((owner != cls) != holders) {
            return;
        }
        for (Field field : cls.getDeclaredFields()) {
            // Only non-final static fields whose type is exactly the owner. A field typed as an
            // interface or a superclass is left as it is.
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && field.getType() == owner) {
                field.setAccessible(true);
                if (holders) {
                    // The owner needs a no-argument constructor. Without one, the exception ends
                    // setUp.
                    Constructor<?> constructor = owner.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    field.set(null, constructor.newInstance());
                } else {
                    // Cleared, so the next getInstance builds the singleton anew.
                    field.set(null, null);
                }
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the activity is laid out
        // before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        // Kept for comeBack, recreate and closed.
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Starts the activity that {@code from} asked for, as the device would, or returns null. */
    protected static Activity follow(Activity from) {
        // Starts made from the activity come first, then starts made from the application context.
        // getNextStartedActivity removes the intent, so each start is followed once.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // An intent naming no component, such as a VIEW of a URL, is not followed.
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return launch(cls, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void idle() {
        // Runs the tasks due now on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void advance(long millis) {
        // Moves the looper clock forward, running the delayed tasks that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Idles the main looper (Volley answers on it) until the condition holds, for ten seconds at most. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Wall-clock time, not looper time: Volley's threads answer in real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition that holds on the last pass still
            // returns.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // A real sleep lets the network threads deliver to the looper.
            Thread.sleep(20);
        }
    }

    /**
     * Starts the app, logs in on its login screen as a user would, and returns the screen that
     * the login opens.
     */
    protected static Activity logIn(String account, String password) throws Exception {
        Activity splash = launch(SplashActivity.class);
        // 2100 ms passes the splash's 2 s wait.
        advance(2100);
        // In a new process the task types are first read after the splash has stored them.
        renew(TestTaskCenter.class);
        final Activity login = follow(splash);
        type(login.findViewById(R.id.edt_username), account);
        type(login.findViewById(R.id.edt_password), password);
        login.findViewById(R.id.btn_login).performClick();
        // Waits for the started screen rather than for the request count, since the login starts
        // the next screen only after its reply.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login);
    }

    /** The activity comes to the front again, as when the screen it opened is closed. */
    protected static void comeBack(Activity activity) {
        // Only activities launched here have a controller. One removed by recreate or closed gives
        // null here.
        controllers.get(activity).pause().stop().restart().start().resume();
        idle();
    }

    /** The activity is made anew, as on rotation; returns the new one. */
    protected static Activity recreate(Activity activity) {
        // recreate makes a new activity, so the entry moves from the old instance to the new one.
        ActivityController<?> controller = controllers.remove(activity).recreate();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** The activity has finished (after its goBack delay): the system destroys it. */
    protected static void closed(Activity finished) {
        // Advances past the goBack delay. The assert fails if the screen has not finished by then.
        advance(150);
        assertTrue(finished.isFinishing());
        controllers.remove(finished).pause().stop().destroy();
        idle();
    }

    /** The text of the TextView with this id below the view. */
    /** Clicks the view with this id that takes clicks (a BaseButton's inner view has its id too). */
    protected static void tap(View root, int id) {
        View found = clickable(root, id);
        assertTrue("no clickable view " + id, found != null);
        found.performClick();
        idle();
    }

    protected static void tap(Activity activity, int id) {
        tap(activity.getWindow().getDecorView(), id);
    }

    private static View clickable(View view, int id) {
        if (view instanceof ViewGroup) {
            // Children are searched last to first, so the top-most drawn match wins, and a
            // matching child wins over its parent.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = clickable(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        // A click listener is required, so the inner view of a BaseButton, which shares the id but
        // has none, is skipped.
        return view.getId() == id && view.hasOnClickListeners() ? view : null;
    }

    protected static String text(View view, int id) {
        // The view found by this id must be a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The main screen's homework tab. */
    protected static Fragment homework(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentHomeWork) {
                return f;
            }
        }
        throw new AssertionError("no homework tab");
    }

    protected static ListView homeworkList(Activity main) {
        return (ListView) homework(main).getView().findViewById(R.id.lv_normal);
    }

    /** Taps the row of this task in the homework list, scrolled into view; returns the screen it opens. */
    protected static Activity openTask(Activity main, String name) throws Exception {
        // Waits first, so the list holds the server's rows.
        waitForReplies();
        ListView list = homeworkList(main);
        for (int i = 0; i < list.getCount(); i++) {
            // setSelection scrolls row i into view. After idle, its child index is i minus the
            // first visible position; for example, row 12 with 9 first visible is child 3.
            list.setSelection(i);
            idle();
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            if (name.equals(text(row, R.id.tv_homework_name))) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                Activity opened = follow(main);
                waitForReplies();
                return opened;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Types into an EditText, or into the one (R.id.edt_custom) of a compound field. */
    protected static void type(View field, String text) {
        (field instanceof EditText ? (EditText) field : (EditText) field.findViewById(R.id.edt_custom)).setText(text);
    }

    /** The text of the latest toast, or null. */
    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Idles the main looper until every request the app sent has been answered. */
    protected static void waitForReplies() throws Exception {
        // Counts only the requests queued since this test's listener was added.
        waitUntil(() -> inFlight.get() == 0);
    }

    /** Saves what the activity shows as target/screens/name.png. */
    protected static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // At least 1x1, because createBitmap rejects a zero size, as for a view not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * Calls a method of the page's bridge as the page does: on a thread of its own (a WebView
     * calls its bridge on its JavaBridge thread, which has no looper); then idles the main looper.
     */
    protected static Object js(WebView page, String name, final Object... args) throws Exception {
        // Looked up by the name the page registered it under.
        final Object bridge = shadowOf(page).getJavascriptInterface("JavaScriptInterface");
        Method found = null;
        // getMethods lists public methods, inherited ones too. The last method with this name,
        // argument count and the JavascriptInterface annotation wins; argument types are not
        // checked.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length
                    && m.isAnnotationPresent(JavascriptInterface.class)) {
                found = m;
            }
        }
        assertTrue("the page's bridge has no " + name, found != null);
        final Method method = found;
        method.setAccessible(true);
        FutureTask<Object> call = new FutureTask<Object>(() -> method.invoke(bridge, args));
        // A plain thread without a looper, so bridge code that needs the main thread has to post
        // to it, as on a device.
        Thread bridgeThread = new Thread(call, "JavaBridge");
        bridgeThread.start();
        // Blocks until the call ends. An exception thrown by the method comes out as an
        // ExecutionException.
        Object result = call.get();
        // Runs what the bridge posted to the main looper.
        idle();
        return result;
    }
}

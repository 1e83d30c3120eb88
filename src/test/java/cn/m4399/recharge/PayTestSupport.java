/*
 * Shared helpers that start the test server once per JVM, configure the SDK, open RechargeActivity
 * as a game would, and find, type into and click views by resource name. Network answers come on
 * other threads, so results are awaited by pumping the main looper through idle() or until(). The
 * static controller holds the activity last started by open(), and the server process handle is
 * shared by all tests in the JVM.
 */
package cn.m4399.recharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;

import cn.m4399.recharge.ui.activity.RechargeActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the payment server stand-in once, and drives the SDK as a game would. */
public class PayTestSupport {
    public static final String GAME_UNION = "demo-union";
    /**
     * Handle of the child process; it stays set after the first start in this JVM.
     */
    private static Process server;
    /** The controller of the activity that open() started. */
    public static ActivityController<RechargeActivity> controller;

    /**
     * synchronized so two callers cannot start two processes. It returns at once if a process was
     * already started or port 80 already answers. Otherwise it runs stubs/PayServer.java sharing
     * this JVM's I/O, then polls every 100 ms up to 300 times, about 30 s, without throwing on
     * timeout.
     */
    public static synchronized void startServer() throws Exception {
        if (server != null || listening()) {
            return;
        }
        server = new ProcessBuilder("java", "stubs/PayServer.java").inheritIO().start();
        // Shutdown hook destroys the child process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 300 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        // A successful TCP connect is the readiness test; any exception counts as not listening.
        try (Socket ignored = new Socket("127.0.0.1", 80)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Calls one of the stand-in's actions, test_* included. */
    public static JSONObject server(String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://m.paysdk.example/pay/sdk_pay_notify.php?" + query).openConnection();
        // Status 400 and above read the error stream, so error replies are still parsed as JSON; a
        // body that is not JSON throws JSONException.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static JSONObject localConfig() throws Exception {
        // Read fresh on every call, so a test may edit the returned object without affecting other
        // tests.
        return new JSONObject(Files.readString(Path.of("stubs/data/paycon.json")));
    }

    public static void settings(boolean excess) {
        // Only create() is called; the built settings object is not kept here.
        new RechargeSettings.Builder().setGameUnion(GAME_UNION).setGameName("Demo Game")
                .setGameCurrency("金币", 10).setSupportExcess(excess).create();
    }

    public static void simOperator(String operator) {
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        // The Robolectric shadow sets the operator code that SystemUtils.getSMSType reads.
        shadowOf(tm).setSimOperator(operator);
    }

    public static HashMap<String, String> payInfo(String uid, String amount, String subject) {
        // Token, player name and mark are built from uid; je carries the amount.
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("uid", uid);
        info.put("token", "tok-" + uid);
        info.put("uname", "玩家" + uid);
        info.put("server", "s1");
        info.put("mark", "mark-" + uid);
        info.put("je", amount);
        info.put("subject", subject);
        return info;
    }

    /** The game's activity that calls the SDK. */
    public static Activity game() {
        // setup() drives the activity through create, start and resume, so it can start other
        // activities.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (network answers come on other threads). */
    public static void until(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds with 20 ms sleeps, about 10 s plus looper time, then AssertionError.
        for (int i = 0; i < 500; i++) {
            // Idle before each check so callbacks posted from other threads run first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    public static void idle() throws Exception {
        // Ten idle rounds with sleeps give background threads time to post their results.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** What the game's listener heard. */
    public static class Heard implements RechargeCenter.OnPayFinishedListener {
        public final java.util.List<String> calls = new java.util.ArrayList<String>();

        @Override
        public void onPayFinished(boolean isSuccess, int code, String msg) {
            // For example false, 6001 and 用户取消充值 become "false 6001 用户取消充值"; a null msg prints as
            // "null".
            calls.add(isSuccess + " " + code + " " + msg);
        }

        public String last() {
            // null while nothing has been heard yet.
            return calls.isEmpty() ? null : calls.get(calls.size() - 1);
        }
    }

    /** pay() from the game with the stand-in's config, then the activity it asked for. */
    public static RechargeActivity open(String uid, String amount, String subject, Heard heard) throws Exception {
        return open(uid, amount, subject, heard, localConfig());
    }

    public static RechargeActivity open(String uid, String amount, String subject, Heard heard, JSONObject config)
            throws Exception {
        // Each call makes a new game activity and RechargeCenter, so uid and config apply only to
        // this opening.
        startServer();
        Activity game = game();
        RechargeCenter center = new RechargeCenter(game);
        center.init(config);
        center.pay(game, payInfo(uid, amount, subject), heard);
        // Replaces the static controller, so later pause/resume calls act on this activity.
        controller = launch(game);
        idle();
        return controller.get();
    }

    /** The names of the hall's icons. */
    public static java.util.List<String> icons(RechargeActivity activity) {
        GridView grid = (GridView) find(activity, "payment_gridview");
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // With no convertView, getView builds a fresh cell for each position, so names come
            // from the adapter and not from laid-out children.
            View cell = grid.getAdapter().getView(i, null, grid);
            names.add(((android.widget.TextView) cell.findViewById(activity.getResources()
                    .getIdentifier("item_text", "id", activity.getPackageName()))).getText().toString());
        }
        return names;
    }

    /** Taps the hall icon with this name. */
    public static void tapIcon(RechargeActivity activity, String name) throws Exception {
        int i = icons(activity).indexOf(name);
        if (i < 0) {
            throw new AssertionError("no icon " + name);
        }
        GridView grid = (GridView) find(activity, "payment_gridview");
        // The position is passed as the item id too.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        idle();
    }

    public static String text(Activity activity, String id) {
        return ((android.widget.TextView) find(activity, id)).getText().toString();
    }

    public static String text(android.app.Dialog dialog, String id) {
        return ((android.widget.TextView) find(dialog, id)).getText().toString();
    }

    public static void click(Activity activity, String id) throws Exception {
        find(activity, id).performClick();
        idle();
    }

    /** The class name of the page the activity shows. */
    public static String pageName(RechargeActivity activity) {
        // Fragment in the frag_content container; if none is there, getClass throws
        // NullPointerException.
        return activity.getSupportFragmentManager().findFragmentById(activity.getResources()
                .getIdentifier("frag_content", "id", activity.getPackageName())).getClass().getSimpleName();
    }

    /** The last order the stand-in took. */
    public static JSONObject lastOrder() throws Exception {
        // optJSONObject gives null when the server has no last order.
        return server("ac=test_orders").optJSONObject("last");
    }

    public static void type(Activity activity, String id, String text) {
        ((android.widget.EditText) find(activity, id)).setText(text);
    }

    /** Enters the card's serial and password, then taps pay. */
    public static void payByCard(Activity activity, String serial, String passwd) throws Exception {
        type(activity, "serial", serial);
        type(activity, "passwd", passwd);
        click(activity, "goto_pay");
    }

    /** Types key by key at the cursor, as a player does. */
    public static void typeKeys(Activity activity, String id, String keys) {
        android.widget.EditText edit = (android.widget.EditText) find(activity, id);
        // Cleared first, so each call types into an empty field.
        edit.setText("");
        for (char key : keys.toCharArray()) {
            // The cursor is moved to the end before each key, so each insert appends and passes
            // through the field's filters and watchers separately.
            edit.setSelection(edit.length());
            edit.getText().insert(edit.getSelectionStart(), String.valueOf(key));
        }
    }

    /** Plays the channel's web page: it goes on to the server's result address of the last order. */
    public static void pageGoesToDisplay(RechargeActivity activity, String extra) throws Exception {
        // Waits for the web dialog, then calls its WebViewClient's onPageStarted directly with the
        // display address for the last order plus extra; no page is loaded.
        until(() -> activity.getSupportFragmentManager().findFragmentByTag("PayWebDialog") != null);
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("PayWebDialog");
        android.webkit.WebView web = (android.webkit.WebView) dialog.getView().findViewById(
                activity.getResources().getIdentifier("pay_webview", "id", activity.getPackageName()));
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://m.paysdk.example/pay/sdk_pay_notify.php"
                + "?ac=display&porder=" + lastOrder().getString("order") + extra, null);
    }

    /** Once the order's web page is open: the stand-in marks it paid or not, the page ends. */
    public static String endWebPay(RechargeActivity activity, Heard heard, boolean paid) throws Exception {
        // Count taken before the page ends, so the wait stops at the first new listener call.
        int before = heard.calls.size();
        until(() -> activity.getSupportFragmentManager().findFragmentByTag("PayWebDialog") != null);
        if (paid) {
            // Marks the order paid on the server before the page reports the result.
            server("ac=test_pay&porder=" + lastOrder().getString("order"));
        }
        pageGoesToDisplay(activity, "");
        until(() -> heard.calls.size() > before);
        return heard.last();
    }

    /** Starts the activity that pay() asked for, as Android would. */
    public static ActivityController<RechargeActivity> launch(Activity game) {
        // Robolectric recorded the Intent that pay() started from the game activity; it is taken
        // here and used to build RechargeActivity.
        Intent intent = shadowOf(game).getNextStartedActivity();
        ActivityController<RechargeActivity> controller =
                Robolectric.buildActivity(RechargeActivity.class, intent).setup();
        return controller;
    }

    public static View find(android.app.Dialog dialog, String name) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(name, "id",
                dialog.getContext().getPackageName()));
    }

    /** The latest shown dialog of this class. */
    @SuppressWarnings("unchecked")
    public static <T extends android.app.Dialog> T dialog(Class<T> type) {
        // Searched newest first, so a later dialog of the same class wins.
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i))) {
                return (T) shown.get(i);
            }
        }
        return null;
    }

    public static View find(Activity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /** Clicks the button of the grid cell at the position (lays the grid out first). */
    public static void clickCell(Activity activity, String grid, int position) {
        // Default height 1600 for the four-argument form.
        clickCell(activity, grid, position, 1600);
    }

    /** The same in a grid only this high, scrolled to the position. */
    public static void clickCell(Activity activity, String grid, int position, int height) {
        GridView g = (GridView) find(activity, grid);
        // setSelection scrolls to the position; measure and layout at 900 wide then create
        // children, so getChildAt works on a grid that was never drawn.
        g.setSelection(position);
        g.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        g.layout(0, 0, 900, height);
        // Child indexes count from the first visible position, not from item 0.
        View cell = g.getChildAt(position - g.getFirstVisiblePosition());
        // Cells with an rmd_item button are clicked on that button, others on the cell itself.
        View button = cell.findViewById(activity.getResources().getIdentifier("rmd_item", "id", activity.getPackageName()));
        (button != null ? button : cell).performClick();
    }

    /** The grid's button at a position, drawn in the cell that was drawn for another one. */
    public static android.widget.Button redraw(Activity activity, String grid, int from, int to) {
        GridView g = (GridView) find(activity, grid);
        // Builds a view for from, then passes it as convertView for to, the way a scrolling
        // GridView reuses cells.
        View cell = g.getAdapter().getView(to, g.getAdapter().getView(from, null, g), g);
        return (android.widget.Button) cell.findViewById(activity.getResources()
                .getIdentifier("rmd_item", "id", activity.getPackageName()));
    }
}

/*
 * Base class for Robolectric tests that drive the app the way a user would. resetStatics puts the
 * static state back before each test. home builds MainActivity and accepts the agreement. open
 * builds the activity a parent last started, from the very intent it was started with. back hands
 * a finished child's result to its parent through that same intent. The order matters: open comes
 * after the action that started the child, and back comes after the child has finished. The other
 * helpers read page cells, query programlist, fake an installed app and serve fake contacts.
 */
package com.example.oldmanphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.util.AppConfig;
import app.core.util.DbHelper;
import app.core.util.SpeechHelper;
import update.UpdateServer;

/** Runs the app as the launcher does: screens open from each other and hand their results back. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Kept so subclasses can pause and resume the same launcher, as DailyCheckTest.resume does.
     */
    public ActivityController<MainActivity> mainController;
    /**
     * Maps each child to the intent it was built from. back passes that intent to receiveResult so
     * the parent's onActivityResult gets the request code it started the child with.
     */
    public final Map<Activity, Intent> openedWith = new HashMap<>();

    /**
     * Static fields keep their values between tests in one JVM, so they are reset before every
     * test. Values such as pageSize 3 are the state a fresh launcher expects.
     */
    @Before
    public void resetStatics() {
        MainActivity.pageCount = 1;
        MainActivity.pageSize = 3;
        MainActivity.lastCheckTime = 0;
        AppConfig.refreshPending = false;
        AppConfig.backgroundChanged = 0;
        AppConfig.uploadFlag = "";
        AppConfig.uploadSent = false;
        SpeechHelper.tts = null;
        NotificationMonitor.helper = null;
        UpdateServer.publish(null, null, null);
    }

    /** The launcher on a first start, with the agreement accepted. */
    public MainActivity home() {
        // setup() runs the activity through create, start and resume. On a first start
        // MainActivity launches Agree, and the next line picks that launch up.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        Agree agree = open(main, Agree.class);
        click(agree, R.id.yesbtn);
        back(main, agree);
        return main;
    }

    /** Builds the activity that parent started last, which must be of type. */
    public <T extends Activity> T open(Activity parent, Class<T> type) {
        // getNextStartedActivity removes the intent from the recorded queue, so each started
        // activity can be opened only once. If nothing was started, the intent is null and the
        // assertion line throws.
        Intent intent = shadowOf(parent).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T child = Robolectric.buildActivity(type, intent).setup().get();
        openedWith.put(child, intent);
        return child;
    }

    /** Hands the result of the finished child back to parent. */
    public void back(Activity parent, Activity child) {
        // The child must already have called finish(); otherwise this fails before any result is
        // delivered.
        assertEquals(true, child.isFinishing());
        shadowOf(parent).receiveResult(openedWith.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Runs work that onActivityResult posted to the main looper before the test checks its
        // effects.
        ShadowLooper.idleMainLooper();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list row whose name is name; its check box is ticked by a click. */
    public static void tick(Activity activity, String name) {
        // No layout pass happens unless the test asks for one, so the list is measured and laid
        // out at 480 × 4000 px to create its row views. Only rows that fit in that height can be
        // found.
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
            if (names.get(i).equals(name)) {
                list.getChildAt(i).findViewById(R.id.CheckBox1).performClick();
                return;
            }
        }
        // The message lists the names of every row that was laid out, so a missing or misspelled
        // row is easy to see.
        throw new AssertionError("no row " + name + " in " + names);
    }

    /** The texts of page p's cells, in order. */
    public static List<String> page(MainActivity main, int p) {
        // Switching without smooth scrolling and then idling lets the pager create the page's
        // fragment before it is searched.
        main.viewPager.setCurrentItem(p, false);
        ShadowLooper.idleMainLooper();
        // Fragments without a view (not yet created or already torn down) are skipped, so only a
        // live page is read.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment.getArguments().getInt("pageindex") == p && fragment.getView() != null) {
                List<String> texts = new ArrayList<>();
                collect(fragment.getView(), texts);
                return texts;
            }
        throw new AssertionError("no page " + p);
    }

    /**
     * Walks the views depth first and keeps visible, non-empty TextViews in layout order. Only
     * each TextView's own visibility is checked, not its parents'.
     */
    public static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** The cell of page p whose name is name. */
    public static View cell(MainActivity main, int p, String name) {
        page(main, p);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment.getArguments().getInt("pageindex") == p && fragment.getView() != null) {
                ArrayList<View> found = new ArrayList<>();
                fragment.getView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
                // FIND_VIEWS_WITH_TEXT matches views whose text contains name, ignoring case, so
                // "app1" also matches "app10". The first match in the hierarchy wins, and its
                // parent view is returned as the cell.
                return (View) found.get(0).getParent();
            }
        throw new AssertionError("no cell " + name);
    }

    /**
     * Collects the first column of every row the query returns, reading from the cursor's current
     * position.
     */
    public static List<String> column(String sql, String... args) {
        Cursor cursor = new DbHelper().queryWithArgs(DbHelper.PROGRAMLIST, sql, args);
        List<String> values = new ArrayList<>();
        for (; !cursor.isAfterLast(); cursor.moveToNext()) values.add(cursor.getString(0));
        cursor.close();
        return values;
    }

    /** An installed app with a launcher activity. */
    public static void installApp(String packageName, String label) {
        // The fake app's single activity is named package + ".Main" and carries the given label.
        // The MAIN/LAUNCHER filter makes it appear among launchable apps.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** The phone's contacts: name and number pairs, served as the contacts provider does. */
    public static void contacts(String... nameNumber) {
        // The static rows are cleared first, so each call replaces the contact list. Each row
        // holds name, number, null and an id of i + 1: for ("Ann", "1", "Bo", "2") the ids are "1"
        // and "3".
        FakeContacts.rows.clear();
        for (int i = 0; i < nameNumber.length; i += 2)
            FakeContacts.rows.add(new String[]{nameNumber[i], nameNumber[i + 1], null, String.valueOf(i + 1)});
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
    }

    public static class FakeContacts extends ContentProvider {
        public static final List<String[]> rows = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query returns all rows whatever its uri, selection or sort. Each row has four
            // values, so the caller's projection must name exactly four columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) cursor.addRow(row);
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

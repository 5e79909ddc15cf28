/*
 * Checks how programlist rows become pager pages of launcher cells: built-ins and added apps, the
 * page count and indicator dots, what each cell opens, the program chooser, and removal by long
 * press. Rows are inserted straight into the database and the pages are rebuilt before they are
 * read.
 */
package com.example.oldmanphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import java.util.Arrays;

import app.core.util.DbHelper;
import app.core.util.DialogActivity;
import app.core.util.PrefsStore;

public class HomeGridTest extends AppTest {
    /**
     * Inserts count rows as app1..appN in com.app1..com.appN, all with sort 0 and canhide and
     * checked set to 1. The rows are written through the static DbHelper.db after open().
     */
    public static void addApps(int count) {
        DbHelper dbHelper = new DbHelper();
        dbHelper.open();
        for (int i = 1; i <= count; i++)
            DbHelper.db.execSQL("insert into programlist (appName,packageName,sort,fixed,canhide,checked) values (?,?,0,0,1,1)",
                    new String[]{"app" + i, "com.app" + i});
    }

    @Test
    public void pagesShowTheRowsInSortOrderAndTheirButtonsOpenWhatTheyName() {
        MainActivity main = home();
        addApps(10);
        installApp("com.app1", "app1");
        PrefsStore.write("1", 7);
        PrefsStore.write("1", 6);
        // With keys 6 and 7 at "1", the six built-ins fill page 0, nine of the ten apps fill page
        // 1 and app10 falls to page 2. That gives three pages and three indicator dots.
        main.applyBackground();
        assertEquals(3, MainActivity.pageCount);
        assertEquals(3, main.indicatorLayout.getChildCount());
        assertEquals(Arrays.asList("短信", "紧急呼叫", "我的位置", "放大镜", "设置", "计算器"), page(main, 0));
        assertEquals(Arrays.asList("app1", "app2", "app3", "app4", "app5", "app6", "app7", "app8", "app9"), page(main, 1));
        assertEquals(Arrays.asList("app10"), page(main, 2));

        // An installed app opens its own package. The calculator cell opens an intent whose
        // selector carries CATEGORY_APP_CALCULATOR, while the other cells open app screens.
        cell(main, 1, "app1").performClick();
        assertEquals("com.app1", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        cell(main, 0, "计算器").performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getSelector().hasCategory(Intent.CATEGORY_APP_CALCULATOR));
        cell(main, 0, "紧急呼叫").performClick();
        assertEquals(Safetysetup.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        cell(main, 0, "设置").performClick();
        assertEquals(setting.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theChooserAddsAnAppHidesADefaultAndTheSlotGoesOnReturn() {
        // The app is installed before home() so the chooser can list it.
        installApp("com.chosen", "Chosen");
        MainActivity main = home();
        // On a first start pageSize is 2, so four built-ins fill page 0. Page 1 holds the
        // remaining two and the chooser cell.
        assertEquals(2, MainActivity.pageSize);
        assertEquals(2, MainActivity.pageCount);
        assertEquals(Arrays.asList("设置", "计算器", "选择程序"), page(main, 1));
        cell(main, 1, "选择程序").performClick();
        ProgramSelect chooser = open(main, ProgramSelect.class);
        tick(chooser, "Chosen");
        tick(chooser, "放大镜");
        chooser.finish();
        back(main, chooser);

        // Adding Chosen and unticking the magnifier sets key 7 to "1" and shows a removal notice.
        // The magnifier leaves page 0, 设置 moves up into its place, and Chosen takes the chooser's
        // slot on page 1.
        assertEquals("1", PrefsStore.read(7));
        assertTrue(main.infoText.getText().toString().contains("图标已被移除"));
        assertEquals(Arrays.asList("短信", "紧急呼叫", "我的位置", "设置"), page(main, 0));
        assertEquals(Arrays.asList("计算器", "Chosen"), page(main, 1));
    }

    @Test
    public void aLongPressOnAnAddedAppRemovesItAfterYes() {
        MainActivity main = home();
        addApps(1);
        main.refreshPages();
        main.pagerAdapter.notifyDataSetChanged();
        // A long press on a built-in is not handled. On an added app it is handled and opens a
        // confirmation dialog; yes deletes the row and the cell.
        assertFalse(cell(main, 0, "短信").performLongClick());
        assertTrue(cell(main, 1, "app1").performLongClick());
        DialogActivity ask = open(main, DialogActivity.class);
        click(ask, R.id.yesbtn);
        back(main, ask);
        assertEquals(0, column("select ID from programlist where packageName='com.app1'").size());
        assertFalse(page(main, 1).contains("app1"));
    }
}

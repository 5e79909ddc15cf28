/*
 * Builds one page of the launcher grid from the fragment arguments nums, rows, cols and offset. It
 * reads one slice of programlist, lays the entries out as cells of equal size, and makes each cell
 * open its entry or offer removal. Opening goes through the hosting MainActivity, using its
 * callButton, pagerAdapter and refresh methods, so the fragment works only inside MainActivity.
 * Launching an installed app clears the badge that NotificationHelper raises as notifications
 * arrive.
 */
package app.core.util;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.oldmanphone.MainActivity;
import com.example.oldmanphone.ProgramSelect;
import com.example.oldmanphone.R;
import com.example.oldmanphone.Safetysetup;
import com.example.oldmanphone.setting;

/**
 * One page of the home grid: nums rows of programlist from offset, by sort descending, in rows x
 * cols cells; after the last row, while key 7 is not "1", the select-program cell.
 */
public class HomeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // nums is how many entries this page may show. It must not exceed rows x cols, or
        // rows[cell / cols] runs past the array.
        int nums = args.getInt("nums"), cols = args.getInt("cols");
        LinearLayout page = new LinearLayout(getActivity());
        page.setOrientation(LinearLayout.VERTICAL);
        LinearLayout[] rows = new LinearLayout[args.getInt("rows")];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new LinearLayout(getActivity());
            // Each row gets height 0 and weight 1, so the rows share the page height equally.
            page.addView(rows[i], new LinearLayout.LayoutParams(-1, 0, 1));
        }
        // Fixed entries appear only while ticked in ProgramSelect, and non-fixed ones always
        // appear. LIMIT and OFFSET are bound as strings and cast, because rawQuery binds only
        // strings. For example, nums 8 with offset 8 shows the ninth to sixteenth entries.
        Cursor cursor = new DbHelper().queryWithArgs(DbHelper.PROGRAMLIST,
                "select * from programlist where fixed!='1' or (fixed='1' and checked='1') order by sort desc, ID"
                        + " limit cast(? as integer) offset cast(? as integer)",
                new String[]{String.valueOf(nums), String.valueOf(args.getInt("offset"))});
        int cell = 0;
        // The cursor starts on its first row. cell counts the cells filled, so when the loop ends
        // it equals the number of rows read.
        for (; !cursor.isAfterLast(); cursor.moveToNext(), cell++) {
            final String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
            final String name = cursor.getString(cursor.getColumnIndex("appName"));
            // For istelnumber rows, versionName holds the phone number that Mainphone stored.
            final String number = cursor.getString(cursor.getColumnIndex("versionName"));
            String iconFile = cursor.getString(cursor.getColumnIndex("appIconfile"));
            final boolean fixed = "1".equals(cursor.getString(cursor.getColumnIndex("fixed")));
            // cell / cols picks the row: with cols 3, cell 4 goes to row 1.
            View view = addCell(rows[cell / cols], icon(packageName, iconFile), name,
                    cursor.getInt(cursor.getColumnIndex("numsNew")));
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    open(packageName, name, number);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    // Returning false for fixed entries leaves the long press unconsumed, so a
                    // fixed entry offers no removal.
                    if (fixed) return false;
                    // The dialog returns packageName as resultvalue with the default result code
                    // 20000, for the host activity to act on.
                    DialogUtil.showDialog(getActivity(), getString(R.string.MessageTitle), "移除【" + name + "】?",
                            getString(R.string.button_yes), getString(R.string.button_no), 0, packageName, 0);
                    return true;
                }
            });
        }
        cursor.close();
        // The select-program cell appears only on a page with a free cell, and never while key 7
        // is 1.
        if (cell < nums && !PrefsStore.read(7).equals("1")) {
            View view = addCell(rows[cell / cols], getResources().getDrawable(android.R.drawable.ic_menu_add, null),
                    getString(R.string.selectprogram), 0);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The intent is started from the activity, not the fragment, so result 20004
                    // arrives in the activity's onActivityResult.
                    getActivity().startActivityForResult(new Intent(getActivity(), ProgramSelect.class), 20004);
                }
            });
            cell++;
        }
        // Invisible filler cells take the remaining slots so that every cell on a short page keeps
        // the same width. INVISIBLE, unlike GONE, still takes up space.
        for (; cell < rows.length * cols; cell++) addCell(rows[cell / cols], null, "", 0).setVisibility(View.INVISIBLE);
        return page;
    }

    /** A cell: the icon with its badge above the name. */
    public final View addCell(LinearLayout row, Drawable icon, String name, int badge) {
        LinearLayout cell = new LinearLayout(getActivity());
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        FrameLayout frame = new FrameLayout(getActivity());
        ImageView image = new ImageView(getActivity());
        image.setImageDrawable(icon);
        // The icon is 120 x 120 raw pixels, not scaled for density.
        frame.addView(image, new FrameLayout.LayoutParams(120, 120));
        if (badge > 0) {
            TextView count = new TextView(getActivity());
            count.setText(String.valueOf(badge));
            count.setTextColor(Color.WHITE);
            count.setBackgroundColor(Color.RED);
            // The badge sits over the icon's top right corner and is drawn only for counts above
            // 0.
            frame.addView(count, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
        }
        cell.addView(frame, new LinearLayout.LayoutParams(-2, -2));
        TextView text = new TextView(getActivity());
        text.setText(name);
        text.setTextColor(Color.BLACK);
        text.setTextSize(AppConfig.scaledSize(-6));
        text.setGravity(Gravity.CENTER);
        cell.addView(text);
        // Width 0 with weight 1 gives every cell in a row the same width.
        row.addView(cell, new LinearLayout.LayoutParams(0, -1, 1));
        return cell;
    }

    public final Drawable icon(String packageName, String iconFile) {
        try {
            // appIconfile holds a drawable resource id in decimal. A non-number or an unknown id
            // falls through to the catch.
            if (iconFile != null && !iconFile.isEmpty())
                return getResources().getDrawable(Integer.parseInt(iconFile), null);
            if ("istelnumber".equals(packageName))
                return getResources().getDrawable(android.R.drawable.sym_action_call, null);
            // This throws for a package that is not installed, which also ends with the default
            // icon.
            return getActivity().getPackageManager().getApplicationIcon(packageName);
        } catch (Exception ex) {
            return getResources().getDrawable(android.R.drawable.sym_def_app_icon, null);
        }
    }

    public final void open(String packageName, String name, String number) {
        MainActivity main = (MainActivity) getActivity();
        Intent intent = null;
        if ("istelnumber".equals(packageName)) {
            // Nothing is dialled here. The number goes into the call button's tag, the button is
            // shown, and a message names the contact and number.
            main.callButton.setTag(number);
            main.callButton.setVisibility(View.VISIBLE);
            MainActivity.showInfoFrom(main, getString(R.string.callinfo, name, number));
        } else if ("sms".equals(packageName)) {
            // Selector intents let the system pick the default messaging, calculator or maps app.
            intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING);
        } else if ("jisuan".equals(packageName)) {
            intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR);
        } else if ("mylocation".equals(packageName)) {
            intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MAPS);
        } else if ("Magnifying".equals(packageName)) {
            intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        } else if ("soscall".equals(packageName)) {
            // The first safety number by ID is dialled through the same callButton tag. With no
            // number saved, the safety setup screen opens instead.
            Cursor cursor = new DbHelper().query("create table if not exists safety(ID integer primary key,phoneNumber text)",
                    "select phoneNumber from safety order by ID");
            if (cursor.getCount() > 0) {
                main.callButton.setTag(cursor.getString(0));
                MainActivity.dialNumber(main);
            } else intent = new Intent(main, Safetysetup.class);
            cursor.close();
        } else if ("sanyanggjbtn".equals(packageName)) {
            // Settings open with request code 20003, and MainActivity receives the result.
            main.startActivityForResult(new Intent(main, setting.class), 20003);
        } else {
            // A null intent means the package has no launchable activity, and then nothing
            // happens.
            intent = main.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                DbHelper dbHelper = new DbHelper();
                dbHelper.open();
                // The badge count is cleared and the pages are rebuilt before the app starts, so
                // the grid is current on return.
                DbHelper.db.execSQL("update programlist set numsNew=0 where packageName=?", new String[]{packageName});
                main.refreshPages();
                main.pagerAdapter.notifyDataSetChanged();
            }
        }
        if (intent != null) {
            // A failure to start, such as no app for a selector, is ignored.
            try {
                main.startActivity(intent);
            } catch (Exception ex) {
            }
        }
    }
}

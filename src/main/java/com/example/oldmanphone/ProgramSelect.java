/*
 * Builds one list from two sources: the fixed entries stored in programlist, and every launcher
 * activity of the installed apps except this one. Fixed entries keep their row ID and toggle its
 * checked column; installed apps have no ID and are inserted or deleted by package name. Each
 * change sets AppConfig.refreshPending, and the home grid shows the result when MainActivity
 * rebuilds.
 */
package com.example.oldmanphone;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.core.util.AppConfig;
import app.core.util.DbHelper;

/**
 * The program chooser: the fixed rows of programlist and the launchable installed apps, ticked when
 * on the home screen. A tick adds the app's row or checks a fixed row; an untick removes or unchecks.
 */
public class ProgramSelect extends Activity {
    /**
     * One list entry. id is set only for fixed rows, and it selects the update path in setChecked.
     */
    public static class Program {
        public String id;
        public String name;
        public String packageName;
        public String iconFile;
        public boolean checked;
    }

    /**
     * Backs the adapter directly: fixed entries first in home-grid order, then the apps in
     * PackageManager order.
     */
    public ArrayList<Program> programs = new ArrayList<>();
    public DbHelper dbHelper = new DbHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.title)).setText(R.string.selectprogram);
        ArrayList<String> onHome = new ArrayList<>();
        // Uses the same ordering as the home grid.
        Cursor cursor = dbHelper.query(DbHelper.PROGRAMLIST, "select ID,appName,packageName,appIconfile,fixed,checked from programlist order by sort desc, ID");
        for (; !cursor.isAfterLast(); cursor.moveToNext()) {
            // Non-fixed rows get no entry of their own; their package names only tick the matching
            // apps.
            if (!"1".equals(cursor.getString(4))) {
                onHome.add(cursor.getString(2));
                continue;
            }
            Program program = new Program();
            program.id = cursor.getString(0);
            program.name = cursor.getString(1);
            program.packageName = cursor.getString(2);
            program.iconFile = cursor.getString(3);
            program.checked = "1".equals(cursor.getString(5));
            programs.add(program);
        }
        cursor.close();
        PackageManager manager = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // An app with several launcher activities appears once for each of them.
        for (ResolveInfo info : manager.queryIntentActivities(launcher, 0)) {
            Program program = new Program();
            program.packageName = info.activityInfo.packageName;
            // This app's own launcher entry is skipped.
            if (program.packageName.equals(getPackageName())) continue;
            program.name = info.loadLabel(manager).toString();
            // Contact rows use the package name istelnumber, which no installed app has, so they
            // never tick anything here.
            program.checked = onHome.contains(program.packageName);
            programs.add(program);
        }
        ((ListView) findViewById(R.id.listView1)).setAdapter(new ProgramAdapter());
    }

    public final void setChecked(Program program, boolean checked) {
        program.checked = checked;
        dbHelper.open();
        DbHelper.db.execSQL(DbHelper.PROGRAMLIST);
        if (program.id != null)
            DbHelper.db.execSQL("update programlist set checked=? where ID=?", new String[]{checked ? "1" : "0", program.id});
        else if (checked)
            DbHelper.db.execSQL("insert into programlist (appName,packageName,sort,fixed,canhide,checked) values (?,?,0,0,1,1)",
                    new String[]{program.name, program.packageName});
        else DbHelper.db.execSQL("delete from programlist where packageName=?", new String[]{program.packageName});
        AppConfig.refreshPending = true;
    }

    public class ProgramAdapter extends ArrayAdapter<Program> {
        public ProgramAdapter() {
            super(ProgramSelect.this, 0, programs);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) view = getLayoutInflater().inflate(R.layout.activity_location_item, parent, false);
            final Program program = getItem(position);
            ImageView photo = (ImageView) view.findViewById(R.id.photo);
            try {
                // getApplicationIcon throws for any name that is not an installed package, such as
                // the pseudo-packages HomeFragment handles, and the catch then shows the default
                // icon.
                if (program.iconFile != null) photo.setImageResource(Integer.parseInt(program.iconFile));
                else photo.setImageDrawable(getPackageManager().getApplicationIcon(program.packageName));
            } catch (Exception ex) {
                photo.setImageResource(android.R.drawable.sym_def_app_icon);
            }
            ((TextView) view.findViewById(R.id.name)).setText(program.name);
            ((TextView) view.findViewById(R.id.name)).setTextSize(AppConfig.scaledSize(-8));
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.CheckBox1);
            // The tick comes from the model on every call and the listener is replaced, so
            // recycled rows stay correct.
            checkBox.setChecked(program.checked);
            checkBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // setChecked updates the model too, so scrolling away and back keeps the tick.
                    setChecked(program, ((CheckBox) v).isChecked());
                }
            });
            return view;
        }
    }
}

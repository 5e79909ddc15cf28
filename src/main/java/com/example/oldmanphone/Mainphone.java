/*
 * Lists every contact number with a checkbox. Ticking writes or removes an istelnumber row in
 * programlist and flags MainActivity to rebuild its pages; tapping a row calls the number.
 * Contacts are read only once READ_CONTACTS is granted, either already or through the permission
 * request. The ticks come from the numbers already stored in programlist.
 */
package com.example.oldmanphone;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.core.util.AppConfig;
import app.core.util.ContactScanner;
import app.core.util.ContactScanner.ContactItem;
import app.core.util.DbHelper;
import app.core.util.DialogUtil;

/** The phone screen: the contacts, ticked when on the home screen; a tap calls the contact. */
public class Mainphone extends Activity {
    /**
     * Its handle is the static db, so this screen uses the same connection as every other screen.
     */
    public DbHelper dbHelper = new DbHelper();
    public ContactAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.title)).setText(R.string.phone);
        ListView listView = (ListView) findViewById(R.id.listView1);
        // The adapter starts empty and is filled by loadContacts once the contacts can be read.
        adapter = new ContactAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The number is dialled as listed, spaces included.
                DialogUtil.callNumber(adapter.getItem(position).phone);
            }
        });
        // Runtime permission exists only from Android 6. On older versions the install-time grant
        // lets the contacts load at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 10);
        else loadContacts();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty result as when the request is interrupted, leaves the list empty
        // and shows the no-access title.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) loadContacts();
        else ((TextView) findViewById(R.id.title)).setText(R.string.read_contacts_no);
    }

    public final void loadContacts() {
        // istelnumber rows keep the contact's number in versionName, so these are the numbers
        // already on the home screen.
        Cursor cursor = dbHelper.query(DbHelper.PROGRAMLIST, "select versionName from programlist where packageName='istelnumber'");
        String[] existing = new String[cursor.getCount()];
        // The array is sized by getCount and the cursor already sits on its first row, so each row
        // fills one slot.
        for (int i = 0; !cursor.isAfterLast(); i++, cursor.moveToNext()) existing[i] = cursor.getString(0);
        cursor.close();
        // An empty keyword keeps every contact that has a number.
        ArrayList<ContactItem> contacts = new ContactScanner().scan(this, "", existing);
        if (contacts == null) ((TextView) findViewById(R.id.title)).setText(R.string.read_contacts_no);
        else adapter.addAll(contacts);
    }

    /** A tick puts the contact on the home screen, an untick takes it off. */
    public final void setChecked(ContactItem contact, boolean checked) {
        contact.checked = checked;
        dbHelper.open();
        DbHelper.db.execSQL(DbHelper.PROGRAMLIST);
        if (checked)
            DbHelper.db.execSQL("insert into programlist (appName,packageName,versionName,versionCode,sort,fixed,canhide,checked)"
                    + " values (?,'istelnumber',?,?,0,0,1,1)", new String[]{contact.name, contact.phone, contact.contactId});
        else DbHelper.db.execSQL("delete from programlist where packageName='istelnumber' and versionName=?", new String[]{contact.phone});
        // No UI refresh happens here; the flag defers it to MainActivity's return.
        AppConfig.refreshPending = true;
    }

    public class ContactAdapter extends ArrayAdapter<ContactItem> {
        public ContactAdapter() {
            // Resource id 0 is passed because getView inflates its own layout.
            super(Mainphone.this, 0);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled view gets its texts, tick and listener reset below, so a reused row never
            // shows another contact's state.
            if (view == null) view = getLayoutInflater().inflate(R.layout.activity_location_item, parent, false);
            final ContactItem contact = getItem(position);
            ((TextView) view.findViewById(R.id.name)).setText(contact.name);
            ((TextView) view.findViewById(R.id.name)).setTextSize(AppConfig.scaledSize(-8));
            ((TextView) view.findViewById(R.id.phone)).setText(contact.phone);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.CheckBox1);
            // The tick is set from the model before the new listener replaces the old one, so
            // restoring the state fires no stale handler.
            checkBox.setChecked(contact.checked);
            checkBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setChecked(contact, ((CheckBox) v).isChecked());
                }
            });
            return view;
        }
    }
}

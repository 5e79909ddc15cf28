/*
 * Lets the user turn the safety feature on or off, choose a day interval and an hour for it, and
 * pick up to three contacts whose numbers are kept in the SQLite table safety. The on/off, day and
 * time values are stored through PrefsStore under keys 48, 49 and 50. The switch's tag mirrors the
 * on/off string so that handlers can read it. Turning the switch on needs contact and SMS
 * permissions; onRequestPermissionsResult then resumes setSafetyEnabled or loadContacts.
 * loadContacts rebuilds the list from the address book, and ContactAdapter writes each checkbox
 * change straight to the table.
 */
package com.example.oldmanphone;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import app.core.util.ContactScanner;
import app.core.util.ContactScanner.ContactItem;
import app.core.util.AppConfig;
import app.core.util.DbHelper;
import app.core.util.PrefsStore;
import app.core.util.DialogUtil;

import java.util.ArrayList;

/** 安全岛号码设置 */
public class Safetysetup extends Activity implements OnClickListener {
	/** 联系人选择列表组件 */
	public ListView listView;
	/** 联系人选择列表数据适配器 */
	public ContactAdapter contactAdapter;
	/** 联系人列表集合 */
	public ArrayList<ContactItem> contacts = new ArrayList<>();
	/** 联系人选择列表布局 */
	public LinearLayout listLayout;
	/** 列表无数据显示文字 */
	public TextView noContactView;
	/** 日期选择文字 */
	public TextView dateText;
	/** 清空记录按钮 */
	public Button clearButton;
	/** 时间选择文字 */
	public TextView timeText;
	/** 搜索条布局 */
	public RelativeLayout searchLayout;
	/** 搜索按钮 */
	public ImageButton searchButton;
	/** 搜索内容 */
	public EditText searchText;
	/**
	 * True from the moment a reload is queued until searchRunnable runs, so keystrokes in that
	 * window queue nothing more; the reload reads the search box when it runs, so it still sees
	 * the latest text.
	 */
	public boolean searchPending = false;
	/** 安全岛开关按钮 */
	public ImageButton onOffButton;
	/**
	 * Used by loadContacts, the clear action and the adapter's checkbox handler; onDestroy closes
	 * it and sets it to null.
	 */
	public DbHelper dbHelper;
	/** 联系人列表加载完成 */
	public boolean contactsLoaded = false;

	/**间隔天数选项值*/
	public String[] dayValues = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
	/**时间选项*/
	public String[] timeValues = new String[]{"7:00", "8:00", "9:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00"};

	/**间隔天数选项显示文字*/
	public String[] dayLabels = {"每天", "隔1天", "隔2天", "隔3天", "隔4天", "隔5天", "隔6天", "隔7天", "隔8天", "隔9天", "隔10天"};

	/**
	 * Created on the thread that constructs the activity, the main thread, so posted reloads run
	 * on the UI thread and may touch views directly.
	 */
	public final Handler handler = new Handler();
	/**
	 * Debounced reload that stores whether loadContacts succeeded, so a failed reload leaves
	 * contactsLoaded false and setSafetyEnabled can retry later; clearing searchPending lets the
	 * next keystroke queue another reload.
	 */
	public Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			Safetysetup.this.contactsLoaded = Safetysetup.this.loadContacts();

			Safetysetup.this.searchPending = false;
			// Removes any other queued copies of this runnable, such as onCreate's 100 ms post
			// alongside one queued by typing, so a single reload covers both.
			Safetysetup.this.handler.removeCallbacks(this);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safetysetup);

		ImageButton btn = (ImageButton) findViewById(R.id.returnbtn);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Safetysetup.this.exitSetup();
			}
		});
		// 联系人无号码显示
		this.noContactView = ((TextView) findViewById(R.id.nocontact));
		this.noContactView.setVisibility(View.GONE);
		this.clearButton = ((Button) findViewById(R.id.clearbtn));
		this.clearButton.setOnClickListener(this);
		// 联系人组件
		this.listView = ((ListView) findViewById(R.id.listView1));

		this.listLayout = ((LinearLayout) findViewById(R.id.listlayout));
		this.onOffButton = ((ImageButton) findViewById(R.id.onoffbtn));
		this.onOffButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the current "0"/"1" string; a click asks for the opposite value,
				// and setSafetyEnabled changes the tag only if the change is accepted.
				String value = v.getTag().toString().equals("0") ? "1" : "0";

				Safetysetup.this.setSafetyEnabled(value);
			}
		});
		this.dateText = ((TextView) findViewById(R.id.datetext));
		this.dateText.setOnClickListener(this);
		// Key 49 holds one of dayValues, and its index drives both the label and the tag the
		// picker reads later; for example, stored "2" gives dayLabels[2] and tag 2.
		String value = PrefsStore.read(49);
		if (!value.isEmpty()) {
			for (int i = 0; i < this.dayValues.length; i++) {
				if (this.dayValues[i].equals(value)) {
					this.dateText.setText(this.dayLabels[i]);
					this.dateText.setTag(i);
					break;
				}
			}
		} else {
			// With nothing stored yet, index 0 is the default: "0" is stored and the first label
			// is shown.
			value = this.dayLabels[0];
			this.dateText.setText(value);
			PrefsStore.write(this.dayValues[0], 49);
			this.dateText.setTag(0);
		}
		this.timeText = ((TextView) findViewById(R.id.timetext));
		this.timeText.setOnClickListener(this);
		// Key 50 holds one of timeValues, which double as their own labels, so the stored string
		// is shown directly after this block.
		value = PrefsStore.read(50);
		if (!value.isEmpty()) {
			for (int i = 0; i < this.timeValues.length; i++) {
				if (this.timeValues[i].equals(value)) {
					this.timeText.setTag(i);
					break;
				}
			}
		} else {
			// The default is index 3, so a first run stores and shows "10:00" with tag 3.
			value = this.timeValues[3];
			PrefsStore.write(this.timeValues[3], 50);

			this.timeText.setTag(3);
		}
		this.timeText.setText(value);

		Button safetytestbtn = (Button) findViewById(R.id.safetytestbtn);

		safetytestbtn.setOnClickListener(this);

		this.searchLayout = ((RelativeLayout) findViewById(R.id.searchlayout));
		this.searchLayout.setVisibility(View.GONE);
		this.searchButton = ((ImageButton) findViewById(R.id.searchbtn));
		this.searchButton.setOnClickListener(this);
		ImageButton imgbtn = (ImageButton) findViewById(R.id.ImageButton01);
		imgbtn.setOnClickListener(this);
		this.searchText = ((EditText) findViewById(R.id.searchtext));
		this.searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 输入停止1秒后再重新搜索
				if (!Safetysetup.this.searchPending) {
					Safetysetup.this.searchPending = true;
					Safetysetup.this.handler.postDelayed(Safetysetup.this.searchRunnable, 1000L);
				}
			}
		});
		this.dbHelper = new DbHelper();
		this.contactAdapter = new ContactAdapter();
		this.listView.setAdapter(this.contactAdapter);


		// Key 48 holds the switch state, and an empty value counts as off.
		value = PrefsStore.read(48);
		if (value.equals("")) {
			value = "0";
		}
		if (value.equals("1")) {
			// With checkOnly true this only checks and never prompts; a missing permission shows the
			// switch as off but leaves the stored value at "1".
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !ensurePermissions(
					new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
							Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS}, true, 0)) {
				value = "0";
			}
			if (value.equals("1")) {
				// The switch is on and permissions are held, so the list loads shortly after
				// layout through the same runnable that typing uses.
				this.handler.postDelayed(this.searchRunnable, 100L);
			}
		}
		// From here on the tag is the state that every handler reads, and the contact list is
		// visible only when it is not "0".
		this.onOffButton.setTag(value);
		this.onOffButton.setImageResource(value.equals("0") ? R.drawable.noselect : R.drawable.select);


		this.listLayout.setVisibility(!value.equals("0") ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// Dispatches on the result code set by the returning screen, not on requestCode. Each
			// case expects data to carry the extras it reads, and any exception is only logged.
			switch (resultCode) {
				case 11:
					// Result code 11 opens this app's system details page, where the user can
					// grant permissions by hand.
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.parse("package:" + getPackageName()));
					startActivityForResult(intent, 12);
					break;
				case 50:
					// "position" indexes timeValues, so the stored value comes from the array
					// rather than from the returned title; for example, position 3 stores "10:00".
					int timeIndex = data.getIntExtra("position", 0);
					this.timeText.setTag(timeIndex);
					this.timeText.setText(data.getStringExtra("title"));
					PrefsStore.write(this.timeValues[timeIndex], 50);
					break;
				case 40:
					// For days, position indexes dayValues: position 0 stores "0", while the shown
					// label comes from "title".
					int dayIndex = data.getIntExtra("position", 0);
					this.dateText.setTag(dayIndex);
					this.dateText.setText(data.getStringExtra("title"));
					PrefsStore.write(this.dayValues[dayIndex], 49);
					break;
				case 20000:
					// 清空所有已选联系人
					this.dbHelper.open();
					// The table is created if it is absent before the delete, and every in-memory
					// checkmark is then cleared so the list matches the empty table.
					DbHelper.db.execSQL("create table if not exists safety(ID integer primary key,phoneNumber text)");
					DbHelper.db.execSQL("delete from safety");
					for (int i = 0; i < this.contacts.size(); i++) {
						this.contacts.get(i).checked = false;
					}
					this.contactAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();


		this.contacts.clear();
		// Cancels a queued reload so that loadContacts cannot run after dbHelper is closed and
		// nulled below.
		this.handler.removeCallbacks(this.searchRunnable);

		this.dbHelper.close();
		this.dbHelper = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through exitSetup so it gets the same check as the return button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitSetup();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	public final boolean ensurePermissions(String[] permissions, boolean checkOnly, int requestCode) {
		// Only permissions not yet granted are collected, and only those are requested.
		ArrayList<String> deniedList = new ArrayList<>();
		for (String permission : permissions) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				deniedList.add(permission);
			}
		}
		if (deniedList.size() == 0) {
			return true;
		}
		// With checkOnly the caller only learns the state. Otherwise the system prompt appears and
		// its answer arrives in onRequestPermissionsResult under requestCode, while this call
		// still returns false.
		if (!checkOnly) {
			requestPermissions(deniedList.toArray(new String[0]), requestCode);
		}
		return false;
	}

	public final void exitSetup() {
		// Leaving is allowed when the switch is off, or when it is on and some contact in the
		// current list is checked; otherwise a message appears and the screen stays open.
		if (!this.onOffButton.getTag().equals("1")) {
			finish();
		} else {
			for (int i = 0; i < this.contacts.size(); i++) {
				if (this.contacts.get(i).checked) {
					finish();

					return;
				}
			}
			String msg = getString(R.string.nosafetymen) + "," + getString(R.string.closesafe);
			DialogUtil.showDialog(Safetysetup.this, getString(R.string.MessageTitle), msg, "", "", 1, "", 0);
		}
	}

	/**
	 * An empty result array counts as all granted.
	 */
	public final boolean allGranted(int[] grantResults) {
		for (int grant : grantResults) {
			if (grant == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True only if a rationale applies to every permission; empty input returns true.
	 */
	public final boolean allShouldShowRationale(String[] permissions) {
		for (String permission : permissions) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// Request 10 comes from loadContacts, and on success it simply reloads.
			case 10:
				if (allGranted(grantResults)) {
					loadContacts();
					return;
				}
				// If a rationale applies to every permission, only a failure message is shown;
				// otherwise the dialog offers the settings page.
				if (allShouldShowRationale(permissions)) {
					String msg = "开启失败，因为没能取得读取联系人权限";
					DialogUtil.showDialog(Safetysetup.this, getString(R.string.MessageTitle), msg, "", "", 1, "", 0);
					return;
				}
				String msg = getString(R.string.read_contacts_no);
				DialogUtil.showDialog(Safetysetup.this, getString(R.string.MessageTitle), msg, getString(R.string.setpermission), "取消", 1,
						"", 11);
				return;
			// Request 30 comes from setSafetyEnabled, and on success the enable is replayed, which
			// now passes the permission check.
			case 30:
				if (allGranted(grantResults)) {
					setSafetyEnabled("1");
					return;
				}
				if (allShouldShowRationale(permissions)) {
					return;
				}
				String safetyMsg = getString(R.string.safety_no);
				DialogUtil.showDialog(Safetysetup.this, getString(R.string.MessageTitle), safetyMsg, getString(R.string.setpermission), "取消", 1, "", 11);
		}
	}

	public final boolean setSafetyEnabled(String value) {
		// Turning off never needs permissions. Turning on asks for all four with request code 30
		// and returns false without changing anything, leaving onRequestPermissionsResult to call
		// back in.
		if (value.equals("1") &&
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !ensurePermissions(new String[] {Manifest.permission.READ_CONTACTS,
								Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS},
						false, 30)) {
			return false;
		}
		// The preference, icon, list visibility and tag are updated together so they cannot
		// disagree.
		PrefsStore.write(value, 48);
		this.onOffButton.setImageResource(value.equals("0") ? R.drawable.noselect : R.drawable.select);

		this.listLayout.setVisibility(value.equals("0") ? View.GONE : View.VISIBLE);
		this.onOffButton.setTag(value);
		// Contacts load only until a load succeeds, because contactsLoaded stays false after a
		// failure and the next enable retries.
		if ((value.equals("1")) && (!this.contactsLoaded)) {
			this.contactsLoaded = loadContacts();
		}
		return true;
	}

	public final boolean loadContacts() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !ensurePermissions(new String[] {Manifest.permission.READ_CONTACTS},
				false, 10)) {
			return false;
		}
		String[] existingPhoneList = null;
		// Creates the table if absent, then reads every stored number; existingPhoneList stays
		// null when the table is empty.
		Cursor cursor = this.dbHelper.query("create table if not exists safety(ID integer primary key,phoneNumber text)",
				"select phoneNumber from safety");
		if (cursor.getCount() > 0) {
			existingPhoneList = new String[cursor.getCount()];
			// Fills one slot per row up to the cursor's count; for example, three stored numbers
			// give a three-element array passed to the scanner.
			for (int i = 0; !cursor.isAfterLast(); i++) {
				existingPhoneList[i] = cursor.getString(cursor.getColumnIndex("phoneNumber"));
				cursor.moveToNext();
			}
		}
		cursor.close();
		this.noContactView.setVisibility(View.GONE);
		// The current search text filters the scan, so an empty box lists every contact.
		String keyWord = this.searchText.getText().toString();
		ContactScanner scanner = new ContactScanner();
		this.contacts = scanner.scan(this, keyWord, existingPhoneList);
		// A null scan result counts as a failed read: the list is emptied, the read-contacts
		// message is shown, and false keeps contactsLoaded false.
		if (this.contacts == null) {
			this.contacts = new ArrayList<>();
			this.noContactView.setVisibility(View.VISIBLE);
			this.noContactView.setText(getString(R.string.read_contacts_no));
			this.contactAdapter.notifyDataSetChanged();
			return false;
		}
		// An empty but valid result tells a search with no hits apart from an address book with no
		// contacts.
		if (this.contacts.size() == 0) {
			this.noContactView.setVisibility(View.VISIBLE);
			this.noContactView.setText(getString(keyWord.length() > 0 ? R.string.nofind : R.string.nocontact));
		}
		this.contactAdapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		int resultCode;
		switch (v.getId()) {
			case R.id.datetext:
				// The picker receives the current index from the tag, the label list, and 40 as
				// both extra and request code; onActivityResult's case 40 reads back "position"
				// and "title".
				intent = new Intent(this, SelectRadio.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("index", Integer.parseInt(this.dateText.getTag().toString()));
				intent.putExtra("title", "");
				resultCode = 40;
				intent.putExtra("result", resultCode);
				intent.putExtra("itemlist", this.dayLabels);
				startActivityForResult(intent, resultCode);
				return;
			case R.id.timetext:
				intent = new Intent(this, SelectRadio.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("index", Integer.parseInt(this.timeText.getTag().toString()));
				intent.putExtra("title", "");
				resultCode = 50;
				intent.putExtra("result", resultCode);
				// The time picker gets timeValues itself as its labels and uses code 50.
				intent.putExtra("itemlist", this.timeValues);
				startActivityForResult(intent, resultCode);
				return;
			case R.id.searchbtn:
				this.searchLayout.setVisibility(this.searchLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				return;
			case R.id.ImageButton01:
				this.searchText.setText("");
				return;
			case R.id.safetytestbtn:
				// The test screen opens only if a contact in the current list is checked;
				// otherwise the same message as in exitSetup is shown.
				for (int i = 0; i < this.contacts.size(); i++) {
					if (this.contacts.get(i).checked) {
						intent = new Intent(this, Safety.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						return;
					}
				}
				DialogUtil.showDialog(this, getString(R.string.MessageTitle), getString(R.string.nosafetymen), "", "", 1, "", 0);
				return;
			case R.id.clearbtn:
				DialogUtil.showDialog(this, getString(R.string.MessageTitle), getString(R.string.confirm) + getString(R.string.clearbtn) + "?",
						getString(R.string.button_yes), getString(R.string.button_no), 0, "", 0);
				return;
			default:

		}
	}

	/**
	 * Renders each contact as a row with a checkbox and also serves as the checkbox listener,
	 * storing or removing the row's number in the safety table on every click.
	 */
	public class ContactAdapter extends BaseAdapter implements OnClickListener {
		public LayoutInflater inflater = (LayoutInflater) Safetysetup.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public ContactAdapter() {
		}

		@Override
		public int getCount() {
			return Safetysetup.this.contacts.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, since rows read their data from contacts directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			// Rows are inflated once and then reused; the holder saves the view lookups, and the
			// click listener is attached only at inflation.
			if (convertView == null) {
				holder = new ViewHolder();
				view = this.inflater.inflate(R.layout.activity_location_item, null);
				holder.rowLayout = ((RelativeLayout) view.findViewById(R.id.rowlayout));
				holder.photo = ((ImageView) view.findViewById(R.id.photo));
				holder.name = ((TextView) view.findViewById(R.id.name));
				holder.phone = ((TextView) view.findViewById(R.id.phone));
				holder.checkBox = ((CheckBox) view.findViewById(R.id.CheckBox1));
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppConfig.scaledSize(-8));
				holder.phone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppConfig.scaledSize(-6));
				holder.checkBox.setOnClickListener(this);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.name.setText(Safetysetup.this.contacts.get(position).name);
			holder.phone.setText(Safetysetup.this.contacts.get(position).phone);
			// The position tag lets the shared click handler find this row's contact, and it is
			// refreshed on every bind because recycled rows change position.
			holder.checkBox.setTag(position);
			Drawable photo = DialogUtil.loadPhoto(
					Safetysetup.this.contacts.get(position).photoUri, Safetysetup.this.contacts.get(position).phone,
					Safetysetup.this.contacts.get(position).contactId);
			// Rows without a photo hide the image view instead of keeping a stale image from a
			// recycled row.
			if (photo != null) {
				holder.photo.setImageDrawable(photo);
				holder.photo.setVisibility(View.VISIBLE);
			} else {
				holder.photo.setVisibility(View.GONE);
			}
			holder.checkBox.setChecked(Safetysetup.this.contacts.get(position).checked);
			holder.rowLayout.setBackgroundResource(
					Safetysetup.this.contacts.get(position).checked ? R.color.FFFFCC : R.color.white);

			return view;
		}

		@Override
		public void onClick(View v) {
			// By the time onClick runs the CheckBox has already toggled, so isChecked gives the
			// new state while contacts still holds the old one.
			int position = Integer.parseInt(v.getTag().toString());
			switch (v.getId()) {
				case R.id.CheckBox1:
					CheckBox checkBox = (CheckBox) v;
					boolean checked = checkBox.isChecked();
					String phone;
					String where;
					String sql;
					String[] phoneNumberList;
					if (checked) {
						// 最多只能选择3个联系人
						int maxNumber = 0;
						// Counts only contacts already checked in the model, which excludes the
						// one being clicked: with two checked the count ends at 2 and a third is
						// allowed, while with three it reaches 3 and the click is undone.
						for (int i = 0; i < Safetysetup.this.contacts.size(); i++) {
							if (Safetysetup.this.contacts.get(i).checked) {
								if (++maxNumber >= 3) {
									String msg = Safetysetup.this.getString(R.string.maxcontact);
									DialogUtil.showDialog(Safetysetup.this, Safetysetup.this.getString(R.string.MessageTitle), msg, "", "", 1, "",
											0);
									checkBox.setChecked(false);
									return;
								}
							}
						}
					}
					phone = Safetysetup.this.contacts.get(position).phone;
					where = "";
					if (checked) {
						// Builds one "REPLACE(phoneNumber,' ','') =?" term per variant, joined
						// with " or ", so two variants give two placeholders bound to those
						// strings and matched against stored numbers with spaces removed.
						String[] phoneVariants = DialogUtil.phoneVariants(phone);
						for (int i = 0; i < phoneVariants.length; i++) {
							if (!where.isEmpty()) {
								where += " or ";
							}
							where += " REPLACE(phoneNumber,' ','') =?";
						}
						sql = "select id from safety where " + where;
						Cursor cursor = Safetysetup.this.dbHelper.queryWithArgs("create table if not exists safety(ID integer primary key,phoneNumber text)", sql, phoneVariants);
						int count = cursor.getCount();
						cursor.close();
						// 号码尚未保存时才插入
						if (count <= 0) {
							// Only the number as shown in the list is inserted, not its variants.
							phoneNumberList = new String[]{phone};
							Safetysetup.this.dbHelper.open();
							DbHelper.db.execSQL(
									"create table if not exists safety(ID integer primary key,phoneNumber text)");
							DbHelper.db.execSQL("insert into safety (phoneNumber) values (?)", phoneNumberList);
						}
					} else {
						// Unchecking deletes every stored row that matches any variant of the
						// number.
						String[] phoneVariants = DialogUtil.phoneVariants(phone);
						for (int i = 0; i < phoneVariants.length; i++) {
							if (!where.isEmpty()) {
								where += " or ";
							}
							where += " REPLACE(phoneNumber,' ','') =?";
						}
						sql = "delete from safety where " + where;
						Safetysetup.this.dbHelper.open();
						DbHelper.db.execSQL(
								"create table if not exists safety(ID integer primary key,phoneNumber text)");
						DbHelper.db.execSQL(sql, phoneVariants);
					}
					// The model is updated last, so a refused check never marks the contact; the
					// refresh then recolors the row background.
					Safetysetup.this.contacts.get(position).checked = checked;
					Safetysetup.this.contactAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Caches one row's views so getView avoids repeating findViewById.
	 */
	public static class ViewHolder {
		public RelativeLayout rowLayout;
		public ImageView photo;
		public TextView name;
		public TextView phone;
		public CheckBox checkBox;
	}
}

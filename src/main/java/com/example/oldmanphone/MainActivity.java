/*
 * The home screen: on creation it migrates and seeds the SQLite table programlist, then shows its
 * rows as a grid in HomeFragment pages inside a ViewPager. refreshPages derives the page count
 * from the number of visible rows, and getItem gives each page an offset and a size. The static
 * pageCount and pageSize are shared by the adapter, refreshPages and applyBackground, so any
 * change must be followed by pagerAdapter.notifyDataSetChanged. Other screens started with
 * numbered request codes come back through onActivityResult, which rebuilds pages when
 * AppConfig.refreshPending is set. The activity also drives a torch through the legacy Camera API,
 * dials the number held in callButton's tag, and on resume uses stored timestamps to decide
 * whether to launch LogoActivity or show a promo.
 */
package com.example.oldmanphone;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.util.PromoManager;
import app.core.util.AppConfig;
import app.core.util.DbHelper;
import app.core.util.HomeFragment;
import app.core.util.PrefsStore;
import app.core.util.DialogUtil;
import app.core.util.SpeechHelper;
import app.core.util.ToastHelper;
import app.core.util.NotificationHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds view references, torch camera state and the pager adapter; most fields are public and
 * several are static, so other classes can read or change them while the activity is alive.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Epoch milliseconds of the last LogoActivity check, loaded from preference slot 15 in
     * onResume and written back whenever it is reset or advanced.
     */
    public static long lastCheckTime;
    /**
     * Minimum gap between LogoActivity launches, read from slot 30 and clamped in onResume to
     * between 30 minutes and 10 hours, with a default of 2 hours.
     */
    public static long checkInterval;
    /**
     * Only the fragment most recently built by getItem; each call overwrites it, so with several
     * pages loaded it need not be the visible one.
     */
    public static Fragment currentFragment;
    /**
     * Number of pager pages, always at least 1; refreshPages recomputes it and getCount returns
     * it.
     */
    public static int pageCount = 1;
    /**
     * Grid columns per row: applyBackground sets it to 2 or 3, and getItem and refreshPages use it
     * to size pages.
     */
    public static int pageSize = 3;// 列数
    public final Handler handler = new Handler();
    /**
     * Starts at -1 so the first finishUpdate sees a change and paints the indicators; onKeyDown
     * treats any value other than 0 as "not on the first page".
     */
    public int currentPage = -1;						//页卡索引
    public LinearLayout indicatorLayout;				//页卡层
    /**
     * Null until refreshPages finds more than one page; finishUpdate checks for null before
     * recolouring.
     */
    public TextView[] pageIndicators;					//页卡
    public TextView infoText;							//帮助提示
    public TextView settingBadge;						//设置按钮标志
    public RelativeLayout backgroundLayout;
    public ViewPager viewPager;
    public LinearLayout exitTipLayout;
    /**
     * Set only once the service has been started, so onDestroy stops it only in that case.
     */
    public Intent serviceIntent=null;					//服务对象
    public MainPagerAdapter pagerAdapter;
    /**
     * Builds HomeFragment pages from the static pageCount and pageSize rather than from a data
     * list, so it stays in step only when notifyDataSetChanged follows each change to them.
     */
    public class MainPagerAdapter  extends FragmentStatePagerAdapter{

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every object makes notifyDataSetChanged drop and rebuild
            // all pages, so new offsets and sizes from refreshPages take effect.
            return PagerAdapter.POSITION_NONE;
        }

        /**
         * Clears every child view of the pager and does not call the base class to remove only the
         * fragment at position.
         */
        @Override
        public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
            ((ViewPager)container).removeAllViews();
        }

        public MainPagerAdapter(FragmentManager fragmentManager){
            super(fragmentManager);
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            // The first page holds two rows and later pages hold three. With pageSize 3, page 0
            // gets offset 0 and nums 6, page 1 gets offset 0*9+6=6 and nums 9, and page 2 gets
            // offset 1*9+6=15 and nums 9.
            Bundle args = new Bundle();
            // An index at or beyond pageCount, possible right after refreshPages lowers the count,
            // is built as page 0.
            if(i>= pageCount)i=0;
            currentFragment = new HomeFragment();
            args.putInt("pageindex", i);
            int count = 0;
            if (i == 0) count = pageSize * 2;
            else count=pageSize*3;
            // Every page before i holds pageSize*2 items for page 0 plus count items for each
            // later page, so the offset is (i-1)*count+pageSize*2.
            args.putInt("offset",i>0?(i-1)*count+pageSize*2:0);
            args.putInt("nums",count);
            args.putInt("rows",i==0?2:3);
            args.putInt("cols",pageSize);
            args.putInt("pagecount", pageCount);
            currentFragment.setArguments(args);
            return currentFragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Runs after every pager transaction; the indicator colours and callButton change only
         * when the current item differs from currentPage.
         */
        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            super.finishUpdate(container);
            int state = viewPager.getCurrentItem();
            // Skips the repaint when the page is unchanged, so a rebuild that stays on the same
            // page leaves callButton visible.
            if (currentPage == state) return;
            if (pageIndicators != null)
                for (int i = 0; i < pageIndicators.length; i++)
                    pageIndicators[i].setBackgroundResource((i == state ? R.color.Orange : R.color.F1F1F1));
            currentPage = viewPager.getCurrentItem();
            // Any page change hides the dial button, so a number shown for one page cannot be
            // dialled from another.
            callButton.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Its tag holds the number that dial() calls; this class only hides it, and the button must be
     * shown elsewhere.
     */
    public ImageButton callButton;
    public ImageView torchImage;
    /**
     * Open only while the torch is on; null means off, and every error path releases it and sets
     * it back to null.
     */
    public Camera camera;
    /**
     * Guard that turns a second toggleTorch call into a no-op while one is running; it is set
     * after the permission check, so an early return there never leaves it stuck.
     */
    public boolean torchFlag = false;
    /**
     * On Android M and later it requests CAMERA with code 10 and returns if not granted;
     * onRequestPermissionsResult calls it again once granted. Otherwise it opens the back camera
     * if needed and switches torch mode on or off by reading the current flash mode, updating
     * torchImage to match.
     */
    public final void toggleTorch() {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            if (!checkPermission(Manifest.permission.CAMERA, false, 10)) return;}
        if(torchFlag)return;
        torchFlag = true;
        if(camera==null)
            try {
                // Camera.open throws RuntimeException when the camera is busy or absent; the
                // exception is swallowed so the null check below shows the "no camera" dialog
                // instead.
                camera = Camera.open(CameraInfo.CAMERA_FACING_BACK);
            } catch (RuntimeException rex) {

            }
        if(camera==null) {
            DialogUtil.showDialog(MainActivity.this, getString(R.string.MessageTitle), getString(R.string.camera_no), "", "", 1, "", 0);
        }else{
            Parameters params;
            try {
                params = camera.getParameters();
                // The torch is treated as on exactly when the flash mode is TORCH; turning it off
                // also stops the preview and releases the camera, so the next call reopens it.
                if(params.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)) {
                    params.setFlashMode(Parameters.FLASH_MODE_OFF);
                    camera.setParameters(params);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    torchImage.setImageResource(R.drawable.torch_off);
                }else {
                    try {
                        // The legacy Camera API needs a preview target before startPreview; the
                        // off-screen texture created in onCreate serves as that target and is
                        // never displayed.
                        camera.setPreviewTexture(surfaceTexture);
                        params.setFlashMode(Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(params);
                        camera.startPreview();
                        torchImage.setImageResource(R.drawable.torch);
                        speechHelper.speak("手电筒已打开",1.0f);
                    }catch (Exception exp){
                        camera.release();
                        camera = null;
                    }
                }

            } catch (RuntimeException rex) {
                torchImage.setImageResource(R.drawable.torch_off);
                camera.release();
                camera = null;
            }
        }
        torchFlag = false;
    }
    /**
     * Builds a one-entry list holding the permission if not yet granted and returns true when the
     * list is empty. When it is not empty, it requests the permission with callRequestCode unless
     * nodisplay is true, and returns false; the answer arrives in onRequestPermissionsResult.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public final boolean checkPermission(String permission,boolean nodisplay,int callRequestCode) {
        List<String> permissionNeed = new ArrayList<String>();
        if(checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                permissionNeed.add(permission);
        if(permissionNeed.size()==0) return true;
        if(!nodisplay)
            requestPermissions(permissionNeed.toArray(new String[permissionNeed.size()]), callRequestCode);
        return false;
    }
    public PromoManager promoManager = null;
    /**
     * Created in onCreate and released in onDestroy; used only as the torch's preview target.
     */
    public SurfaceTexture surfaceTexture = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        DialogUtil.applyFullScreen(this);
        try {
            // Stores the app's versionName globally; a lookup failure is ignored and leaves
            // AppConfig.appVersion unchanged.
            AppConfig.appVersion = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
        }catch (PackageManager.NameNotFoundException excep){}
        Button exitBtn = (Button)findViewById(R.id.exitbtn);
        exitBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                finish();}});
        exitBtn=(Button)findViewById(R.id.cancelexitbtn);
        // Removes the pending auto-hide task as well as hiding the tip, so a stale task cannot
        // fire after a later back press shows the tip again.
        exitBtn.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            handler.removeCallbacks(hideExitTipTask);
            exitTipLayout.setVisibility(View.INVISIBLE);
          }
        });
        infoText=(TextView)findViewById(R.id.infotext);
        infoText.setVisibility(View.GONE);
        settingBadge=(TextView)findViewById(R.id.settingcount);
        settingBadge.setVisibility(View.GONE);
        exitTipLayout=(LinearLayout)findViewById(R.id.exittishilayout);
        exitTipLayout.setVisibility(View.INVISIBLE);
        callButton=(ImageButton) findViewById(R.id.callbtn);
        callButton.setVisibility(View.INVISIBLE);
        callButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dial();}});
        indicatorLayout = (LinearLayout) findViewById(R.id.linearLayout1);
        // Opens Mainphone with request code 18, whose result rebuilds the pages if refreshPending
        // was set there.
        RelativeLayout button=(RelativeLayout) findViewById(R.id.tel_layout);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setClass(MainActivity.this, Mainphone.class);
                startActivityForResult(intent, 18);
                MainActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out);
            }});
        // Opens settings with request code 20003 and hides the settings badge at once.
        button=(RelativeLayout) findViewById(R.id.setup_layout);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setClass(MainActivity.this, setting.class);
                startActivityForResult(intent, 20003);
                settingBadge.setVisibility(View.INVISIBLE);
            }});
        button=(RelativeLayout) findViewById(R.id.led_layout);
        torchImage=(ImageView)findViewById(R.id.led_image);
        //判断手机是否有闪光灯
        if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))button.setVisibility(View.GONE);
        else{
            button.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    MainActivity.this.toggleTorch();
                }});
        }
        DbHelper dbHelper = new DbHelper();
        //判断是否存在数据表，判断全部数据字段
        if(!dbHelper.tableExists("programlist")){
            PrefsStore.write("2", 6);
            PrefsStore.write("4", 14);
            PrefsStore.write("1", 5);
            PrefsStore.write("2", 17);
            PrefsStore.write("1", 9);
            PrefsStore.write("0", 12);
            PrefsStore.write("1", 16);
            PrefsStore.write("1", 19);
            PrefsStore.write("20", 24);
            PrefsStore.write("0", 31);
            PrefsStore.write("2", 25);
            PrefsStore.write("0", 48);
        }
        // A missing sort column means either an older table without the newer columns or no table
        // at all; both cases end by resetting flags and inserting the six default buttons.
        if(!dbHelper.columnExists("programlist", "sort")){
            if(dbHelper.tableExists("programlist")){
                // The create-if-not-exists before each statement does nothing here because the
                // table exists; each alter then adds one of sort, fixed, canhide and checked.
                dbHelper.open();
                //先创建表
                DbHelper.db.execSQL(
                        "create table if not exists programlist(" +
                                "ID integer primary key,"+
                                "appName text," +
                                "packageName text," +
                                "versionName text," +
                                "versionCode integer," +
                                "appIconfile text," +
                                "sort integer," +
                                "fixed integer," +
                                "canhide integer," +
                                "checked integer,"+
                                "numsNew integer"+
                                ")");
                //新增“排序”字段
                DbHelper.db.execSQL("alter table programlist  add column sort integer");
                dbHelper.open();
                //先创建表
                DbHelper.db.execSQL(
                        "create table if not exists programlist(" +
                                "ID integer primary key,"+
                                "appName text," +
                                "packageName text," +
                                "versionName text," +
                                "versionCode integer," +
                                "appIconfile text," +
                                "sort integer," +
                                "fixed integer," +
                                "canhide integer," +
                                "checked integer,"+
                                "numsNew integer"+
                                ")");
                DbHelper.db.execSQL("alter table programlist  add column fixed integer");
                dbHelper.open();
                //先创建表
                DbHelper.db.execSQL(
                        "create table if not exists programlist(" +
                                "ID integer primary key,"+
                                "appName text," +
                                "packageName text," +
                                "versionName text," +
                                "versionCode integer," +
                                "appIconfile text," +
                                "sort integer," +
                                "fixed integer," +
                                "canhide integer," +
                                "checked integer,"+
                                "numsNew integer"+
                                ")");
                DbHelper.db.execSQL("alter table programlist  add column canhide integer");
                dbHelper.open();
                //先创建表
                DbHelper.db.execSQL(
                        "create table if not exists programlist(" +
                                "ID integer primary key,"+
                                "appName text," +
                                "packageName text," +
                                "versionName text," +
                                "versionCode integer," +
                                "appIconfile text," +
                                "sort integer," +
                                "fixed integer," +
                                "canhide integer," +
                                "checked integer,"+
                                "numsNew integer"+
                                ")");
                DbHelper.db.execSQL("alter table programlist  add column checked integer");
            }else{
                // Runs only when there is no table: it adds a row for one fixed package if that
                // package is installed and has a non-empty label.
                try {
                    PackageManager manager = getPackageManager();
                    // getPackageInfo throws NameNotFoundException when the package is not
                    // installed; the catch below skips the insert in that case.
                    PackageInfo packageInfo=manager.getPackageInfo("com.tencent.mm", 0);
                    String appName = packageInfo.applicationInfo.loadLabel(manager).toString();
                    if(appName.length()>0){
                        String[] sqlparams=new  String[]{
                                "com.tencent.mm","0","0","1","9"};
                        dbHelper.open();
                        //先创建表
                        DbHelper.db.execSQL(
                                "create table if not exists programlist(" +
                                        "ID integer primary key,"+
                                        "appName text," +
                                        "packageName text," +
                                        "versionName text," +
                                        "versionCode integer," +
                                        "appIconfile text," +
                                        "sort integer," +
                                        "fixed integer," +
                                        "canhide integer," +
                                        "checked integer,"+
                                        "numsNew integer"+
                                        ")");
                        // Values bind in the listed column order: packageName, then fixed=0,
                        // checked=0, canhide=1 and sort=9.
                        DbHelper.db.execSQL("insert into programlist (packageName,fixed,checked,canhide,sort) values (?,?,?,?,?)",sqlparams);
                    }
                }catch(PackageManager.NameNotFoundException ex){}
            }
            //屏蔽无需再提供的按钮
            String[] sqlparams=new  String[]{
                    "sanyanggjbtn","Magnifying"};
            dbHelper.open();
            //先创建表
            DbHelper.db.execSQL(
                    "create table if not exists programlist(" +
                            "ID integer primary key,"+
                            "appName text," +
                            "packageName text," +
                            "versionName text," +
                            "versionCode integer," +
                            "appIconfile text," +
                            "sort integer," +
                            "fixed integer," +
                            "canhide integer," +
                            "checked integer,"+
                            "numsNew integer"+
                            ")");
            // Deletes these two package names before the loop below inserts them again, so each
            // ends up as one row.
            DbHelper.db.execSQL("delete from programlist where packageName=? or packageName=?",sqlparams);
            dbHelper.open();
            //先创建表
            DbHelper.db.execSQL(
                    "create table if not exists programlist(" +
                            "ID integer primary key,"+
                            "appName text," +
                            "packageName text," +
                            "versionName text," +
                            "versionCode integer," +
                            "appIconfile text," +
                            "sort integer," +
                            "fixed integer," +
                            "canhide integer," +
                            "checked integer,"+
                            "numsNew integer"+
                            ")");
            // Clears checked and fixed and allows hiding on every existing row before the defaults
            // are added with all three flags set.
            DbHelper.db.execSQL("update programlist set checked='0',fixed='0',canhide='1'");
            //处理默认选中的按钮
            String[][] defaultBtn =
                    new String[][]{
                            {"sms",String.valueOf(R.drawable.sms),getString(R.string.sms_name),"8","1","1","1"},
                            {"soscall",String.valueOf(R.drawable.sos),getString(R.string.soscall),"7","1","1","1"},
                            {"mylocation",String.valueOf(R.drawable.location),getString(R.string.mylocation),"6","1","1","1"},
                            {"Magnifying",String.valueOf(R.drawable.magnifying),getString(R.string.magnifying),"5","1","1","1"},
                            {"sanyanggjbtn",String.valueOf(R.drawable.favicon),getString(R.string.sanyanggj),"4","1","1","1"},
                            {"jisuan",String.valueOf(R.drawable.jisuan),getString(R.string.jisuan),"3","1","1","1"}
                    };
            // The bound 6 equals the number of rows in defaultBtn and must change with it.
            for(int i=0;i<6;i++){
                sqlparams=new  String[]{
                        defaultBtn[i][0],defaultBtn[i][1],
                        defaultBtn[i][2],defaultBtn[i][3],
                        defaultBtn[i][4],defaultBtn[i][5],
                        defaultBtn[i][6]};
                dbHelper.open();
                //先创建表
                DbHelper.db.execSQL(
                        "create table if not exists programlist(" +
                                "ID integer primary key,"+
                                "appName text," +
                                "packageName text," +
                                "versionName text," +
                                "versionCode integer," +
                                "appIconfile text," +
                                "sort integer," +
                                "fixed integer," +
                                "canhide integer," +
                                "checked integer,"+
                                "numsNew integer"+
                                ")");
                DbHelper.db.execSQL(
                        "insert into programlist (packageName,appIconfile,appName,sort,fixed,canhide,checked) values (?,?,?,?,?,?,?)"
                        ,sqlparams);
            }
        }else{
            //屏蔽无需再提供的按钮
            String[] sqlparams=new  String[]{
                    "message"};
            dbHelper.open();
            //先创建表
            DbHelper.db.execSQL(
                    "create table if not exists programlist(" +
                            "ID integer primary key,"+
                            "appName text," +
                            "packageName text," +
                            "versionName text," +
                            "versionCode integer," +
                            "appIconfile text," +
                            "sort integer," +
                            "fixed integer," +
                            "canhide integer," +
                            "checked integer,"+
                            "numsNew integer"+
                            ")");
            DbHelper.db.execSQL("delete from programlist where packageName=?",sqlparams);
        }
        // Checked separately from sort: tables created by the statements above already contain
        // numsNew, so only older tables reach this alter.
        if(!dbHelper.columnExists("programlist", "numsNew")){
            dbHelper.open();
            //先创建表
            DbHelper.db.execSQL(
                    "create table if not exists programlist(" +
                            "ID integer primary key,"+
                            "appName text," +
                            "packageName text," +
                            "versionName text," +
                            "versionCode integer," +
                            "appIconfile text," +
                            "sort integer," +
                            "fixed integer," +
                            "canhide integer," +
                            "checked integer,"+
                            "numsNew integer"+
                            ")");
            DbHelper.db.execSQL("alter table programlist  add column numsNew integer");
        }
        dbHelper.close();
        // An empty slot 24 shows the settings badge; a first install writes "20" there earlier, so
        // the badge stays hidden.
        if(PrefsStore.read(24).equals("")) settingBadge.setVisibility(View.VISIBLE);
        // Any value other than "0" in slot 31 is turned into "1", so only a first install, which
        // writes "0", or an existing "0" opens the agreement screen.
        if(!PrefsStore.read(31).equals("0"))PrefsStore.write("1",31);
        if(!PrefsStore.read(31).equals("1")){
            // Set before the screen starts so the service start below and some onResume and
            // onActivityResult steps wait for the agreement result.
            agreeShowing = true;
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.setClass(this,Agree.class);
            startActivityForResult(i,2);}
        backgroundLayout = (RelativeLayout) findViewById(R.id.mainlayout);
        viewPager=(ViewPager) findViewById(R.id.viewPager);
        // The adapter must exist before applyBackground runs, because applyBackground ends with
        // notifyDataSetChanged.
        pagerAdapter =new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        promoManager = new PromoManager();
        // A static listener: flag 1 shows the badge and, when the upload flag is "Y" and nothing
        // has been sent, an upload dialog. onDestroy clears it.
        PromoManager.promoListener=new PromoManager.PromoListener() {
            @Override
            public void onPromoEvent(int flag, String oksend) {
                if(flag==1){
                    settingBadge.setVisibility(View.VISIBLE);
                    if(AppConfig.uploadFlag.equals("Y")&&!AppConfig.uploadSent)
                        DialogUtil.showDialog(MainActivity.this,getString(R.string.upload_titletxt),AppConfig.uploadText,getString(R.string.button_upload),getString(R.string.button_cancel),2,"3",3);
                }
            }
        };
        // Texture name 0 binds no GL texture; the object exists only as a preview sink for the
        // torch.
        surfaceTexture = new SurfaceTexture(0);//无需绑定surface
        applyBackground(); //应用背景
        DialogUtil.toastHelper = new ToastHelper(this);
        // When the agreement screen is showing, the service starts instead in onActivityResult
        // case 2 after acceptance.
        if(!agreeShowing){
            serviceIntent =  new Intent(this, phoneService.class);
            startService(serviceIntent);}
        speechHelper.init(this,"",0);
        // Disabling and then re-enabling the notification listener component makes the system see
        // it as changed and bind it again; any failure is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try{
                PackageManager pm = getPackageManager();
                pm.setComponentEnabledSetting(new ComponentName(this, NotificationMonitor.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
                pm.setComponentEnabledSetting(new ComponentName(this, NotificationMonitor.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    NotificationMonitor.helper = new NotificationHelper(MainActivity.this);
                }
            }catch(Exception ex){}
        }

    }
    /**
     * Built with the instance, before onCreate calls init and before toggleTorch speaks through
     * it.
     */
    public SpeechHelper speechHelper=new SpeechHelper();
    /**
     * Hides the info text once posted by showInfo; removing its own callbacks also drops any other
     * queued copy.
     */
    public Runnable hideInfoTask=new Runnable() {
        @Override
        public void run() {
            infoText.setVisibility(View.GONE);
            handler.removeCallbacks(this);
        }
    };
    public Runnable hideExitTipTask=new Runnable() {
        @Override
        public void run() {
            exitTipLayout.setVisibility(View.INVISIBLE);
            handler.removeCallbacks(this);
        }
    };
    public static void showInfoFrom(MainActivity target,String info) {
        target.showInfo(info);
    }
    /**
     * Each call cancels the pending hide and posts a new one, so the text stays for 5 seconds
     * after the latest message.
     */
    public final void showInfo(String info) {
        infoText.setText(info);
        infoText.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideInfoTask);
        handler.postDelayed(hideInfoTask, 5000);
    }
    /**
     * True from the agreement launch in onCreate until result code 2 returns.
     */
    public boolean agreeShowing = false;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                agreeShowing = false;
                // Only result code 2 counts as acceptance: it starts the service. Any other
                // result, including back, closes the activity.
                if (resultCode != 2) {
                    finish();
                } else {
                    serviceIntent = new Intent(this, phoneService.class);
                    startService(serviceIntent);
                }
                break;
            case 12:
                break;
            case 18:
                if(AppConfig.refreshPending){
                    AppConfig.refreshPending = false;
                    refreshPages();
                    pagerAdapter.notifyDataSetChanged();
                }
                break;
            // Returning from overlay settings: the check runs 500 ms later instead of at once, and
            // only a granted overlay writes slots 17 and 9 and confirms.
            case 14:
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Settings.canDrawOverlays(MainActivity.this)) {
                                //记录保存一下选中状态
                                PrefsStore.write("2", 17);
                                PrefsStore.write("1", 9);
                                DialogUtil.showDialog(MainActivity.this, getString(R.string.MessageTitle), "已成功开通", "", "", 2, "", 0);
                            }
                        }
                    }, 500);
                }
                break;
            case 15:
                // Returning from LogoActivity: result 1 or 3 stores today's day of month in slot
                // 38, which stops onResume from launching it again that day. Result 2 adds one to
                // slot 40, so "2" becomes "3" and empty becomes "1".
                sendBroadcast(new Intent("com.example.oldmanphone.ACTION_ADoff"));
                if(resultCode > 0){
                    if(resultCode == 1 || resultCode == 3){
                        PrefsStore.write (String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)),38);
                    }else if(resultCode == 2) {
                        String score = PrefsStore.read (40);
                        if(!score.isEmpty())
                            score=String.valueOf(Integer.parseInt(score)+1);
                        else score="1";
                        PrefsStore.write (score,40);
                    }
                }
                break;
            case 20002:
                break;
            case 20003:
                // Runs only the first time settings returns (slot 26 not "1"): if overlays are
                // denied on M+, or slot 17 is empty or "0", it suggests enabling home mode. The
                // dialog passes 13, which the default branch below handles by opening overlay
                // settings.
                if(!PrefsStore.read(26).equals("1") && !agreeShowing){
                    PrefsStore.write("1",26);
                    boolean homeModeOff = false;
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(this)) homeModeOff = true;
                    }
                    String isVisible = PrefsStore.read(17);
                    if((isVisible.equals("")|| isVisible.equals("0")))homeModeOff=true;
                    if(homeModeOff)
                        DialogUtil.showDialog(MainActivity.this, getString(R.string.MessageTitle), "为了更好使用系统，建议开通【主屏模式】及【锁屏】功能,这需要权限【显示在其它应用之上】或【悬浮窗】+【在锁屏上显示】，如有其中项请允许", "开通", "取消", 2, "", 13);
                }
                if(AppConfig.refreshPending){
                    AppConfig.refreshPending = false;
                    refreshPages();
                    pagerAdapter.notifyDataSetChanged();
                }
                // A non-zero backgroundChanged reapplies the background; applyBackground rebuilds
                // the pages itself.
                if(AppConfig.backgroundChanged!=0){
                    applyBackground();
                    AppConfig.backgroundChanged = 0;
                }
                break;
            case 20004:
                if(AppConfig.refreshPending){
                    AppConfig.refreshPending = false;
                    // The first time this refresh happens, slot 7 becomes "1" and a notice is
                    // shown; from then on refreshPages no longer counts the extra item for slot 7.
                    if(!PrefsStore.read(7).equals("1")){
                        PrefsStore.write("1",7);
                        showInfo(getString(R.string.selectprogram)+"图标已被移除，此功能可在[设置]中找到");}
                    refreshPages();
                    pagerAdapter.notifyDataSetChanged();
                }
                break;
            default:
                // Here resultCode chooses the action: 3 opens Update, 11 opens app details with
                // request code 12, 13 opens overlay settings with code 14 on M+, 17 opens app
                // details without a result, and 20000 removes one program row.
                Intent intent=null;
                if(resultCode==3){
                    intent=new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.setClass(MainActivity.this,Update.class);}
                else if(resultCode==11){
                    //跳转到该应用程序的设置页面
                    Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    settingIntent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(settingIntent, 12);
                }
                else if(resultCode==13){
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                        //跳转到该应用程序的权限设置页面
                        Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        Uri packageUri = Uri.parse("package:" + getPackageName());
                        overlayIntent.setData(packageUri);
                        startActivityForResult(overlayIntent, 14);
                    }
                }
                else if(resultCode==17){
                    //Jump to the corresponding application settings page
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                }
                else if(resultCode == 20000){
                    //程序自定义选择页
                    String packagename = data.getStringExtra("resultvalue");
                    DbHelper dbHelper=new DbHelper();
                    String[] sqlparams=new  String[]{packagename};
                    dbHelper.open();
                    //先创建表
                    DbHelper.db.execSQL(
                            "create table if not exists programlist(" +
                                    "ID integer primary key,"+
                                    "appName text," +
                                    "packageName text," +
                                    "versionName text," +
                                    "versionCode integer," +
                                    "appIconfile text," +
                                    "sort integer," +
                                    "fixed integer," +
                                    "canhide integer," +
                                    "checked integer,"+
                                    "numsNew integer"+
                                    ")");
                    DbHelper.db.execSQL("delete from programlist where packageName=? ",sqlparams);
                    refreshPages();
                    pagerAdapter.notifyDataSetChanged();
                    // Closed only after refreshPages, which opens its own DbHelper.
                    dbHelper.close();
                }
                if(intent!=null)startActivity(intent);
                break;
        }
        // With camera null, getParameters throws NullPointerException, a RuntimeException, so the
        // catch sets the off icon; the null check there covers that case.
        try {
            Parameters params= camera.getParameters();
            if (params.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)) {
                torchImage.setImageResource(R.drawable.torch);
            }
            else torchImage.setImageResource(R.drawable.torch_off);
        }catch (RuntimeException rex){torchImage.setImageResource(R.drawable.torch_off);
            if(camera!=null){
            camera.release();
            camera = null;}
        }
    }
    public static void dialNumber(MainActivity activity) {
        activity.dial();
    }
    public static void toggleTorchFrom(MainActivity activity) {
        activity.toggleTorch();
    }
    /**
     * Reads the number from callButton's tag; an empty string does nothing, and a null tag throws
     * inside the try and is ignored. On M+ it requests CALL_PHONE with code 16 and is called again
     * once granted; after a call starts, the button is hidden.
     */
    public final void dial() {
        try {
            String strNumber = callButton.getTag().toString();
            if (strNumber.length() > 0) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
                    if (!checkPermission(Manifest.permission.CALL_PHONE, false, 16)) return;}
                DialogUtil.callNumber(strNumber);
                callButton.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Slot 41 stores the day of month of the last reset; on a new day, the count in slot 40 goes
     * back to "0". It returns the limit in slot 39 minus the count, floored at 0: limit "5" with
     * count "2" gives 3. An empty limit or count is read as 1, and any parse error returns 3.
     */
    public final int getDailyQuota() {
        try {
            String day = PrefsStore.read(41);
            if (!day.equals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)))) {
                PrefsStore.write (String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)),41);
                PrefsStore.write ("0",40);
            }
            day = PrefsStore.read (40);
            if(day.isEmpty())day="1";
            String total = PrefsStore.read (39);
            if(total.isEmpty())total="1";
            int current = Integer.parseInt (day);
            int maximum = Integer.parseInt (total);
            if(current >= maximum)return 0;
            return maximum-current;
        } catch (Exception e) {
            return 3;
        }
    }
    /**
     * Recomputes pageCount from the rows a page will show and rebuilds the dot indicators. It must
     * be followed by notifyDataSetChanged for the pager to see the new count.
     */
    public void refreshPages(){
        pageCount = 1;//至少显示一页
        DbHelper dbHelper = new DbHelper();
        //删除联系人残留
        dbHelper.query(
                "create table if not exists programlist(" +
                        "ID integer primary key,"+
                        "appName text," +
                        "packageName text," +
                        "versionName text," +
                        "versionCode integer," +
                        "appIconfile text," +
                        "sort integer," +
                        "fixed integer," +
                        "canhide integer," +
                        "checked integer,"+
                        "numsNew integer"+
                        ")",
                "delete from programlist where packageName='istelnumber' and versionCode is null").close();
        int total = 0;
        // Counts rows with fixed other than '1', plus fixed rows that are checked.
        Cursor cursor =dbHelper.query(
                "create table if not exists programlist(" +
                        "ID integer primary key,"+
                        "appName text," +
                        "packageName text," +
                        "versionName text," +
                        "versionCode integer," +
                        "appIconfile text," +
                        "sort integer," +
                        "fixed integer," +
                        "canhide integer," +
                        "checked integer,"+
                        "numsNew integer"+
                        ")",
                "select count(*) from programlist where fixed!='1' or (fixed='1' and checked='1')");
        // One extra item is counted unless slot 7 is "1". If the cursor has no row, total stays 0
        // and there is one page.
        if(cursor.moveToFirst())total = cursor.getInt(0) + (PrefsStore.read(7).equals("1")?0:1);
        if(total > pageSize*2){
            // Ceiling division after the first page: with pageSize 3 and total 16, 16-6=10, 10/9=1
            // with remainder 1, so pageCount is 1+1+1=3. getItem's offsets 0, 6 and 15 then cover
            // items 0 to 23.
            pageCount += (total - pageSize*2)/(pageSize*3) + ((total - pageSize*2)%(pageSize*3)>0?1:0);}
        cursor.close();
        //页卡加到面板中
        if (pageCount > 1)
        {
            indicatorLayout.removeAllViews();
            // One 8x8 pixel params object is shared by every dot; the margins and gravity set in
            // the loop are the same each time.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(8, 8);//创建一个布局参数对象
            pageIndicators = new TextView[pageCount];
            for (int i = 0; i < pageIndicators.length; i++) {
                pageIndicators[i] = new TextView(MainActivity.this);
                //当前页卡为橙色，其余为灰色
                pageIndicators[i].setBackgroundResource((i == viewPager.getCurrentItem()) ? R.color.Orange : R.color.F1F1F1);
                params.setMargins(10, 0, 10, 0);
                params.gravity=Gravity.CENTER_VERTICAL;
                pageIndicators[i].setLayoutParams(params);
                indicatorLayout.addView(pageIndicators[i], i);
                indicatorLayout.setVisibility(View.VISIBLE);
            }
        } else indicatorLayout.setVisibility(View.GONE);
        dbHelper.close();
    }
    /**
     * Slot 6 selects the mode: "1" uses a bundled background with 3 columns, "2" the same
     * background with 2 columns, and "0" or empty the device wallpaper with 3 columns. Any other
     * value returns before refreshing, leaving pageSize and the pages as they were.
     */
    public final void applyBackground(){
        String tag = PrefsStore.read(6);
        if(tag.equals(""))tag = "0";
        if(tag.equals("1")){
            pageSize=3;
            backgroundLayout.setBackgroundResource (AppConfig.backgroundRes(0));
        }else if(tag.equals("2")){
            backgroundLayout.setBackgroundResource (AppConfig.backgroundRes(0));
            pageSize=2;
        }else if(tag.equals("0")){
            // The old drawable's callback is cleared and the background unset before a new bitmap
            // is loaded.
            Drawable drawable = backgroundLayout.getBackground();
            //判断如果有背景显示，则释放，要不覆盖背景无法释放
            if(drawable != null){
                drawable.setCallback(null);
                backgroundLayout.setBackground (null);
            }
            // A cached file, when present, is used as is, so the wallpaper is read and cropped
            // only when the cache is absent.
            File cacheFile=new File(AppConfig.appDir+"/screenimgae.jpg");
            if(cacheFile.isFile() && cacheFile.exists()){
                // 直接读取背景图片缓存
                Drawable bg = Drawable.createFromPath(AppConfig.appDir+"/screenimgae.jpg");
                backgroundLayout.setBackground (bg);
            }else{
                Bitmap scaledBitmap;
                boolean storageGranted = false;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
                    // nodisplay is true, so this only checks the storage permission and never
                    // prompts; without it a bundled image is used.
                    if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, true, 0)) storageGranted = true;
                }else storageGranted=true;
                //读取背景图片
                if(storageGranted){
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(MainActivity.this);
                    scaledBitmap =((BitmapDrawable)wallpaperManager.getDrawable()).getBitmap();}
                else scaledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.back4);
                if(scaledBitmap!=null){
                    //裁剪为屏幕大小
                    if(scaledBitmap.getWidth() > DialogUtil.screenWidth && scaledBitmap.getHeight() > DialogUtil.screenHeight)
                        scaledBitmap =Bitmap.createBitmap(scaledBitmap,(scaledBitmap.getWidth()-DialogUtil.screenWidth)/2,0, DialogUtil.screenWidth, DialogUtil.screenHeight);
                    BitmapDrawable bmpDraw = new BitmapDrawable(getResources(), scaledBitmap);
                    backgroundLayout.setBackground (bmpDraw);
                    //保存缓存
                    DialogUtil.saveBitmap(scaledBitmap, AppConfig.appDir, "screenimgae.jpg");}
            }
            pageSize=3;
        }else return;
        // Reached only for the three known modes, so a pageSize change always reaches the pager.
        refreshPages();
        pagerAdapter.notifyDataSetChanged();
    }
    @Override
    public void onResume() {
        // 判断是否阻止应用进入
        if(!AppConfig.resumeBlocked && !agreeShowing) {
            try {
                String stored = PrefsStore.read(15);
                if (!stored.isEmpty())
                    lastCheckTime = Long.parseLong(stored);
                stored = PrefsStore.read(30);
                // 60*60*1000*2 = 7,200,000 ms; the clamps below keep a stored value between
                // 1,800,000 (30 minutes) and 36,000,000 (10 hours), so "600000" becomes 1,800,000.
                checkInterval = (60 * 60 * 1000 * 2);// 每2小时检查一次
                if (!stored.isEmpty()) {
                    checkInterval = Long.parseLong(stored);
                    if (checkInterval < (1000 * 30 * 60))
                        checkInterval = (1000 * 30 * 60);
                    if (checkInterval > (1000 * 60 * 60 * 10))
                        checkInterval = (1000 * 60 * 60 * 10);
                }
                // A saved time in the future, for example after the clock was moved back, is reset
                // to now; otherwise the elapsed-time check below could stay negative for a long
                // time.
                if (System.currentTimeMillis() < lastCheckTime) {
                    lastCheckTime = System.currentTimeMillis();
                    PrefsStore.write(String.valueOf(lastCheckTime), 15);
                }
                if ((System.currentTimeMillis() - lastCheckTime) > checkInterval) {
                    // The new time is stored before the day check, so the interval restarts even
                    // when LogoActivity is not launched because slot 38 matches today.
                    lastCheckTime = System.currentTimeMillis();
                    PrefsStore.write(String.valueOf(lastCheckTime), 15);
                    stored = PrefsStore.read(38);
                    if (!stored.equals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)))) {
                        Intent intent = new Intent(this, LogoActivity.class);
                        intent.putExtra("adname", PrefsStore.read(27));
                        intent.putExtra("appid", PrefsStore.read(28));
                        intent.putExtra("postid", PrefsStore.read(29));
                        intent.putExtra("oknums", getDailyQuota());
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivityForResult(intent, 15);
                    }
                } else if (!PrefsStore.read(22).equals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)))) {
                	/* Create a new Handler */
                    Handler handler = new Handler();
                    // The promo appears after 5 seconds, and only if the settings badge is not
                    // visible by then.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try{
                                if (settingBadge.getVisibility() != View.VISIBLE) promoManager.show(MainActivity.this);
                            } catch (Exception exceps) {}
                        }
                    }, 1000 * 5); // 5秒延迟
                    // The day is written at once, so a second resume the same day does not
                    // schedule another promo.
                    PrefsStore.write(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), 22);
                }
            }catch(Exception cvt){}
        }
        // The broadcast and visibility flag run on every resume, including when the checks above
        // are skipped.
        sendBroadcast(new Intent("com.example.oldmanphone.ACTION_ADoff"));
        AppConfig.visible = true;
        super.onResume();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode){
            case 10:
                if(allGranted(grantResults))toggleTorch();
                else if(!shouldShowRationale(permissions))
                    DialogUtil.showDialog(this, getString(R.string.MessageTitle), getString(R.string.camera_no), getString(R.string.setpermission), "取消", 1, "", 11);
                break;
            case 16:
                if(allGranted(grantResults))dial();
                else if(!shouldShowRationale(permissions))
                    DialogUtil.showDialog(this, getString(R.string.MessageTitle), getString(R.string.call_phone_no), getString(R.string.setpermission), "取消", 1, "", 17);
                break;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        callButton.setVisibility(View.INVISIBLE);
        AppConfig.visible = false;
    }
    /**
     * True unless some entry is PERMISSION_DENIED; an empty array gives true.
     */
    public final boolean allGranted(int[] grantResults){
        boolean granted = true;
        for(int state:grantResults)if(state == PackageManager.PERMISSION_DENIED){
            granted = false;
            break;
        }
        return granted;}
    /**
     * False as soon as one permission should not show a rationale; an empty array gives true.
     */
    public final boolean shouldShowRationale(String[] permissions){
        boolean showRationale = true;
        for (String permission:permissions)
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)){
                showRationale = false;
                break;	}
        return showRationale;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(camera!=null){camera.release();camera = null;}
        surfaceTexture.release();
        if(serviceIntent!=null)stopService(serviceIntent);
        PromoManager.promoListener = null;
        if(SpeechHelper.tts!=null){
            SpeechHelper.tts.stop();
            SpeechHelper.tts.shutdown();
            SpeechHelper.tts = null;
        }
        System.gc();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) return true;
        else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean consumeBack = false;
            // currentPage is -1 until the first finishUpdate, and that also takes this branch.
            if(currentPage!=0){
                viewPager.setCurrentItem(0);
                return true;
            }
            try {
                PackageManager packageManager = getPackageManager();
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                // MATCH_DEFAULT_ONLY resolves the default home activity, and its package decides
                // whether this app is the home app.
                ResolveInfo resolveInfo = packageManager.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo != null) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    if (getPackageName().equals(packageName)) {
                        consumeBack = true;
                    } else {
                        boolean homeModeOff = false;
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                            if (!Settings.canDrawOverlays(this)) homeModeOff = true;
                        }
                        String isVisible = PrefsStore.read(17);
                        if((isVisible.equals("")|| isVisible.equals("0")))homeModeOff=true;
                        if(!homeModeOff)consumeBack=true;
                    }
                }
            } catch (Exception e) {consumeBack = false;}
            if(consumeBack){
                return true;
            }
            if(exitTipLayout.getVisibility()!= View.VISIBLE)
            {exitTipLayout.setVisibility(View.VISIBLE);
                // The tip hides itself after 5 seconds; a second back press within that time hides
                // it at once and cancels the task.
                handler.postDelayed(hideExitTipTask, 1000 * 5);//5秒后自动隐藏
            }else{
                handler.removeCallbacks(hideExitTipTask);
                exitTipLayout.setVisibility(View.INVISIBLE);}
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

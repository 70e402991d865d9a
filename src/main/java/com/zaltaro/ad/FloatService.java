/*
 * Shows a floating overlay window with a small icon that opens into a panel with an ad grid and a
 * game grid. Start commands call init, which uses a persisted showing flag to avoid starting
 * twice. It then posts creation directly when the ad adapter is already loaded, asks the server
 * for a page, or starts a local AdLoadTask. createFloat runs through FloatHandler on the handler's
 * thread. It builds the view tree, adds it to the window manager at a saved position, records the
 * day's ad views and requests the game list. Images load through ImageLoadTask on an executor and
 * return through ImageLoadHandler.
 */
package com.zaltaro.ad;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaro.e.adapters.AdAdapter;
import com.zaltaro.ad.image.ImageCache;
import com.zaltaro.ad.image.ImageExecutor;
import com.zaltaro.ad.image.ImageRequest;
import com.zaltaro.exitads.net.ApiConfig;
import com.zaltaro.exitads.net.AppBatchParser;
import com.zaltaro.exitads.net.ResponseListener;
import com.zaltaro.exitads.net.TaskBatch;
import com.zaltaro.exitads.util.ActionDatabase2;
import com.zaltaro.exitads.util.KitUpdater;
import com.zaltaro.exitads.util.Logger;
import com.zaltaro.exitads.util.SystemUtils;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;

public class FloatService extends BaseService implements View.OnClickListener {

    /**
     * Non-null only while the window is added: createFloat builds only when it is null, and
     * updateLayout and onDestroy null it after removing the view.
     */
    public static WindowManager windowManager = null;
    public static View floatView;
    public static WindowManager.LayoutParams layoutParams = null;
    public static float density;
    /**
     * Handles -1 (error), 1 (create the window) and 2 (bind the game grid) messages on the thread
     * that constructs this service.
     */
    public Handler handler = new FloatHandler(this);

    public ImageExecutor executor;
    public ImageCache imageCache;

    LinearLayout rootLayout;
    RelativeLayout frontLayout;
    ImageView frontImage;
    GridView adGrid;
    GridView gameGrid;

    int state;
    boolean expanded;
    /**
     * lastY and posY are compared in moveFloat, and touchOffsetY is subtracted from posY there.
     * createFloat seeds posX and posY from the saved window position.
     */
    float lastX;
    float lastY;
    float posX;
    float posY;
    float touchOffsetX;
    float touchOffsetY;

    protected int pageCount;
    /**
     * Sent as the "page" parameter of the page request made in init.
     */
    protected int page = 1;

    protected TaskBatch adBatch;
    protected TaskBatch gameBatch;
    /**
     * Static, so a loaded ad adapter survives between starts; init posts creation directly when it
     * is already set.
     */
    protected static AdAdapter adAdapter;
    protected static AdAdapter gameAdapter;

    protected SharedPreferences prefs;

    private int screenWidth;

    public void showImage(String imgurl, View viewImg) {
        showImage(imgurl, viewImg, null, true, 0);
    }

    /**
     * The view is tagged with the url so a late ImageLoadHandler result for a different url is
     * dropped. On a cache hit the bitmap is shown at once. Otherwise the view is cleared and a
     * load task is queued with the given priority. The view is cast to ImageView, and any
     * exception is logged rather than thrown.
     */
    public void showImage(String imgurl, View viewImg, BitmapOptionsConfigurer configurer, boolean usePlaceholder, int priority) {
        if(imgurl == null || imgurl.equals("")) {
            Logger.error("inflateimage imgurl=null");
            return;
        }
        try {
            viewImg.setTag(imgurl);
            final ImageRequest request = new ImageRequest(imgurl, System.currentTimeMillis());
            Bitmap bm = imageCache.get(request);
            if(bm != null) {
                if(!bm.isRecycled()) {
                    ((ImageView) viewImg).setImageBitmap(bm);
                    ((ImageView) viewImg).setBackgroundDrawable(null);
                    if(imageCache != null && configurer != null) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        // The bounds file is the cache path plus the url's last segment plus
                        // "_pic". For example, ".../img/b.png" reads cachePath + "b.png_pic". With
                        // inJustDecodeBounds only the size is read, and the configurer is called
                        // only when both sides are non-zero.
                        String file = imgurl.substring(imgurl.lastIndexOf("/") + 1);
                        BitmapFactory.decodeFile(imageCache.getCachePath() + file + "_pic", opts);
                        if(opts.outHeight != 0 && opts.outWidth != 0) {
                            configurer.configure(opts);
                        }
                    }
                    return;
                }
                // a recycled bitmap is loaded again below
            } else {
                ((ImageView) viewImg).setImageBitmap(null);
            }
            ImageLoadTask task = new ImageLoadTask(this, imgurl, request, viewImg, imgurl, usePlaceholder, configurer);
            executor.submit(task, priority);
        } catch(Exception e) {
            e.printStackTrace();
            Logger.error("Error --> BaseActivity.inflateImage(): e = " + e.toString());
        }
    }

    ResponseListener pageListener = new PageCallback(this);

    private ResponseListener gameListener = new GameCallback(this);

    /**
     * Private; getInstance keeps the single instance in AdHolder.manager and creates it only when
     * that is null.
     */
    private FloatService( Context context) {
        super(context);
        Logger.info("FloatService.onCreate(bat)");
    }

    /**
     * Posts the error as a -1 message so the flag reset and the toast run on the handler's thread.
     */
    void sendError(String errstr) {
        Message msg = handler.obtainMessage();
        msg.what = -1;
        msg.obj = errstr;
        handler.sendMessage(msg);
    }

    public static FloatService getInstance( Context context ){
        if ( AdHolder.manager == null)
            AdHolder.manager = new FloatService( context );
        return AdHolder.manager;
    }

    /**
     * Clearing the need-update flag means shouldRefresh later refreshes only when the stored hour
     * differs from the current one.
     */
    final void scheduleCreate() {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        handler.sendMessage(msg);
        KitUpdater.getPrefs(context).edit().putBoolean(KitUpdater.KEY_NEED_UPDATE, false).commit();
    }

    private void init() {
        prefs = KitUpdater.getPrefs(context);
        // The flag is set true before any loading starts, so repeated start commands do not start
        // a second load. onDestroy, a -1 error and a redelivered start reset it.
        boolean showing = prefs.getBoolean(KitUpdater.KEY_FLOAT_SHOWING, false);
        Logger.info("FloatService.init()" + this + " " + showing);
        if(showing) {
            Logger.info("FloatService.init(已经显示悬浮窗)");
        } else {
            prefs.edit().putBoolean(KitUpdater.KEY_FLOAT_SHOWING, true).commit();
            if(BaseAdKit.isTypeEnabled(context, "4")) {
                if(adAdapter != null) {
                    scheduleCreate();
                } else {
                    boolean requestPage = false;
                    // A server page is requested only if type "4" is enabled, a refresh is due,
                    // and the window was not shown in the last 5 s. For example, a show 3 s ago
                    // gives 3000, which falls back to AdLoadTask. A missing time of 0 gives the
                    // whole current time, far above 5000.
                    if(BaseAdKit.isTypeEnabled(context, "4") && shouldRefresh()) {
                        long sinceLastShow = System.currentTimeMillis() - prefs.getLong(KitUpdater.KEY_LAST_SHOW_TIME, 0L);
                        if(sinceLastShow == 0L || sinceLastShow > 5000L) {
                            requestPage = true;
                        }
                    }
                    if(requestPage) {
                        HashMap map = new HashMap();
                        map.put("page", String.valueOf(page));
                        map.put("type", "float");
                        ApiConfig.startRequest(context, ApiConfig.urlInit, map, pageListener);
                    } else {
                        new AdLoadTask(this).start();
                    }
                }
            }
        }
    }

    /**
     * Returns false only when the need-update flag is false, an hour is stored, and it equals the
     * current hour of day. Otherwise it stores the current hour and returns true. For example,
     * stored 14 and now 14 gives false, while now 15 gives true and stores 15. The same hour on
     * another day also counts as equal.
     */
    protected boolean shouldRefresh() {
        int hour = prefs.getInt(KitUpdater.KEY_LAST_HOUR, -1);
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        boolean refresh;
        if(!prefs.getBoolean(KitUpdater.KEY_NEED_UPDATE, true) && hour != -1 && currentHour - hour == 0) {
            refresh = false;
        } else {
            Logger.info("BaseActivity.isUpdate() 超过设定时间 启动更新");
            prefs.edit().putInt(KitUpdater.KEY_LAST_HOUR, currentHour).commit();
            refresh = true;
        }
        return refresh;
    }

    /**
     * Only the vertical position follows the finger, and only after a move of more than 2 px from
     * lastY; layoutParams.x is left as it is.
     */
    final void moveFloat() {
        if (Math.abs((posY - lastY)) > 2) {
            layoutParams.y = (int) (posY - touchOffsetY);
            updateLayout();
        }
    }

    /**
     * If the update fails, the view is removed and windowManager is nulled, so the next
     * createFloat builds a fresh window.
     */
    final void updateLayout(){
        try {
            windowManager.updateViewLayout(floatView, layoutParams);//刷新显示
        } catch (Exception e){
            e.printStackTrace();
            windowManager.removeView(floatView);
            windowManager = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("FloatService.onStartCommand(==========)" + flags + " " + startId);
        // A redelivered intent may follow a process that died with the showing flag still true, so
        // the flag is cleared here to let init proceed. prefs may not be set yet at this point.
        if(flags == Service.START_FLAG_REDELIVERY
                || flags == (Service.START_FLAG_REDELIVERY | Service.START_FLAG_RETRY)) {
            if(prefs == null)
                prefs = KitUpdater.getPrefs(context);
            prefs.edit().putBoolean(KitUpdater.KEY_FLOAT_SHOWING, false).commit();
        }
        // Without a network, init does not run and the system is told not to restart the service.
        if(!SystemUtils.isNetworkAvailable(context)) {
            Logger.info("FloatService.onStartCommand(没有网络连接)");
            return Service.START_NOT_STICKY;
        }
        init();
        // Asks the system to restart the service with the same intent if it is killed, which leads
        // back to the redelivery branch above.
        return Service.START_REDELIVER_INTENT;
	}

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart(Intent intent, int startId) {
        Logger.info("FloatService.onStart()");
    }

    /**
     * Reads the JSON saved as "addata" in the app's files directory and builds the static ad
     * adapter from it. It returns false when the batch has no items or when reading or parsing
     * throws.
     */
    protected boolean loadAdData( boolean immediately ){
        boolean result = false;
        try {
            String json = SystemUtils.readFileToString(context.getFilesDir() + "/addata");
            adBatch = new AppBatchParser().parse(context, json);
            if( adBatch.items == null || adBatch.items.length < 1 ) {
                Logger.info("FloatService.dataLoad2SDCard()" + false);
                return false;
            }
            adAdapter = new AdAdapter(this, adBatch);
            adAdapter.notifyDataSetChanged();
            result = true;
        } catch ( JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info("FloatService.dataLoad2SDCard()" + result);
        return result;
    }

    /**
     * The showing flag is cleared on every destroy. Only when a window exists is it removed, its x
     * and y saved for createFloat to restore, and the image executor shut down.
     */
    @Override
    public void onDestroy() {
        prefs = KitUpdater.getPrefs(context);
        prefs.edit().putBoolean(KitUpdater.KEY_FLOAT_SHOWING, false).commit();
        Logger.info("FloatService.onDestroy()"+windowManager);
        if(windowManager != null) {
            windowManager.removeView(floatView);
            windowManager = null;
            prefs.edit().putInt("x", layoutParams.x).commit();
            prefs.edit().putInt("y", layoutParams.y).commit();
            if(executor != null) {
                executor.shutdown();
            }
            if(imageCache != null) {
                imageCache = null;
            }
        }
    }

    /**
     * screenWidth must already be set, since the panel size depends on it, so this runs after
     * createFloat reads the display. In portrait the panel is screenWidth-120 wide and 0.6 of the
     * display width high; in landscape both come from the display height. For example, a 720 px
     * side gives a 600 x 432 panel.
     */
    public View createView( Context context ){
        rootLayout = new LinearLayout(context);
        LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(params0);
        // This colour int has a zero alpha byte, so it draws fully transparent, like the grid
        // colours and selectors below.
        rootLayout.setBackgroundColor(0xffffff);
        rootLayout.setGravity(Gravity.CENTER_VERTICAL);

        frontLayout = new RelativeLayout( context );
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                screenWidth-120, (int)(screenWidth*0.6) );
        WindowManager manager = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
        Display display = manager.getDefaultDisplay();
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE){
            //横向
            params1.height = (int)(display.getHeight()*0.6);
            params1.width = display.getHeight()-120;
        }
        else if (orientation == Configuration.ORIENTATION_PORTRAIT){
            //竖向
            params1.height = (int)(display.getWidth()*0.6);
            params1.width = screenWidth-120;
        }
        frontLayout.setLayoutParams( params1 );
        SystemUtils.setViewBackgroundFromAsset(context, frontLayout, "front_bg.9.png");
        frontLayout.setVisibility(View.GONE);
        rootLayout.addView(frontLayout);
        // buildContent adds its views into frontLayout, so it must run after frontLayout exists.
        buildContent(context);

        frontImage = new ImageView( context );
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        frontImage.setLayoutParams( params2 );
        SystemUtils.setViewBackgroundFromAssetDrawable( context, frontImage, "front0.png" );

        frontImage.setOnClickListener( new OnClickHandler(this) );
        frontImage.setOnTouchListener( new OnTouchHandler(this) );
        rootLayout.addView( frontImage );

        return rootLayout;
    }

    protected void startUpload() {
        AdUploadTask task = new AdUploadTask(this);
        task.start();
    }

    /**
     * Builds only when no window exists. The image cache and executor are created before the view
     * so adapters can call showImage. TYPE_SYSTEM_ALERT needs the overlay permission.
     * FLAG_NOT_FOCUSABLE leaves key input to the window behind.
     */
    public void createFloat() {
        boolean showing = prefs.getBoolean(KitUpdater.KEY_FLOAT_SHOWING, false);
        Logger.info("FloatService.createFloat(=========)" + windowManager + " " + showing);
        if(windowManager == null) {
            imageCache = new ImageCache(context);
            executor = new ImageExecutor();
            prefs.edit().putBoolean(KitUpdater.KEY_FLOAT_SHOWING, true).commit();
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            density = dm.density;
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            floatView = createView( context );

            layoutParams = new WindowManager.LayoutParams();
            // Restores the position that onDestroy saved under "x" and "y", defaulting to the
            // top-left corner.
            layoutParams.x = prefs.getInt("x", 0);
            layoutParams.y = prefs.getInt("y", 0);
            posX = layoutParams.x;
            posY = layoutParams.y;
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.format = PixelFormat.RGBA_8888;

            windowManager.addView(floatView, layoutParams);
            // This time feeds the 5 s check in init.
            prefs.edit().putLong(KitUpdater.KEY_LAST_SHOW_TIME, System.currentTimeMillis()).commit();
            updateLayout();
            recordDailyViews();
            HashMap map = new HashMap();
            map.put("type", "game");
            // The game list is requested only after the window is added; gameListener handles the
            // reply.
            ApiConfig.startRequest(context, ApiConfig.urlInit, map, gameListener);
        }
    }

    /**
     * The close button sits top right and the header spans the top. The "关闭" text sits bottom
     * centre, and the grid container is placed between them by the ABOVE 1007 and BELOW 1008
     * rules. Those ids must stay matched. The ad grid is bound to the static ad adapter now, while
     * the game grid starts hidden with no adapter.
     */
    public void buildContent( Context context ) {
        ImageView closeBtn = new ImageView( context );
        SystemUtils.setViewBackgroundFromAssetDrawable( context, closeBtn, "cancel.png" );
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT );
        params4.setMargins( 0, 15, 15, 5 );
        params4.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
        closeBtn.setLayoutParams( params4 );
        // CloseClickListen handles the corner button, while the bottom text uses AskClickListen.
        closeBtn.setOnClickListener( new CloseClickListen( this ));
        frontLayout.addView(closeBtn);

        LinearLayout headerLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params0.setMargins( 0, 55, 80, 5 );
        params0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Referenced by the BELOW rule on the grid container.
        headerLayout.setId( 1008 );
        headerLayout.setLayoutParams(params0);
        frontLayout.addView(headerLayout);

        TextView askText = new TextView( context );
        // Referenced by the ABOVE rule on the grid container.
        askText.setId(1007);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT );
        params3.setMargins( 0, 5, 0, 15 );
        params3.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
        params3.addRule( RelativeLayout.CENTER_HORIZONTAL );
        askText.setLayoutParams( params3 );
        askText.setText("关闭");
        askText.setTextSize( 20 );
        askText.setTextColor( 0xaaffffff );
        askText.setOnClickListener( new AskClickListen( this, context) );
        frontLayout.addView( askText );

        LinearLayout gridContainer = new LinearLayout(context);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.topMargin = 5;
        params2.bottomMargin = 5;
        params2.addRule(RelativeLayout.ABOVE, 1007);
        params2.addRule(RelativeLayout.BELOW, 1008);
        gridContainer.setLayoutParams(params2);
        gridContainer.setPadding(5, 5, 5, 5);
        frontLayout.addView(gridContainer);

        adGrid = new GridView(context);
        adGrid.setId( 1006 );
        adGrid.setCacheColorHint( 0 );
        adGrid.setSelector( new ColorDrawable(0x00ff00));
        adGrid.setGravity( Gravity.CENTER_HORIZONTAL );
        adGrid.setAdapter( adAdapter );
        adGrid.setBackgroundColor(0xee1100);
        adGrid.setNumColumns( 4 );
        gridContainer.addView(adGrid);

        gameGrid = new GridView(context);
        gameGrid.setId(1006);
        gameGrid.setVisibility(View.GONE);
        gameGrid.setCacheColorHint(0);
        gameGrid.setSelector(new ColorDrawable(0x00ff00));
        gameGrid.setGravity(Gravity.CENTER_HORIZONTAL);
        gameGrid.setBackgroundColor(0xff0000);
        gameGrid.setNumColumns(4);
        gridContainer.addView(gameGrid);
    }

    /**
     * Records the ad items at most once per day of year, storing the day before inserting. For
     * example, a stored 45 on day 45 does nothing, while on day 46 the first getCount items of the
     * batch are written to the database.
     */
    public void recordDailyViews() {
        if(adBatch == null || adBatch.items == null || adBatch.items.length < 1) {
            return;
        }
        if(adAdapter == null || adAdapter.getCount() < 1) {
            return;
        }
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int lastDay = prefs.getInt(KitUpdater.KEY_LAST_DAY, -1);
        if(lastDay == -1 || lastDay != today) {
            prefs.edit().putInt(KitUpdater.KEY_LAST_DAY, today).commit();
            int length = adAdapter.getCount();
            ActionDatabase2 db = ActionDatabase2.getInstance(context, 4);
            for(int k = 0; k < length; k++) {
                db.insertRecord(adBatch.items[k]);
            }
        }
    }

	/**
	 * Shows the panel and hides the icon, switching the icon's background to "front1.png";
	 * collapse reverses both and restores "front0.png".
	 */
	public void expand(){
		expanded = true;
        frontLayout.setVisibility( View.VISIBLE );
        SystemUtils.setViewBackgroundFromAssetDrawable(context, frontImage, "front1.png");
		frontImage.setVisibility( View.GONE );
	}

	public void collapse(){
		expanded = false;
        frontLayout.setVisibility( View.GONE );
        SystemUtils.setViewBackgroundFromAssetDrawable( context, frontImage, "front0.png" );
        frontImage.setVisibility( View.VISIBLE );
	}

    public Context getContext() {
        return context;
    }

	public void onClick( View button ){
		if ( button == rootLayout){
			Toast.makeText(context, "floatservice on clikc 123", Toast.LENGTH_SHORT).show();
		}
	}

}

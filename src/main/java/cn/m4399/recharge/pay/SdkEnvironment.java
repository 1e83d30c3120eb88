/*
 * Holds process-wide SDK state: the application context, the SIM's SMS type, the phone number, the
 * package name, image display options, the shared image loader and the screen resolution. init
 * must run before other classes use this state, because it sets the context that PayConfigLoader
 * and PayIconList read and also sets up resource lookup and HistoryStore. The static getters
 * return null or 0 until init has run.
 */
package cn.m4399.recharge.pay;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.SystemUtils;

public class SdkEnvironment {

	private static int smsType;
	private static String telNum;
	private static String packageName;

	private static SdkEnvironment instance;
	private static Context mAppContext;

	private SdkEnvironment() {
	}

	public static SdkEnvironment getInstance() {
		if (instance == null) {
			instance = new SdkEnvironment();
		}
		return instance;
	}

	/**
	 * Order matters: mAppContext must be set before every later step, and FtnnRes must be ready
	 * before initDisplayOptions looks up drawable ids. Keeping the application context instead of
	 * the passed one avoids holding onto an Activity.
	 */
	public void init(Context context) {
		mAppContext = context.getApplicationContext();
		packageName = mAppContext.getPackageName();
		// init utils here
		FtnnRes.init(mAppContext);
		HistoryStore.init(mAppContext);
		// init globals
		smsType = SystemUtils.getSMSType(mAppContext);
		telNum = SystemUtils.getTelNum(mAppContext);
		initDisplayOptions();
		initImageLoader();
		initResolution();
	}

	/**
	 * 获取充值应用的Application上下文
	 */
	public static Context getAppContext() {
		return mAppContext;
	}

	/**
	 * sms_type: 手机卡的短信类型
	 */
	public static int getSmsType() {
		return smsType;
	}

	/**
	 * tel_num: 获取手机号
	 */
	public static String getTelNum() {
		return telNum;
	}

	/********************* 记载充值配置时的图片加载器 **********************/
	private static DisplayImageOptions displayOptions;

	/**
	 * Empty URIs and failed loads both show the same fallback drawable; images fade in over 300
	 * ms, are cached in memory and on disk, and decode as RGB_565.
	 */
	private void initDisplayOptions() {
		FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(300);
		displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(FtnnRes.RDrawable("m4399_rec_ftnnyb"))
				.showImageOnFail(FtnnRes.RDrawable("m4399_rec_ftnnyb")).cacheInMemory(true)
				.cacheOnDisk(true).displayer(displayer).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public static DisplayImageOptions getDisplayOptions() {
		return displayOptions;
	}

	private static ImageLoader imageLoader;

	/**
	 * Configures the library's global loader: low thread priority, newest request first, disk
	 * cache file names hashed with MD5, at most 16 cached files and debug logging on.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();

		ImageLoaderConfiguration imgLoaderconfig = new ImageLoaderConfiguration.Builder(
				mAppContext).threadPriority(Thread.MIN_PRIORITY + 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(16).writeDebugLogs()
				.build();

		imageLoader.init(imgLoaderconfig);
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}

	/********************* 分辨率和密度信息 **********************/
	private static DisplayMetrics resolution;

	private static void initResolution() {
		resolution = SystemUtils.getResolution(mAppContext);
	}

}

/*
 * Stores string pairs in a Properties file in an app-private directory, and runs both key and
 * value through DesCodec. A lookup encodes the plain key in the same way and decodes the stored
 * value. A write loads the whole file with getProps, merges the new encoded pairs and rewrites it
 * with setProps. getProps creates the file when it is absent and returns null on any failure; a
 * null makes a write skip and a read return null.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;

import cn.m4399.recharge.utils.DesCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * 可读／写配置文件的类
 */
public class PropertyUtils {
	private String mPropPath;
	private String mPropFile;
	private Context mAppContext;

	public PropertyUtils(Context context, String propPath, String propFile) {
		mPropPath = propPath;
		mPropFile = propFile;
		mAppContext = context.getApplicationContext();
	}

	public String getProperty(String key) {
		Properties props = getProps();
		if (props != null) {
			// This lookup only finds the entry because DesCodec.encode gives the same hex for the
			// same key on every call.
			String v = props.getProperty(DesCodec.encode(key));
			if (v != null) {
				// 解密!
				return DesCodec.decode(v);
			}
		}
		return null;
	}

	/**
	 * 根据 key 获取对应的 value。
	 * 
	 * @return 若查询失败，则返回 [defaultVal]
	 */
	public String getProperty(String key, String defaultVal) {
		// clearProperty stores "", which decodes back to "", so a cleared key returns "" here
		// rather than defaultVal.
		String v = getProperty(key);
		if (v == null) {
			return defaultVal;
		}
		return v;
	}

	/**
	 * 根据key值保存到配置文件
	 */
	public void setProperty(String key, String value) {
		Properties props = new Properties();
		props.put(DesCodec.encode(key), DesCodec.encode(value));
		Properties propsCache = getProps();
		// Reads the whole file, merges, and rewrites it; concurrent writers can overwrite each
		// other's entries. A file that cannot be read is left as it is.
		if (propsCache == null) return;
		// Entries in props replace any stored under the same encoded key.
		propsCache.putAll(props);
		setProps(propsCache);
	}

	/**
	 * 保存多对键值到配置文件。
	 */
	public void setProperties(HashMap<String, String> kvMapping) {
		Properties props = new Properties();
		for (String key : kvMapping.keySet()) {
			String value = kvMapping.get(key);
			// DesCodec.encode(null) is null, and Properties rejects null, so a null key or value
			// throws here before anything is written.
			props.put(DesCodec.encode(key), DesCodec.encode(value));
		}
		Properties propsCache = getProps();
		if (propsCache == null) return;
		propsCache.putAll(props);
		setProps(propsCache);
	}

	/**
	 * 将该键的值置为空串。
	 */
	public void clearProperty(String key) {
		setProperty(key, "");
	}

	/**
	 * 读取配置属性.
	 */
	private Properties getProps() {
		Properties props = new Properties();
		FileInputStream in = null;
		try {
			// getDir creates the private directory if it does not exist.
			File dir = mAppContext.getDir(mPropPath, Context.MODE_PRIVATE);
			File file = new File(dir, mPropFile);
			if (!file.exists()) {
				file.createNewFile();
			}

			// A newly created empty file loads as an empty Properties, not null.
			if (file.exists()) {
				in = new FileInputStream(file);
				props.load(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
			props = null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Any failure is logged and null is returned, so that no partly loaded copy is written
		// back.
		return props;
	}

	/**
	 * 设置配置属性.
	 */
	private void setProps(Properties p) {
		FileOutputStream out = null;
		try {
			File dir = mAppContext.getDir(mPropPath, Context.MODE_PRIVATE);
			File file = new File(dir, mPropFile);
			if (!file.exists()) {
				file.createNewFile();
			}

			if (file.exists()) {
				// Opening the stream truncates the file and store writes every entry of p, so p
				// must already hold the full merged set.
				out = new FileOutputStream(file);
				p.store(out, null);
				out.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

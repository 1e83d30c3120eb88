/*
 * Keeps a process-wide registry of PayType objects keyed by numeric id, built from an online JSON
 * config and then enriched from a local XML raw resource. The registry is a static SparseArray.
 * Constructing a PayTypeVector replaces it with an empty one, load fills it, and the static
 * lookups and updateAvailability read it, so load must run first. updateAvailability sets each
 * entry's enabled flag for a chosen amount, allowing any amount up to the channel's maximum when
 * the settings support excess.
 */
package cn.m4399.recharge.pay;

import android.util.SparseArray;
import android.util.Xml;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.PayTypeConfig;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.SystemUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PayTypeVector {
  private static SparseArray<PayType> payTypes;

  public PayTypeVector() {
    // Any existing registry contents are discarded.
    payTypes = new SparseArray<PayType>();
  }

  public boolean load(JSONObject fromOnline) {
    if (payTypes == null) {
      payTypes = new SparseArray<PayType>();
    }
    // Both loaders always run, online first so the XML pass can find the entries it enriches; the
    // result is true only if both succeed.
    boolean onlineOK = loadOnline(fromOnline);
    boolean localOK = loadLocal();
    return (onlineOK && localOK);
  }

  private boolean loadOnline(JSONObject fromOnline) {
    try {
      @SuppressWarnings("unchecked")
      Iterator<String> iterator = fromOnline.keys();
      while (iterator.hasNext()) {
        String key = iterator.next();
        // Keys with JSON null values are skipped; a non-numeric key becomes id -1.
        if (fromOnline.isNull(key)) continue;
        int id = StringUtils.str2Int(key, -1);
        // skip hidden channels other than the device's SMS type, and channel 71
        boolean isValid =
            (!PayChannelSets.hiddenChannelIds.contains(id) || (id == SystemUtils
                .getSMSType(SdkEnvironment.getAppContext()))) && id != 71;
        if (isValid) {
          JSONObject fromOnlineConfig = fromOnline.optJSONObject(key);
          PayTypeConfig config = new PayTypeConfig(fromOnlineConfig);
          PayType payType = new PayType(key, config);
          payTypes.put(id, payType);
        }
      }
      return true;
    } catch (Exception e) {
      // Entries put before the exception stay in the registry, and the method then reports false.
      FtnnLog.e("PayTypeVector", "Load recharging online sdk error: " + e.getMessage());
    }
    return false;
  }

  private boolean loadLocal() {
    boolean isBuildXpp = false;
    InputStream isLocal =
        SdkEnvironment.getAppContext().getResources().openRawResource(getLocalConfigResId());
    XmlPullParser parser = Xml.newPullParser();
    try {
      // If the parser cannot take the stream, the finally block returns false before any parsing
      // starts.
      parser.setInput(isLocal, "UTF-8");
      isBuildXpp = true;
    } catch (XmlPullParserException e) {
      FtnnLog.e("PayTypeVector", "Create Xml pull parser error: " + e.getMessage());
    } finally {
      if (!isBuildXpp) return false;
    }

    try {
      int eventType = parser.getEventType();
      String currentTag = "";
      PayType payType = null;
      while (eventType != XmlPullParser.END_DOCUMENT) {
        // getName returns null for non-tag events; the value is used only under START_TAG.
        currentTag = parser.getName();
        switch (eventType) {
        // start tag
          case XmlPullParser.START_TAG:
            if (currentTag.equalsIgnoreCase("paytype")) {
              String id = parser.getAttributeValue("", "id");
              // A paytype tag selects the registry entry with that id; an id not loaded online
              // gets a fresh PayType, so the child tags below have an object to write into.
              payType = findPayType(id);
              if (payType == null) {
                payType = new PayType(id, new PayTypeConfig());
              }
            } else if (currentTag.equalsIgnoreCase("shortname")) {
              // Child tags write into the most recent paytype; a child tag before any paytype
              // throws a NullPointerException, which the outer catch turns into false. nextText
              // reads the element text and moves the parser to its end tag.
              payType.config.shortName = FtnnRes.RStringStr(parser.nextText());
            } else if (currentTag.equalsIgnoreCase("unit")) {
              payType.config.unit = FtnnRes.RStringStr(parser.nextText());
            } else if (currentTag.equalsIgnoreCase("page")) {
              String title = parser.getAttributeValue("", "title");
              payType.config.pageTitle = FtnnRes.RStringStr(title);
            } else if (currentTag.equalsIgnoreCase("instructiron")) {
              String link = parser.getAttributeValue("", "insLink");
              String title = parser.getAttributeValue("", "insTitle");
              payType.config.instructionLink = FtnnRes.RStringStr(link);
              payType.config.instructionTitle = FtnnRes.RStringStr(title);
            } else if (currentTag.equalsIgnoreCase("telephone")) {
              payType.config.hotline = FtnnRes.RStringStr(parser.nextText());
            }
            break;
          default:
            break;
        }
        eventType = parser.next();
      }
      return true;
    } catch (Exception e) {
      FtnnLog.e("PayTypeVector", "Load recharging local config error: " + e.getMessage());
    } finally {
      try {
        // The stream is closed once parsing ends, whether it succeeded or threw.
        isLocal.close();
      } catch (IOException e) {
        FtnnLog.e("PayTypeVector", "Close local config error: " + e.getMessage());
      }
    }
    return false;
  }

  private int getLocalConfigResId() {
    return FtnnRes.R("m4399_rec_paytype", "raw");
  }

  public static void updateAvailability(String money) {
    // payTypes must already exist; it stays null until a constructor or load has run.
    boolean isExcessSupported = RechargeSettings.getSettings().isSupportExcess();

    // Update the enabled flag
    for (int i = 0; i < payTypes.size(); i++) {
      PayType payType = payTypes.valueAt(i);
      if (payType == null) continue;
      boolean enabled = false;
      // An amount that matches allowMoney enables the type; otherwise, with excess supported, any
      // amount from 1 up to the largest configured number does.
      if (payType.matchesAllowMoney(money)) {
        enabled = true;
      } else if (isExcessSupported) {
        enabled = matchExcess(money, payType.config.allowMoney);
      }
      payType.setEnabled(enabled);
    }
  }

  /**
   * Takes the largest number in allowMoney, split on commas and dashes, with unconvertible parts
   * read as 1 and a floor of 1. For "10,50-100", money "80" is accepted and "150" is not. A money
   * string that does not convert is read as 1 and passes.
   */
  private static boolean matchExcess(String money, String allowMoney) {
    int mon = StringUtils.str2Int(money, 1);
    int maxMon = 1;
    String[] range = allowMoney.split(",|-");
    for (int i = 0; i < range.length; i++) {
      int tmp = StringUtils.str2Int(range[i], 1);
      if (tmp > maxMon) maxMon = tmp;
    }
    return mon <= maxMon && mon >= 1;
  }

  public static PayType getPayType(int id) {
    // Returns null when no entry has that id.
    return payTypes.get(id);
  }

  public static PayType findPayType(String key) {
    // A key that does not convert looks up id -1, which normally returns null.
    int id = StringUtils.str2Int(key, -1);
    return payTypes.get(id, null);
  }
}

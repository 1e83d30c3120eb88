package cn.m4399.recharge;

import android.content.pm.ActivityInfo;

import cn.m4399.recharge.settings.SettingsApplier;
import cn.m4399.recharge.model.PayCurrency;
import cn.m4399.recharge.utils.common.FtnnLog;

/**
 *   充值 SDK 配置参数。
 */
public class RechargeSettings {

    /** 显示充值 Activity 为竖屏 */
    public static final int PORTRAIT = 0;
    
    /** 显示充值 Activity 为横屏 */
    public static final int LANDSCAPE = 1;

    private SettingsApplier.SettingsParams settingsParams;
    private static RechargeSettings instance;

    private RechargeSettings() {
    }

    /**
     * Lazy, unsynchronised singleton; callers are expected to use it from one thread.
     */
    public static RechargeSettings getSettings() {
        if (instance == null) {
            instance = new RechargeSettings();
        }
        return instance;
    }

    /**
     *   获取游戏联运码。
     *
     *   @return  当前游戏的联运码。
     */
    public final String getGameUnion() {
        // The getters dereference settingsParams, which stays null until Builder.create runs, so
        // they must not be called before that.
        return settingsParams.getGameUnion();
    }

    /**
     *   获取游戏名。
     *
     *   @return  当前游戏名。
     */
    public final String getGameName() {
        return settingsParams.getGameName();
    }

    /**
     *   获取游戏币{@linkplain cn.m4399.recharge.model.PayCurrency}。
     *
     *   @return  游戏币。
     */
    public final PayCurrency getGameCurrency() {
        return settingsParams.getGameCurrency();
    }

    /**
     *   获取充值 Activity 方向。
     *
     *   @return  充值 Activity 方向。
     */
    public final int getOrientation() {
        return settingsParams.getOrientation();
    }

    /**
     *   是否支持超额充值。
     *
     *   @return  是否支持超额充值。
     */
    public final boolean isSupportExcess() {
        return settingsParams.isSupportExcess();
    }

    /**
     *   设置是否支持超额充值。
     *
     *   @param supported true - 支持，false - 不支持。
     */
    public void setSupportExcess(boolean supported) {
        // Also needs create to have run first; it changes the params object the Builder supplied.
        settingsParams.setSupportExcess(supported);
    }

    /**
     * Keeps the given params object itself, so later changes to it show here.
     */
    public void setSettingsParams(SettingsApplier.SettingsParams params) {
        settingsParams = params;
    }

    @Override
    public String toString() {
        // Calls every getter, so it also requires settingsParams to be set.
        return "RechargeSettings: {gameUnion: " + getGameUnion() + ", gameName" + getGameName()
                + ", gameCurrency: " + getGameCurrency() + ", orientation: " + getOrientation()
                + ", supportExcess: " + isSupportExcess() + "}";
    }

    /**
     *   生成 {@linkplain cn.m4399.recharge.RechargeSettings} 参数设置的 Builder。
     */
    public static class Builder {
        /**
         * Each Builder starts from defaults: portrait, no debug, no excess.
         */
        private SettingsApplier settings;
        private SettingsApplier.SettingsParams params;

        public Builder() {
            settings = new SettingsApplier();
            params = new SettingsApplier.SettingsParams();
        }

        /**
         *   设置是否打开调试模式。开启调试模式后，将打印相关调试信息。
         *
         *   @param debug  true : 开启调试模式，false - 关闭调试模式。
         *   @return Builder。
         */
        public Builder setDebugEnabled(boolean debug) {
            params.setDebugEnabled(debug);
            return this;
        }

        /**
         *   设置游戏联运码。
         *
         *   @param gameUnion   当前游戏的联运码。
         *   @return Builder。
         */
        public Builder setGameUnion(String gameUnion) {
            params.setGameUnion(gameUnion);
            return this;
        }

        /**
         *   设置游戏名。
         *
         *   @param gameName    游戏名。
         *   @return Builder。
         */
        public Builder setGameName(String gameName) {
            params.setGameName(gameName);
            return this;
        }

        /**
         *   设置游戏币。
         *
         *   @param unit    游戏币单位。
         *   @param rate    游戏币与人民币的兑换比例。
         *   @return Builder。
         */
        public Builder setGameCurrency(String unit, int rate) {
            params.setGameCurrency(new PayCurrency(unit, rate));
            return this;
        }

        /**
         *   设置充值 Activity 屏幕方向。
         *
         *   @param orientation  {@linkplain RechargeSettings#PORTRAIT}、{@linkplain RechargeSettings#LANDSCAPE}
         *                       或传感器竖屏、传感器横屏，其他值无效，默认值为 0。
         *   @return Builder。
         */
        public Builder setOrientation(int orientation) {
            // Values other than these four are silently ignored and the previous or default
            // orientation stays.
            if (orientation == PORTRAIT || orientation == LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                params.setOrientation(orientation);
            }
            return this;
        }

        /**
         *   设置充值时是否支持超额充值。
         *
         *   @param support true - 支持，false - 不支持，默认是不支持。
         *   @return Builder。
         */
        public Builder setSupportExcess(boolean support) {
            params.setSupportExcess(support);
            return this;
        }

        /**
         *   根据 Builder 提供的参数，创建充值的设置结构。
         */
        public void create() {
            // Applies logging and installs these params as the global settings; calling create
            // again replaces them.
            settings.applySettings(params);
            FtnnLog.v("RechargeSettings.Builder", "After RechargeSettings created: "
                    + RechargeSettings.getSettings());
        }
    }
}

/*
 * Holds the values set by RechargeSettings.Builder and installs them into the RechargeSettings
 * singleton. applySettings turns logging on or off first, then stores the params object itself,
 * not a copy. So the Builder, the singleton and later setSupportExcess calls all share one
 * SettingsParams. Until applySettings runs, every RechargeSettings getter has no params to read.
 */
package cn.m4399.recharge.settings;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayCurrency;
import cn.m4399.recharge.utils.common.FtnnLog;

/**
 *   参数配置模块。
 *
 *   为 {@linkplain cn.m4399.recharge.RechargeSettings} 提供参数结构{@linkplain
 *   cn.m4399.recharge.settings.SettingsApplier.SettingsParams}。
 */
public final class SettingsApplier {
    /**
     *   根据提供的参数，配置 RechargeSettings。
     *
     *   @param params  配置参数。
     */
    public void applySettings(SettingsParams params) {
        // 需要优先设置好 Log Enabled
        FtnnLog.setLogEnabled(params.isDebugEnabled());
        // Must run before any RechargeSettings getter is used, or those getters dereference a null
        // params field.
        RechargeSettings.getSettings().setSettingsParams(params);
    }

    /**
     *   传递到 {@linkplain cn.m4399.recharge.settings.SettingsApplier} 的参数。
     */
    public static class SettingsParams {
        private boolean debugEnabled = false;
        /**
         * Stays null unless the Builder sets it; RechargeCenter sends it as game_union when
         * querying the balance.
         */
        private String gameUnion;
        private String gameName;
        private PayCurrency gameCurrency;
        /**
         * Defaults to PORTRAIT (0). Builder.setOrientation ignores values other than the four it
         * accepts, so the default or the previous value remains.
         */
        private int orientation = RechargeSettings.PORTRAIT;
        private boolean supportExcess = false;

        // debug mode
        public boolean isDebugEnabled() {
            return debugEnabled;
        }

        public void setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
        }

        // game union
        public String getGameUnion() {
            return gameUnion;
        }

        public void setGameUnion(String union) {
            gameUnion = union;
        }

        // game name
        public String getGameName() {
            return gameName;
        }

        public void setGameName(String name) {
            gameName = name;
        }

        // game currency
        public PayCurrency getGameCurrency() {
            return gameCurrency;
        }

        public void setGameCurrency(PayCurrency currency) {
            gameCurrency = currency;
        }

        // RechargeActivity's orientation
        public int getOrientation() {
            return orientation;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        // supporting excess pay
        public boolean isSupportExcess() {
            return supportExcess;
        }

        /**
         * The same object is reached through RechargeSettings.setSupportExcess, so changes made
         * after create() also update the installed settings.
         */
        public void setSupportExcess(boolean supported) {
            supportExcess = supported;
        }
    }
}

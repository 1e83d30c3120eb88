/*
 * Chooses how the payment subject text is built, based on the current order and the settings.
 */
package cn.m4399.recharge.subject;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.utils.common.StringUtils;

public class SubjectFormatterFactory {

    /**
     * An order with a subject gets the excess or the plain formatter, depending on the excess
     * setting. Without a subject, the text is built from the currency instead.
     */
    public static Formatter create() {
        if (hasSubject()) {
            return RechargeSettings.getSettings().isSupportExcess() ? new ExcessSubjectFormatter()
                    : new PlainSubjectFormatter();
        } 
        return new CurrencySubjectFormatter();
    }

    private static boolean hasSubject() {
        return !StringUtils.isEmpty(Order.getInstance().getSubject());
    }

    public static interface Formatter {
        public String format(String amount);
    }
}

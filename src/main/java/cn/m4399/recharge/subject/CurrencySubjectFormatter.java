/*
 * Builds a subject from the amount alone: the amount as an int times currency.getAmount(),
 * followed by the currency name. For example, "6" with getAmount 10 gives 60 and then the name. 0
 * is the parse default.
 */
package cn.m4399.recharge.subject;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayCurrency;
import cn.m4399.recharge.utils.common.StringUtils;

public class CurrencySubjectFormatter implements SubjectFormatterFactory.Formatter {

    @Override
    public String format(String amount) {
        int amountInt = StringUtils.str2Int(amount, 0);
        PayCurrency currency = RechargeSettings.getSettings().getGameCurrency();
        return amountInt * currency.getAmount() + currency.getName();
    }

}

/*
 * Uses the order's own subject and, when the amount given exceeds the order amount, appends the
 * surplus converted to game currency.
 */
package cn.m4399.recharge.subject;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayCurrency;
import cn.m4399.recharge.utils.common.StringUtils;

public class ExcessSubjectFormatter implements SubjectFormatterFactory.Formatter {

    @Override
    public String format(String amount) {
        int excessAmount = StringUtils.str2Int(amount, 0);
        int orderAmount = StringUtils.str2Int(Order.getInstance().getAmount(), 0);
        PayCurrency currency = RechargeSettings.getSettings().getGameCurrency();
        // If the user pays more than the order amount, append the extra
        // game currency to the subject.
        String appendExcess = Order.getInstance().getSubject();
        // For example, an order amount of 10, an amount of 15 and a currency getAmount of 10
        // append "+50" and the currency name. An amount equal to or below the order amount leaves
        // the subject as it is.
        if (orderAmount < excessAmount) {
            appendExcess += ("+" + (excessAmount - orderAmount) * currency.getAmount() + currency
                    .getName());
        }
        return appendExcess;
    }

}

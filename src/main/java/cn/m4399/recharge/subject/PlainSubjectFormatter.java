/*
 * Returns the order's subject unchanged and ignores the amount argument.
 */
package cn.m4399.recharge.subject;

import cn.m4399.recharge.model.Order;

public class PlainSubjectFormatter implements SubjectFormatterFactory.Formatter {

    @Override
    public String format(String amount) {
        return Order.getInstance().getSubject();
    }

}

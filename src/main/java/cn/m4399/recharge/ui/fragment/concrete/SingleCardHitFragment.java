/*
 * Card payment page on the single-card layout. When paying, it copies the serial and passwd fields
 * into the order's extra1 and extra2, then hands over to the base goToPay.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.m4399.recharge.ui.fragment.abs.TypeFragment;

public class SingleCardHitFragment extends TypeFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(RLayout("m4399_rec_page_unsup_single_card"), container, false);
        initViews();

        return rootView;
    }


    @Override
    protected void goToPay() {
        final EditText serial = (EditText) findView("serial");
        // A missing field leaves the earlier extra value on the order unchanged rather than
        // clearing it.
        if (null != serial) {
            payOrder.setExtra1(serial.getText().toString());
        }
        final EditText passwd = (EditText) findView("passwd");
        if (null != passwd) {
            payOrder.setExtra2(passwd.getText().toString());
        }

        super.goToPay();
    }
}

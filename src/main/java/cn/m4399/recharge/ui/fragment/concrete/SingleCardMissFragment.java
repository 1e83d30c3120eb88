/*
 * Same serial and password capture as the hit variant, but built on SmsMissFragment, so the grid
 * and its initially matched sum apply too. The base goToPay then picks between the SMS confirm
 * page and normal payment.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class SingleCardMissFragment extends SmsMissFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(RLayout("m4399_rec_page_sup_single_card_miss"), container, false);
        // initViews runs a second time here, against the new root, so the grid and the matched sum
        // are built on this layout.
        initViews();

        return rootView;
    }


    @Override
    protected void goToPay() {
        final EditText serial = (EditText) findView("serial");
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

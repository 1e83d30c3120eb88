/*
 * Inflates the m4399_rec_page_unsup_other page in place of the view set by the base onCreateView,
 * then runs initViews on it. Subclasses keep this order and override initViews or goToPay.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.recharge.ui.fragment.abs.TypeFragment;

public class NormalUnsupFragment extends TypeFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(RLayout("m4399_rec_page_unsup_other"), container, false);

        initViews();

        return rootView;
    }

}

/*
 * Manual entry screen: the typed code is looked up when the keyboard sends an enter or search
 * action, with isScanCode false and no barcode format. It keeps the base class's empty-code tip
 * and its stopScan and startScan, which do nothing.
 */
package com.rennoNix.app.ljbb.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.rennoNix.app.R;

/**
 * 添加商品：(手动填写编号)
 *
 * 扫描来源：ScanGoodsActivity
 */

public class ScanGoodInputFragment extends BaseScanGoodFragment {

    private EditText codeInputEt;
    private View rootView = null;
    /**
     * Set when the fragment is constructed, so an action within the first second after that is
     * ignored.
     */
    private long actionTime = System.currentTimeMillis();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 加载Layout布局；
        rootView = View.inflate(getActivity(), R.layout.fragment_good_input_layout, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        codeInputEt = (EditText)rootView.findViewById(R.id.code_input_et);
        codeInputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_NULL or IME_ACTION_SEARCH with a non-null KeyEvent start a lookup;
                // other actions return false.
                if((actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH)&&event!=null) {
                    // Accepted actions must be more than 1000 ms apart: an action 600 ms after the
                    // last accepted one returns false, and only accepted actions reset actionTime.
                    if(System.currentTimeMillis()-actionTime>1000) {
                        askAndShowGoodsInfo(codeInputEt.getText().toString(), null, false);
                        actionTime = System.currentTimeMillis();
                        return true;
                    }
                }
                return false;
            }
        });
    }
}

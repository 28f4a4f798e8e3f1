/*
 * Looks up a product code over HTTP and lets the user confirm a quantity, which is written into
 * the hosting ScanGoodsActivity's list of scanned goods. askAndShowGoodsInfo pauses scanning,
 * shows a shared loading prompt and sends the request, then passes any parsed result that has an
 * item to showGoodsInfoDialog. Subclasses decide how scanning stops and starts and what the
 * empty-code tip says; the base stopScan and startScan do nothing. The dialog reads and edits the
 * activity's list in place, so the fragment must be attached to a ScanGoodsActivity.
 */
package com.rennoNix.app.ljbb.fragment;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rennoNix.app.R;
import com.rennoNix.app.http.HttpEngine;
import com.rennoNix.app.ljbb.activitys.ScanGoodsActivity;
import com.rennoNix.app.ljbb.bean.GoodScanInfo;
import com.rennoNix.app.ljbb.bean.GoodScanResult;
import com.rennoNix.app.ljbb.view.NumberButton;
import com.rennoNix.app.ljbb.view.nicedialog.BaseNiceDialog;
import com.rennoNix.app.ljbb.view.nicedialog.NiceDialog;
import com.rennoNix.app.ljbb.view.nicedialog.ViewConvertListener;
import com.rennoNix.app.ljbb.view.nicedialog.ViewHolder;
import com.rennoNix.app.ljbb.view.promptlibrary.PromptDialog;

import java.util.List;

public class BaseScanGoodFragment extends Fragment {
    /**
     * Created on the first lookup and reused after that; while it is still null, onBackPressed
     * reports true without consulting it.
     */
    PromptDialog promptDialog = null;

    /**
     * An empty code only shows a tip and leaves scanning untouched. Every failure after the
     * request restarts scanning. On success the dialog is shown, and closing it with its buttons
     * restarts scanning.
     */
    protected void askAndShowGoodsInfo(String code, String resultTypes, boolean isScanCode){
        if(TextUtils.isEmpty(code)){
            showCodeEmptyTip();
            return;
        }
        // Scanning is paused before the request, so in subclasses whose stopScan halts
        // recognition, new scan results during the lookup do not start another request.
        stopScan();
        if(promptDialog == null) {
            promptDialog = new PromptDialog(getActivity());
            promptDialog.getDefaultBuilder().touchAble(true).round(3);
        }
        promptDialog.showLoading("正在加载");
        // The code is URI-encoded so characters such as spaces or an ampersand in a typed code
        // stay inside the barcode parameter; isScanCode is sent as true or false.
        HttpEngine.getInstance().request("http://m.shop.example/api/self-checkout/item/search?barcode="+Uri.encode(code)+"&from_scan_code="+isScanCode, new HttpEngine.OnHttpResultListener() {
            @Override
            public void onResult(final Integer code, final String result) {
                // The result is handled on the UI thread because it dismisses dialogs and shows
                // toasts. A screen left while the lookup ran has no activity to show it in.
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the fragment can detach between posting this
                        // runnable and running it.
                        if (getActivity() == null) return;
                        promptDialog.dismiss();
                        // A null or -1 status code is treated as a failed request and gets only
                        // the generic toast.
                        if (code == null || code == -1) {
                            Toast.makeText(getActivity(), "获取商品数据失败", Toast.LENGTH_SHORT).show();
                            startScan();
                            return;
                        }
                        // If the body parses but has no item, the server's msg is shown when it is
                        // non-empty, otherwise the generic failure text.
                        final GoodScanResult scanResult = JSON.parseObject(result, GoodScanResult.class);
                        if (scanResult == null || scanResult.getItem() == null) {
                            startScan();
                            if (scanResult != null && !TextUtils.isEmpty(scanResult.getMsg()))
                                Toast.makeText(getActivity(), scanResult.getMsg(), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(getActivity(), "获取商品数据失败", Toast.LENGTH_SHORT).show();
                        } else {
                            showGoodsInfoDialog(scanResult);
                        }
                    }
                });

            }
        });
    }

    protected void showCodeEmptyTip() {
        Toast.makeText(getActivity(), "请填写商品编号信息", Toast.LENGTH_SHORT).show();
    }

    protected void stopScan() {

    }

    protected void startScan() {

    }

    protected void showGoodsInfoDialog(final GoodScanResult scanResult) {
        // A result without an item shows no dialog and leaves scanning as it was.
        if(scanResult==null||scanResult.getItem()==null) return;
        NiceDialog.init()
                .setLayoutId(R.layout.layout_goods_confirm)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                        // 设置商品信息
                        holder.setText(R.id.goodsNameTv, scanResult.getItem().getName());


                        // The starting quantity is one more than the quantity stored for the same
                        // barcode, matched exactly, or 1 if there is none: a stored quantity of 2
                        // makes the dialog open at 3.
                        List<GoodScanInfo> goodScanInfos = ((ScanGoodsActivity)getActivity()).getGoodScanInfos();
                        Integer account = 1;
                        for (int i = 0; i < goodScanInfos.size(); i++) {
                            if (goodScanInfos.get(i) != null && goodScanInfos.get(i).getBarcode().equals(scanResult.getItem().getBarcode())) {
                                account = goodScanInfos.get(i).getQuantity() + 1;
                                break;
                            }
                        }

                        final NumberButton numberButton = (NumberButton) holder.getView(R.id.goodsAccountNb);
                        numberButton.setCurrentNumber(account);

                        holder.setOnClickListener(R.id.operateCancelTv, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                startScan();
                            }
                        });

                        holder.setOnClickListener(R.id.operateUpdateShoppingCarTv, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A null number keeps the dialog open and scanning paused until a
                                // valid quantity is entered or the user cancels.
                                if (numberButton.getNumber() == null) {
                                    Toast.makeText(getActivity(), "请输入正确的数量信息", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The list is read again at click time, and an entry whose barcode
                                // matches ignoring case has its quantity replaced by the chosen
                                // number rather than added to it.
                                List<GoodScanInfo> goodScanInfos = ((ScanGoodsActivity) getActivity()).getGoodScanInfos();
                                String goodCode = scanResult.getItem().getBarcode();
                                boolean hasAdd = false;
                                for (GoodScanInfo turnScanInfo : goodScanInfos) {
                                    if (turnScanInfo != null && turnScanInfo.getBarcode().equalsIgnoreCase(goodCode)) {
                                        turnScanInfo.setQuantity(numberButton.getNumber());
                                        hasAdd = true;
                                        break;
                                    }
                                }
                                if (!hasAdd) {
                                    // A new entry takes the item's sku, name and barcode, the
                                    // chosen quantity, and the current time in milliseconds as a
                                    // string.
                                    GoodScanInfo scanInfo = new GoodScanInfo(scanResult.getItem().getSku(), scanResult.getItem().getName(),
                                            goodCode, numberButton.getNumber(), "" + System.currentTimeMillis());
                                    goodScanInfos.add(scanInfo);
                                }
                                dialog.dismiss();
                                startScan();
                            }
                        });
                    }
                })
                .setDimAmount(0.3f)
                .setShowBottom(false)
                .setMargin(18)
                .setOutCancel(true)
                .show(getFragmentManager());
    }

    /**
     * Returns true when no prompt has been created yet; otherwise it returns the prompt's own
     * back-press result.
     */
    public boolean onBackPressed() {
        if(promptDialog==null)
            return true;
        return promptDialog.onBackPressed();
    }
}

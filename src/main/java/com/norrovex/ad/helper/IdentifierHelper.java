/*
 * Reads device advertising identifiers through the mdid SDK and reports them to an
 * IdentifierCallback in two steps. The constructor initialises the SDK at once and reports whether
 * the result code means it is supported. When the SDK calls OnSupport with a supplier, its OAID,
 * VAID and AAID are passed on as one map.
 */
package com.norrovex.ad.helper;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.HashMap;

/**
 * 用于获取OAID设备标识符
 */
public class IdentifierHelper implements IIdentifierListener {

    public interface IdentifierCallback {
        void onSupportResult(boolean isSupported);
        void onOaidReceived(HashMap<String, String> data);
    }

    private final IdentifierCallback callback;

    public IdentifierHelper(Context context, IdentifierCallback callback) {
        // Assigned before checkSupport runs because this object is handed to the SDK as its
        // listener, and OnSupport reads the field.
        this.callback = callback;
        checkSupport(context);
    }

    /**
     * 初始化 mdid sdk
     */
    private int initMdidSdk(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {

        // The isSupport flag is not consulted; a null supplier just produces no callback, and the
        // map uses the keys oaid, vaid and aaid.
        if (supplier == null) {
            return;
        }

        HashMap<String, String> data = new HashMap<>();
        data.put("oaid", supplier.getOAID());
        data.put("vaid", supplier.getVAID());
        data.put("aaid", supplier.getAAID());

        if (callback != null) {
            callback.onOaidReceived(data);
        }
    }

    public void checkSupport(Context context) {

        int code = initMdidSdk(context);

        boolean isSupported;
        // mdid sdk 初始化失败的返回码
        switch (code) {
            case 1008611:
            case 1008612:
            case 1008613:
            case 1008614:
            case 1008615:
                isSupported = false;
                break;
            // Any return code other than the five listed counts as supported.
            default:
                isSupported = true;
                break;
        }

        if (callback != null) {
            callback.onSupportResult(isSupported);
        }
    }
}

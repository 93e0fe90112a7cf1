/*
 * Asks IdentifierHelper for device identifiers and passes the outcome to the AppIdsUpdater given
 * to the constructor. An unsupported device gets onIdsFailed(false). Received data becomes a
 * DeviceDetailInfo built from the oaid, vaid and aaid entries.
 */
package com.soldalin.game;

import android.content.Context;
import android.text.TextUtils;

import com.norrovex.ad.helper.IdentifierHelper;
import com.soldalin.game.model.DeviceDetailInfo;

import java.util.HashMap;

public class MiitHelper {

    public interface AppIdsUpdater {
        void onIdsLoaded(DeviceDetailInfo info);

        void onIdsFailed(boolean fetch);
    }

    private final AppIdsUpdater updater;

    public MiitHelper(AppIdsUpdater updater) {
        this.updater = updater;
    }

    public void getDeviceIds(Context context) {
        new IdentifierHelper(context, new IdentifierHelper.IdentifierCallback() {
            @Override
            public void onSupportResult(boolean isSupported) {
                // A supported result triggers nothing here; the ids arrive later through
                // onOaidReceived.
                if (!isSupported) updater.onIdsFailed(false);
            }

            @Override
            public void onOaidReceived(HashMap<String, String> data) {
                String oaid = data.get("oaid");
                // Absent keys give null. The last argument is true only when oaid is neither null
                // nor empty.
                updater.onIdsLoaded(new DeviceDetailInfo(oaid, data.get("vaid"), data.get("aaid"), !TextUtils.isEmpty(oaid)));
            }
        });
    }
}

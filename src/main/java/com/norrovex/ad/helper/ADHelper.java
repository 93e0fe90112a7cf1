/*
 * Implements IADLogHelper as a thin front over four singleton managers. initSDK starts the debug
 * log, the extra app info, the event logger and the task reporter in that order, and each other
 * method passes its map straight to one of them.
 */
package com.norrovex.ad.helper;

import android.content.Context;

import com.norrovex.ad.helper.debug.DebugLogManager;
import com.norrovex.adbase.helper.IADLogHelper;

import java.util.HashMap;

public class ADHelper implements IADLogHelper {

    /**
     * 初始化 helper
     */
    @Override
    public void initSDK(Context context, HashMap<String, String> data) {

        // All four init calls share one try, so an exception from an earlier manager skips the
        // managers after it; the error is only printed and initSDK still returns normally.
        try {

            // 初始化调试日志
            DebugLogManager.getInstance().init(context);

            // provide app info
            ExtraInfoManager.getInstance().init(context, data);

            // starry log
            EventLogger.getInstance().init(context);

            // 任务上报
            ReportManager.getInstance().init(context);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 上报事件
     */
    @Override
    public void starryLog(String id, String event, HashMap<String, String> data) {
        EventLogger.getInstance().log(id, event, data);
    }

    /**
     * 添加app扩展数据
     */
    @Override
    public void addExtraData(HashMap<String, String> apiMap) {
        ExtraInfoManager.getInstance().addExtraData(apiMap);
    }

    /**
     * 添加user info data
     */
    @Override
    public void appendUserInfo(HashMap<String, String> userInfoMap) {
        ExtraInfoManager.getInstance().appendUserInfo(userInfoMap);
    }

    @Override
    public void submitTask(HashMap<String, String> data) {
        ReportManager.getInstance().submitTask(data);
    }
}

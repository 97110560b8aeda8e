/*
 * It reacts to any broadcast delivered to it by asking NodeService to start, which happens only
 * when SPUtil.autoRegisterNode() allows it.
 */
package com.torretro.boss.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torretro.boss.service.NodeService;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 自启动服务
        System.out.println("receiver start service");
        NodeService.startNodeService(context);
    }
}

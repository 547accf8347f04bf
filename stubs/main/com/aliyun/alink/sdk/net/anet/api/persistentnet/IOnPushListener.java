// Stand-in for the Alink SDK's push listener: filter picks the push methods it wants, onCommand
// gets each such push as JSON.
package com.aliyun.alink.sdk.net.anet.api.persistentnet;

public interface IOnPushListener {
    void onCommand(String command);

    boolean filter(String command);
}

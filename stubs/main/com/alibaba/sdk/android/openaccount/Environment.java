// Stand-in for the OpenAccount SDK's environment names: which cloud environment it talks to.
package com.alibaba.sdk.android.openaccount;

public enum Environment {
    ONLINE,
    PRE,
    TEST
}

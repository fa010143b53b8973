/*
 * Application entry that leaves all startup to the SDK base application it extends.
 */
package com.dorvanor.boomegg;

import com.fensatec.FNApplication;

public class MainApplication extends FNApplication {


    @Override
    public void onCreate() {
        //初始化SDK
        super.onCreate();
    }
}

// Stand-in for ARouter's start-up scan of the APK's dex files for its generated route indexes:
// there are no dex files under Robolectric, so the scan finds nothing. It loads the indexes that
// ARouter's own AAR ships (its interceptor and autowired services) before ARouter.init.
package com.alibaba.android.arouter.core;

import com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi;
import com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi;

public class RouteIndexes {
    public static void load() {
        new ARouter$$Root$$arouterapi().loadInto(Warehouse.groupsIndex);
        new ARouter$$Providers$$arouterapi().loadInto(Warehouse.providersIndex);
    }
}

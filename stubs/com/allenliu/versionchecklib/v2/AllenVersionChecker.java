// Stand-in for CheckVersionLib's AllenVersionChecker (com.allenliu.versionchecklib.v2), which no
// registry here serves: it shows the app's own update dialog and downloads nothing.
package com.allenliu.versionchecklib.v2;

import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;

public class AllenVersionChecker {
    private static final AllenVersionChecker INSTANCE = new AllenVersionChecker();

    private DownloadBuilder mission;

    public static AllenVersionChecker getInstance() {
        return INSTANCE;
    }

    public DownloadBuilder downloadOnly(UIData uiData) {
        cancelAllMission();
        mission = new DownloadBuilder(uiData);
        return mission;
    }

    public void cancelAllMission() {
        if (mission != null) {
            mission.cancel();
            mission = null;
        }
    }
}

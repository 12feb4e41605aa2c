/*
 * An AdmobAdUnit whose rewarded ads use GlobalConfig's extra video ID and which reports auto-load
 * as disabled.
 */
package Ads.admob;

import Global.GlobalConfig;

public class AdmobExtraAdUnit extends AdmobAdUnit {

    @Override
    public String getRewardedId() {
        if (rewardedId == null) {
            rewardedId = GlobalConfig.getAdmobVideoIDExtra();
        }
        return rewardedId;
    }

    @Override
    public boolean isAutoLoadDisabled() {
        return true;
    }
}

// Stand-in for the listener of the Umeng update SDK (com.umeng.update), which no package registry
// serves. Status 0 = update available, 1 = no update, 3 = timeout.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}

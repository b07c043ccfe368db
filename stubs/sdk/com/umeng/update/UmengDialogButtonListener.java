// Stand-in for the Umeng update SDK's com.umeng.update.UmengDialogButtonListener (no registry serves it).
package com.umeng.update;

public interface UmengDialogButtonListener {

    /**
     * status: 5 update, 6 not now, 7 ignore.
     */
    void onClick(int status);
}

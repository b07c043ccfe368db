// Stand-in for the Umeng social SDK's com.umeng.socialize.controller.UMSsoHandler (no registry serves it).
package com.umeng.socialize.controller;

import android.content.Intent;

/**
 * Finishes an SSO login from the result of the platform's login activity.
 */
public abstract class UMSsoHandler {

    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}

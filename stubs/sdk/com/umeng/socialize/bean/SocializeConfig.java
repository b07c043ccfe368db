// Stand-in for the Umeng social SDK's com.umeng.socialize.bean.SocializeConfig (no registry serves it).
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.UMSsoHandler;

public class SocializeConfig {

    /**
     * The handler waiting for the result of an SSO login activity started with this request code.
     * The stand-in signs in without starting one, so none waits: null.
     */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}

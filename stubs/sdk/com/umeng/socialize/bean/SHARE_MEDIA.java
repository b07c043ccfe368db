// Stand-in for the Umeng social SDK's com.umeng.socialize.bean.SHARE_MEDIA (no registry serves it).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, RENREN, WEIXIN, WEIXIN_CIRCLE
}

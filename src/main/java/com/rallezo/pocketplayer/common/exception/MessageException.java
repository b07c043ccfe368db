/*
 * Carries one failure as separate parts: an error code, a string resource id for display, a detail
 * text, and the module and method where it arose. A handler can then show the localized message
 * and still log the detail. The getters return what the constructor stored.
 */
package com.rallezo.pocketplayer.common.exception;

/**
 * A failure with a displayable string id. ActionController hands its values to
 * IAction.IFailListener.onFail(msgStringId, errCode, errorMsg, module, method).
 */
public class MessageException extends Exception {

    private static final long serialVersionUID = 1L;

    private String mErrCode;
    private int mMsgStringId;
    private String mErrorMsg;
    private String mModule;
    private String mMethod;

    public MessageException(String errCode, int msgStringId, String errorMsg, String module, String method) {
        // The Throwable message joins the parts so stack traces stay readable. For example,
        // "HTTP_404", "Not Found", url and "GET" give "HTTP_404 Not Found (url/GET)".
        super(errCode + " " + errorMsg + " (" + module + "/" + method + ")");
        this.mErrCode = errCode;
        this.mMsgStringId = msgStringId;
        this.mErrorMsg = errorMsg;
        this.mModule = module;
        this.mMethod = method;
    }

    public String getmErrCode() {
        return mErrCode;
    }

    public int getmMsgStringId() {
        return mMsgStringId;
    }

    public String getmErrorMsg() {
        return mErrorMsg;
    }

    public String getmModule() {
        return mModule;
    }

    public String getmMethod() {
        return mMethod;
    }
}

package com.rallezo.pocketplayer.common.base;

import com.rallezo.pocketplayer.common.exception.MessageException;

/**
 * The listener types an action reports through. A listener interface of an action extends
 * {@link IResultListener} and, when it wants failures, {@link IFailListener}.
 */
public interface IAction {

    /**
     * Marker for every action listener; it declares nothing.
     */
    public static interface IResultListener {
    }

    /**
     * Failure callback. The arguments follow MessageException, with the string id first:
     * (msgStringId, errCode, errorMsg, module, method). It may be called off the main thread.
     */
    public static interface IFailListener {
        public void onFail(int msgStringId, String errCode, String errorMsg, String module, String method);
    }

    /**
     * An error handed to a listener together with its data, for actions that report both at once.
     */
    public static class ActionError {
        public final String errCode;
        public final int msgStringId;
        public final String errorMsg;

        public ActionError(MessageException e) {
            this.errCode = e.getmErrCode();
            this.msgStringId = e.getmMsgStringId();
            this.errorMsg = e.getmErrorMsg();
        }
    }
}

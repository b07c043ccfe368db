// Stand-in for the Umeng feedback SDK's com.umeng.fb.FeedbackAgent (no registry serves it).
// Feedback does nothing visible: the request is only logged.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

    private final Context mContext;

    public FeedbackAgent(Context context) {
        this.mContext = context;
    }

    public void startFeedbackActivity() {
        Log.i("FeedbackAgent", "feedback requested from " + mContext.getClass().getSimpleName());
    }
}

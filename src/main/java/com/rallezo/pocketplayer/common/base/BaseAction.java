package com.rallezo.pocketplayer.common.base;

import android.content.Context;

import java.util.Map;

/**
 * An action run by {@link ActionController#post}. Subclasses need a no-argument constructor.
 * params and listener may be null; params is the caller's own map.
 */
public abstract class BaseAction<T extends IAction.IResultListener> implements IAction {

    protected abstract void onExecute(Context context, Map<String, Object> params, T listener) throws Exception;
}

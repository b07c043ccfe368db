/*
 * Fetches the video parser server list as a JSON string and turns it into VideoParserServer
 * objects for the listener. parserServerList is static and can be used on its own. It expects a
 * JSON object in which each key names a server entry holding "host" and "name" strings. The key
 * "default" marks the default server. Bad input never throws: an entry missing a field is skipped,
 * and input that does not parse yields an empty list.
 */
package com.rallezo.pocketplayer.actions.setting;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.setting.VideoParserServer;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: GetParserVideoServersAction
 * @Description: 获取解析视频的服务列表
 */
public class GetParserVideoServersAction extends BaseAction<GetParserVideoServersAction.IGetParserVideoServersListener>{
    public static interface IGetParserVideoServersListener extends IAction.IResultListener, IAction.IFailListener{
        public void onFinish(List<VideoParserServer> parserServerlist);
    }

    @Override
    protected void onExecute(Context context, Map<String, Object> params, IGetParserVideoServersListener listener)throws MessageException {
        final String parserServersJson = ServerApiManager.getInstance().getParserVideoServerList(context);
        List<VideoParserServer> parserServerlist=parserServerList(parserServersJson);
        // The null check only guards the callback; the network fetch and parse happen regardless.
        if (listener!=null) {
            listener.onFinish(parserServerlist);//获取服务器解析接口列表回调
        }
    }

    public static List<VideoParserServer> parserServerList(String parserServersJsonStr){
        // The returned list is never null; it is empty for a null or empty string.
        List<VideoParserServer> parserServerlist=new ArrayList<VideoParserServer>();
        if (!TextUtils.isEmpty(parserServersJsonStr)) {
            try {
                JSONObject parserServersJson=new JSONObject(parserServersJsonStr);
                final  String defaultKey="default";
                // List order follows the order that keys() returns.
                Iterator<String> keys=parserServersJson.keys();
                while (keys.hasNext()) {
                    String name=keys.next();
                    if(!TextUtils.isEmpty(name)){
                        VideoParserServer parServer = new VideoParserServer();
                        parServer.setKey(name);
                        // Only the exact key "default" is flagged. For example,
                        // {"default":{...},"backup":{...}} gives two servers, with the "default"
                        // one marked.
                        parServer.setDefault(name.equals(defaultKey));
                        try {
                            JSONObject serverInfoJSONObject=parserServersJson.getJSONObject(name);
                            parServer.setHost(serverInfoJSONObject.getString("host"));
                            parServer.setName(serverInfoJSONObject.getString("name"));
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            // The entry is dropped but the loop goes on. An entry lacking "host"
                            // or "name", or one that is not an object, leaves the other servers
                            // intact.
                            continue;
                        }
                        parserServerlist.add(parServer);
                    }
                }
                // Logged only when the top-level string parsed as a JSON object.
                Log.i("getServer>>>json parserServersJsonStr=", parserServersJsonStr);
            } catch (JSONException e) {
                // Reached when the top-level string is not a JSON object; the list is then
                // returned empty.
                e.printStackTrace();
            }
        }
        return parserServerlist;
    }
}

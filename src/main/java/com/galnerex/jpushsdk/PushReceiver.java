package com.galnerex.jpushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.galnerex.weitu.app.ui.Article.MyArticlesActivity;
import com.galnerex.weitu.app.ui.found.NewTouTiaoDetialActivity;
import com.galnerex.weitu.app.ui.home.HomeClassifyAcitivty;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * Opens the screen a tapped push notification points to. Its extras (JPushInterface.EXTRA_EXTRA)
 * are a JSON object whose "type" says where to go:
 * "search" with "keyword": the keyword search of HomeClassifyAcitivty;
 * "article" with "id" and "title": that article in NewTouTiaoDetialActivity;
 * "myArticles": the user's own stories (MyArticlesActivity, back leads to the main screen);
 * anything else: the main screen.
 */
public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "PushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            return;
        }
        JSONObject extras;
        try {
            String json = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            extras = new JSONObject(TextUtils.isEmpty(json) ? "{}" : json);
        } catch (JSONException e) {
            Log.e(TAG, "bad push extras: " + e.getMessage());
            extras = new JSONObject();
        }
        String type = extras.optString("type");
        Intent open;
        if ("search".equals(type) && !TextUtils.isEmpty(extras.optString("keyword"))) {
            open = new Intent(context, HomeClassifyAcitivty.class);
            open.putExtra(HomeClassifyAcitivty.FROMJPUSH, true);
            open.putExtra(HomeClassifyAcitivty.FROMJPUSHSTRING, extras.optString("keyword"));
        } else if ("article".equals(type) && extras.optLong("id") > 0) {
            long id = extras.optLong("id");
            open = new Intent(context, NewTouTiaoDetialActivity.class);
            open.putExtra("tittle", extras.optString("title"));
            open.putExtra("contentUrl", NetRequestParams.NetUr.articleSys + "/v1.1?id=" + id);
            open.putExtra("shareUrl", NetRequestParams.NetUr.articleSys + "?id=" + id);
            open.putExtra("actcle_id", id);
        } else if ("myArticles".equals(type)) {
            open = new Intent(context, MyArticlesActivity.class);
            open.putExtra("restart", "1");
        } else {
            open = new Intent(context, MQJMainActivity.class);
        }
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(open);
    }
}

/*
 * Lets the user pick a category before an article is saved, then submits the article. Categories
 * are loaded from CircleManager into three index-parallel collections: names, server models and
 * check flags. The first category is checked by default, and tapping a row moves the check.
 * Pressing the right-hand title text sets the chosen category id on the ArticleUserModel from the
 * intent, serializes it to JSON, and sends it in one of three ways: a topic save when
 * PublishActivity.IsFromTopic is set, an update when the "Edit" extra is true, and otherwise a
 * new-article save. Every success deletes MyArticles.dat, broadcasts finish actions, opens
 * MyArticlesActivity and closes this screen. isClick blocks a second submit while a request is in
 * flight.
 */
package com.galnerex.weitu.app.ui.Article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.ArticleUserModel;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.HttpFoundManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.Category;
import com.galnerex.weitu.app.protocol.service.MWTNewArticleCategory;
import com.galnerex.weitu.app.ui.circle.PublishActivity;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.lcsky.SVProgressHUD;

/*发布故事的设置分类页面
 *settingarticlelayout
 */

public class SettingArticleActivity extends MWTBase2Activity {

    /**
     * Category names, index-aligned with mwtNewArticleCategories and booleans. It stays null until
     * the category request succeeds.
     */
    private String[] categorys;
    private ListView lv_listview;
    private Context mContext;
    /**
     * One check flag per category. After loading or a tap, only the selected index is true.
     */
    private ArrayList<Boolean> booleans = new ArrayList<Boolean>();
    /**
     * Index into mwtNewArticleCategories read at save time. The default 0 matches the first row
     * being checked initially.
     */
    private int selectPosition = 0;
    private ArticleUserModel articleUserModel;
    /**
     * When true, the update endpoint is used instead of either save endpoint.
     */
    private boolean editboolean;
    private String json;
    public ArrayList<MWTNewArticleCategory> mwtNewArticleCategories = new ArrayList<MWTNewArticleCategory>();
    /**
     * Set when a submit starts and cleared in each success and failure callback.
     */
    private boolean isClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingarticlelayout);
        mContext = this;

        setTitleText("选择分类");
        initLeft();
        setRightText("完成");
        setRightTextColor("#dd4916");

        initView();
        intiData();

        setRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Invoked from the right-hand title text.
                articleUserSave();

            }
        });
    }

    private void initView() {
        lv_listview = (ListView) findViewById(R.id.lv_listview);

    }

    //获取数据
    private void intiData() {

        // Defaults to false, which means a new article.
        editboolean = getIntent().getBooleanExtra("Edit", false);
        // The article being published, passed by the caller as a Serializable extra and changed in
        // articleUserSave.
        articleUserModel = (ArticleUserModel) getIntent().getSerializableExtra("ARTICLEUSERMODEL");

        CircleManager
                .getInstall(mContext)
                .getArticleUserCategory(
                        new OnAsyncResultListener<Category>() {

                            @Override
                            public void onSuccess(Category reustlt) {
                                // The names array and the server list are both replaced from this
                                // response, so their indexes line up.
                                categorys = new String[reustlt.data.size()];
                                mwtNewArticleCategories = reustlt.data;
                                for (int i = 0; i < reustlt.data.size(); i++) {
                                    categorys[i] = reustlt.data.get(i).name;
                                }
                                // For example, three categories give flags [true, false, false],
                                // so the first row shows the check mark.
                                for (int i = 0; i < categorys.length; i++) {
                                    if (i == 0) {
                                        booleans.add(0, true);
                                    } else {
                                        booleans.add(i, false);
                                    }
                                }
                                // The adapter is only attached here, so the list stays empty until
                                // categories arrive.
                                lv_listview.setAdapter(new CategoryAdapter());

                            }

                            @Override
                            public void onFailure(int code, String reason) {
                                // The server's reason is shown as a message for 2000 ms.
                                SVProgressHUD.showInViewWithoutIndicator(mContext, "error:" + reason, 2000);
                            }

                            @Override
                            public void onCache(int code, Category reustlt) {

                            }
                        });

    }

    private void articleUserSave() {
        // 分类尚未加载时不提交
        if (!isClick && categorys != null) {
            // Raised before any request is sent, so repeated taps do nothing until a callback
            // clears it.
            isClick = true;

            if (categorys.length > 0) {
                // Maps the selected row to its server id. For example, selectPosition 2 uses the
                // third category's id.
                articleUserModel.categoryId = mwtNewArticleCategories.get(selectPosition).id;
                try {
                    // If serialization throws, the stack trace is printed and the submit continues
                    // with json as it currently stands.
                    json = articleUserModel.listToJson();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //具体执行条件   //发表新故事和更新故事
                if (!editboolean) {
                    //如果来自话题
                    if (PublishActivity.IsFromTopic) {

                        // Topic posts use the static PublishActivity.topic_id together with the
                        // same JSON.
                        HttpFoundManager.getInstall(mContext).savetopicImageAssert(PublishActivity.topic_id, json, new OnAsyncHttpResultListener() {
                            @Override
                            public void onSuccess(String json) {
                                isClick = false;
                                // On success the MyArticles.dat file in the app's files directory
                                // is removed if present.
                                File f = new File(mContext.getFilesDir(), "MyArticles.dat");
                                if (f.exists()) {
                                    f.delete();
                                }

                                // The finish broadcasts go out before the article list is opened
                                // and this screen closes.
                                sendBroadCastToFinish();
                                Intent intent = new Intent(mContext, MyArticlesActivity.class);
                                startActivity(intent);
                                finish();

                            }

                            @Override
                            public void onFailure(int code, String reason) {
                                // Clearing the flag lets the user press the button again to retry.
                                isClick = false;
                                SVProgressHUD.showInViewWithoutIndicator(mContext, "error:" + reason, 2000);
                            }

                            @Override
                            public void onCache(int code, String json) {

                            }
                        });
                    } else {

                        // A new article that is not tied to a topic.
                        HttpFoundManager.getInstall(mContext).articleUserSave(json, new OnAsyncHttpResultListener() {
                            @Override
                            public void onSuccess(String json) {
                                isClick = false;
                                File f = new File(mContext.getFilesDir(), "MyArticles.dat");
                                if (f.exists()) {
                                    f.delete();
                                }

                                sendBroadCastToFinish();

                                Intent intent = new Intent(mContext, MyArticlesActivity.class);
                                startActivity(intent);
                                finish();

                            }

                            @Override
                            public void onFailure(int code, String reason) {
                                isClick = false;
                                SVProgressHUD.showInViewWithoutIndicator(mContext, "error:" + reason, 2000);
                            }

                            @Override
                            public void onCache(int code, String json) {

                            }
                        });
                    }
                } else {
                    // Editing an existing article. Success is handled the same way as the two save
                    // paths.
                    HttpFoundManager.getInstall(mContext).articleUpdataSave(json, new OnAsyncHttpResultListener() {
                        @Override
                        public void onSuccess(String json) {
                            isClick = false;
                            File f = new File(mContext.getFilesDir(), "MyArticles.dat");
                            if (f.exists()) {
                                f.delete();
                            }

                            sendBroadCastToFinish();

                            Intent intent = new Intent(mContext, MyArticlesActivity.class);
                            startActivity(intent);
                            finish();

                        }

                        @Override
                        public void onFailure(int code, String reason) {
                            isClick = false;
                            SVProgressHUD.showInViewWithoutIndicator(mContext, "error:" + reason, 2000);
                        }

                        @Override
                        public void onCache(int code, String json) {

                        }
                    });

                }
            }

        }
    }

    //发送广播，结束相关activity
    private void sendBroadCastToFinish() {
        // Sends three broadcasts with fixed action strings and no extras. Any receiver registered
        // for one of these actions gets it.
        Intent intent_publish = new Intent();
        intent_publish.setAction("com.galnerex.weitu.app.ui.circle.PublishActivity.finish");
        sendBroadcast(intent_publish);

        Intent intent_edit = new Intent();
        intent_edit.setAction(".ui.circle.EditArticleActivity.finish");
        sendBroadcast(intent_edit);

        Intent intent3 = new Intent();
        intent3.setAction(".ui.found.ArticlePreviewActivity.finish");
        sendBroadcast(intent3);
    }

    /**
     * Caches a category row's label and check-mark views.
     */
    class TextHolder {
        TextView tv_TextView;
        ImageView im_imageview;
    }

    //适配器
    class CategoryAdapter extends BaseAdapter {

        /**
         * Only attached once categorys is set, so the length here is never read from a null array.
         */
        @Override
        public int getCount() {
            return categorys.length;
        }

        @Override
        public Object getItem(int i) {
            // getItem returns null and getItemId returns 0, so rows are only told apart by
            // position.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            TextHolder textHolder;
            if (view == null) {
                textHolder = new TextHolder();
                view = View.inflate(mContext, R.layout.settingarticleitem, null);
                textHolder.tv_TextView = (TextView) view.findViewById(R.id.tv_text);
                textHolder.im_imageview = (ImageView) view.findViewById(R.id.im_imageview);
                view.setTag(textHolder);
            } else {
                textHolder = (TextHolder) view.getTag();
            }

            // Empty names leave the label's existing text unchanged.
            if (categorys != null && !TextUtils.isEmpty(categorys[position])) {
                textHolder.tv_TextView.setText(categorys[position]);
            }

            // Shows the check mark only for the row whose flag is true.
            if (booleans.get(position)) {
                textHolder.im_imageview.setVisibility(View.VISIBLE);

            } else {
                textHolder.im_imageview.setVisibility(View.GONE);
            }

            // Only the label text view is clickable, not the whole row.
            textHolder.tv_TextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPosition = position;
                    // Rebuilds every flag so only the tapped index is true. For example, tapping
                    // index 1 of 3 gives [false, true, false].
                    booleans.clear();
                    for (int i = 0; i < categorys.length; i++) {
                        if (i == position) {
                            booleans.add(i, true);
                        } else {
                            booleans.add(i, false);
                        }

                    }
                    // Redraws all rows so the previous check mark disappears.
                    notifyDataSetChanged();
                }
            });


            return view;
        }
    }

}

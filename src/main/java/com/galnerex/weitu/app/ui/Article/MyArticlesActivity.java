/*
 * Shows a pull-to-refresh list of the articles that ArticleService.getArticleUserList returns,
 * COUNT per page, with an empty view when the first page has no rows. The page list is shared by
 * reference with MyArticlesAdapter, so each download changes it in place and then notifies the
 * adapter. Tapping a row fetches that article's full detail through CircleManager. changeArticle
 * turns the detail into editor models and fills the draft and coverImage fields, which are then
 * put into the intent that opens EditArticleActivity. Both back paths can also launch another
 * package's launcher activity when the "restart" extra is "1".
 */
package com.galnerex.weitu.app.ui.Article;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.ArticleTempModel;
import com.galnerex.weitu.app.model.Draft;
import com.galnerex.weitu.app.protocol.AricleDataList;
import com.galnerex.weitu.app.protocol.ArticleCompletData;
import com.galnerex.weitu.app.protocol.ArticleCompletResult;
import com.galnerex.weitu.app.protocol.ArticleUserListDataInfo;
import com.galnerex.weitu.app.protocol.ArticleUserListResult;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.ArticleService;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.photo.ImageItem;

import java.util.ArrayList;
import java.util.List;

/*
*我的故事列表
 */

public class MyArticlesActivity extends MWTBase2Activity {

    private Context mContext;
    private PullToRefreshListView articleListView;
    private TextView emptyview;
    private MyArticlesAdapter adapter;
    /**
     * Rows requested per page; passed unchanged to every getArticleUserList call.
     */
    private static int COUNT = 10;

    /**
     * One-based page number. Pull-down resets it to 1, pull-up increments it, and a failed pull-up
     * decrements it again so the next pull-up asks for the same page.
     */
    private long cursorIndex = 1;  //最少从第1页开始
    /**
     * The same list instance is handed to the adapter, so it is only cleared or appended to and
     * never reassigned.
     */
    private List<ArticleUserListDataInfo> page;
    /**
     * Rebuilt by changeArticle for the tapped article and read right after it, when the editor
     * intent is built.
     */
    private Draft draft;//提交草稿箱
    /**
     * Like draft, this is set by changeArticle and then passed as the "coverImage" extra.
     */
    private ImageItem coverImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articles_my);
        mContext = this;

        setActionTitle();
        setRightImageGone();

        articleListView = (PullToRefreshListView) findViewById(R.id.subListView);
        emptyview = (TextView) findViewById(R.id.empty_view);
        page = new ArrayList<ArticleUserListDataInfo>();

        // Loads page 1 with isClear true, so a successful response replaces the list contents.
        downloadData(true);
        adapter = new MyArticlesAdapter(mContext, page);
        articleListView.setAdapter(adapter);

        //查看更多 历史记录
        articleListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Going back to page 1 means the refresh replaces the list instead of
                        // appending to it.
                        cursorIndex = 1L;
                        downloadData(true);
                        // This check runs right after the request is started, so it reflects the
                        // list before the new response arrives. The success callback sets the
                        // empty view again from the response.
                        if (page.size() == 0) {
                            emptyview.setVisibility(View.VISIBLE);
                        } else {
                            emptyview.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Advances to the next page. With isClear false, a successful response is
                        // appended to the existing rows.
                        cursorIndex++;
                        downloadData(false);
                    }
                });

        //点击item事件
        articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArticleUserListDataInfo articleUserModel = (ArticleUserListDataInfo) parent.getItemAtPosition(position);

                // Requests the full article by the row's id. The list row only holds summary
                // fields.
                CircleManager.getInstall(mContext).getArtcleDeatil(articleUserModel.id, new OnAsyncResultListener<ArticleCompletResult>() {
                    @Override
                    public void onSuccess(ArticleCompletResult reustlt) {
                        if (reustlt != null && reustlt.data != null) {
                            reustlt.data.getlist();
                            // Must run before the extras below, because it assigns the draft and
                            // coverImage fields that they read.
                            ArrayList<ArticleTempModel> articleTempModels = changeArticle(reustlt.data);
                            Intent intent = new Intent();
                            intent.setClass(mContext, EditArticleActivity.class);
                            intent.putExtra("ARTCLEID", reustlt.data.id);//id
                            intent.putExtra("EDITBOOLEAN", true);//是否是穿过来的标志
                            intent.putExtra("Draft", draft);
                            intent.putExtra("ArticleTempModels", articleTempModels);
                            intent.putExtra("coverImage", coverImage);
                            intent.putExtra("ISFROMFILE", 2);//2为从故事列表过去

                            mContext.startActivity(intent);
                        }
                        // Runs even when the result or its data is null, so in that case this
                        // screen closes without opening the editor.
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String reason) {

                    }

                    @Override
                    public void onCache(int code, ArticleCompletResult reustlt) {

                    }
                });
            }
        });
    }

    /**
     * 数据转换
     *
     * @param completData
     * @return
     */
    private ArrayList<ArticleTempModel> changeArticle(ArticleCompletData completData) {

        // Builds one ArticleTempModel per content entry. For example, three entries where only the
        // second has a url give three models, and only the second one carries an ImageItem. A new
        // Draft is also filled from the article's title, subtitle, category and description, and
        // coverImage is set from coverUrl. On an exception the trace is printed and the models
        // built so far are returned.
        ArrayList<ArticleTempModel> articleTempModels = new ArrayList<ArticleTempModel>();
        ArrayList<AricleDataList> aricleDataLists = completData.contents;
        draft = new Draft();
        draft.isEditArticles = true; //故事列表进入界面
        try {
            if (completData != null) {
                draft.title = completData.title;
                draft.subTitle = completData.subtitle;
                // Concatenating with an empty string turns the numeric id into text, so 3 becomes
                // "3".
                draft.category = completData.categoryId + "";
                draft.introduction = completData.description;

                for (int i = 0; i < aricleDataLists.size(); i++) {
                    ArticleTempModel articleTempModel = new ArticleTempModel();
                    articleTempModel.type = 0;
                    articleTempModel.content = aricleDataLists.get(i).content;

                    // type was set to 0 just above, so in practice only a non-null url decides
                    // whether an image is attached.
                    if (articleTempModel.type == 0 && aricleDataLists.get(i).url != null) {

                        ImageItem imageItem = new ImageItem();
                        imageItem.isEditArtcle = true;
                        imageItem.imagePath = aricleDataLists.get(i).url;
                        imageItem.height = aricleDataLists.get(i).height;
                        imageItem.width = aricleDataLists.get(i).width;

                        articleTempModel.imageItem = imageItem;
                    }

                    articleTempModels.add(articleTempModel);
                }
                try {
                    coverImage = new ImageItem();
                    coverImage.isEditArtcle = true;
                    // The cover gets zero height and width, and only its path comes from the
                    // response.
                    coverImage.height = 0;
                    coverImage.width = 0;
                    coverImage.setImagePath(completData.coverUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            // Failures are logged, and the caller still receives the list gathered up to that
            // point.
            e.printStackTrace();
        }

        return articleTempModels;
    }

    private void setActionTitle() {
        setTitleText("我的故事列表");
        // initLeft is inherited from MWTBase2Activity.
        initLeft();
    }

    //正在获取数据
    private void downloadData(final boolean isClear) {

        // With isClear true the response replaces the list. With false, a non-empty response is
        // appended and an empty one changes nothing. onRefreshComplete is called on both success
        // and failure so the pull indicator always stops.
        ArticleService
                .getInstall(mContext)
                .getArticleUserList(
                        COUNT,
                        cursorIndex,
                        new OnAsyncResultListener<ArticleUserListResult>() {

                            @Override
                            public void onSuccess(ArticleUserListResult reustlt) {
                                // The empty view appears only for an empty first page. An empty
                                // pull-up result hides it, because the rows already shown stay.
                                if (isClear && reustlt.data.page.list.size() == 0) {
                                    emptyview.setVisibility(View.VISIBLE);
                                } else {
                                    emptyview.setVisibility(View.GONE);
                                }
                                if (isClear) {
                                    page.clear();
                                    page.addAll(reustlt.data.page.list);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // A zero-row pull-up leaves the list and adapter untouched.
                                    if (reustlt.data.page.list.size() > 0) {
                                        page.addAll(reustlt.data.page.list);
                                        adapter.notifyDataSetChanged();
                                    }

                                }
                                articleListView.onRefreshComplete();
                            }

                            @Override
                            public void onFailure(int code, String reason) {
                                // Only a pull-up rolls the page back. A pull-down already reset it
                                // to 1.
                                if (!isClear) {
                                    cursorIndex--;
                                }
                                articleListView.onRefreshComplete();
                            }

                            @Override
                            public void onCache(int code, ArticleUserListResult reustlt) {
                            }
                        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back keep their default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // The activity is finished first. Then, if the caller passed "restart" as "1", the
        // launcher entry activity of the component named below is started, and the event still
        // goes on to super.
        finish();
        String restart = getIntent().getStringExtra("restart");
        if (restart != null && restart.equals("1")) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName("com.galnerex.galnerex.wallpager", "com.galnerex.galnerex.wallpager.ui.MQJMainActivity");
            i.setComponent(cn);
            startActivity(i);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void back() {
        // Repeats the "restart" handling from onKeyDown for the inherited back() path, after the
        // base behaviour runs.
        super.back();
        String restart = getIntent().getStringExtra("restart");
        if (restart != null && restart.equals("1")) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName("com.galnerex.galnerex.wallpager", "com.galnerex.galnerex.wallpager.ui.MQJMainActivity");
            i.setComponent(cn);
            startActivity(i);
        }
    }


}

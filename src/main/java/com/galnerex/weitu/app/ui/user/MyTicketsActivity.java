/*
 * Lists prize records in a pull-to-refresh list, loaded from CircleManager.getPromoteLog in pages
 * of pagecount (20) rows. Pulling down resets page to 1 and replaces the adapter's rows; pulling
 * up increments page and appends rows. The first page's result decides whether the list or the
 * empty background rl_bg is visible. Each row parses its detail JSON with Gson into a
 * PromoteDetail. Descriptions longer than 120 characters are collapsed to 119 characters plus a
 * toggle label, and a tap on the text expands or collapses them.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.PromoteData;
import com.galnerex.weitu.app.protocol.PromoteDetail;
import com.galnerex.weitu.app.protocol.PromoteLogResult;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.utils.TextParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

/**
 *
 * 我的奖品页面
 *
 */
public class MyTicketsActivity extends MWTBase2Activity {

    private Context mContext;

    private PullToRefreshListView lv_ticket;

    private TicketsAdapter ticketsAdapter;

    private RelativeLayout rl_bg;

    /**
     * Number of the page last requested by a pull. It starts at 1 and pull-down resets it to 1.
     */
    private int page = 1;

    /**
     * Number of rows requested per page.
     */
    private int pagecount = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setTitleText("中奖记录");
        setContentView(R.layout.myticketslayout);

        initView();

        ticketsAdapter = new TicketsAdapter();
        lv_ticket.setAdapter(ticketsAdapter);

        // The first load asks for page 1 directly, matching the starting value of page.
        loadData(1);
    }

    private void initView() {
        lv_ticket = (PullToRefreshListView) findViewById(R.id.lv_ticket);
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);

        // Mode.BOTH enables both pull directions: down reloads from page 1, up loads the next
        // page.
        lv_ticket.setMode(PullToRefreshBase.Mode.BOTH);
        lv_ticket.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                loadData(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is incremented before the request and is not rolled back on failure or on
                // an empty page. If page 3 fails, the next pull-up asks for page 4.
                page++;
                loadData(page);
            }
        });

    }

    /**
     * The final parameter shadows the field, so the callbacks check the page this request was made
     * for, even if the field changes while the request is in flight.
     */
    private void loadData(final int page) {
        CircleManager.getInstall(mContext).getPromoteLog(page, pagecount, new OnAsyncResultListener<PromoteLogResult>() {
            @Override
            public void onSuccess(PromoteLogResult reustlt) {

                if (page == 1) {

                    // A first page that is null or has no rows shows rl_bg instead of the list.
                    if (reustlt != null && reustlt.data != null && reustlt.data.list != null && reustlt.data.list.size() > 0) {
                        rl_bg.setVisibility(View.GONE);
                        lv_ticket.setVisibility(View.VISIBLE);
                        ticketsAdapter.setData(reustlt.data.list, true);
                        lv_ticket.onRefreshComplete();
                    } else {
                        rl_bg.setVisibility(View.VISIBLE);
                        // The adapter's earlier rows are not cleared on this path; they are only
                        // hidden along with the list.
                        lv_ticket.setVisibility(View.GONE);
                    }
                } else {

                    // On a later page a null list is skipped. An empty list goes through setData
                    // and adds nothing.
                    if (reustlt != null && reustlt.data != null && reustlt.data.list != null) {
                        ticketsAdapter.setData(reustlt.data.list, false);
                        lv_ticket.onRefreshComplete();
                    }
                }

                // onRefreshComplete runs on every success path, including an empty first page, so
                // the refresh indicator always stops.
                lv_ticket.onRefreshComplete();
            }

            @Override
            public void onFailure(int code, String message) {

                // A failure on the first page hides the list and shows the placeholder; on a
                // later page the rows already shown stay visible.
                if (page == 1) {
                    rl_bg.setVisibility(View.VISIBLE);
                    lv_ticket.setVisibility(View.GONE);
                }
                lv_ticket.onRefreshComplete();
            }

            @Override
            public void onCache(int code, PromoteLogResult reustlt) {

            }
        });

    }

    /**
     * Holds every loaded row and the set of rows whose description is expanded. isShowMore is a
     * scratch flag that is set just before each setInfoText call.
     */
    class TicketsAdapter extends BaseAdapter {
        private ArrayList<PromoteData> datas = new ArrayList<>();
        private boolean isShowMore = false;
        /**
         * Keyed by PromoteData, so expansion follows the item rather than the recycled row view.
         * Matching depends on PromoteData's equals and hashCode.
         */
        private HashSet<PromoteData> expandedItems = new HashSet<>();

        /**
         * isFrush true replaces all rows (page 1) and false appends them (later pages). Both paths
         * notify the list.
         */
        public void setData(ArrayList<PromoteData> data, boolean isFrush) {
            if (isFrush) {
                datas.clear();
                datas.addAll(data);
                notifyDataSetChanged();
            } else {
                datas.addAll(data);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolide holde = null;
            if (convertView == null) {
                holde = new ViewHolide();
                convertView = View.inflate(mContext, R.layout.protomlist, null);
                holde.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holde.tv_detial = (TextView) convertView.findViewById(R.id.tv_detial);
                holde.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holde.iv_gift = (ImageView) convertView.findViewById(R.id.iv_gift);
                holde.rl_tittle = (RelativeLayout) convertView.findViewById(R.id.rl_tittle);
                holde.rl_tittle2 = (RelativeLayout) convertView.findViewById(R.id.rl_tittle2);
                holde.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
                convertView.setTag(holde);
            } else
                holde = (ViewHolide) convertView.getTag();

            final PromoteData data = datas.get(position);

            // A recycled view is reset first, so a row with no detail shows neither another row's
            // text nor its tap toggle.
            holde.tv_detial.setText("");
            holde.tv_code.setText("");
            holde.tv_detial.setOnClickListener(null);
            if (data != null) {
                if (!TextUtils.isEmpty(data.detail)) {
                    Gson gson = new Gson();
                    // Gson throws on malformed detail JSON and returns null for the JSON literal
                    // null, which the check below handles.
                    PromoteDetail pd = gson.fromJson(data.detail, PromoteDetail.class);
                    if (pd != null) {
                        holde.tv_detial.setText(pd.description);
                        holde.tv_code.setText(pd.code);
                        // Expanded rows are kept in expandedItems; isShowMore is set from it
                        // before each row's text is drawn.
                        isShowMore = expandedItems.contains(data);

                        // Overwrites the plain description set above with the truncated or full
                        // form plus the toggle label.
                        setInfoText(pd.description, holde.tv_detial);
                        final ViewHolide holide = holde;
                        final PromoteDetail finalPd = pd;
                        holde.tv_detial.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Toggles membership: remove returns false when the item was not
                                // expanded, and the item is then added.
                                if (!expandedItems.remove(data)) {
                                    expandedItems.add(data);
                                }
                                isShowMore = expandedItems.contains(data);
                                setInfoText(finalPd.description, holide.tv_detial);
                            }
                        });
                    }
                }

                holde.tv_name.setText(data.promoteItemName);
                // createTime is treated as epoch milliseconds and shown as a date only, in the
                // device's default time zone.
                Date d = new Date(data.createTime);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                holde.tv_time.setText(sdf.format(d));
            }

            return convertView;
        }

        /**
         * Reads isShowMore, which the caller sets just before. Texts of 120 characters or fewer
         * are set unchanged in both states. A 150-character text shows its first 119 characters,
         * an ellipsis and the expand label when collapsed, and all 150 characters plus the
         * collapse label when expanded.
         */
        private void setInfoText(String str, TextView textView) {

            if (isShowMore) {
                if (str.length() > 120) {
                    TextParser liketextParser = new TextParser();
                    liketextParser.append(str, 14, Color.WHITE);
                    liketextParser.append("收起", 14, Color.parseColor("#4031a1"));
                    liketextParser.parse(textView);
                } else
                    textView.setText(str);

            } else {
                if (str.length() > 120) {
                    // substring(0, 119) keeps indices 0 to 118, which is 119 characters.
                    String newstr = str.substring(0, 119);
                    TextParser liketextParser = new TextParser();
                    liketextParser.append(newstr, 14, Color.WHITE);
                    liketextParser.append("...  ", 14, Color.WHITE);
                    liketextParser.append("展开", 14, Color.parseColor("#4031a1"));
                    liketextParser.parse(textView);
                } else
                    textView.setText(str);
            }
        }
    }

    /**
     * Caches a row's child views in the row's tag, so getView skips findViewById for recycled
     * rows. iv_gift, rl_tittle and rl_tittle2 are looked up but never changed in getView.
     */
    class ViewHolide {
        TextView tv_name, tv_detial, tv_code;
        TextView tv_time;
        ImageView iv_gift;
        RelativeLayout rl_tittle, rl_tittle2;
    }
}

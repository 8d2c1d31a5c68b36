/*
 * Backs a list of feed items, loads them from CircleManager and draws each one as a row with
 * either one image or two images side by side. Which layout a row gets depends only on how many
 * URLs the item's spliturl() returns, and view recycling depends on that choice. When categoryId
 * is -99999, pages are fetched by page number through getMyFavTouTiaoList; for any other category
 * they are fetched by cursor through getTouTiaoList and getTouTiaoListMore. Cursor-mode loads also
 * run checkIsRead, which queries TTNewsIdDao on a pool thread and then posts back through mHandler
 * to redraw. The follow button updates the icon and the item first, and only then sends the
 * request.
 */
package com.galnerex.weitu.app.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.TouTiaoResult;
import com.galnerex.weitu.app.protocol.TouTiaoResult.DataBean.ResultBean;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.galnerex.weitu.app.ui.found.MWTAutoSlidingPagerView;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TTNewsIdDao;
import com.galnerex.weitu.app.utils.ThreadPoolManager;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * The list reference in page is replaced on every refresh and on a favourites loadMore, but a
 * cursor-mode loadMore appends to it in place, so outside code should not keep a reference to it.
 */
public class NewTouTiaoAdapter extends BaseAdapter {

	private static final String TAG = "MWTSubFoundAdapter";

	/**
	 * Page size sent with every refresh and loadMore request, in both paging modes.
	 */
	private static int COUNT = 25;
	/**
	 * Item data for getCount, getItem and getView, in display order; the network callbacks and
	 * checkIsRead's handler message are what change it and then trigger a redraw.
	 */
	private List<ResultBean> page = new ArrayList<ResultBean>();
	private int categoryId;
	private Context context;
	/**
	 * Cursor for cursor-mode loadMore; it stays -1 until loadMore runs, and -1 is what gets sent
	 * if page is empty and no server cursor has been stored.
	 */
	private long cursorIndex = -1;
	/**
	 * Display width in pixels, read once in the constructor; every size in the constructor is
	 * derived from it.
	 */
	private int mWidht;
	/**
	 * Scaled by 304/610 and rounded up; e.g. width 1080 gives 1080 * 304 / 610 = 538.23, so 539.
	 */
	private int mHeight;
	public boolean isCircle;
	/**
	 * Used only in -99999 mode: refresh resets it to 1, loadMore increments it before requesting
	 * and decrements it if the request fails, so a retry asks for the same page again.
	 */
	private int pageNum = 1;
	private String categoryName;
	/**
	 * Cursor returned by the server with the last successful cursor-mode load; when it is nonzero
	 * it takes priority over the last item's creatTime.
	 */
	private long loadMoreCursorIndex;
	private UmengShareUtils umengShareUtils;
	/**
	 * loadMore sets this to true. It is reset to false on failure, on every favourites success and
	 * on a cursor-mode success that returned items; a cursor-mode success with an empty result
	 * leaves it true.
	 */
	public boolean isLoad = false;

	/**
	 * View type ids. getItemViewType returns only NEWS_ITEM2 (3) and NEWS_ITEM3 (2), and
	 * getViewTypeCount returns 4 so that every id here stays below the count, as ListView
	 * requires.
	 */
	public static final int NEWS_ITEM = 0;
	public static final int OTHERS_ITEM = 1;
	public static final int NEWS_ITEM2 = 3;
	public static final int NEWS_ITEM3 = 2;
	private final int direction = 2;
	/**
	 * Layout params are built once and shared by every two-image row; getView applies them on each
	 * bind so a recycled row always gets the current sizes.
	 */
	private RelativeLayout.LayoutParams ImageView2Lay1;
	private RelativeLayout.LayoutParams ImageView2Lay2;
	private RelativeLayout.LayoutParams bgtwolay;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter. Message 0
	 * therefore runs notifyDataSetChanged on that thread, which is how checkIsRead gets back from
	 * its pool thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				notifyDataSetChanged();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Every size is computed here from the display width. For example, if the width is 1080 and
	 * dip2px(23) comes to 69, each two-image square is (1080 - 69) / 2 = 505 px on a side.
	 */
	public NewTouTiaoAdapter(Activity context, int categoryId) {
		super();

		this.context = context;

		umengShareUtils = UmengShareUtils.getInstall(context);
		mWidht = SystemUtils.getDisplayWidth(context)[0];
		// Ratio of the screen width to 610, used only to work out mHeight.
		float scace = (float) mWidht / 610;
		mHeight = (int) Math.ceil(304 * scace);
		this.categoryId = categoryId;
		// Left square of a two-image row; its width and height are both half of the screen width
		// minus a 23dp margin.
		ImageView2Lay1 = new RelativeLayout.LayoutParams(
				(mWidht - SystemUtils.dip2px(context, 23)) / 2,
				(mWidht - SystemUtils.dip2px(context, 23)) / 2);
		ImageView2Lay1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		// Right square, the same size as the left one but pinned to the parent's right edge so
		// that a gap is left between them.
		ImageView2Lay2 = new RelativeLayout.LayoutParams(
				(mWidht - SystemUtils.dip2px(context, 23)) / 2,
				(mWidht - SystemUtils.dip2px(context, 23)) / 2);
		ImageView2Lay2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
		// Backdrop behind the two squares: the full width minus 20dp, and exactly as tall as one
		// square.
		bgtwolay=new RelativeLayout.LayoutParams(
				mWidht-SystemUtils.dip2px(context, 20),
				(mWidht - SystemUtils.dip2px(context, 23)) / 2);
		
	}

	public void setisCircle(boolean isCircle) {
		this.isCircle = isCircle;
	}

	@Override
	public int getCount() {
		// Returns 0 rather than throwing if page is null.
		return page != null ? page.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// No bounds check, so a position outside page throws IndexOutOfBoundsException.
		return page.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// A row with fewer than two URLs uses the single-image layout and a row with two or more
		// uses the two-image layout. A position beyond the list also gets the single-image type.
		if (page != null && page.size() > position) {

			if (page.get(position).spliturl().length < 2) {
				return NEWS_ITEM2;
			} else {
				if (page.get(position).spliturl().length >= 2) {
					return NEWS_ITEM3;
				}
			}

		}
		return NEWS_ITEM2;
	}

	@Override
	public int getViewTypeCount() {
		// Must stay larger than the highest view type id (3); otherwise ListView rejects
		// NEWS_ITEM2.
		return 4;
	}

	/**
	 * Returns the live list, not a copy; after the next refresh the returned list no longer backs
	 * the adapter.
	 */
	public List<ResultBean> getTTData() {
		return page;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ResultBean articleData = page.get(position);
		int item_type = getItemViewType(position);
		News2View holder1 = null;
		News3View holder2 = null;
		// Two-image branch; getItemViewType picks this branch only when spliturl() has at least
		// two entries, so imageUrl[1] below is within bounds.
		if (item_type == NEWS_ITEM3) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.home_news_two, null);
				holder2 = new News3View();
				holder2.rl_twouser = (RelativeLayout) convertView.findViewById(R.id.rl_twouser);
				holder2.iv_bigone1 = (ImageView) convertView.findViewById(R.id.iv_bigtwo1);
				holder2.iv_bigone2 = (ImageView) convertView.findViewById(R.id.iv_bigtwo2);
				holder2.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder2.topiv_avatar=(ImageView) convertView.findViewById(R.id.topiv_avatar);
				holder2.tv_homeone_name = (TextView) convertView.findViewById(R.id.tv_homeone_name);
				holder2.tv_home_tittle = (TextView) convertView.findViewById(R.id.tv_home_tittle);
				holder2.tv_home_text = (TextView) convertView.findViewById(R.id.tv_home_text);
				holder2.tv_home_time = (TextView) convertView.findViewById(R.id.tv_home_time);
				holder2.tv_topname=(TextView) convertView.findViewById(R.id.tv_topname);
				holder2.bg_two=(ImageView) convertView.findViewById(R.id.bg_two);
				holder2.rl_picuser=(RelativeLayout) convertView.findViewById(R.id.rl_picuser);
				holder2.texttwoCircleFollow=(ImageView) convertView.findViewById(R.id.texttwoCircleFollow);
				holder2.tv_picnum=(TextView) convertView.findViewById(R.id.tv_picnum);

				convertView.setTag(holder2);
			} else {
				holder2 = (News3View) convertView.getTag();
			}
			holder2.tv_home_tittle.setText(articleData.title);
			// Both colours are set explicitly because a recycled row may still show the colour
			// left by a different item.
			if (articleData.isRead) {
				holder2.tv_home_tittle.setTextColor(Color.parseColor("#777777"));
			} else {
				holder2.tv_home_tittle.setTextColor(Color.parseColor("#111111"));
			}
			// An empty summary hides its view entirely; otherwise "..." is appended to the text as
			// received.
			if (TextUtils.isEmpty(articleData.summary)) {
				holder2.tv_home_text.setVisibility(View.GONE);
			} else {

				holder2.tv_home_text.setVisibility(View.VISIBLE);
				holder2.tv_home_text.setText(articleData.summary + "...");
			}
			String[] imageUrl = articleData.spliturl();
			holder2.iv_bigone1.setLayoutParams(ImageView2Lay1);
			holder2.iv_bigone2.setLayoutParams(ImageView2Lay2);
			holder2.bg_two.setLayoutParams(bgtwolay);
			// Requests a 640x480 version of each image. RGB_565 uses 2 bytes per pixel instead of
			// ARGB_8888's 4, which halves bitmap memory.
			String url = ImageLoaderManager.getImageLoaderManager(context).smallImageSrc(
					imageUrl[0], 640, 480);
			Picasso.get().load(url).config(Bitmap.Config.RGB_565)
					.into(holder2.iv_bigone1);

			String url2 = ImageLoaderManager.getImageLoaderManager(context).smallImageSrc(
					imageUrl[1], 640, 480);
			Picasso.get().load(url2).config(Bitmap.Config.RGB_565)
					.into(holder2.iv_bigone2);

			holder2.tv_home_time.setText(SystemUtils.convert2Stringtt(articleData.creatTime));

			// Type 0 and type 1 items show different header sections. For any other type value,
			// those sections keep whatever visibility the recycled view last had.
			if (articleData.type == 0) {
				holder2.tv_picnum.setVisibility(View.GONE);
				// These are reset to visible first, so that a row recycled from an item with user
				// id 100 does not stay hidden.
				holder2.rl_picuser.setVisibility(View.VISIBLE);
				holder2.bg_two.setVisibility(View.VISIBLE);
				// A non-empty source takes priority as the display name; the user's nickname is
				// used only when source is empty and user is present.
				if (TextUtils.isEmpty(articleData.source)) {
					if (articleData.user != null) {
						holder2.tv_homeone_name.setText(articleData.user.nickName);
						holder2.tv_home_time.setText(SystemUtils.convert2Stringtt(articleData.creatTime));
					}
				} else {
					holder2.tv_homeone_name.setText(articleData.source);
					holder2.tv_home_time.setText(SystemUtils.convert2Stringtt(articleData.creatTime));
				}
				if (articleData.user != null) {
					// Only a user whose id is exactly 100 hides the avatar block and backdrop for
					// type 0 items.
					if  ((articleData.user.id==100)) {
						holder2.rl_picuser.setVisibility(View.GONE);
						holder2.bg_two.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(articleData.user.avatar)
							&& articleData.user.avatar.length() > 0) {
						ImageLoaderManager.getImageLoaderManager(context).setDisplayImageSmall(
								articleData.user.avatar,
								holder2.iv_avatar,
								SystemUtils.dip2px(context, 34),
								SystemUtils.dip2px(context, 34), ImageLoaderManager.AVATAR);

						// The anonymous listener captures this bind's articleData, so a recycled
						// row opens the user of its current item, with the id passed as a string
						// extra.
						holder2.iv_avatar.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, NewOtherUserActivity.class);
								intent.putExtra("userID", String.valueOf(articleData.user.id));
								context.startActivity(intent);
							}
						});
					} else {
						holder2.iv_avatar.setImageResource(R.drawable.icon_default_avatar);
						// The listener is cleared so that a recycled row with no avatar cannot
						// open the previous item's user.
						holder2.iv_avatar.setOnClickListener(null);
					}
				}
				holder2.rl_twouser.setVisibility(View.GONE);
			} else if(articleData.type==1){
				{//图片组
					// Group items hide the type 0 avatar block and show a count equal to the
					// number of entries in splitid(); e.g. three ids display "3".
					holder2.rl_picuser.setVisibility(View.GONE);
					holder2.bg_two.setVisibility(View.GONE);   
					
					holder2.tv_picnum.setVisibility(View.VISIBLE);
					holder2.tv_picnum.setText(""+articleData.splitid().length);
					
					if (articleData.user != null) {
						holder2.rl_twouser.setVisibility(View.VISIBLE);
						// The icon is drawn from hasFollowUser, and the tag holds exactly [icon,
						// item] in that order, which is the size-2 layout followOnclikc checks for
						// and unpacks.
						setfollow(holder2.texttwoCircleFollow, articleData.hasFollowUser);
						ArrayList<Object> datafollow = new ArrayList<Object>();
						datafollow.add(holder2.texttwoCircleFollow);
						datafollow.add(articleData);
						holder2.texttwoCircleFollow.setTag(datafollow);
						holder2.texttwoCircleFollow.setOnClickListener(followOnclikc);
						
						if (!TextUtils.isEmpty(articleData.user.avatar)
								&& articleData.user.avatar.length() > 0) {
							ImageLoaderManager.getImageLoaderManager(context).setDisplayImageSmall(
									articleData.user.avatar,
									holder2.topiv_avatar,
									SystemUtils.dip2px(context, 40),
									SystemUtils.dip2px(context, 40), ImageLoaderManager.AVATAR);

							holder2.topiv_avatar.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context, NewOtherUserActivity.class);
									intent.putExtra("userID", String.valueOf(articleData.user.id));
									context.startActivity(intent);
								}
							});
						} else {
							holder2.topiv_avatar.setImageResource(R.drawable.icon_default_avatar);
						} 
						holder2.tv_topname.setText(articleData.user.nickName);
						holder2.tv_home_time.setText(SystemUtils.convert2Stringtt(articleData.creatTime));
					}else{
						// With no user, the whole follow/author header is hidden.
						holder2.rl_twouser.setVisibility(View.GONE);    
					}
				}
			}
		}else if(item_type==NEWS_ITEM2){//one
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.home_news_one, null);
				holder1 = new News2View();
				holder1.rl_oneuser=(RelativeLayout) convertView.findViewById(R.id.rl_oneuser);
				holder1.iv_bigone = (ImageView) convertView.findViewById(R.id.iv_bigone);
				holder1.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder1.tv_homeone_name = (TextView) convertView.findViewById(R.id.tv_homeone_name);
				holder1.tv_home_tittle = (TextView) convertView.findViewById(R.id.tv_home_tittle);
				holder1.tv_home_text = (TextView) convertView.findViewById(R.id.tv_home_text);
				holder1.toponeiv_avatar=(ImageView) convertView.findViewById(R.id.toponeiv_avatar);
				holder1.tv_home_time = (TextView) convertView.findViewById(R.id.tv_home_time);
				holder1.tv_onename=(TextView) convertView.findViewById(R.id.tv_onename);
				holder1.textoneCircleFollow=(ImageView) convertView.findViewById(R.id.textoneCircleFollow);
				
				holder1.rl_bgpicuser=(RelativeLayout) convertView.findViewById(R.id.rl_bgpicuser);
				holder1.iv_bgbig=(ImageView) convertView.findViewById(R.id.iv_bgbig);
				holder1.tv_picnum=(TextView) convertView.findViewById(R.id.tv_picnum);

				convertView.setTag(holder1);
			} else {
				holder1 = (News2View) convertView.getTag();
			}
			
			holder1.tv_home_tittle.setText(articleData.title);
			if (articleData.isRead) {
				holder1.tv_home_tittle.setTextColor(Color.parseColor("#777777"));
			} else {
				holder1.tv_home_tittle.setTextColor(Color.parseColor("#111111"));
			}
			if (TextUtils.isEmpty(articleData.summary)) {
				holder1.tv_home_text.setVisibility(View.GONE);
			} else {

				holder1.tv_home_text.setVisibility(View.VISIBLE);
				holder1.tv_home_text.setText(articleData.summary + "...");
			}
			String[] imageUrl = articleData.spliturl();
			
			String url = ImageLoaderManager.getImageLoaderManager(context).smallImageSrc(
					imageUrl[0], 1280, 800);
			Picasso.get().load(url).config(Bitmap.Config.RGB_565)
					.into(holder1.iv_bigone);

			holder1.tv_home_time.setText(SystemUtils.convert2Stringtt(articleData.creatTime));
			
			// Same rules as the two-image branch: type 0 shows the source or nickname block, and
			// user id 100 hides the block and backdrop.
			if (articleData.type == 0) {
				holder1.tv_picnum.setVisibility(View.GONE);
				holder1.rl_bgpicuser.setVisibility(View.VISIBLE);
				holder1.iv_bgbig.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(articleData.source)) {
					if (articleData.user != null) {
						holder1.tv_homeone_name.setText(articleData.user.nickName);
						holder1.tv_home_time.setText(SystemUtils.convert2Stringtt(articleData.creatTime));
					}
				} else {
					holder1.tv_homeone_name.setText(articleData.source);
					holder1.tv_home_time.setText(SystemUtils.convert2Stringtt(articleData.creatTime));
				}
				if (articleData.user != null) {
					if  ((articleData.user.id==100)) {
						holder1.rl_bgpicuser.setVisibility(View.GONE);
						holder1.iv_bgbig.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(articleData.user.avatar)
							&& articleData.user.avatar.length() > 0) {
						ImageLoaderManager.getImageLoaderManager(context).setDisplayImageSmall(
								articleData.user.avatar,
								holder1.iv_avatar,
								SystemUtils.dip2px(context, 34),
								SystemUtils.dip2px(context, 34), ImageLoaderManager.AVATAR);

						holder1.iv_avatar.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, NewOtherUserActivity.class);
								intent.putExtra("userID", String.valueOf(articleData.user.id));
								context.startActivity(intent);
							}
						});
					} else {
						holder1.iv_avatar.setImageResource(R.drawable.icon_default_avatar);
					}
				}
				holder1.rl_oneuser.setVisibility(View.GONE);
			}else if(articleData.type==1){
				{//图片组
					// Group item: the header that carries the follow button and a larger 40dp
					// avatar replaces the type 0 block.
					holder1.rl_bgpicuser.setVisibility(View.GONE);
					holder1.iv_bgbig.setVisibility(View.GONE);   
					
					holder1.tv_picnum.setVisibility(View.VISIBLE); 
					holder1.tv_picnum.setText(""+articleData.splitid().length);
					
					if (articleData.user != null) {
						holder1.rl_oneuser.setVisibility(View.VISIBLE);
						setfollow(holder1.textoneCircleFollow, articleData.hasFollowUser);
						ArrayList<Object> datafollow = new ArrayList<Object>();
						datafollow.add(holder1.textoneCircleFollow);
						datafollow.add(articleData);
						holder1.textoneCircleFollow.setTag(datafollow);
						holder1.textoneCircleFollow.setOnClickListener(followOnclikc);
						
						if (!TextUtils.isEmpty(articleData.user.avatar)
								&& articleData.user.avatar.length() > 0) {
							ImageLoaderManager.getImageLoaderManager(context).setDisplayImageSmall(
									articleData.user.avatar,
									holder1.toponeiv_avatar,
									SystemUtils.dip2px(context, 40),
									SystemUtils.dip2px(context, 40), ImageLoaderManager.AVATAR);

							holder1.toponeiv_avatar.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context, NewOtherUserActivity.class);
									intent.putExtra("userID", String.valueOf(articleData.user.id));
									context.startActivity(intent);
								}
							});
						} else {
							holder1.toponeiv_avatar.setImageResource(R.drawable.icon_default_avatar);
						} 
						holder1.tv_onename.setText(articleData.user.nickName);
						holder1.tv_home_time.setText(SystemUtils.convert2Stringtt(articleData.creatTime));
					}else{
						holder1.rl_oneuser.setVisibility(View.GONE);     
					}
				}
			}
			
		}
		
		// getItemViewType returns only NEWS_ITEM2 or NEWS_ITEM3, so one of the two branches above
		// always supplies this view.
		return convertView;
	}

	

	/**
	 * Fetches the first page again and replaces page. On failure page is left unchanged, but
	 * callback.success() is still called, so callers are told the load has finished either way.
	 */
	public void refresh(final MWTCallback callback) {
		if (categoryId == -99999) {
			pageNum = 1;
			CircleManager.getInstall(context).getMyFavTouTiaoList(pageNum, COUNT,
					new OnAsyncResultListener<TouTiaoResult>() {
						@Override
						public void onSuccess(TouTiaoResult reustlt) {
							page = new ArrayList<ResultBean>();
							page.clear();
							// Favourites mode reads data.list, while cursor mode reads
							// data.result; this mode does not run checkIsRead.
							page.addAll(reustlt.data.list);
							notifyDataSetChanged();
							if (callback != null)
								callback.success();
						}
						@Override
						public void onFailure(int code, String msg) {
							if (callback != null)
								callback.success();
						}

						@Override
						public void onCache(int code, TouTiaoResult reustlt) {

						}
					});

		} else {
			CircleManager.getInstall(context).getTouTiaoList(categoryId, COUNT,
					new OnAsyncResultListener<TouTiaoResult>() {
						@Override
						public void onSuccess(TouTiaoResult reustlt) {
							page = new ArrayList<ResultBean>();
							page.clear();
							page.addAll(reustlt.data.result);
							checkIsRead();
							notifyDataSetChanged();
							if (callback != null)
								callback.success();
							// Stored after the callback has run, so code inside callback.success()
							// still sees the previous cursor.
							loadMoreCursorIndex = reustlt.data.loadMoreCursorIndex;
						}

						@Override
						public void onFailure(int code, String msg) {
							if (callback != null)
								callback.success();
						}

						@Override
						public void onCache(int code, TouTiaoResult reustlt) {

						}
					});
		}
	}

	/**
	 * Appends the next page. Favourites mode advances pageNum; cursor mode sends a cursor taken
	 * from the current data.
	 */
	public void loadMore(final MWTCallback callback) {
		isLoad = true;
		if (categoryId == -99999) {

			pageNum++;
			CircleManager.getInstall(context).getMyFavTouTiaoList(pageNum, COUNT,
					new OnAsyncResultListener<TouTiaoResult>() {

						@Override
						public void onSuccess(TouTiaoResult reustlt) {
							// Copies the list before appending, so the adapter switches to a new
							// list reference here.
							page = new ArrayList<ResultBean>(page);
							page.addAll(reustlt.data.list);
							notifyDataSetChanged();
							isLoad = false;
							if (callback != null)
								callback.success();
						}

						@Override
						public void onFailure(int code, String msg) {
							pageNum--;
							isLoad = false;
							if (callback != null)
								callback.success();
						}

						@Override
						public void onCache(int code, TouTiaoResult reustlt) {

						}
					});

		} else {
			// Example: if the last item's creatTime is 5000 and no server cursor is stored, 5000
			// is sent; if loadMoreCursorIndex is 4200, 4200 is sent instead.
			if (page != null && page.size() > 0) {
				cursorIndex = page.get(page.size() - 1).creatTime;
			}
			if(loadMoreCursorIndex !=0){
				cursorIndex = loadMoreCursorIndex;
			}
			CircleManager.getInstall(context).getTouTiaoListMore(categoryId, cursorIndex, 2,
					COUNT, new OnAsyncResultListener<TouTiaoResult>() {

						@Override
						public void onSuccess(TouTiaoResult reustlt) {
							// A null or empty result appends nothing and leaves the cursor
							// unchanged, but the callback still fires.
							if (reustlt.data.result != null && reustlt.data.result.size() > 0) {
								page.addAll(reustlt.data.result);
								// checkIsRead works on a snapshot of the whole list, including the
								// items appended on this line.
								checkIsRead();
								notifyDataSetChanged();
								
								isLoad = false;
								loadMoreCursorIndex = reustlt.data.loadMoreCursorIndex;
							}
							if (callback != null)
								callback.success();
						}

						@Override
						public void onFailure(int code, String msg) {
							isLoad = false;
							if (callback != null)
								callback.success();
						}

						@Override
						public void onCache(int code, TouTiaoResult reustlt) {

						}
					});
		}
	}

	/**
	 * Copies page so the loop is unaffected if page is replaced meanwhile. The copy holds the same
	 * ResultBean objects, so setting isRead is seen by the rows. The Thread is used only as a
	 * Runnable: FutureTask calls its run() on the pool, and it is never started itself.
	 */
	public void checkIsRead() {
		if (page != null) {
			final List<ResultBean> items = new ArrayList<ResultBean>(page);
			Thread thread = new Thread() {
				@Override
				public void run() {
					super.run();
					for (int i = 0; i < items.size(); i++) {
						long id = items.get(i).id;
						if (TTNewsIdDao.getTTNewsIdDao(context).queryById(id)) {
							items.get(i).isRead = true;
						}

					}
					// Sends message 0 so that the redraw happens on mHandler's thread rather than
					// on the pool thread.
					mHandler.sendEmptyMessage(0);
				}

			};
			FutureTask<Object> future = new FutureTask<Object>(thread, null);
			ThreadPoolManager.getInstance().execute(future, 500);
		}
	}

	/**
	 * Refreshes unconditionally and passes no callback.
	 */
	public void refreshIfNeeded() {
		refresh(null);
	}



	/**
	 * Does nothing while autoSlidingPagerView is null; the same holds for stopAutoScroll.
	 */
	public void startAutoScroll() {
		if (autoSlidingPagerView != null) {
			autoSlidingPagerView.startAutoScroll();
		}
	}

	public void stopAutoScroll() {
		if (autoSlidingPagerView != null) {
			autoSlidingPagerView.stopAutoScroll();
		}
	}

	private MWTAutoSlidingPagerView autoSlidingPagerView;

	
	/**
	 * Switches the like icon and text colour together so the two always show the same state.
	 */
	private void setLikeBackgroud(ImageView v, TextView tv_liketext, boolean isLike) {
		if (isLike) {
			v.setImageResource(R.drawable.ic_cicle_liket);
			tv_liketext.setTextColor(Color.parseColor("#ed4956"));
		} else {
			v.setImageResource(R.drawable.ic_cicle_likef);
			tv_liketext.setTextColor(Color.parseColor("#666666"));
		}

	}

	/**
	 * Expects the clicked view's tag to be a ResultBean. The user name and title fall back to
	 * fixed placeholder strings, and sharing happens only when coverUrl is non-null, using the
	 * first image URL and first id. Any exception is caught and printed.
	 */
	OnClickListener shareOnclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				if (umengShareUtils != null) {
					ResultBean circleItem = (ResultBean) v.getTag();
					String UserName = circleItem.user.nickName;
					if (TextUtils.isEmpty(UserName)) {
						UserName = "全景用户";
					}
					String productname = circleItem.title;
					if (TextUtils.isEmpty(productname)) {
						productname = "暂无";
					}

					if (circleItem.coverUrl != null) {
						String imageuLStr = null;
						String URLStr = null;

						imageuLStr = circleItem.spliturl()[0];

						URLStr = UmengShareUtils.getTargetUrl(0, circleItem.id + "", "",
								circleItem.splitid()[0] + "");
						umengShareUtils.shareContentImageUri(UserName, productname, imageuLStr,
								URLStr);

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	/**
	 * Filters fast double taps, then requires a logged-in user who has a user name. The tag must
	 * be a 3-element list of [TextView, ImageView, ResultBean]. The like state is flipped and
	 * drawn before the request is sent and is not changed back when the request fails.
	 */
	OnClickListener likeOnclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!SystemUtils.isFastDoubleClick()) {
				if (!MWTUserManager.getInstance().isLoaded()) {

					TiplandingDialogUtil.loadMessage(context,
							context.getResources().getString(R.string.loaded_is_like));
					return;
				}
				if (!MWTUserManager.getInstance().isUserName()) {
					TiplandingDialogUtil.CheckUserName(context);
					return;
				}
				ArrayList<Object> dataList = (ArrayList<Object>) v.getTag();
				boolean isNotNull = dataList != null & dataList.size() == 3;
				if (isNotNull) {
					TextView tv_liketity = (TextView) dataList.get(0);
					ImageView imageView = (ImageView) dataList.get(1);
					ResultBean circleItem = (ResultBean) dataList.get(2);
					if (!circleItem.hasLiked) {
						setLikeBackgroud(imageView, tv_liketity, true);
						// Inside this branch hasLiked is false, so the ternary sets it to true.
						circleItem.hasLiked = circleItem.hasLiked ? false : true;
						CircleManager.getInstall(context).getLike(circleItem.id,
								new OnAsyncHttpResultListener() {

									public void onSuccess(String content) {
										Gson gson = new Gson();
										try {
											// The response code is passed to ResetTicketService
											// whatever its value; a malformed body is caught and
											// printed.
											SmsCodeData result = gson.fromJson(content,
													SmsCodeData.class);
											// 签名失效重连
											ResetTicketService.getInstall(context)
													.getResetTicket(result.code,
															new MWTCallback() {

																@Override
																public void success() {

																}

																@Override
																public void failure(MWTError error) {

																}
															});
											boolean success = result.success;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									public void onFailure(int statusCode, String content) {

									}

									public void onCache(int statusCode, String content) {

									}

								});
					} else {// 取消喜欢
						setLikeBackgroud(imageView, tv_liketity, false);
						circleItem.hasLiked = circleItem.hasLiked ? false : true;
						CircleManager.getInstall(context).getCacelLike(circleItem.id,
								new OnAsyncHttpResultListener() {

									public void onSuccess(String content) {
										Gson gson = new Gson();
										try {
											SmsCodeData result = gson.fromJson(content,
													SmsCodeData.class);
											// 签名失效重连
											ResetTicketService.getInstall(context)
													.getResetTicket(result.code,
															new MWTCallback() {

																@Override
																public void success() {

																}

																@Override
																public void failure(MWTError error) {

																}
															});
											boolean success = result.success;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									public void onFailure(int statusCode, String content) {

									}

									public void onCache(int statusCode, String content) {

									}

								});

					}

				}
			}
		}
	};

	/**
	 * true shows the followed icon and false shows the follow icon; both getView and followOnclikc
	 * redraw through this state.
	 */
	private void setfollow(ImageView textviewFo, boolean mode) {
		if (mode) {
			textviewFo.setImageResource(R.drawable.icon_followed);

		} else {
			textviewFo.setImageResource(R.drawable.icon_following);

		}

	}
	
	/**
	 * Copies the user's fields into the follow request; the nickname is written to both nickName
	 * and nickname.
	 */
	private ImageDetailLikeData to(ResultBean.UserBean user) {
		ImageDetailLikeData data = new ImageDetailLikeData();
		data.type = user.type;
		data.id = user.id;
		data.hasFollowed = user.hasFollowed;
		data.nickName = user.nickName;
		data.avatar = user.avatar;
		data.nickname = user.nickName;
		return data;
	}
	
	/**
	 * Uses the same tap and login checks as likeOnclick, with a 2-element tag of [icon, item]. The
	 * icon and hasFollowUser change at once; only a failed follow reverts the flag and redraws,
	 * while a failed unfollow leaves the new state.
	 */
	OnClickListener followOnclikc = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!SystemUtils.isFastDoubleClick()) {
				if (!MWTUserManager.getInstance().isLoaded()) {
					TiplandingDialogUtil.loadMessage(context, "请登录后使用该能");
					return;
				}
				{
					if (!MWTUserManager.getInstance().isUserName()) {
						TiplandingDialogUtil.CheckUserName(context);
						return;
					}
				}
				ArrayList<Object> dataList = (ArrayList<Object>) v.getTag();
				boolean isNotNull = dataList != null & dataList.size() == 2;
				if (isNotNull) {
					ResultBean circleItem = (ResultBean) dataList.get(1);
					ImageView iview = (ImageView) dataList.get(0);
					if (!circleItem.hasFollowUser) {// 没关注图片组所有者
						iview.setImageResource(R.drawable.icon_followed);
						circleItem.hasFollowUser = circleItem.hasFollowUser ? false : true;
						MyFriendManager.getInstall().getFollow(context,
								to(circleItem.user),
								new OnAsyncResultListener<ImageDetailLikeData>() {

									@Override
									public void onSuccess(ImageDetailLikeData reustlt) {
										
									}

									@Override
									public void onFailure(int code, String msg) {
										circleItem.hasFollowUser = false;
										notifyDataSetChanged();
										
									}

									@Override
									public void onCache(int code, ImageDetailLikeData reustlt) {
										
									}

								});
					} else {// 取消关注图片组所有者
						iview.setImageResource(R.drawable.icon_following);
						circleItem.hasFollowUser = circleItem.hasFollowUser ? false : true;

						MyFriendManager.getInstall().getCacelFollow(
								context,
								to(circleItem.user),
								new OnAsyncResultListener<ImageDetailLikeData>() {

									@Override
									public void onSuccess(ImageDetailLikeData reustlt) {
										
									}
							
									@Override
									public void onFailure(int code, String msg) {
										
									}

									@Override
									public void onCache(int code, ImageDetailLikeData reustlt) {
									}

								});
					}
					// Rebinds every row, so any other row showing the same item also redraws its
					// icon from the updated hasFollowUser.
					notifyDataSetChanged();
				}
			}

		}

	};
	

	

	/**
	 * Holder for home_news_one rows (NEWS_ITEM2), cached in the row's tag.
	 */
	private class News2View {
		ImageView iv_bigone;
		ImageView iv_avatar;
		TextView tv_homeone_name;
		TextView tv_home_tittle;
		TextView tv_home_text;
		ImageView toponeiv_avatar;
		TextView tv_home_time;
		TextView tv_onename;
		ImageView textoneCircleFollow;
		
		ImageView iv_bgbig;
		RelativeLayout rl_bgpicuser;
		
		RelativeLayout rl_oneuser;
		TextView tv_picnum;
	}
	
	/**
	 * Holder for home_news_two rows (NEWS_ITEM3); the two image fields receive the left and right
	 * square layout params.
	 */
	private class News3View {
		ImageView iv_bigone1;
		ImageView iv_bigone2;
		ImageView iv_avatar;
		ImageView topiv_avatar;
		TextView tv_homeone_name;
		TextView tv_home_tittle;
		TextView tv_home_text;
		TextView tv_topname;
		TextView tv_home_time;
		RelativeLayout rl_twouser;
		
		ImageView bg_two;
		RelativeLayout rl_picuser;
		
		ImageView texttwoCircleFollow;
		
		TextView tv_picnum;
	}
}

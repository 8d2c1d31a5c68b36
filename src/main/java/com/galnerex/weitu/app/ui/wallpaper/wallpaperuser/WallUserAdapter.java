/*
 * Backs a grid of one user's wallpaper images and routes taps on them to other screens. getView
 * builds each cell through a view holder, sizes it from the screen dimensions and loads its
 * picture with Picasso. A tap on a cell wraps that item and the owner set through setUser into an
 * ImageInfoModel, then opens ActivityViewPageImageInfo. setmCircleListData fills or extends the
 * shared list mpics, which getCount, getItem and getView read. The other members act on
 * CircleListData items: moreClick builds a popup through initmorepop and then shows it with
 * showmorePop, PresentClick and the popup's first button open a present flow or the viewer, and
 * the video methods hand views to VideoLoadUtils.
 */
package com.galnerex.weitu.app.ui.wallpaper.wallpaperuser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalmevik.ui.ChatActivity;
import com.google.gson.Gson;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.ImageInfoModel;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.service.ActivityDetailData;
import com.galnerex.weitu.app.ui.Video.MediaHelp;
import com.galnerex.weitu.app.ui.Video.VideoLoadUtils;
import com.galnerex.weitu.app.ui.Video.VideoSuperPlayer;
import com.galnerex.weitu.app.ui.asset.ActivityViewPageImageInfo;
import com.galnerex.weitu.app.ui.enjoyplaying.OnPresentListener;
import com.galnerex.weitu.app.ui.user.UpLoadPictureActivity;
import com.galnerex.weitu.app.utils.ImageDownload;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class WallUserAdapter extends BaseAdapter {

	
	private Context mContext;
	private PopupWindow pop;
	private View popView;
	private OnPresentListener onPresentListener;
	/**
	 * Static, so one flag is shared by every instance of this adapter; the present paths set it to
	 * true and nothing in this class sets it back.
	 */
	public static boolean isPresent = false;
	private ActivityDetailData activityDetailData;
	/**
	 * Read once, when the adapter is built; a later change of the logged-in user does not show up
	 * here.
	 */
	private int myUserId = 0;
	public boolean isPlaying;
	/**
	 * The value -1 means nothing is playing; wifiVideo and VideoOnclick store the position being
	 * played before the list is refreshed.
	 */
	public int indexPostion = -1;
	private PopupWindow morePop;
	private View popmoreView;
	/**
	 * Picks which content entry the edit button in initPop acts on; nothing in this class changes
	 * it from 0, so the first entry is the one edited.
	 */
	private int asposition = 0;
	public final static String Tag = "CircleAdapter";
	/**
	 * Owner attached to every image opened from a cell; the cell click reads user.id straight
	 * away, so setUser must run before any cell can be tapped.
	 */
	private ImageDetailLikeData user;

	public void setUser(ImageDetailLikeData user) {
		this.user = user;
	}

	/**
	 * Created inline and only ever cleared or appended to, so the field itself is never null.
	 */
	private ArrayList<CircleCommentContentData> mpics = new ArrayList<CircleCommentContentData>();

	public WallUserAdapter(Context context) {
		mContext = context;
		myUserId = MWTUserManager.getInstance().getmCurrentUserId();
		
	}


	@Override
	public int getCount() {
		return mpics == null ? 0 : mpics.size();
	}


	@Override
	public Object getItem(int position) {
		return mpics != null ? mpics.get(position) : null;
	}


	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup viewGroup) {
		final CircleCommentContentData data;
		Holde holde;
		// Holder pattern: a new cell gets its ImageView looked up once and kept in the tag, and a
		// recycled cell gets it back from the tag instead of searching again.
		if (convertview == null) {
			holde = new Holde();
			convertview = View.inflate(mContext, R.layout.wallpaperclassitem, null);
			holde.iv_imglistitem = (ImageView) convertview.findViewById(R.id.iv_imglistitem);
			convertview.setTag(holde);
		} else {
			holde = (Holde) convertview.getTag();
		}
	
			data = mpics.get(position);

			// Three columns share the screen width minus 24dp of gutter; for example, on a 1080px
			// screen where dip2px turns 24dp into 72px, each cell is (1080 - 72) / 3 = 336px wide.
			int widths = (SystemUtils.getScreenWidth(mContext) - SystemUtils.dip2px(mContext, 24))/3;
			
			// The height is a third of the screen height, not the width, so cells are usually not
			// square; RelativeLayout params are set, so the item's parent in wallpaperclassitem is
			// expected to be a RelativeLayout.
			holde.iv_imglistitem.setLayoutParams(new RelativeLayout.LayoutParams(widths, SystemUtils.getScreenHeight(mContext)/3));


		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory at the
		// cost of transparency.
		Picasso.get().load(data.url).config(Bitmap.Config.RGB_565).into(holde.iv_imglistitem);
			
			holde.iv_imglistitem.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					int userId = user.id;
							if (data != null) {
								// The loop body runs exactly once; it writes the owner's id onto
								// the list entry itself, so the entry in mpics is changed too.
								for (int j = 0; j < 1; j++) {
									data.userId = userId;

								}
								// The model holds only the tapped item plus a map from user id to
								// user, so the viewer gets a single-image list.
								ImageInfoModel imageInfoModel = new ImageInfoModel();
								ArrayList<CircleCommentContentData> listdata = new ArrayList<CircleCommentContentData>();
								HashMap<Long, ImageDetailLikeData> users = new HashMap<Long, ImageDetailLikeData>();
								imageInfoModel.setDatas(listdata);
								imageInfoModel.setUsers(users);
								imageInfoModel.setSourceType(0);
								for (int j = 0; j < 1; j++) {
									ArrayList<CircleCommentContentData> mdata_source = new ArrayList<CircleCommentContentData>();
									mdata_source.add(data);
									// The string built from an int is never empty, so only the
									// user null test can turn this branch off.
									if (!TextUtils.isEmpty("" + userId) && user != null) {
										users.put(Long
												.parseLong("" + userId), user);
									}

									listdata.addAll(mdata_source);
								}

								Intent intent = new Intent(mContext, ActivityViewPageImageInfo.class);
								// Passing the model as an extra only compiles if ImageInfoModel is
								// Serializable or Parcelable; the receiving screen reads it back
								// under the key DATAINFO.
								intent.putExtra("DATAINFO", imageInfoModel);
								// The key is spelled "postion" and the receiving screen must read
								// the same spelling; the value is the adapter position of the
								// tapped cell.
								intent.putExtra("postion", position);
								mContext.startActivity(intent);
							}
					

				}
			});
		

		return convertview;
	}

	


	/**
	 * A 1dp padding on every side lets the yellow background show through as a thin border around
	 * the image.
	 */
	public void setBackgroudPaddingt(ImageView imageView) {
		imageView
				.setPadding(SystemUtils.dip2px(mContext, 1), SystemUtils.dip2px(mContext, 1), SystemUtils.dip2px(mContext, 1), SystemUtils.dip2px(mContext, 1));
		imageView.setBackgroundResource(R.color.new_light_yellow);
	}


	/**
	 * Type 1 replaces the contents, any other type appends; e.g. 9 items followed by a type 2 call
	 * with 9 more gives 18, then a type 1 call with 9 gives 9; a null list argument throws in
	 * addAll.
	 */
	public void setmCircleListData(int type, ArrayList<CircleCommentContentData> mpics) {
		if (type == 1) {
			this.mpics.clear();
			this.mpics.addAll(mpics);
		} else {
			this.mpics.addAll(mpics);
		}
		notifyDataSetChanged();
	}

	class Holde {
		ImageView iv_imglistitem; 
 
	}
	private UmengShareUtils umengShareUtils;

	public void setUmengShareUtils(UmengShareUtils umengShareUtils) {
		this.umengShareUtils = umengShareUtils;

	}
	/**
	 * Gson maps the JSON fields onto ActivityDetailData; malformed JSON throws
	 * JsonSyntaxException.
	 */
	public ActivityDetailData Json2Activity(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, ActivityDetailData.class);
	}


	/**
	 * Same steps as VideoOnclick.onClick without hiding a clicked view; the earlier player is
	 * released before the new view is set up, and the final refresh lets rows rebind with the new
	 * indexPostion and isPlaying.
	 */
	public void wifiVideo(String url, ImageView progressBar, ImageView mPlayBtnView, VideoSuperPlayer mSuperVideoPlayer, int position) {
		MediaHelp.release();
		indexPostion = position;
		isPlaying = true;
		progressBar.setVisibility(View.VISIBLE);
		setLoadanim(progressBar);
		VideoLoadUtils.getInstall(mContext).setView(mPlayBtnView, mSuperVideoPlayer, progressBar, url);
		VideoLoadUtils.getInstall(mContext).showVideo();
		notifyDataSetChanged();
	}

	private void setLoadanim(ImageView imageView) {
		// Fades between 10% and full opacity: 500ms up, 500ms down, repeating until the animation
		// is cleared.
		AlphaAnimation anim = new AlphaAnimation(0.1f, 1f);
		anim.setDuration(500); // 时间
		anim.setRepeatCount(Animation.INFINITE); // 执行次数
		anim.setRepeatMode(Animation.REVERSE); // 回退效果
		imageView.setAnimation(anim);
		anim.start();
	}

	/**
	 * Each row's listener keeps its own url, position and views, so one class serves every video
	 * row.
	 */
	class VideoOnclick implements OnClickListener {
		private String url;
		private int position;
		ImageView progressBar;
		ImageView mPlayBtnView;
		VideoSuperPlayer mSuperVideoPlayer;

		public VideoOnclick(String url, ImageView progressBar, ImageView mPlayBtnView, VideoSuperPlayer mSuperVideoPlayer, int position) {
			this.url = url;
			this.position = position;
			this.progressBar = progressBar;
			this.mSuperVideoPlayer = mSuperVideoPlayer;
			this.mPlayBtnView = mPlayBtnView;
		}

		@Override
		public void onClick(View v) {
			// Hides the clicked play control while the loading pulse shows on progressBar.
			v.setVisibility(View.GONE);
			MediaHelp.release();
			indexPostion = position;
			isPlaying = true;
			progressBar.setVisibility(View.VISIBLE);
			setLoadanim(progressBar);
			VideoLoadUtils.getInstall(mContext).setView(mPlayBtnView, mSuperVideoPlayer, progressBar, url);
			VideoLoadUtils.getInstall(mContext).showVideo();
			notifyDataSetChanged();
		}

	}

	/**
	 * 初始化底部Pop
	 *
	 * @param circleItem
	 */
	private void initPop(final CircleListData circleItem) {
		// The popup and its view are stored in fields so that the listeners below can dismiss it.
		popView = View.inflate(mContext, R.layout.deletepciclepop, null);// 获取pop布局界面
		// The popup is created non-focusable and then made focusable just below, so the later
		// setting is the one in effect.
		pop = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, false); // 创建popupWindow并设置默认为不会弹出框，
		// On older Android versions a PopupWindow only closes on an outside touch when it has a
		// background drawable.
		pop.setBackgroundDrawable(new BitmapDrawable());// 设置PopupWindow弹出窗体的背景
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);// 设置非PopupWindow区域可触摸
		pop.setContentView(popView);
		RelativeLayout parent = (RelativeLayout) popView.findViewById(R.id.parent);
		Button bt1 = (Button) popView.findViewById(R.id.item_popupwindows_del);
		// The delete button of this shared layout is relabelled as an edit action.
		bt1.setText("编辑");
		Button bt2 = (Button) popView.findViewById(R.id.item_popupwindows_cancel);
		// 监听消失事件
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != pop) {
					pop.dismiss();
				}
			}
		});

		bt1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (circleItem != null) {
					// The bounds check stops get from throwing when asposition is past the end of
					// the content list.
					if (asposition < circleItem.getCircleCommentContentDatas().size()) {
						long assertId = circleItem.getCircleCommentContentDatas().get(asposition).id;
						String url = circleItem.getCircleCommentContentDatas().get(asposition).url;
						// Type 2 is the only type that editorMyImageInfo acts on.
						editorMyImageInfo(2, assertId, url);
					}
					pop.dismiss();
				} else {
					pop.dismiss();
				}

			}
		});

		bt2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != pop) {
					pop.dismiss();
				}

			}
		});
	}

	/**
	 * 编辑图片
	 *
	 * @param assertType
	 * @param assertId
	 * @param url 
	 */
	private void editorMyImageInfo(int assertType, long assertId, String url) {
		// Any other type does nothing.
		if (assertType == 2) {
			Intent editorIntent = new Intent(mContext, UpLoadPictureActivity.class);
			// The asset id is sent as a string, so the upload screen must read it with
			// getStringExtra.
			editorIntent.putExtra("ARG_ASSETID", "" + assertId);
			editorIntent.putExtra("ARG_PARAM_TYPE", assertType);
			editorIntent.putExtra("imageEditor", true);
			editorIntent.putExtra("IMAGEURL", url);
			mContext.startActivity(editorIntent);
		}

	}

	/**
	 * Each call builds a new popup and replaces morePop and popmoreView, so showmorePop must run
	 * after this method to show the current item's menu.
	 */
	private void initmorepop(final int position, final CircleListData circleItem) {
		popmoreView = View.inflate(mContext, R.layout.cicle_morepop, null);// 获取pop布局界面
		morePop = new PopupWindow(popmoreView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); // 创建popupWindow并设置默认为不会弹出框，
		LinearLayout layout1 = (LinearLayout) popmoreView.findViewById(R.id.ll_popup);
		morePop.setBackgroundDrawable(new BitmapDrawable());// 设置PopupWindow弹出窗体的背景
		morePop.setFocusable(true);
		morePop.setOutsideTouchable(true);// 设置非PopupWindow区域可触摸

		RelativeLayout parent = (RelativeLayout) popmoreView.findViewById(R.id.parent);
		Button bt1 = (Button) popmoreView.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) popmoreView.findViewById(R.id.item_popupwindows_Photo);
		Button bt4 = (Button) popmoreView.findViewById(R.id.bt_down);
		Button bt3 = (Button) popmoreView.findViewById(R.id.item_popupwindows_cancel);
		Button bt_del = (Button) popmoreView.findViewById(R.id.bt_del);
		Button bt_talk = (Button) popmoreView.findViewById(R.id.bt_talk);
		LinearLayout ll_takeimg = (LinearLayout) popmoreView.findViewById(R.id.ll_takeimg);
		LinearLayout ll_down = (LinearLayout) popmoreView.findViewById(R.id.ll_down);
		LinearLayout ll_report = (LinearLayout) popmoreView.findViewById(R.id.ll_report);
		LinearLayout ll_del = (LinearLayout) popmoreView.findViewById(R.id.ll_del);
		LinearLayout ll_talk = (LinearLayout) popmoreView.findViewById(R.id.ll_talk);
		// The take-image row shows only for types 1, 2 and 4.
		if (circleItem.type == 1 || circleItem.type == 2 ||circleItem.type == 4) {
			ll_takeimg.setVisibility(View.VISIBLE);
		} else {
			ll_takeimg.setVisibility(View.GONE);
		}
		// 当前登录用户自己的照片：隐藏举报，显示删除
		if (circleItem.userId == MWTUserManager.getInstance().getmCurrentUserId()) {

			// This runs after the type check, so it wins: a type 2 item owned by the current user
			// still has take-image hidden, and delete is shown in place of report and chat.
			ll_takeimg.setVisibility(View.GONE);
			ll_report.setVisibility(View.GONE);
			ll_del.setVisibility(View.VISIBLE);
			ll_talk.setVisibility(View.GONE);
		} else {
			ll_talk.setVisibility(View.VISIBLE);
		}

		// 屏蔽 “保存图片”
		ll_down.setVisibility(View.GONE);

		// 监听消失事件
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				morePop.dismiss();
			}
		});

		 bt1.setOnClickListener(new OnClickListener() {

		 @Override
		 public void onClick(View v) {
		
			 if (circleItem != null && circleItem.getCircleCommentContentDatas() != null && circleItem.user != null) {
				 // Types 2 and 4 go to the present callback when a listener is set; type 1 opens
				 // the viewer with all of the item's images.
				 if ((circleItem.type== 2||circleItem.type== 4) && onPresentListener != null) {
					 isPresent = true;
					 onPresentListener.onPresentListener(circleItem.user.id);
				 } else if (circleItem.type == 1) {
					 int userId = circleItem.user.id;
					 if (circleItem != null) {
						 // Writes the owner's id onto every content entry before they are copied
						 // into the viewer model.
						 for (int j = 0; j < circleItem.getCircleCommentContentDatas().size(); j++) {
							 CircleCommentContentData cdatas = circleItem.getCircleCommentContentDatas().get(j);
							 cdatas.userId = userId;
						 }
						 ImageInfoModel imageInfoModel = new ImageInfoModel();
						 ArrayList<CircleCommentContentData> listdata = new ArrayList<CircleCommentContentData>();
						 HashMap<Long, ImageDetailLikeData> users = new HashMap<Long, ImageDetailLikeData>();
						 imageInfoModel.setDatas(listdata);
						 imageInfoModel.setUsers(users);
						 imageInfoModel.setSourceType(0);
						 for (int j = 0; j < 1; j++) {
							 ArrayList<CircleCommentContentData> mdata_source = circleItem
									 .getCircleCommentContentDatas();

							 if (!TextUtils.isEmpty("" + userId) && circleItem.user != null) {
								 users.put(Long
										 .parseLong("" + userId), circleItem.user);
							 }

							 listdata.addAll(mdata_source);
						 }

						 Intent intent = new Intent(mContext, ActivityViewPageImageInfo.class);
						 intent.putExtra("DATAINFO", imageInfoModel);
						 // Present tells the viewer that it was opened from this flow rather than
						 // from a plain cell tap.
						 intent.putExtra("Present", true);
						 intent.putExtra("postion", position);
						 mContext.startActivity(intent);
					 }
				 }
				 morePop.dismiss();
			 }
		 }
		 });
		bt2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				morePop.dismiss();
			}
		});

		bt3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				morePop.dismiss();

			}
		});
		bt4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// position is used as an index into the content list, so it must be in range; type
				// 4 items are never downloaded.
				if (circleItem.getCircleCommentContentDatas() != null && circleItem.getCircleCommentContentDatas().get(position) != null && circleItem.type != 4) {
					String imageUri = circleItem.getCircleCommentContentDatas().get(position).url;

					if (!TextUtils.isEmpty(imageUri)) {
						ImageDownload.performDownload(mContext, imageUri);
					}
				}
				morePop.dismiss();

			}
		});
		bt_talk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chat screen opens even without a user; the userId extra is added only when
				// one is present.
				Intent intent = new Intent(mContext, ChatActivity.class);
				ImageDetailLikeData user = circleItem.user;
				if (user != null) {
					intent.putExtra("userId", "" + user.id);
				}
				mContext.startActivity(intent);

				morePop.dismiss();

			}
		});
	}

	private void showmorePop() {

		// A freshly inflated layout serves only as the anchor that showAtLocation uses to place
		// the popup at the bottom.
		View parentView = View.inflate(mContext, R.layout.fragment_new_circle, null);
		// The slide-in animation starts on the content before the popup window appears.
		popmoreView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
		morePop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

	}

	OnClickListener moreClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The view id is used as the item's position and the tag must hold its CircleListData,
			// so whoever attaches this listener must set both.
			final int id = v.getId();
			final CircleListData circleItem = (CircleListData) v.getTag();

			initmorepop(id, circleItem);

			showmorePop();

		}
	};
	/**
	 * 赠送图片点击头像监听
	 */
	OnClickListener PresentClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same branching as the first popup button, but it runs directly without a popup and
			// uses the view id as the position.
			final CircleListData circleItem = (CircleListData) v.getTag();
			final int id = v.getId();
			if (circleItem != null && circleItem.getCircleCommentContentDatas() != null && circleItem.user != null) {
				if ((circleItem.type== 2||circleItem.type== 4) && onPresentListener != null) {
					isPresent = true;
					onPresentListener.onPresentListener(circleItem.user.id);
				}else if (circleItem.type == 1) {
					int userId = circleItem.user.id;
					if (circleItem != null) {
						for (int j = 0; j < circleItem.getCircleCommentContentDatas().size(); j++) {
							CircleCommentContentData cdatas = circleItem.getCircleCommentContentDatas().get(j);
							cdatas.userId = userId;
						}
						ImageInfoModel imageInfoModel = new ImageInfoModel();
						ArrayList<CircleCommentContentData> datas = new ArrayList<CircleCommentContentData>();
						HashMap<Long, ImageDetailLikeData> users = new HashMap<Long, ImageDetailLikeData>();
						imageInfoModel.setDatas(datas);
						imageInfoModel.setUsers(users);
						imageInfoModel.setSourceType(0);
						for (int j = 0; j < 1; j++) {
							ArrayList<CircleCommentContentData> mdata_source = circleItem.getCircleCommentContentDatas();

							if (!TextUtils.isEmpty("" + userId) && circleItem.user != null) {
								users.put(Long
										.parseLong("" + userId), circleItem.user);
							}

							datas.addAll(mdata_source);
						}

						Intent intent = new Intent(mContext, ActivityViewPageImageInfo.class);
						intent.putExtra("DATAINFO", imageInfoModel);
						intent.putExtra("Present", true);
						intent.putExtra("postion", id);
						mContext.startActivity(intent);
					}
				}
			}

		}
	};

	/**
	 * The listener receives the user id when a type 2 or type 4 item is tapped; until it is set,
	 * those taps do nothing.
	 */
	public void setPresentListener(OnPresentListener onPresentListener) {
		this.onPresentListener = onPresentListener;

	}

}

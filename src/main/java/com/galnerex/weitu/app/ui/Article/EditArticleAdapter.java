/*
 * Backs the list of article blocks being edited: text blocks and picture blocks (type 1). Each row
 * can add a block, edit its text or picture, delete it with a collapse animation, or swap places
 * with a neighbour through a slide animation. Edits go to other screens through static fields: the
 * target position and mode are set, then EditTextActivity or LocalAlbumActivity is started, and
 * those screens read the fields back. A delete or swap changes the list only when its animation
 * ends; the adapter then refreshes and sends a saveContent broadcast. A receiver registered at
 * construction marks a failed picture, and writeArticles serializes the blocks to a private file.
 */
package com.galnerex.weitu.app.ui.Article;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.MWTConfig;
import com.galnerex.weitu.app.model.ArticleSaveModel;
import com.galnerex.weitu.app.model.ArticleTempModel;
import com.galnerex.weitu.app.ui.photo.Bimp;
import com.galnerex.weitu.app.ui.photo.ImageItem;
import com.galnerex.weitu.app.ui.photo.ImageSaveItem;
import com.galnerex.weitu.app.ui.user.LocalAlbumActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lcsky.SVProgressHUD;

public class EditArticleAdapter extends BaseAdapter {
	/**
	 * How many more pictures may be picked, set to 30 minus the current picture count just before
	 * the album opens; for example, 27 pictures give 3.
	 */
	static public int COUNT;
	/**
	 * Row index that the next text or picture edit applies to, set just before the edit screen
	 * starts.
	 */
	public static int POSITION;
	/**
	 * 区分添加还是修改
	 */
	public static int ADDORMODIFY;
	/**
	 * 区分文字还是图片
	 */
	public static int TEXTORPIC;
	/**
	 * Action of the broadcast that ShowErrorImageBroadcast listens for; ERRORINDEX names its int
	 * extra.
	 */
	public static final String SHOWERRORBROADCAST = ".app.ui.Article.EditArticleAdapter.SHOWERRORBROADCAST";
	public static final String ERRORINDEX = "errorIndex";
	/**
	 * The constructor replaces this with the caller's list, so removals and swaps made here change
	 * the caller's list as well.
	 */
	private ArrayList<ArticleTempModel> articles = new ArrayList<ArticleTempModel>();
	private Context mContext;
	private boolean isUp = false;
	/**
	 * Last row view built for each position, filled by getView and read back to find the neighbour
	 * row to animate during a swap.
	 */
	public HashMap<Integer, View> viewHashMap = new HashMap<Integer, View>();
	public ListView mLvListView;
	/**
	 * Index carried by the most recent error broadcast.
	 */
	int errorImage = 0;
	/**
	 * Static, so each new adapter replaces this reference with its own receiver.
	 */
	public static ShowErrorImageBroadcast showErrorImageBroadcast;
	final public static String MYARTICLE_FILENAME = "MyArticles.dat";

	/**
	 * Registers the error-image receiver on the given context, so error broadcasts reach this
	 * adapter from construction on.
	 */
	public EditArticleAdapter(Context context, ArrayList<ArticleTempModel> articles, ListView lv_articles) {

		this.mContext = context;
		this.articles = articles;
		this.mLvListView = lv_articles;
		registBroadcast();
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final Holder holder;
		// 每次都重新生成行视图，不复用 convertView
		if (true) {
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.item_article_edit, null);
			holder.layout_editArea = (RelativeLayout) convertView.findViewById(R.id.layout_editArea);
			holder.layout_edit = (RelativeLayout) convertView.findViewById(R.id.layout_edit);
			holder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
			holder.iv_editText = (ImageView) convertView.findViewById(R.id.iv_editText);
			holder.iv_editPic = (ImageView) convertView.findViewById(R.id.iv_editPic);
			holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			holder.iv_up = (ImageView) convertView.findViewById(R.id.iv_up);
			holder.iv_down = (ImageView) convertView.findViewById(R.id.iv_down);
			holder.layout_up = (RelativeLayout) convertView.findViewById(R.id.layout_up);
			holder.layout_down = (RelativeLayout) convertView.findViewById(R.id.layout_down);
			holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_error = (TextView) convertView.findViewById(R.id.tv_error);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final View dlView = convertView;
		setViewMap(position, dlView);
		// Empty content shows a prompt instead; EditTextActivity treats that same prompt as empty
		// text when it comes back as the old text.
		if (!TextUtils.isEmpty(articles.get(position).content)) {
			holder.tv_text.setText("" + articles.get(position).content);
		} else {
			holder.tv_text.setText("点击添加文字");
		}
		// A missing imageItem, or an edit-article item with no path, shows the text icon. An
		// edit-article item with a path is loaded by Picasso from a 480x480 small-image URL. Any
		// other item shows its own decoded bitmap.
		if (articles.get(position).imageItem != null) {
			if (articles.get(position).imageItem.isEditArtcle) {
				if (TextUtils.isEmpty(articles.get(position).imageItem.imagePath)) {
					holder.iv_pic.setImageResource(R.drawable.icon_articletext);
				} else {
					String url = ImageLoaderManager.getImageLoaderManager(mContext).smallImageSrc(articles.get(position).imageItem.imagePath, 480, 480);
					Picasso.get().load(url).placeholder(R.drawable.icon_default).config(Bitmap.Config.RGB_565).into(holder.iv_pic);

				}
			} else {
				holder.iv_pic.setImageBitmap(articles.get(position).imageItem.getBitmap());
			}

		} else {
			holder.iv_pic.setImageResource(R.drawable.icon_articletext);
		}
		// The error label is only touched when there is an imageItem, so text rows keep the
		// layout's default visibility.
		if (articles.get(position).imageItem != null) {
			if (articles.get(position).imageItem.isError) {
				holder.tv_error.setVisibility(View.VISIBLE);
			} else {
				holder.tv_error.setVisibility(View.GONE);
			}
		}

		// Tapping add swaps the add button for the edit toolbar, and tapping the edit area swaps
		// them back.
		holder.iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.iv_add.setVisibility(View.GONE);
				holder.layout_edit.setVisibility(View.VISIBLE);
			}
		});

		holder.layout_editArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.iv_add.setVisibility(View.VISIBLE);
				holder.layout_edit.setVisibility(View.GONE);
			}
		});

		holder.iv_editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 0/0 means a new text block is added at this position, so no old text is
				// sent.
				POSITION = position;
				ADDORMODIFY = 0;
				TEXTORPIC = 0;
				Intent intent = new Intent(mContext, EditTextActivity.class);
				mContext.startActivity(intent);
			}
		});

		holder.iv_editPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (SystemUtils.isFastDoubleClick()) {
					return;
				}
				// Counts picture blocks (type 1) so the article holds at most 30 pictures.
				int pic_count = 0;
				for (int i = 0; i < articles.size(); i++) {
					if (articles.get(i).type == 1) {
						pic_count++;
					}
				}
				if (pic_count >= 30) {
					SVProgressHUD.showInViewWithoutIndicator(mContext, "最多选取30张图片", 2000);
					return;
				} else {
					// Clears any earlier album selection so the picker starts empty; sourceInfo 3
					// goes with the add-picture mode 0/1.
					Bimp.tempSelectBitmap.clear();
					POSITION = position;
					ADDORMODIFY = 0;
					TEXTORPIC = 1;
					COUNT = 30 - pic_count;
					Intent intent = new Intent(mContext, LocalAlbumActivity.class);
					intent.putExtra("title", "图片编辑");
					intent.putExtra("com.galnerex.sourceInfo", 3);
					mContext.startActivity(intent);
				}

			}
		});
		// 添加修改文字
		holder.tv_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 1/0 means this block's text is replaced. The shown text, which may be the
				// prompt, goes along as OLDTEXT.
				POSITION = position;
				ADDORMODIFY = 1;
				TEXTORPIC = 0;
				String oldText = holder.tv_text.getText().toString();
				Intent intent = new Intent(mContext, EditTextActivity.class);
				intent.putExtra("OLDTEXT", oldText);
				mContext.startActivity(intent);
			}
		});

		holder.iv_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only edit-article pictures with a path can be replaced; mode 1/1 and sourceInfo
				// 4 send the album to modify this position.
				if (articles.get(position).imageItem != null && articles.get(position).imageItem.isEditArtcle) {
					if (!TextUtils.isEmpty(articles.get(position).imageItem.imagePath)) {
						Bimp.tempSelectBitmap.clear();
						POSITION = position;
						ADDORMODIFY = 1;
						TEXTORPIC = 1;
						Intent intent = new Intent(mContext, LocalAlbumActivity.class);
						intent.putExtra("title", "图片编辑");
						intent.putExtra("com.galnerex.sourceInfo", 4);
						mContext.startActivity(intent);
					}
				}
			}
		});

		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SystemUtils.hideKeyboard(mContext, mLvListView);
				// The last remaining block can't be deleted; otherwise a confirm dialog leads to
				// delete.
				if (articles.size() > 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(mContext.getResources().getString(R.string.alertDialog_tip));
					builder.setPositiveButton(mContext.getResources().getString(R.string.alertDialog_positive), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removal happens only when the 500 ms collapse ends, and the save
							// broadcast is sent then.
							delete(dlView, position);
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(mContext.getResources().getString(R.string.alertDialog_negative), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else {
					SVProgressHUD.showInViewWithoutIndicator(mContext, "内容不能为空哦亲", 2000);
				}

			}
		});

		holder.layout_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moving up needs a row above. If that row's view is not in viewHashMap, only this
				// row slides before the swap.
				if (position != 0) {
					View v1 = getPositonView(position - 1);
					translationDownAnimRun(position, dlView, v1);
				} else {
					SVProgressHUD.showInViewWithoutIndicator(mContext, "已是置顶", 2000);
				}
			}
		});

		holder.layout_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moving down needs a row below. If that row's view is not in viewHashMap, only
				// this row slides before the swap.
				if (position != articles.size() - 1) {
					View v1 = getPositonView(position + 1);
					translationUpAnimRun(position, dlView, v1);

				} else {
					SVProgressHUD.showInViewWithoutIndicator(mContext, "已是最后", 2000);
				}
			}
		});
		return convertView;
	}

	private void setViewMap(int postion, View view) {
		viewHashMap.put(postion, view);
	}

	private View getPositonView(int postion) {
		return viewHashMap.get(postion);
	}

	/**
	 * Collapses the row, and when the animation ends removes the block at index, refreshes the
	 * list, asks the activity to save, and clears the row's animation.
	 */
	private void delete(final View v, final int index) {

		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				articles.remove(index);
				Holder tag = (Holder) v.getTag();
				notifyDataSetChanged();
				Intent intent = new Intent();
				intent.setAction("com.galnerex.weitu.app.ui.Article.EditArticleActivity.saveContent");
				mContext.sendBroadcast(intent);
				v.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		};
		collapse(v, al);
	}

	/**
	 * 上移动画
	 */

	public ObjectAnimator translationUpAnim(View view) {
		// Returns an unstarted animator that slides the view up by its measured height; a 200px
		// row goes from 0 to -200. The caller sets the duration and starts it.
		ObjectAnimator animator = new ObjectAnimator();
		animator.setPropertyName("translationY");
		animator.setTarget(view);
		int height = view.getMeasuredHeight();
		animator.setFloatValues(0, -height);
		return animator;
	}

	/**
	 * 下移动画
	 */

	public ObjectAnimator translationDownAnim(View view) {
		// Returns an unstarted animator that slides the view down by its measured height; a 200px
		// row goes from 0 to 200.
		ObjectAnimator animator = new ObjectAnimator();
		animator.setPropertyName("translationY");
		animator.setTarget(view);
		int height = view.getMeasuredHeight();
		animator.setFloatValues(0, height);
		return animator;
	}

	/**
	 * 上下交换
	 */

	public void translationDownAnimRun(final int position, View movingView, View neighbourView) {
		// Moves the block at position up one place. This row slides up while the row above slides
		// down over 500 ms. On end, entries position and position-1 swap, the list refreshes, and
		// saveContent is broadcast. Needs position >= 1, which the up button checks.
		ObjectAnimator movingAnimator = translationUpAnim(movingView);
		AnimatorSet bouncer = new AnimatorSet();
		if (neighbourView != null) {
			ObjectAnimator neighbourAnimator = translationDownAnim(neighbourView);
			bouncer.play(movingAnimator).with(neighbourAnimator);
		} else {
			bouncer.play(movingAnimator);
		}
		bouncer.setDuration(500);
		bouncer.start();
		bouncer.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				ArticleTempModel temp = articles.get(position);
				articles.set(position, articles.get(position - 1));
				articles.set(position - 1, temp);
				notifyDataSetChanged();
				Intent intent = new Intent();
				intent.setAction("com.galnerex.weitu.app.ui.Article.EditArticleActivity.saveContent");
				mContext.sendBroadcast(intent);
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});

	}

	/**
	 * 下上交换
	 */

	public void translationUpAnimRun(final int position, View movingView, View neighbourView) {
		// Moves the block at position down one place with the mirror-image animation, then swaps
		// entries position and position+1. Needs position below the last index, which the down
		// button checks.
		ObjectAnimator movingAnimator = translationDownAnim(movingView);
		AnimatorSet bouncer = new AnimatorSet();
		if (neighbourView != null) {
			ObjectAnimator neighbourAnimator = translationUpAnim(neighbourView);
			bouncer.play(movingAnimator).with(neighbourAnimator);
		} else {
			bouncer.play(movingAnimator);
		}
		bouncer.setDuration(500);
		bouncer.start();
		bouncer.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				ArticleTempModel temp = articles.get(position);
				articles.set(position, articles.get(position + 1));
				articles.set(position + 1, temp);
				notifyDataSetChanged();
				Intent intent = new Intent();
				intent.setAction("com.galnerex.weitu.app.ui.Article.EditArticleActivity.saveContent");
				mContext.sendBroadcast(intent);
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});
	}

	/**
	 * Views of one row, looked up once in getView and stored as the row's tag.
	 */
	class Holder {
		RelativeLayout layout_editArea;
		RelativeLayout layout_edit;
		ImageView iv_add;
		ImageView iv_editText;
		ImageView iv_editPic;
		ImageView iv_delete;
		RelativeLayout layout_up;
		RelativeLayout layout_down;
		ImageView iv_up;
		ImageView iv_down;
		ImageView iv_pic;
		TextView tv_text;
		TextView tv_error;
	}

	/**
	 * Replaces every block when isClear is true and otherwise appends, then refreshes the list.
	 */
	public void notify(List<ArticleTempModel> add, boolean isClear) {
		if (isClear) {
			articles.clear();
			articles.addAll(add);
		} else {
			articles.addAll(add);
		}
		notifyDataSetChanged();
	}

	// 删除动画
	private void collapse(final View v, Animation.AnimationListener al) {
		// Shrinks the row's height linearly from its measured height over 500 ms; a 300px row is
		// 150px at the halfway point. At the final frame the row is hidden instead of set to
		// height zero.
		final int initialHeight = v.getMeasuredHeight();
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}

		};

		if (al != null) {
			anim.setAnimationListener(al);
		}
		anim.setDuration(500);
		v.startAnimation(anim);

	}

	/**
	 * description 写入本地
	 */
	public void writeArticles(ArrayList<ArticleTempModel> articles) {
		// Overwrites MyArticles.dat with a serialized list of save models that keep each block's
		// type and content, plus image id and path for pictures. A type 1 block must have an
		// imageItem. Write errors are only printed.
		File file = new File(mContext.getFilesDir(), MYARTICLE_FILENAME);

		if (file.exists()) {
			file.delete();
		}
		ArrayList<ArticleSaveModel> saveArticles = new ArrayList<ArticleSaveModel>();
		for (int i = 0; i < articles.size(); i++) {
			ArticleSaveModel articleSaveModel = new ArticleSaveModel();
			articleSaveModel.type = articles.get(i).type;
			articleSaveModel.content = articles.get(i).content;
			if (articleSaveModel.type == 1) {
				ImageItem imageItem = articles.get(i).imageItem;
				ImageSaveItem imageSaveItem = new ImageSaveItem();
				imageSaveItem.imageId = imageItem.imageId;
				imageSaveItem.imagePath = imageItem.imagePath;
				articleSaveModel.imageItem = imageSaveItem;
			}
			saveArticles.add(articleSaveModel);
		}

		try {
			FileOutputStream fos = MWTConfig.getInstance().getContext().openFileOutput(MYARTICLE_FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(saveArticles);
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 图片压缩
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		// Reads only the bounds first, then decodes with the smallest power-of-two sample size
		// that brings both sides to 500 or less. For example, 2000x1500 fails at i=0 and i=1 and
		// passes at i=2 (500x375), so inSampleSize is 4.
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));

		// 获取图片的宽高
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();

		// 计算缩放比例
		int i = 0;
		Bitmap bitmap = null;
		while (true) {
			if (options.outWidth >> i <= 500 && options.outHeight >> i <= 500) {
				in = new BufferedInputStream(new FileInputStream(new File(path)));
				options.inSampleSize = (int) Math.pow(2.0D, i);
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				break;
			}
			i += 1;
		}
		return bitmap;
	}

	/** 接收显示错误图片广播 注册 广播 */
	private void registBroadcast() {
		// Registers this adapter's receiver for SHOWERRORBROADCAST on mContext.
		showErrorImageBroadcast = new ShowErrorImageBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SHOWERRORBROADCAST);
		mContext.registerReceiver(showErrorImageBroadcast, intentFilter);
	}

	/** 接收显示错误图片广播 注册 接收广播 */
	class ShowErrorImageBroadcast extends BroadcastReceiver {
		private ShowErrorImageBroadcast() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The error index is 2 above the picture's order among picture blocks, so index 3
			// marks the second picture. A missing extra gives 0, which matches no picture, and
			// nothing is marked.
			errorImage = intent.getIntExtra(ERRORINDEX, 0);
			int position = 0;
			for (int i = 0; i < articles.size(); i++) {
				if (articles.get(i).type == 1) {
					if (position == errorImage - 2) {
						articles.get(i).imageItem.isError = true;
						break;
					}
					position++;
				}

			}
			notifyDataSetChanged();
		}
	}
}

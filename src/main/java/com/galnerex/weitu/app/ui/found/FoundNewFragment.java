/*
 * Shows an article feed split by category: a ViewPager of six FoundNewSubFragment pages under a
 * row of six tab headers, plus a button that opens a publish menu. onCreateView binds the views
 * and starts getCategory, whose async success callback fills categoryList, builds the page list,
 * attaches the adapter and selects the first tab. Tab clicks move the pager, and page changes
 * recolour the headers and log a statistic through switcthSelected. A double tap on the tab bar
 * scrolls the list of the page named by index back to the top. The publish menu checks login, then
 * resumes a saved draft, starts a new story from the local album, or opens the user's article
 * list.
 */
package com.galnerex.weitu.app.ui.found;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrotia.android.iconicdroid.IconicFontDrawable;
import com.elrotia.android.iconicdroid.icon.FontAwesomeIcon;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.StatisticsManger;
import com.galnerex.weitu.app.model.MWTRestManager;
import com.galnerex.weitu.app.protocol.service.Category;
import com.galnerex.weitu.app.protocol.service.MWTArticleService;
import com.galnerex.weitu.app.protocol.service.MWTNewArticleCategory;
import com.galnerex.weitu.app.ui.Article.EditArticleActivity;
import com.galnerex.weitu.app.ui.Article.MyArticlesActivity;
import com.galnerex.weitu.app.ui.photo.Bimp;
import com.galnerex.weitu.app.ui.user.LocalAlbumActivity;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FoundNewFragment extends Fragment implements View.OnClickListener{

  private static final String TAG = "FoundNewFragment";


  private LinearLayout new_back;
  private RelativeLayout homeTab;
  private ViewPager mFoundViewpager;
  private MyPagerAdapter adapter;
  private LinearLayout mfoundRight;
  /**
   * Pages in pager order: position 0 is the all-categories page, and positions 1 to 5 map to
   * categoryList entries 0 to 4. Null until the category request succeeds.
   */
  private ArrayList<FoundNewSubFragment> foundNewSubFragments;

  private Context mContext;


  // 是否是页面活动时状态
  public static boolean isAPPOpen;
  /**
   * Static and reassigned on every onCreateView; switcthSelected relies on it being set before the
   * first page selection.
   */
  public static StatisticsManger mStatisticsManger;
  /**
   * Last selected page as a 1-based number (page 0 gives 1), written by switcthSelected and sent
   * in the statistic tag.
   */
  public static int type = 0;

  private ArrayList<Integer> categoryIds;
  /**
   * Server categories with any entry named 新闻 removed; entry i here backs pager page i+1.
   */
  private List<MWTNewArticleCategory> categoryList;


  /**
   * Stores the feed id under ARG_PARAM_FEEDID; onCreateView reads only the CATEGORY key from the
   * same bundle.
   */
  public static FoundNewFragment newInstance(String feedID) {
    FoundNewFragment fragment = new FoundNewFragment();
    Bundle args = new Bundle();
    args.putString("ARG_PARAM_FEEDID", feedID);
    fragment.setArguments(args);
    return fragment;
  }
  /**
   * Category name passed in the arguments under CATEGORY; becomes null when the bundle lacks that
   * key.
   */
  private String Acategory="";

  private TextView actionBarAllTitle,actionBarTwoTitle,actionBarThreeTitle,actionBarFourTitle,actionBarFiveTitle,actionBarSixTitle;
  private TextView actionBarAllLine,actionBarTwoLine,actionBarThreeLine,actionBarFourLine,actionBarFiveOneLine,actionBarSixOneLine;
  /**
   * The six header titles in page order, so entry i belongs to pager position i.
   */
  private ArrayList<TextView> titleTexts;
  public FoundNewFragment() {
    // Public static flag, set when an instance is constructed and cleared in onDestroy.
    isAPPOpen=true;
  }

  private MenuItem addMenuItem;
  private  static  int MENU_PHOTO = 1;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

  }
  /**
   * Double-tap state for the tab bar: clickCount counts touch-downs in the current pair, and
   * firClick/secClick hold their times in milliseconds.
   */
  private int clickCount=0;
  private long firClick,secClick;
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_again_new_found, container, false);
    mContext = this.getActivity();
    mStatisticsManger = StatisticsManger.getInstall(mContext);
    Bundle bundle = getArguments();
    if (bundle != null) {
      Acategory = bundle.getString("CATEGORY");
    }
    new_back= (LinearLayout) rootView.findViewById(R.id.new_home_infornation);
    new_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Sends a broadcast instead of navigating; a receiver registered for this action must do
        // the work.
        Intent intent=new Intent("com.galnerex.weitu.app.ui.found.back");
        mContext.sendBroadcast(intent);
      }
    });
    homeTab= (RelativeLayout) rootView.findViewById(R.id.new_home_tab);
    mFoundViewpager = (ViewPager) rootView.findViewById(R.id.found_viewpager);
    mfoundRight = (LinearLayout) rootView.findViewById(R.id.new_found_collect);
    // getCategory returns at once and the pager is filled later in its callback, so the header
    // views bound next already exist when switcthSelected first touches them.
    getCategory();
    initActionBar(rootView);  //初始化控件
    homeTab.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
      // Only ACTION_DOWN counts, so one tap adds one. Example: downs at 0 ms and 600 ms give 600 <
      // 1000 and scroll to the top. Downs at 0 ms and 1500 ms do not, and the counter resets, so
      // the third down starts a new pair.
      if(event.getAction()==MotionEvent.ACTION_DOWN){
        clickCount++;
        if(clickCount==1){
          firClick=System.currentTimeMillis();
        }else if(clickCount==2){
          secClick = System.currentTimeMillis();
          // 双击标签栏时回到列表顶部
          if (secClick - firClick < 1000 && foundNewSubFragments != null) {
            // index is written only by header clicks in onClick, so this picks the page of the
            // last clicked header. foundNewSubFragments stays null until the categories load,
            // hence the null check.
            foundNewSubFragments.get(index).foundListView.getRefreshableView().setSelection(0);
          }

          clickCount=0;
          firClick=0;
          secClick=0;
        }
      }
                              // Consumes every touch on the tab bar.
                              return true;
                          }
                      });

    return rootView;
  }

  /**
   * Registers this fragment as the click handler of the six header cells and keeps their title and
   * underline views. The titles are filled later by swicthFront, once categoryList exists.
   */
  private void initActionBar(View v){

    RelativeLayout actionBarAll = (RelativeLayout) v.findViewById(R.id.action_bar_all);
    actionBarAll.setOnClickListener(this);

    RelativeLayout actionBarTwo = (RelativeLayout) v.findViewById(R.id.action_bar_two);
    actionBarTwo.setOnClickListener(this);

    RelativeLayout actionBarThree = (RelativeLayout) v.findViewById(R.id.action_bar_three);
    actionBarThree.setOnClickListener(this);

    RelativeLayout actionBarFour = (RelativeLayout) v.findViewById(R.id.action_bar_four);
   actionBarFour.setOnClickListener(this);

    RelativeLayout actionBarFive = (RelativeLayout) v.findViewById(R.id.action_bar_five);
    actionBarFive.setOnClickListener(this);

    RelativeLayout actionBarSix = (RelativeLayout) v.findViewById(R.id.action_bar_six);
    actionBarSix.setOnClickListener(this);


    actionBarAllTitle = (TextView) v.findViewById(R.id.action_bar_all_title);
    actionBarTwoTitle = (TextView) v.findViewById(R.id.action_bar_two_title);
    actionBarThreeTitle = (TextView) v.findViewById(R.id.action_bar_three_title);
    actionBarFourTitle = (TextView) v.findViewById(R.id.action_bar_four_title);
    actionBarFiveTitle = (TextView) v.findViewById(R.id.action_bar_five_title);
    actionBarSixTitle = (TextView) v.findViewById(R.id.action_bar_six_title);

    titleTexts = new ArrayList<TextView>();
    titleTexts.add(actionBarAllTitle);
    titleTexts.add(actionBarTwoTitle);
    titleTexts.add(actionBarThreeTitle);
    titleTexts.add(actionBarFourTitle);
    titleTexts.add(actionBarFiveTitle);
    titleTexts.add(actionBarSixTitle);

    actionBarAllLine  = (TextView) v.findViewById(R.id.action_bar_all_line);
    actionBarTwoLine  = (TextView) v.findViewById(R.id.action_bar_two_line);
    actionBarThreeLine  = (TextView) v.findViewById(R.id.action_bar_three_line);
    actionBarFourLine  = (TextView) v.findViewById(R.id.action_bar_four_line);
    actionBarFiveOneLine  = (TextView) v.findViewById(R.id.action_bar_five_line);
    actionBarSixOneLine  = (TextView) v.findViewById(R.id.action_bar_six_line);


  }

  /**
   * Keeps the header highlight in step with swipes as well as tab clicks, since setCurrentItem
   * also fires onPageSelected when the page changes.
   */
  ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageSelected(int position) {
      switcthSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
  };


  // 选择状态显示
  private void switcthSelected(int position) {
    // Example: position 2 gives type 3, logs the tag f|3, and position-1 = 1 selects the third
    // header.
    type=position+1;
    mStatisticsManger.addStatist("click", "f|"+type, null);

    // Cases -1 to 4 cover positions 0 to 5; any other position changes no header.
    switch (position-1) {
      case -1:
        swicthFront(actionBarAllTitle,actionBarAllLine);
        break;

      case 0:
        swicthFront(actionBarTwoTitle,actionBarTwoLine);
        break;

      case 1:
        swicthFront(actionBarThreeTitle,actionBarThreeLine);
        break;

      case 2:
        swicthFront(actionBarFourTitle,actionBarFourLine);
        break;

      case 3:
        swicthFront(actionBarFiveTitle,actionBarFiveOneLine);
        break;

      case 4:
        swicthFront(actionBarSixTitle,actionBarSixOneLine);
        break;

    }

  }

  /**
   * Sets all six underlines to GONE and all titles to black before marking the chosen pair, so
   * exactly one tab stays highlighted. Every call also rewrites the titles: entry 0 is fixed, and
   * entries 1 to 5 come from categoryList, which therefore must hold at least five items.
   */
  private void swicthFront(TextView textTitle,TextView textLine) {
    actionBarAllLine.setVisibility(View.GONE);
    actionBarTwoLine.setVisibility(View.GONE);
    actionBarThreeLine.setVisibility(View.GONE);
    actionBarFourLine.setVisibility(View.GONE);
    actionBarFiveOneLine.setVisibility(View.GONE);
    actionBarSixOneLine.setVisibility(View.GONE);

    textLine.setVisibility(View.VISIBLE);

    actionBarAllTitle.setTextColor(getResources().getColor(R.color.black));
    actionBarTwoTitle.setTextColor(getResources().getColor(R.color.black));
    actionBarThreeTitle.setTextColor(getResources().getColor(R.color.black));
    actionBarFourTitle.setTextColor(getResources().getColor(R.color.black));
    actionBarFiveTitle.setTextColor(getResources().getColor(R.color.black));
    actionBarSixTitle.setTextColor(getResources().getColor(R.color.black));

    for (int i = 0; i < titleTexts.size(); i++) {

      if(i==0){

        titleTexts.get(i).setText("全部");

      }else {

        titleTexts.get(i).setText(categoryList.get(i-1).name);
      }
    }

    textTitle.setTextColor(getResources().getColor(R.color.WTRedColor));


  }

// 获取文章类别并初始化分页
  public void getCategory() {
  MWTRestManager restManager = MWTRestManager.getInstance();
  MWTArticleService articleService = restManager.create(MWTArticleService.class);
  // The call is asynchronous and both callbacks run later.
  articleService.fetchMWTUserArticleCategory(new Callback<Category>() {
    @Override
    public void success(Category category, Response response) {
      categoryList= new ArrayList<MWTNewArticleCategory>();
      categoryList.addAll(category.data);
      for (int i = 0 ; i < categoryList.size(); i++){
        // Drops categories named 新闻 so they get no page of their own.
        if (categoryList.get(i).name.equals("新闻")){
          categoryList.remove(i);
        }
      }

        // Order matters: initFragement must fill foundNewSubFragments before MyPagerAdapter is
        // constructed, because the adapter reads the list size once, at construction.
        initFragement();
        mFoundViewpager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));

        mFoundViewpager.setOnPageChangeListener(myOnPageChangeListener);
        // Keeps up to three pages on each side of the current one alive, so switching between
        // nearby tabs reuses loaded pages instead of recreating them.
        mFoundViewpager.setOffscreenPageLimit(3);
        mFoundViewpager.setCurrentItem(0);
        mfoundRight.setOnClickListener(foundrightOnclic);
        // Highlights the first header and fills the header titles, which are set nowhere else.
        switcthSelected(0);
        //“新闻”类别已从列表中去掉，这里直接跳到第二页
        if("新闻".equals(Acategory)){
          mFoundViewpager.setCurrentItem(1);
          switcthSelected(1);
        }
    }

    // Nothing is set up on failure: the pager keeps no adapter and the right-hand button gets no
    // listener.
    @Override
    public void failure(RetrofitError error) {

    }
  });

  }
  //初始化各类别的子页面
  private void initFragement() {
    foundNewSubFragments  = new ArrayList<FoundNewSubFragment>();
    // Always builds six pages to match the six headers. Page 0 uses id -1 for all categories and
    // page i uses categoryList entry i-1, so fewer than five categories raises
    // IndexOutOfBoundsException.
    for (int i = 0; i < 6; i++) {
      String categoryName = "";
      int categoryId = -1;
      if(i==0){
        categoryName="全部";
        categoryId=-1;
      }else{

        categoryId = categoryList.get(i-1).id;
        categoryName = categoryList.get(i-1).name;
      }
      FoundNewSubFragment foundNewSubFragment = FoundNewSubFragment.newInstance("no", categoryId, categoryName);
      foundNewSubFragments.add(foundNewSubFragment);
    }


  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }
/**
 * Page picked by the last header click, read by the double-tap handler.
 */
int index=0;
  @Override
  public void onClick(View v) {

    // Each header id maps to its pager position and records that position in index; onPageSelected
    // then updates the highlight.
    switch (v.getId()) {

      case R.id.action_bar_all:
        index=0;
        mFoundViewpager.setCurrentItem(0);
        break;

      case R.id.action_bar_two:
        index=1;
        mFoundViewpager.setCurrentItem(1);
        break;

      case R.id.action_bar_three:
        index=2;
        mFoundViewpager.setCurrentItem(2);
        break;

      case R.id.action_bar_four:
        index=3;
        mFoundViewpager.setCurrentItem(3);
        break;

      case R.id.action_bar_five:
        index=4;
        mFoundViewpager.setCurrentItem(4);
        break;

      case R.id.action_bar_six:
        index=5;
        mFoundViewpager.setCurrentItem(5);
        break;



    }

  }
  /**
   * ViewPager适配器
   *
   */
  public class MyPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Read once when the adapter is built, so later changes to the list do not change the page
     * count.
     */
    private int mCount = foundNewSubFragments.size();

    public MyPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      return foundNewSubFragments.get(position);
    }

    @Override
    public int getCount() {
      return mCount;
    }

    /**
     * Removes the page fragment through its own FragmentManager in a separate commit, then lets
     * the base class do its own removal and state saving.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      FragmentManager manager = ((Fragment) object).getFragmentManager();
      FragmentTransaction trans = manager.beginTransaction();
      trans.remove((Fragment) object);
      trans.commit();
      super.destroyItem(container, position, object);
    }
  }



  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    IconicFontDrawable iconDrawable = new IconicFontDrawable(getActivity());
    iconDrawable.setIcon(FontAwesomeIcon.COG);
    iconDrawable.setIconColor(getResources().getColor(R.color.table_title_black));

    //右边按钮
    //setHasOptionsMenu必须
    addMenuItem = menu.add(Menu.NONE, MENU_PHOTO, 2,"");
    // With an empty title and a null icon, the always-shown action item has no visible content.
    addMenuItem.setIcon(null).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
  }

@Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }
  private View.OnClickListener foundrightOnclic = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      goEditorInfo();
    }
  };
  @Override
  public void onDestroy() {
    super.onDestroy();

    isAPPOpen=false;
  }
  private PopupWindow pop;
  private View popView;

  /**
   * Goes on only when pleaseLoad returns false. initPop rebuilds the popup on every call, and the
   * popup slides in from the bottom of this fragment's root view.
   */
  private void goEditorInfo() {
    if(!TiplandingDialogUtil.pleaseLoad(mContext, "请登录发布图片故事")){

      initPop();
    View rootview = getView();
    popView.startAnimation(AnimationUtils.loadAnimation(mContext,
        R.anim.activity_translate_in));
    pop.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

  }

  /**
   * 初始化popupwindow
   */
  @SuppressWarnings("deprecation")
  public void initPop() {

    // A new PopupWindow replaces the field on each call, so pop and popView always refer to the
    // latest menu.
    pop = new PopupWindow(mContext);

    popView = getActivity().getLayoutInflater().inflate(
        R.layout.item_popupwindows, null);
    final LinearLayout ll_popup = (LinearLayout) popView
        .findViewById(R.id.ll_popup);

    pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

    // A non-null background, together with focusable and outside-touchable, lets touches outside
    // the popup and the back key close it.
    pop.setBackgroundDrawable(new BitmapDrawable());
    pop.setFocusable(true);
    pop.setOutsideTouchable(true);
    pop.setContentView(popView);

    RelativeLayout parent = (RelativeLayout) popView.findViewById(R.id.parent);
    Button bt1 = (Button) popView
        .findViewById(R.id.item_popupwindows_camera);
    Button bt2 = (Button) popView
        .findViewById(R.id.item_popupwindows_Photo);
    Button bt3 = (Button) popView
        .findViewById(R.id.item_popupwindows_cancel);
    bt1.setText("发布图文故事");
    bt2.setText("我的故事列表");
    // A tap on the layout's outer area dismisses the menu the same way the cancel button does.
    parent.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        pop.dismiss();
        ll_popup.clearAnimation();
      }
    });
    bt1.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        writeStory();

        pop.dismiss();
        ll_popup.clearAnimation();
      }
    });
    bt2.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent(mContext, MyArticlesActivity.class);
        startActivity(intent);
        pop.dismiss();
        ll_popup.clearAnimation();
      }
    });

    bt3.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        pop.dismiss();

        ll_popup.clearAnimation();
      }
    });

  }

  public void writeStory() {
    // Clears Bimp.tempSelectBitmap before either path below starts, for both a resumed draft and a
    // new story.
    Bimp.tempSelectBitmap.clear();
    // Draft file in the app's internal files directory; whether it exists alone decides which path
    // is taken.
    final File f = new File(mContext.getFilesDir(), "MyArticles.dat");
    // 存在未完成的草稿时询问是否继续编辑
    if(f.exists()){
      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      builder.setMessage(mContext.getResources().getString(R.string.alertContinueDialog_tip));
      builder.setPositiveButton(mContext.getResources().getString(R.string.alertDialog_positive),
          new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          Intent intent = new Intent(mContext, EditArticleActivity.class);
          // Opens the editor with ISFROMFILE set to 1 while the draft file is kept.
          intent.putExtra("ISFROMFILE", 1);
          startActivity(intent);
          dialog.dismiss();
        }
      });
      builder.setNegativeButton(mContext.getResources().getString(R.string.alertDialog_negative),
          new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Declining deletes the draft before starting a fresh story, so the dialog does not
          // appear next time unless a new draft file is written.
          f.delete();
          Intent intent = new Intent(mContext, LocalAlbumActivity.class);
          intent.putExtra("title", "发布图文故事");
          intent.putExtra("com.galnerex.sourceInfo", 0);
          startActivity(intent);
          dialog.dismiss();
        }
      });
      builder.create().show();
    }else{
      // No draft: goes straight to the album picker with the same extras as the discard path.
      Intent intent = new Intent(mContext, LocalAlbumActivity.class);
      intent.putExtra("title", "发布图文故事");
      intent.putExtra("com.galnerex.sourceInfo", 0);
      startActivity(intent);
    }

  }

}

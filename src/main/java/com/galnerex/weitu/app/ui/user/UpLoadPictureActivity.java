/*
 * Collects a title, address, tags, categories and privacy and compression switches for pictures,
 * then either publishes newly chosen pictures or saves or deletes an existing one. onCreate reads
 * the intent extras, which choose between editing an existing asset (mImageEdtor) and uploading
 * the pictures held in Bimp.tempSelectBitmap. Some uploads upload the files through
 * ImageUploadUtils, then uploadUtilsListener calls postImage, which builds a JSON batch with
 * listToJson and posts it to the activity, activity-part, topic or circle endpoint; success ends
 * in releaseSuccess, which broadcasts and finishes. Other uploads save the data with
 * CicleWriteObject, hand it to UpLoadPicService and finish at once. The tag list (mlocalTaglist
 * with its views in tagBeanMap), the category list and the uploadBoooleanClick guard are shared by
 * all these paths.
 */
package com.galnerex.weitu.app.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.common.MWTUtils;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTAssetManager;
import com.galnerex.weitu.app.protocol.AvaterData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.NewAssertUploadResult;
import com.galnerex.weitu.app.protocol.PicCategoryData;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.ActivityService;
import com.galnerex.weitu.app.protocol.service.ActivityUploadPictureResult;
import com.galnerex.weitu.app.protocol.service.PicCategoryResult;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.galnerex.weitu.app.ui.activity.part.PartDetailActivity;
import com.galnerex.weitu.app.ui.bean.ImageUploadItem;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.photo.Bimp;
import com.galnerex.weitu.app.ui.photo.PictureUtil;
import com.galnerex.weitu.app.ui.photo.PublicWay;
import com.galnerex.weitu.app.ui.photo.Res;
import com.galnerex.weitu.app.utils.CicleWriteObject;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.ImageUploadUtils;
import com.galnerex.weitu.app.utils.OnImageUploadUtilsListener;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.UMengUpPicture;
import com.galnerex.weitu.app.utils.UpLoadPicService;
import com.galnerex.weitu.app.widget.FlowLayout;
import com.galnerex.weitu.app.widget.ScrollGridView;
import com.xinlan.imageeditlibrary.editimage.AppManager;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lcsky.SVProgressHUD;

/**
 * Screen for publishing or editing picture information. Its mode and upload target are fixed by
 * the intent extras read in getIntentExa.
 */
public class UpLoadPictureActivity extends MWTBase2Activity{

    /**
     * Adapter for the selected-picture grid. It is created only in upload mode, by setUpLoadData.
     */
    private GridAdapter mAdapter;

    private ScrollGridView mUploadGridView;
    private Context mContext;

    /**
     * Intent extra key for a boolean that limits the grid to a single cell. The same flag is
     * forwarded when the picture browser is opened.
     */
    public static final String UPONLY = "uponly";

    /**
     * Intent extra key. When true, the grid's add cell opens LocalAlbumActivity with a fresh
     * intent instead of the add-picture flow.
     */
    public static final String PHOTOGRAPH = "photograph";
    /**
     * Static counter that is reset to 0 before each upload starts.
     */
    private static int PHOTONUM = 0;
    private EditText mUpLoadAdress;

    private boolean photographflag = false;

    /**
     * Broadcast action sent by sendUploadPicutreBroast after a circle upload.
     */
    public static final String UPLOADPICTURESUCCESS = "com.quanjign.UPLOADPICTURESUCCESS";

    /**
     * Broadcast action sent after an activity upload. It carries mActivityUploadResult under the
     * "result" key.
     */
    public static final String UPLOADACTIVITYPICTURESUCCESS = "com.galnerex.UPLOADActivityPICTURESUCCESS";

    /**
     * Broadcast action sent after the picture information has been saved in editor mode.
     */
    public static final String EDITORIMAGE = "com.galnerex.editorImage";

    /**
     * Broadcast action sent after the picture has been deleted.
     */
    public static final String DELETEIMAGE = "com.galnerex.deleteimage";


    /**
     * Second broadcast action that sendUploadPicutreBroast sends, right after
     * UPLOADPICTURESUCCESS.
     */
    public static final String SETONEPAGE = "com.galnerex.weitu.app.ui.user.SETONEPAGE";
    /**
     * True when an event id came in with the intent. It takes precedence over isUploadTopic in
     * uploadPhoto and postImage.
     */
    private boolean isUploadActivity;
    /**
     * True when a topic id came in with the intent. It is used only when isUploadActivity is
     * false.
     */
    private boolean isUploadTopic;

    public static final String UPLOADTOPICPICTURESUCCESS = "com.galnerex.UPLOADTopicPICTURESUCCESS";

    /**
     * Initial description text from the "pictittle" extra. It is copied into the title field by
     * initLayoutId.
     */
    private String tittle;


    /**
     * Extra key set to true on the UPLOADPICTURESUCCESS broadcast.
     */
    public static final String ISSHOWWINDOW = "ISSHOWWINDOW";

    /**
     * Intent extra key that switches the screen into editing an existing picture instead of
     * uploading new ones.
     */
    public static final String IMAGEEDITOR = "imageEditor";

    /**
     * Action that SelectCategoryBroadCast listens for. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    public static final String SELECTCATEGORYCAST = ".ui.user.UpLoadPictureActivity.selectCategoty";

    /**
     * Extra key holding the category name that the receiver toggles.
     */
    public static final String CATEGORYNAME = "CATEGORYNAME";

    public static final String CHOOSECATEGORY = "CHOOSECATEGORY";

    private static final String TAG = UpLoadPictureActivity.class
            .getSimpleName();

    private static final int PICCATEGORYREQUEST = 8888;

    /**
     * Event id from the intent. Any non-empty value forces single-picture, activity-route uploads,
     * and the upload methods parse it with Long.parseLong.
     */
    private String mEventId;
    /**
     * Optional event-part id. When it is present, postImage posts to the part endpoint instead of
     * the plain event endpoint.
     */
    private String mEventPartId;

    /**
     * Topic id from the intent. It is parsed as a long by uploadTopicImage.
     */
    private String mTopicId;

    private Lock lock = new ReentrantLock();

    /**
     * Set by the second switch in initPri: true when its open icon is hidden and false when it is
     * shown. It starts as true.
     */
    private boolean compress = true;

    /**
     * Privacy as the string "true" or "false". postImage turns it into open = 1 or 0, so the
     * default "true" posts open = 1.
     */
    private String is_private = "true";  //私密的

    /**
     * Server result from the activity or topic upload. The matching success broadcast sends it
     * along.
     */
    private ActivityUploadPictureResult mActivityUploadResult;

    private EditText mupLoadEditorTitle;

    private RelativeLayout rl_switch_private;

    private ImageView iv_switch_open_private;

    private ImageView iv_switch_close_private;

    /**
     * Ordered tag texts. postImage joins them with a trailing space each, so ["a","b"] becomes "a
     * b ". Selected categories are moved to the front before an upload or save.
     */
    private ArrayList<String> mlocalTaglist = new ArrayList<String>();

    private EditText mEditAddPictureTag;

    private FlowLayout mLocalUploadTag;

    private Button mDeletPictureButton;

    /**
     * Single-picture mode. It is set by the UPONLY extra, by an event id, or when PublicWay.num is
     * 1, and it makes the grid show exactly one cell.
     */
    private boolean upOnlyPic = false;  // 是否只上传一个图片
    /**
     * Request code used when the picture browser is started for a result.
     */
    private static int BROWSE_CHOOSE_PHOTO = 8481;

    /**
     * Editor mode flag from the IMAGEEDITOR extra. It selects the labels, the layout and the save
     * path instead of the upload path.
     */
    private boolean mImageEdtor = false; //判断编辑图片标签

    /**
     * Cached asset for mAssertId, or null when the asset manager has none.
     */
    private MWTAsset mAsset;

    /**
     * Id of the picture being edited. Both the related-asset query and the delete broadcast parse
     * it as a long.
     */
    private String mAssertId = "";

    /**
     * Fallback preview URL, used in editor mode when no cached asset exists for mAssertId.
     */
    private String imageURL;//获得图片的页面，如果mAsset == null   自己本地的图片

    private ImageView iv_imageedit;

    /**
     * Upload results returned by ImageUploadUtils. The list is cleared before each upload, filled
     * by uploadUtilsListener and turned into JSON by listToJson, one object per entry.
     */
    private ArrayList<AvaterData> assertUploadDataArrayList= new ArrayList<>();

    /**
     * Asset type passed to queryRelatedAssets. It is -1 when the extra is absent.
     */
    private int mImageType;

    private SelectCategoryBroadCast selectCategoryBroadCast;

    /**
     * Tag drawables in body/delete pairs. Colour index i uses entries 2*i and 2*i+1, so index 1
     * picks the second body and delete pair.
     */
    private final int[] tagBackgroud = new int[]{R.drawable.icon_red_body, R.drawable.icon_red_delete,
            R.drawable.icon_yellow_body, R.drawable.icon_yellow_delete,
            R.drawable.icon_bule_body, R.drawable.icon_bule_delete};

    /**
     * Re-entry guard for uploads. It is cleared when an upload starts and set again by every
     * completion or cancel path, and while it is false the cancel text, the back key and the
     * upload button do nothing.
     */
    private boolean uploadBoooleanClick = true;// 保证只能上传一次

    //tagmap
    private Map<String,LinearLayout> tagBeanMap = new HashMap<>();

    /**
     * Selected category names. The value may be null from the intent, is toggled by
     * SelectCategoryBroadCast and is rebuilt by loadPicCategoryDatas from the tags that match
     * server categories.
     */
    private ArrayList<String> category = new ArrayList<>();
    /**
     * Grid that shows the server's category list. Its adapter is set only when the category
     * request returns data.
     */
    private ScrollGridView category_list;

    private PicCategoryAdapter picCategoryAdapter;

    /**
     * Category list returned by the server. Entries whose name matches a tag are marked ischoose.
     */
    private List<PicCategoryData> picCategoryDatas;

    /**
     * Result code set on a successful upload, both through releaseSuccess and by the event-part
     * upload.
     */
    public static final int ISOK = 1234;

    /**
     * Completion callback for queryRelatedAssets. Only the first related asset is used to fill the
     * form, and an empty list or a failure changes nothing.
     */
    private MWTCallback callback = new MWTCallback() {
        @Override
        public void success() {

            if (mAsset.getRelatedAssets().size() > 0) {

                MWTAsset assetItem = mAsset.getRelatedAssets().get(0);

                upImageInfo(assetItem);

            }

        }

        @Override
        public void failure(MWTError error) {

        }
    };

    /**
     * Setup order matters here. Intent extras are read before initTitle and updateImageEdtor use
     * the mode flags, and the views are looked up in initLayoutId before updateImageEdtor and
     * initPri touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Res.init(this);

        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_upload_picture);

        mContext = this;
        setLeftText("取消");
        // Cancel sends the FINISHLOCAL broadcast and closes the screen, but only when no upload is
        // in progress.
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(uploadBoooleanClick){
                    Intent intent = new Intent();
                    intent.setAction("com.galnerex.weitu.app.ui.user.FINISHLOCAL");
                    mContext.sendBroadcast(intent);
                    finish();
                }

            }
        });



        rightText.setOnClickListener(rightOnclikc);

        getIntentExa();

        // A value of 1 in PublicWay.num forces single-picture mode, even when the UPONLY extra was
        // false.
        if(PublicWay.num == 1){
            upOnlyPic = true;
        }

        // The receiver is registered here and unregistered in onDestroy.
        registerBroadCast();

        initTitle();

        // Runs after initTitle, so this right-hand label replaces the upload or save label.
        if(EditImageActivity.ISFROMMYOPENPIC){
            setRightText("保存/分享");
        }

        initLayoutId();

        updateImageEdtor();

        initPri();

        loadPicCategoryDatas();


    }

    /**
     * Both modes get the same title; only the right-hand action label differs between saving and
     * uploading.
     */
    private void initTitle(){

        if(mImageEdtor){
            setTitleText("编辑图片信息");
            setRightText("保存");
        }else{
            setTitleText("编辑图片信息");
            setRightText("上传");
        }

    }

    private void registerBroadCast() {
        selectCategoryBroadCast = new SelectCategoryBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SELECTCATEGORYCAST);
        registerReceiver(selectCategoryBroadCast,intentFilter);
    }

    /**
     * In editor mode the preview gets a square size from a four-column layout. With a 1080 px
     * display and 10 px spacing, (1080 - 40) / 4 gives 260 px. Upload mode instead shows the
     * selection grid and hides the delete button and the preview.
     */
    private void updateImageEdtor() {

        if(mImageEdtor){

            int width = SystemUtils.getDisplayWidth(mContext)[0];

            int columnWidth = (width  - mUploadGridView.getHorizontalSpacing() *4 )/ 4;

            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(columnWidth,columnWidth);
            imageParams.setMargins(SystemUtils.dip2px(mContext,8),SystemUtils.dip2px(mContext,8),0,SystemUtils.dip2px(mContext,8));
            iv_imageedit.setLayoutParams(imageParams);

            mUploadGridView.setVisibility(View.GONE);
            mDeletPictureButton.setVisibility(View.VISIBLE);
            refreshImageInfo();
        }else {
            mUploadGridView.setVisibility(View.VISIBLE);
            mDeletPictureButton.setVisibility(View.GONE);
            iv_imageedit.setVisibility(View.GONE);
            setUpLoadData();
        }

    }

    /**
     * Reads every mode extra. A non-empty event id sets single-picture mode and the activity
     * route, and a topic id sets the topic route. When both ids are present, the activity route
     * wins later.
     */
    private void getIntentExa() {

        upOnlyPic = getIntent().getBooleanExtra(UPONLY, false);

        photographflag = getIntent().getBooleanExtra(PHOTOGRAPH,false);

        mAssertId = getIntent().getStringExtra("ARG_ASSETID");

        mImageEdtor = getIntent().getBooleanExtra(IMAGEEDITOR, false);

        mImageType = getIntent().getIntExtra("ARG_PARAM_TYPE",-1);

        mEventId = getIntent().getStringExtra("com.galnerex.eventtitle");

        mEventPartId = getIntent().getStringExtra("com.galnerex.eventpart");

        mTopicId = getIntent().getStringExtra("TOPICID");

        tittle = getIntent().getStringExtra("pictittle");

        imageURL = getIntent().getStringExtra("IMAGEURL");

        // The cast may yield null when the extra is absent. Every later use of category checks for
        // null.
        category = (ArrayList<String>) getIntent().getSerializableExtra(ChooseImageBrowerActivity.CATEGORY);

        if(!TextUtils.isEmpty(mEventId)){
            upOnlyPic = true;
            isUploadActivity = true;
        }

        if(!TextUtils.isEmpty(mTopicId)){

            isUploadTopic = true;
        }
    }

    private void initLayoutId() {
        mUploadGridView = (ScrollGridView)findViewById(R.id.uploadGridView);
        mUpLoadAdress = (EditText) findViewById(R.id.uploadAdress);
        mLocalUploadTag = (FlowLayout) findViewById(R.id.localUploadTag);
        mupLoadEditorTitle = (EditText) findViewById(R.id.upLoadEditor);
        mEditAddPictureTag = (EditText) findViewById(R.id.EditAddPictureTag);
        mDeletPictureButton = (Button) findViewById(R.id.deletePictureButton);
        iv_imageedit = (ImageView) findViewById(R.id.iv_imageedit);

        mEditAddPictureTag.setOnEditorActionListener(onEditorActionListener);
        mEditAddPictureTag.addTextChangedListener(myOnTextWatcher);
        mDeletPictureButton.setOnClickListener(onClickListener);

        if(!TextUtils.isEmpty(tittle)){
            mupLoadEditorTitle.setText(tittle);
        }

        if(category != null){
            setcategoryTexy(category);
        }

        // Must be found before the async category request completes, because its callback sets
        // this grid's adapter.
        category_list = (ScrollGridView) findViewById(R.id.category_list);

    }


    /**
     * Editor-mode lookup. The id is parsed before either branch runs, so a non-numeric id throws,
     * is caught and skips both the related-asset query and the fallback preview. A cached asset
     * triggers the async related-asset query; otherwise imageURL, if present, is shown at the same
     * quarter-width size.
     */
    private void refreshImageInfo() {

        MWTAssetManager am = MWTAssetManager.getInstance();

        if (!TextUtils.isEmpty(mAssertId)) {
            mAsset = am.getAssetByID(mAssertId);

            try {

                long assertID = Long.parseLong(mAssertId);

                if (mAsset != null) {

                    mAsset.queryRelatedAssets(mContext, assertID, mImageType, callback);

                } else if (!TextUtils.isEmpty(imageURL)) {

                    iv_imageedit.setVisibility(View.VISIBLE);

                    ImageLoaderManager.getImageLoaderManager(mContext).
                            setDisplayImage(imageURL, iv_imageedit,
                                    (SystemUtils.getDisplayWidth(mContext)[0] - mUploadGridView.getHorizontalSpacing() * 4) / 4,
                                    (SystemUtils.getDisplayWidth(mContext)[0] - mUploadGridView.getHorizontalSpacing() * 4) / 4, ImageLoaderManager.PICTURE);
                } else {
                    iv_imageedit.setVisibility(View.GONE);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Fills the form from a related asset. Tag text goes through getRecogintionTabArray, which
     * expects space-separated tags ending with a space, and then initTagInfo builds their views. A
     * missing image or an empty small URL hides the preview.
     */
    private void upImageInfo(MWTAsset assetItem) {


        int width = SystemUtils.getDisplayWidth(mContext)[0];

        int columnWidth = (width - mUploadGridView.getHorizontalSpacing() * 4) / 4;


        if (assetItem != null) {

            String tag = assetItem.getTag();

            String descripse = assetItem.getTitle();

            String postion = assetItem.getAddress();

            if (!TextUtils.isEmpty(tag)) {
                getRecogintionTabArray(tag);
                initTagInfo();
            }


            if (!TextUtils.isEmpty(descripse)) {
                mupLoadEditorTitle.setText(descripse);
                mupLoadEditorTitle.setSelection(descripse.length());
            }

            if (!TextUtils.isEmpty(postion)) {
                mUpLoadAdress.setText(postion);
            }

            if (assetItem.getImageInfo() != null) {

                if (!TextUtils.isEmpty(assetItem.getImageInfo().smallURL)) {
                    iv_imageedit.setVisibility(View.VISIBLE);
                    ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(assetItem.getImageInfo().smallURL, iv_imageedit, columnWidth, columnWidth, ImageLoaderManager.PICTURE);
                } else {
                    iv_imageedit.setVisibility(View.GONE);
                }

            } else {
                iv_imageedit.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Splits on commas into a new list. "a,,b" gives "a", "" and "b"; trailing empty parts are
     * dropped by String.split, so "a,b," gives two items. A null argument throws.
     */
    public static ArrayList convertStrToArray(String str){
        ArrayList<String> choose = new ArrayList<String>();
        String[] strArray = str.split(",");
        for(int i = 0; i < strArray.length; i++) {
            choose.add(strArray[i]);
        }
        return choose;
    }

    /**
     * Upload-mode setup. If the first selected picture carries both coordinates, they are
     * reverse-geocoded into the address field before the grid adapter is attached.
     */
    private void setUpLoadData() {

        if(Bimp.tempSelectBitmap != null && Bimp.tempSelectBitmap.size() > 0){

            String imgLongtitude = Bimp.tempSelectBitmap.get(0).longtitude;

            String imgLatitude = Bimp.tempSelectBitmap.get(0).latitude;

            if(!TextUtils.isEmpty(imgLongtitude) && !TextUtils.isEmpty(imgLatitude)){
                setTapCoordinates(Float.parseFloat(imgLatitude),Float.parseFloat(imgLongtitude));
            }

        }

        mUploadGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAdapter = new GridAdapter(mContext);
        mUploadGridView.setAdapter(mAdapter);

        mUploadGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Cells inside the selection open the picture browser at that index and pass the
                // current title, ids and categories. This screen then finishes, so that state is
                // rebuilt from the extras.
                if (position < Bimp.tempSelectBitmap.size()) {
                    Intent intent = new Intent(mContext, ChooseImageBrowerActivity.class);
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", position);
                    intent.putExtra(UPONLY,upOnlyPic);
                    intent.putExtra("com.galnerex.eventtitle",mEventId);
                    intent.putExtra("TOPICID",mTopicId);
                    intent.putExtra("pictittle", mupLoadEditorTitle.getText().toString());
                    intent.putExtra(ChooseImageBrowerActivity.CATEGORY,category);
                    startActivityForResult(intent,BROWSE_CHOOSE_PHOTO);
                    overridePendingTransition(R.anim.enter_login,
                            R.anim.exit_login);
                    finish();
                } else {

                    // The remaining cell is the add cell.
                    if (photographflag) {
                        Intent intent = new Intent(mContext,
                                LocalAlbumActivity.class);

                        intent.putExtra("title","发布图片");
                        intent.putExtra("pictittle",mupLoadEditorTitle.getText().toString());
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter_login,
                                R.anim.exit_login);
                        finish();
                    } else {

                        // Static fields on LocalAlbumActivity carry the add-picture state and the
                        // current title, because the intent in this branch carries only a title
                        // and a source code.
                        LocalAlbumActivity.isAddPicture = true;
                        LocalAlbumActivity.tittle = mupLoadEditorTitle.getText().toString();
                        Intent intent = new Intent(mContext,
                                LocalAlbumActivity.class);
                        intent.putExtra("title","添加图片");
                        intent.putExtra("com.galnerex.sourceInfo",2);
                        mContext.startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.enter_login,
                                R.anim.exit_login);
                    }
                }
            }
        });

    }

    /**
     * Splits the input on single spaces and checks each part. A duplicate shows a toast, an empty
     * part (from repeated spaces) is skipped, and a part of 15 or more characters is rejected.
     * With "sun sea sun" and no existing tags, "sun" and "sea" are added and the second "sun" is
     * reported as a duplicate. The input is cleared only when a tag is accepted.
     */
    private void addPictureTag(TextView v){

        String[] strings = mEditAddPictureTag.getText().toString().split(" ");
        for(String str : strings){

            if(mlocalTaglist.contains(str)){
                Toast.makeText(mContext,"不要添加重复标签",Toast.LENGTH_SHORT).show();
            }else if(!TextUtils.isEmpty(str)){
                if(str.length() >= 15){
                    Toast.makeText(mContext,"您输入的标签不要大于15个字",Toast.LENGTH_SHORT).show();
                }else{
                    mEditAddPictureTag.setText("");
                    SystemUtils.hideKeyboard(mContext,v);
                    mlocalTaglist.add(str);
                    LinearLayout view = setTagView(str);
                    tagBeanMap.put(str,view);
                }
            }
        }
        // The tag row is rebuilt once, after all parts have been handled.
        updateViewTag();
    }

    /**
     * Removes the first matching entry from the list and its view from the map, then redraws the
     * row.
     */
    private void deletePictureTag(String tag){
        mlocalTaglist.remove(tag);
        tagBeanMap.remove(tag);
        updateViewTag();
    }

    /**
     * Wires the two switches. Each tap swaps which of the two icons is visible. The privacy switch
     * sets is_private to "true" when it hides the open icon and "false" when it shows it, and the
     * second switch sets compress the same way.
     */
    private void initPri() {
        rl_switch_private = (RelativeLayout) findViewById(R.id.rl_private);
        iv_switch_open_private = (ImageView) findViewById(R.id.iv_switch_open_private);
        iv_switch_close_private = (ImageView) findViewById(R.id.iv_switch_close_private);
        rl_switch_notification = (RelativeLayout) findViewById(R.id.rl_switch_notification);
        iv_switch_open_notification = (ImageView) findViewById(R.id.iv_switch_open_notification);
        iv_switch_close_notification = (ImageView) findViewById(R.id.iv_switch_close_notification);
        rl_switch_private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_switch_open_private.getVisibility() == View.VISIBLE) {
                    iv_switch_open_private.setVisibility(View.INVISIBLE);
                    iv_switch_close_private.setVisibility(View.VISIBLE);
                    is_private = "true";  //私密
                } else {
                    iv_switch_open_private.setVisibility(View.VISIBLE);
                    iv_switch_close_private.setVisibility(View.INVISIBLE);
                    is_private = "false";
                }
            }
        });
        rl_switch_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_switch_open_notification.getVisibility() == View.VISIBLE) {
                    iv_switch_open_notification.setVisibility(View.INVISIBLE);
                    iv_switch_close_notification.setVisibility(View.VISIBLE);
                    compress = true;
                } else {
                    iv_switch_open_notification.setVisibility(View.VISIBLE);
                    iv_switch_close_notification.setVisibility(View.INVISIBLE);
                    compress = false;
                }
            }
        });

    }

    private RelativeLayout rl_switch_notification;
    private ImageView iv_switch_open_notification;
    private ImageView iv_switch_close_notification;

    /**
     * Handles only the delete button, which asks for confirmation first.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.deletePictureButton:
                    deletAlertImage();
                    break;
            }
        }
    };
    /**
     * Tries to add tags for the listed IME actions. It returns true for every action, so the
     * editor never falls back to its default handling.
     */
    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if(actionId == EditorInfo.IME_ACTION_DONE
                    ||actionId == EditorInfo.IME_ACTION_GO
                    ||actionId == EditorInfo.IME_ACTION_NONE
                    ||actionId == EditorInfo.IME_ACTION_SEARCH
                    ||actionId == EditorInfo.IME_ACTION_SEND){
                addPictureTag(v);
            }
            return true;
        }
    };

    TextWatcher myOnTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Right-hand action. After the UMengUpPicture check passes, editor mode saves the picture
     * information; upload mode merges the categories into the tags, then applies the double-click,
     * guard and title-length checks before starting.
     */
    View.OnClickListener rightOnclikc = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (UMengUpPicture.UMupLoadPic(mContext)) {

                if(mImageEdtor){
                    uploadImageInfo();
                }else {

                    // Each category is inserted at index 0, so categories [a, b] end up in front
                    // as [b, a]. The presence test is a substring match on the list's string form;
                    // with a tag "seaside", the category "sea" matches, the exact remove finds
                    // nothing, and "sea" is still added.
                    if(category!=null){
                        for (int i = 0; i < category.size(); i++) {
                            if(!TextUtils.isEmpty(category.get(i))){
                                if(mlocalTaglist.toString().contains(category.get(i))){
                                    mlocalTaglist.remove(category.get(i));
                                }

                                mlocalTaglist.add(0, category.get(i));
                            }

                        }
                    }

                    if (MWTUtils.isFastDoubleClick()) {
                        return;
                    }

                    if(!uploadBoooleanClick){
                        return;
                    }

                    if(limitTitleLenght()){
                        return;
                    }

                    // Clears results from any earlier attempt, so listToJson sees only this
                    // upload's files.
                    PHOTONUM = 0;
                    assertUploadDataArrayList.clear();
                    SystemUtils.hideKeyboard(mContext,mupLoadEditorTitle);
                    SystemUtils.hideKeyboard(mContext, mEditAddPictureTag);

                    // The guard is cleared only when there are pictures to send; otherwise a
                    // prompt is shown and it stays set.
                    if (Bimp.tempSelectBitmap.size() > 0) {
                        uploadBoooleanClick = false;
                        uploadPhoto();
                    } else {
                        SVProgressHUD.showInViewWithoutIndicator(mContext, "请选择图片", 2 * 1000);
                    }
                }
            }

        }
    };

    /**
     * Grid of the selected pictures plus an add cell.
     */
    public class GridAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private int selectedPosition = -1;
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * In single-picture mode there is one cell. Nine pictures fill the grid with no add cell;
         * otherwise there is one extra add cell, so 3 pictures give 4 cells with the add icon at
         * position 3.
         */
        @Override
        public int getCount() {

            if(upOnlyPic){
                return 1;
            }

            if (Bimp.tempSelectBitmap.size() == 9) {
                return Bimp.tempSelectBitmap.size();
            }
            return (Bimp.tempSelectBitmap.size() + 1);
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Cells are sized for three columns from the display width minus 4 dp. On a 1080 px
            // screen at density 3 with 10 px spacing, (1068 - 30) / 3 gives 346 px.
            int width = SystemUtils.getDisplayWidth(mContext)[0] - SystemUtils.dip2px(mContext,4);

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }


            int columnWidth = (width - mUploadGridView.getHorizontalSpacing() * 3 ) / 3;
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(columnWidth,columnWidth);
            holder.image.setLayoutParams(imageParams);

            if (position < Bimp.tempSelectBitmap.size()) {


                // The EXIF orientation is read and applied on every bind. When getBitmap returns
                // null, a recycled cell keeps whatever image it showed before.
                int degree = PictureUtil.readPictureDegree(Bimp.tempSelectBitmap.get(position).imagePath);

                Bitmap bitmap = Bimp.tempSelectBitmap.get(position).getBitmap();
                if (bitmap != null) {
                    bitmap = PictureUtil.rotaingImageView(degree, bitmap);
                    holder.image.setImageBitmap(bitmap);

                }

            } else if (upOnlyPic == false) {
                holder.image.setImageResource(R.drawable.icon_add_picture);
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }
    }


    /**
     * Builds upload items from the current selection, all stamped with the same sdtime, and routes
     * them. Activity and topic uploads go through ImageUploadUtils and uploadUtilsListener. Circle
     * uploads without a title ask for confirmation; with a title they are handed to
     * UpLoadPicService or MyPicShareActivity, and this screen closes immediately.
     */
    private void uploadPhoto() {


        final long sdtime = System.currentTimeMillis();

        final ArrayList<ImageUploadItem> imageUploadItem = new ArrayList<ImageUploadItem>();

        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {

            ImageUploadItem item = new ImageUploadItem();

            item.thumbnailPath = Bimp.tempSelectBitmap.get(i).thumbnailPath;

            item.imagePath = Bimp.tempSelectBitmap.get(i).imagePath;

            item.latitude = Bimp.tempSelectBitmap.get(i).latitude;

            item.longitude = Bimp.tempSelectBitmap.get(i).longtitude;

            item.sdtime = sdtime;

            item.picsummary = Bimp.tempSelectBitmap.get(i).itemtittle;

            imageUploadItem.add(item);

        }


        if(isUploadActivity){

            // Activity uploads require a title. The dialog only clears the guard, so nothing is
            // sent.
            if(TextUtils.isEmpty(mupLoadEditorTitle.getText())){
                Activitydiaglog(imageUploadItem);
            }else {

                ImageUploadUtils imageUploadUtils = new ImageUploadUtils(mContext,imageUploadItem,false);
                imageUploadUtils.setmOnCallBack(uploadUtilsListener);
            }

        }else if(isUploadTopic){

            // Topic uploads without a title ask for confirmation; upPicdialog's topic branch then
            // uploads through ImageUploadUtils.
            if(TextUtils.isEmpty(mupLoadEditorTitle.getText())){
                upPicdialog(imageUploadItem, sdtime);
            }else {

                ImageUploadUtils imageUploadUtils = new ImageUploadUtils(mContext,imageUploadItem,false);
                imageUploadUtils.setmOnCallBack(uploadUtilsListener);
            }

        }
        else {

            if(TextUtils.isEmpty(mupLoadEditorTitle.getText())){
                upPicdialog(imageUploadItem, sdtime);
            }else {

                final String title = mupLoadEditorTitle.getText().toString();

                final String position = mUpLoadAdress.getText().toString();

                String tag = "";
                for (String strTag : mlocalTaglist) {
                    tag = tag + strTag + " ";
                }

                // The info list must keep the order title, address, tags, because the same list
                // goes to both MyPicShareActivity and UpLoadPicService.
                final ArrayList<String> infoList = new ArrayList<String>();
                infoList.add(title);
                infoList.add(position);
                infoList.add(tag);

                // When the picture came from the user's own opened picture, the data goes to the
                // share screen instead of being uploaded here, and the guard is reset first.
                if (EditImageActivity.ISFROMMYOPENPIC) {
                    uploadBoooleanClick = true;
                    Intent intent = new Intent();
                    intent.setClass(mContext,MyPicShareActivity.class);
                    intent.putExtra("images", imageUploadItem);
                    intent.putExtra("datas", infoList);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.enter_alpha,R.anim.exit_alpha);

                } else {

                    // Saves the pending upload data before the service starts. The intent keeps
                    // its action but is limited to this package by setPackage, and it is started
                    // from a separate thread.
                    CicleWriteObject.getCicleWriteObject(mContext).cicletoJson(Bimp.tempSelectBitmap, infoList , sdtime);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Intent startServiceIntent2 = new Intent(UpLoadPicService.UPLoadPicService);
                            Bundle bundle2 = new Bundle();
                            bundle2.putSerializable(UpLoadPicService.UPLoadPicServicePIC, imageUploadItem);
                            bundle2.putSerializable(UpLoadPicService.UPLoadPicServiceINFO, infoList);
                            bundle2.putInt(UpLoadPicService.UPLoadPicFrom , 0 );
                            startServiceIntent2.putExtras(bundle2);
                            startServiceIntent2.setPackage(getPackageName());
                            startService(startServiceIntent2);
                        }
                    }).start();


                    // releaseSuccess already calls finish, so this screen closes before the
                    // service reports anything; the publish screen is told to finish as well.
                    releaseSuccess(ResultEnum.CIRCLEUPLOAD);
                    sendBroadCastToPublish();
                    if (LocalAlbumActivity.instance != null && EditImageActivity.ISFROMMYOPENPIC  == false) {
                        LocalAlbumActivity.instance.finish();
                    }

                    finish();
                    overridePendingTransition(R.anim.enter_alpha, R.anim.exit_alpha);
                }
            }
        }

    }

    /**
     * Editor-mode save. It rejects an overlong title, merges the categories into the tags as the
     * upload path does, joins the tags with spaces and sends id, title, tags and address to
     * updateImageInfo.
     */
    private void uploadImageInfo(){
        String title = mupLoadEditorTitle.getText().toString();

        String position = mUpLoadAdress.getText().toString();

        String tag = "";

        if(limitTitleLenght()){
            return;
        }


        if(category!=null){
            for (int i = 0; i < category.size(); i++) {
                if(!TextUtils.isEmpty(category.get(i))){
                    if(mlocalTaglist.toString().contains(category.get(i))){
                        mlocalTaglist.remove(category.get(i));
                    }

                    mlocalTaglist.add(0, category.get(i));
                }

            }
        }

        for (String strTag : mlocalTaglist) {
            tag = tag + strTag + " ";
        }
        CircleManager.getInstall(mContext).
                updateImageInfo(mAssertId, title, tag, position, new OnAsyncHttpResultListener() {
                    @Override
                    public void onSuccess(String json) {
                        Gson gson = new Gson();
                        try {
                            SmsCodeData smsCodeData = gson.fromJson(json,SmsCodeData.class);
                            if(smsCodeData != null){

                                // Every parsed response has its code passed to the ticket check.
                                // When that check reports success, the whole save is retried, and
                                // the category merge is repeated without creating duplicates.
                                ResetTicketService.getInstall(mContext).getResetTicket(smsCodeData.code, new MWTCallback() {
                                    @Override
                                    public void success() {
                                        try {
                                            uploadImageInfo();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void failure(MWTError error) {
                                    }
                                });

                                // The success flag alone decides whether the screen returns
                                // RESULT_OK, broadcasts the edit and closes.
                                if(smsCodeData.success){
                                    setResult(Activity.RESULT_OK);
                                    sendEditorPicutreBroast();
                                    finish();
                                }else {
                                    SVProgressHUD.showInViewWithoutIndicator(mContext,"修改图片信息失败！",2000);
                                }
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            SVProgressHUD.showInViewWithoutIndicator(mContext,"修改图片信息失败！",2000);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        SVProgressHUD.showInViewWithoutIndicator(mContext,"修改图片信息失败！",2000);
                    }

                    @Override
                    public void onCache(int code, String json) {

                    }
                });
    }


    /**
     * Returns true and shows a prompt when the tag is empty, and false otherwise.
     */
    private  boolean checkTag(String temTag){

        boolean flag = false;

        if(TextUtils.isEmpty(temTag)){
            SVProgressHUD.showInViewWithoutIndicator(mContext,"标签不能为空！",2000);
            flag =true;
        }

        return flag;
    }


    /**
     * Deletion happens only after the positive button is pressed; the negative button does
     * nothing.
     */
    private void deletAlertImage(){
        new AlertDialog.Builder(mContext)
                .setTitle("提示")
                .setMessage("确定删除图片")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        deletImage();

                    }})
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }})
                .show();
    }
    /**
     * Deletes the picture on the server. A success response sets result code 1 and sends two
     * broadcasts, the second carrying the id as a long under "PICID". As with the save, the
     * response code goes to the ticket check, which retries the delete when it succeeds.
     */
    private void deletImage() {

        CircleManager.getInstall(mContext).deleteImage(mAssertId, new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();
                try {
                    SmsCodeData smsCodeData = gson.fromJson(json,SmsCodeData.class);

                    if(smsCodeData != null){

                        ResetTicketService.getInstall(mContext).getResetTicket(smsCodeData.code, new MWTCallback() {
                            @Override
                            public void success() {
                                try {
                                    deletImage();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failure(MWTError error) {
                            }
                        });

                        if(smsCodeData.success){
                            setResult(1);
                            sendDeletePicutreBroast();
                            Intent intent = new Intent("com.galnerex.weitu.app.ui.user.DelPicString");
                            // A non-numeric id throws here and is caught below, which shows the
                            // failure prompt.
                            intent.putExtra("PICID",Long.parseLong(mAssertId));
                            sendBroadcast(intent);
                            finish();
                        }else {
                            SVProgressHUD.showInViewWithoutIndicator(mContext,"删除图片失败！",2000);
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    SVProgressHUD.showInViewWithoutIndicator(mContext,"删除图片失败！",2000);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                SVProgressHUD.showInViewWithoutIndicator(mContext,"删除图片失败！",2000);
            }

            @Override
            public void onCache(int code, String json) {

            }
        });

    }

    /**
     * Receives the file-upload results. Both outcomes clear the guard. On success the results are
     * appended and the metadata batch is posted; a JSON error from postImage is only logged.
     */
    OnImageUploadUtilsListener uploadUtilsListener = new OnImageUploadUtilsListener() {
        @Override
        public void onSuccess(ArrayList<AvaterData> UploadDataList) {

            uploadBoooleanClick = true;

            try{

                assertUploadDataArrayList.addAll(UploadDataList);
                postImage();
            }catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int code, String message) {
            uploadBoooleanClick = true;
            if(!TextUtils.isEmpty(message) ){
                SVProgressHUD.showInViewWithoutIndicator(mContext,message+",图片上传失败",2*1000);
            }else {
                SVProgressHUD.showInViewWithoutIndicator(mContext,"图片上传失败",2*1000);
            }
        }
    };

    /**
     * Returns true, after showing a prompt, when the upload or save must stop. An empty title
     * passes; 100 characters pass and 101 block.
     */
    private boolean limitTitleLenght(){

        boolean flag = false;

        String title = mupLoadEditorTitle.getText().toString();

        if(!TextUtils.isEmpty(title)){
            // A description of more than 100 characters blocks the save or upload.
            if(title.length() > 100){
                SVProgressHUD.showInViewWithoutIndicator(mContext,"图片描述的字数不能超过100",2000);
                flag =true;
            }
        }

        return flag;

    }


    /**
     * Builds the metadata batch and posts it to one endpoint. The album id is fixed at 0, and
     * privacy "false" gives open = 0 while anything else gives 1. A progress prompt is shown, and
     * the route is activity (part or whole event), then topic, then circle.
     */
    private void postImage() throws JSONException {

        int albumId = 0;
        String title = mupLoadEditorTitle.getText().toString();
        int open = 1;
        if(is_private.equals("false")){
            open = 0;
        }
        String position = mUpLoadAdress.getText().toString();

        String tag = "";

        for (String strTag : mlocalTaglist) {
            tag = tag + strTag + " ";
        }

        String file = listToJson(albumId, open, position, tag, title);

        Log.i(TAG,file);

        SVProgressHUD.showInView(mContext,"正在上传照片...",true);

        if(isUploadActivity){

            if(TextUtils.isEmpty(mEventPartId)){
                uploadActivityImage(file);
            }else {
                uploadActivityPartImage(file);
            }

        }else if(isUploadTopic){
            uploadTopicImage(file);
        }else {
            uploadCircleImage(file);
        }

    }

    /**
     * Posts the batch to the event. An id that cannot be parsed returns before any request is
     * made. On success the result is stored and releaseSuccess sends the activity broadcast and
     * finishes.
     */
    private void uploadActivityImage(String file){

        long parstId;

        try{
            parstId = Long.parseLong(mEventId);
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        ActivityService.getInstall(mContext).saveActivityImage(parstId, file, new OnAsyncResultListener<ActivityUploadPictureResult>() {
            @Override
            public void onSuccess(ActivityUploadPictureResult reustlt) {

                SVProgressHUD.showInViewWithoutIndicator(mContext,"图片上传成功！",2000);
                mActivityUploadResult = reustlt;
                releaseSuccess(ResultEnum.ACTIVITYUPLOAD);

            }

            @Override
            public void onFailure(int code, String message) {
                SVProgressHUD.showInViewWithoutIndicator(mContext,"图片上传失败！"+message,2000);
            }

            @Override
            public void onCache(int code, ActivityUploadPictureResult reustlt) {

            }
        });
    }


    /**
     * Needs both ids as longs. On success it refreshes the part detail screen through a broadcast,
     * closes the album screen unless the picture came from the user's own opened picture, and
     * finishes with ISOK. It does not call releaseSuccess, so UPLOADACTIVITYPICTURESUCCESS is not
     * sent from here.
     */
    private void uploadActivityPartImage(String file){

        long eventId;

        long partId;

        try{
            eventId = Long.parseLong(mEventId);
            partId = Long.parseLong(mEventPartId);
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        ActivityService.getInstall(mContext).saveActivityPartImage(eventId, partId, file, new OnAsyncResultListener<ActivityUploadPictureResult>() {
            @Override
            public void onSuccess(ActivityUploadPictureResult reustlt) {
                SVProgressHUD.showInViewWithoutIndicator(mContext,"图片上传成功！",2000);
                mActivityUploadResult = reustlt;
                Intent intent = new Intent();
                intent.setAction(PartDetailActivity.FrushPartDetail);
                mContext.sendBroadcast(intent);

                if (LocalAlbumActivity.instance != null && EditImageActivity.ISFROMMYOPENPIC  == false) {
                    LocalAlbumActivity.instance.finish();
                }

                setResult(ISOK);
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                SVProgressHUD.showInViewWithoutIndicator(mContext,"图片上传失败！"+message,2000);
            }

            @Override
            public void onCache(int code, ActivityUploadPictureResult reustlt) {

            }
        });

    }

    /**
     * Posts the batch to the topic whose id is parsed here. On success the result is stored and
     * releaseSuccess sends the topic broadcast and finishes.
     */
    private void uploadTopicImage(String file){

        long topicId;
        try{
            topicId = Long.parseLong(mTopicId);
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        ActivityService.getInstall(mContext).saveTopicImage(topicId, file, new OnAsyncResultListener<ActivityUploadPictureResult>() {
            @Override
            public void onSuccess(ActivityUploadPictureResult reustlt) {

                SVProgressHUD.showInViewWithoutIndicator(mContext,"图片上传成功！",2000);
                mActivityUploadResult = reustlt;
                releaseSuccess(ResultEnum.TOPICUPLOAD);

            }

            @Override
            public void onFailure(int code, String message) {

                SVProgressHUD.showInViewWithoutIndicator(mContext,"图片上传失败！"+message,2000);

            }

            @Override
            public void onCache(int code, ActivityUploadPictureResult reustlt) {

            }
        });
    }

    /**
     * Posts the batch as a circle release. Both outcomes clear the guard and dismiss the progress
     * prompt first. A parsed response passes its code to the ticket check, whose success reposts
     * the batch, and then the success flag decides between the success path and the failure
     * prompt.
     */
    private void uploadCircleImage(String file){

        CircleManager circleManager= CircleManager.getInstall(mContext);

        circleManager.releasePicture(file, new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String json) {

                uploadBoooleanClick = true;

                SVProgressHUD.dismiss(mContext);
                Gson gson = new GsonBuilder().serializeNulls().create();

                try {
                    NewAssertUploadResult result = gson.fromJson(json,
                            NewAssertUploadResult.class);
                    if (result != null) {

                        ResetTicketService.getInstall(mContext).getResetTicket(result.code, new MWTCallback() {
                            @Override
                            public void success() {
                                try {
                                    postImage();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failure(MWTError error) {
                            }
                        });

                        if (result.success) {

                            SVProgressHUD.showInViewWithoutIndicator(mContext, "图片上传成功！", 2 * 1000);
                            releaseSuccess(ResultEnum.CIRCLEUPLOAD);
                            sendBroadCastToPublish();

                        } else {
                            SVProgressHUD.showInViewWithoutIndicator(mContext,"图片上传失败！",2*1000);
                        }
                    } else {
                        SVProgressHUD.showInViewWithoutIndicator(mContext,"图片上传失败！",2*1000);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                Log.i(TAG,json);
            }

            @Override
            public void onFailure(int code, String message) {
                uploadBoooleanClick = true;
                SVProgressHUD.dismiss(mContext);
                Log.i(TAG,"上传数据失败" + message);
                SVProgressHUD.showInViewWithoutIndicator(mContext,"图片上传失败！"+ message,2 * 1000);
            }

            @Override
            public void onCache(int code, String json) {

            }
        });
    }
    public void setTapCoordinates(float lat, float lng) {
        Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
        double latitude = lat;
        double longitude = lng;
        try {
            List<Address> addresses = geoCoder.getFromLocation(latitude,
                    longitude, 1);
            StringBuilder add = new StringBuilder();
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                int maxLine = address.getMaxAddressLineIndex();
                if(maxLine > 1){
                    maxLine = 1;
                }
                for (int j = 0; j <= maxLine; j++) {
                    add.append(address.getAddressLine(j));
                }
                String featureName = address.getFeatureName();
                if (featureName != null) {
                    add.append(address.getFeatureName());
                }
            }
            mUpLoadAdress.setText(add.toString());

        } catch (IOException e) {
        }
    }

    /**
     * Expects space-separated tags ending with a space. "a b c " is cut at the last space to "a b
     * c" and adds a, b and c. Text with no space makes substring throw; that is caught, so no tags
     * are added and the category reload is skipped.
     */
    private void getRecogintionTabArray(String recogiton){
        try {
            if (!TextUtils.isEmpty(recogiton)) {
                String[] taglist = recogiton.substring(0, recogiton.lastIndexOf(" ")).split(" ");
                int length = taglist.length;
                for (int i = 0; i < length; i++) {

                    String tempRecogtion = taglist[i];
                    mlocalTaglist.add(tempRecogtion);
                }
            }

            // Reloads the categories so that server categories matching the new tags are marked
            // and collected.
            loadPicCategoryDatas();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds views for at most the first 20 tags; with 25 tags, the last 5 get no view, and
     * updateViewTag skips tags without one.
     */
    private synchronized void initTagInfo() {

        if (mlocalTaglist != null) {
            int count = 20;
            if (mlocalTaglist.size() <= 20) {
                count = mlocalTaglist.size();
            } else {
                count = 20;
            }

            for (int i = 0; i < count; i++) {
                String taglist = mlocalTaglist.get(i);
                LinearLayout view = setTagView(taglist);
                tagBeanMap.put(taglist,view);
            }
            updateViewTag();
        }
    }


    /**
     * Returns true and shows a prompt when the view's measured width exceeds the display width.
     * The measured width stays 0 until the view has been measured, so a view that has not been
     * measured yet always passes.
     */
    private boolean  limitTagLenght(LinearLayout v){
        boolean ToLongflag = false;
        int width = v.getMeasuredWidth();
        if(width > SystemUtils.getDisplayWidth(mContext)[0]){
            SVProgressHUD.showInViewWithoutIndicator(mContext,"标签个数过长",2000);
            ToLongflag = true;
        }

        return ToLongflag;
    }

    /**
     * Inflates one tag chip with a random colour pair. The delete icon carries the tag text as its
     * view tag, which onTagDeleteClick reads back; an empty tag gets no delete handler.
     */
    private LinearLayout setTagView(String tag){
        LayoutInflater mInflater =  LayoutInflater.from(this);
        LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.item_recogntion_color_tag, mLocalUploadTag, false);
        TextView mText_Tag = (TextView) view.findViewById(R.id.TagContent);
        ImageView mtext_delete = (ImageView) view.findViewById(R.id.TagDelete);

        upTagBackgroud(mText_Tag,mtext_delete);

        if(!TextUtils.isEmpty(tag)){
            mText_Tag.setText(tag);
            mtext_delete.setTag(tag);
            mtext_delete.setOnClickListener(onTagDeleteClick);

        }

        return view;

    }

    /**
     * Checks every tag view in list order. If any is too wide, the row is left as it was, even
     * though the list has already changed. Otherwise the row is cleared and refilled in list
     * order, skipping tags without a view.
     */
    private synchronized void updateViewTag(){

        boolean ToLongflag = false;

        for(int i=0;i<mlocalTaglist.size();i++){
            LinearLayout view =  tagBeanMap.get(mlocalTaglist.get(i));
            if(view !=null && limitTagLenght(view)){
                ToLongflag = true;
                break;
            }
        }

        if(!ToLongflag){
            if(mLocalUploadTag!=null){
                mLocalUploadTag.removeAllViews();
            }

            for(int i=0;i<mlocalTaglist.size();i++){
                LinearLayout view =  tagBeanMap.get(mlocalTaglist.get(i));
                if(view !=null){
                    mLocalUploadTag.addView(view);
                }
            }
        }
    }

    /**
     * Rebuilds the row directly from the first 20 tags, inflating new chips without going through
     * tagBeanMap.
     */
    private synchronized void upTagInfo() {

        if (mLocalUploadTag != null) {
            mLocalUploadTag.removeAllViews();
        }
        if (mlocalTaglist != null) {

            LayoutInflater mInflater = LayoutInflater.from(this);

            int count = 20;
            if (mlocalTaglist.size() <= 20) {
                count = mlocalTaglist.size();
            } else {
                count = 20;
            }

            for (int i = 0; i < count; i++) {

                LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.item_recogntion_color_tag, mLocalUploadTag, false);

                TextView mText_Tag = (TextView) view.findViewById(R.id.TagContent);
                ImageView mtext_delete = (ImageView) view.findViewById(R.id.TagDelete);

                upTagBackgroud(mText_Tag,mtext_delete);

                String taglist = mlocalTaglist.get(i);

                if(!TextUtils.isEmpty(taglist)){
                    mText_Tag.setText(taglist);
                    mtext_delete.setTag(taglist);
                    mtext_delete.setOnClickListener(onTagDeleteClick);

                }

                mLocalUploadTag.addView(view);

            }

        }
    }

    /**
     * nextInt(3) yields 0 to 2, which selects one of the three body/delete pairs. The text view is
     * measured with unspecified constraints after its background is set.
     */
    private void upTagBackgroud(TextView textH,ImageView delete){

        int index = new Random().nextInt(3);

        textH.setBackgroundResource(tagBackgroud[index * 2]);
        textH.measure(0, 0);
        delete.setBackgroundResource(tagBackgroud[index * 2 + 1]);

        Log.i(TAG,index+"");
    }
    /**
     * Removes the tag whose text was stored on the tapped delete icon.
     */
    View.OnClickListener onTagDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String tag = (String) v.getTag();
            deletePictureTag(tag);

        }
    };
    /**
     * Builds one JSON object per uploaded file. The batch fields (album, open, position, tags,
     * group title) are repeated in each object, so two uploads give two objects with the same
     * groupTitle. Title, height and width are sent as strings, and a null summary becomes "null".
     * An exception returns the array built so far.
     */
    private String listToJson(int id, int open,String position,String tag,String title) throws JSONException {
        JSONArray json = new JSONArray();
        String sb;
        try{
            if (assertUploadDataArrayList != null) {
                for (AvaterData data : assertUploadDataArrayList) {

                    JSONObject jo = new JSONObject();

                    jo.put("albumId", id);

                    jo.put("open", open);

                    jo.put("position",position);

                    jo.put("tag",tag);

                    jo.put("groupTitle", title);

                    jo.put("title", "" + data.picsummary);

                    jo.put("height", "" + data.height);

                    jo.put("width", "" + data.width);

                    jo.put("md5", data.md5);

                    jo.put("url", data.url);

                    jo.put("size", data.size);

                    jo.put("lat", data.latitude);

                    jo.put("lon", data.longitude);

                    json.put(jo);
                }
            }

            sb = json.toString();

        }catch (Exception e){
            e.printStackTrace();
            sb = json.toString();
        }

        return  sb;

    }




    /**
     * Unregisters the receiver registered in onCreate and removes this screen from AppManager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppManager.getAppManager().finishActivity(this);
        if(selectCategoryBroadCast != null){
            unregisterReceiver(selectCategoryBroadCast);
        }
    }

    /**
     * Common success exit. It closes the album screen unless the picture came from the user's own
     * opened picture, sets ISOK, sends the broadcast for the upload kind and finishes.
     */
    private void releaseSuccess(ResultEnum resultEnum){

        if (LocalAlbumActivity.instance != null && EditImageActivity.ISFROMMYOPENPIC  == false) {
            LocalAlbumActivity.instance.finish();
        }
        setResult(ISOK);
        switch (resultEnum){
            //发布社区
            case CIRCLEUPLOAD:
                sendUploadPicutreBroast();
                break;
            //发布活动
            case ACTIVITYUPLOAD:
                sendActivityUploadPicutreBroast();
                break;
            case TOPICUPLOAD:
                sendTopicUploadPicutreBroast();
                break;
        }

        finish();
    }
    /**
     * 发布完图片发送广播
     */
    private void sendUploadPicutreBroast(){
        // Two broadcasts are sent in order: the success one with ISSHOWWINDOW true, "Selection" 0
        // and "Add" true, then SETONEPAGE.
        Intent intent = new Intent();
        intent.putExtra(ISSHOWWINDOW, true);
        intent.putExtra("Selection", 0);
        intent.putExtra("Add", true);
        intent.setAction(UPLOADPICTURESUCCESS);
        mContext.sendBroadcast(intent);

        Intent intent1 = new Intent();
        intent1.setAction(SETONEPAGE);
        mContext.sendBroadcast(intent1);
    }

    /**
     * Selects which success broadcast releaseSuccess sends.
     */
    public enum ResultEnum{
        CIRCLEUPLOAD,
        ACTIVITYUPLOAD,
        TOPICUPLOAD
    }
    /**
     * Sends the stored activity upload result with the activity success action.
     */
    private void sendActivityUploadPicutreBroast(){

        Intent intent = new Intent();
        intent.putExtra("result",mActivityUploadResult);
        intent.setAction(UPLOADACTIVITYPICTURESUCCESS);
        mContext.sendBroadcast(intent);
    }
    /**
     * Same payload as the activity broadcast, under the topic success action.
     */
    private void sendTopicUploadPicutreBroast(){

        Intent intent = new Intent();
        intent.putExtra("result",mActivityUploadResult);
        intent.setAction(UPLOADTOPICPICTURESUCCESS);
        mContext.sendBroadcast(intent);
    }

    private void sendEditorPicutreBroast(){
        Intent intent = new Intent();
        intent.setAction(EDITORIMAGE);
        mContext.sendBroadcast(intent);

    }

    private void sendDeletePicutreBroast(){
        Intent intent = new Intent();
        intent.setAction(DELETEIMAGE);
        mContext.sendBroadcast(intent);
    }

    /**
     * Toggles a category name: an existing name is removed and a new one appended, and a null list
     * is created with just that name. For example, [food] plus "food" gives []. The category grid
     * adapter is not updated here.
     */
    public class SelectCategoryBroadCast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String temCategory = intent.getStringExtra(CATEGORYNAME);

            if(category != null){

                if(category.contains(temCategory)){
                    category.remove(temCategory);
                }else {
                    category.add(temCategory);
                }

            }else {
                category = new ArrayList<>();
                category.add(temCategory);

            }


        }
    }
    private void setcategoryTexy(ArrayList<String> category){
        String category_str = "";
        if(category != null && category.size()>0){
            for(int i = 0;i < category.size();i ++){
                category_str = category_str + category.get(i) + ",";
            }
        }
    }

    /**
     * Tells the publish screen to finish.
     */
    private void sendBroadCastToPublish(){
        Intent intent = new Intent();
        intent.setAction("com.galnerex.weitu.app.ui.circle.PublishActivity.finish");
        sendBroadcast(intent);
    }


    /**
     * Back is ignored while an upload is in flight. The screen is closed with finish rather than
     * the default back handling.
     */
    @Override
    public void onBackPressed() {


        if(uploadBoooleanClick){
            finish();
        }

    }

    /**
     * Fetches the user's categories. On a non-empty result, category is replaced by the tags that
     * equal a server category name, those entries are marked chosen, and a new adapter is set. For
     * example, server [travel, food] and tags [food, sky] give [food]. An empty or failed result
     * leaves everything unchanged.
     */
    private void loadPicCategoryDatas(){

        CircleManager circleManager= CircleManager.getInstall(mContext);

        circleManager.getUserPicCategory(new OnAsyncResultListener<PicCategoryResult>() {
            @Override
            public void onSuccess(PicCategoryResult reustlt) {

                if(reustlt != null &&reustlt.data!= null && reustlt.data.size()>0){
                    picCategoryDatas = reustlt.data;
                    if(mlocalTaglist != null){
                        category = new ArrayList<>();
                        for(int i =0;i<picCategoryDatas.size();i++){
                            String  cate = picCategoryDatas.get(i).name;
                            for(int j=0;j<mlocalTaglist.size();j++){
                                String tag =  mlocalTaglist.get(j);
                                if(tag.equals(cate)){
                                    category.add(tag);
                                    picCategoryDatas.get(i).ischoose =true;
                                }
                            }

                        }
                    }
                    picCategoryAdapter = new PicCategoryAdapter(mContext,picCategoryDatas);
                    category_list.setAdapter(picCategoryAdapter);
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onCache(int code, PicCategoryResult reustlt) {

            }
        });

    }

    /**
     * Confirms publishing without a title. Yes sends topic uploads through ImageUploadUtils and
     * sends everything else through the same hand-off as a titled circle upload; No only clears
     * the guard.
     */
    private void upPicdialog(final ArrayList<ImageUploadItem> imageUploadItem,final long sdtime){

        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("添加标题可以让更多人了解你的作品，不添加标题就发布吗？")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if(isUploadTopic){
                            ImageUploadUtils imageUploadUtils = new ImageUploadUtils(mContext,imageUploadItem,false);
                            imageUploadUtils.setmOnCallBack(uploadUtilsListener);
                        }else {
                            final String title = mupLoadEditorTitle.getText().toString();

                            final String position = mUpLoadAdress.getText().toString();

                            String tag = "";

                            for (String strTag : mlocalTaglist) {
                                tag = tag + strTag + " ";
                            }

                            final ArrayList<String> infoList = new ArrayList<String>();
                            infoList.add(title);
                            infoList.add(position);
                            infoList.add(tag);

                            if (EditImageActivity.ISFROMMYOPENPIC) {
                                uploadBoooleanClick = true;
                                Intent intent = new Intent();
                                intent.setClass(mContext,MyPicShareActivity.class);
                                intent.putExtra("images", imageUploadItem);
                                intent.putExtra("datas", infoList);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.enter_alpha,R.anim.exit_alpha);

                            } else {

                                CicleWriteObject.getCicleWriteObject(mContext).cicletoJson(Bimp.tempSelectBitmap, infoList , sdtime);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent startServiceIntent2 = new Intent(UpLoadPicService.UPLoadPicService);
                                        Bundle bundle2 = new Bundle();
                                        bundle2.putSerializable(UpLoadPicService.UPLoadPicServicePIC, imageUploadItem);
                                        bundle2.putSerializable(UpLoadPicService.UPLoadPicServiceINFO, infoList);
                                        bundle2.putInt(UpLoadPicService.UPLoadPicFrom , 0 );
                                        startServiceIntent2.putExtras(bundle2);
                                        startServiceIntent2.setPackage(getPackageName());
                                        startService(startServiceIntent2);
                                    }
                                }).start();


                                releaseSuccess(ResultEnum.CIRCLEUPLOAD);
                                sendBroadCastToPublish();
                                if (LocalAlbumActivity.instance != null && EditImageActivity.ISFROMMYOPENPIC  == false) {
                                    LocalAlbumActivity.instance.finish();
                                }

                                finish();
                                overridePendingTransition(R.anim.enter_alpha, R.anim.exit_alpha);
                            }
                        }

                    }})
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        uploadBoooleanClick = true;

                    }})
                .show();

    }

    /**
     * Tells the user that activity entries need a title. Both buttons only clear the guard, so the
     * user must add a title and tap upload again.
     */
    private void Activitydiaglog(final ArrayList<ImageUploadItem> imageUploadItem){
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("你上传的参赛作品必须要添加标题哦~")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        uploadBoooleanClick = true;
                    }})
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        uploadBoooleanClick = true;
                    }})
                .show();
    }
}

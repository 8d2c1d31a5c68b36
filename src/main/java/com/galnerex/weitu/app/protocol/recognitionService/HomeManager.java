/*
 * Fetches home, discovery, search, article, version and upload data over HTTP through the
 * inherited asynchronous client and delivers each result to a caller-supplied listener rather than
 * returning it. Raw-string methods decode the body and pass it to an OnAsyncHttpResultListener,
 * and several of them also store it in mAcache under a fixed key so it can be replayed through
 * onCache. Typed methods wrap an OnAsyncResultListener in a NetHttpClientUtilProxy and let the
 * proxy turn the response bytes into a protocol object. One instance is handed out by getInstall,
 * so every caller shares the same mAcache, client and context.
 */
package com.galnerex.weitu.app.protocol.recognitionService;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.protocol.ArticleComonList;
import com.galnerex.weitu.app.protocol.ArticleData;
import com.galnerex.weitu.app.protocol.AssertInfoResutlt;
import com.galnerex.weitu.app.protocol.FoundSearchData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.NewImageClassify;
import com.galnerex.weitu.app.protocol.NewVer;
import com.galnerex.weitu.app.protocol.RcKeyResult;
import com.galnerex.weitu.app.protocol.SearchChildrenResult;
import com.galnerex.weitu.app.protocol.service.HomeStaggeredResult;
import com.galnerex.weitu.app.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

/**
 * mContext, mAcache and asyncClient are not declared in this class and come from BaseHttpManager;
 * later methods sometimes reach the client through getAsyncClient() instead of the field.
 */
public class HomeManager extends BaseHttpManager{
    private  static  final  String TAG="HomeManager";
    /**
     * These constants are keys into mAcache, and each key is used by only one fetch method; on a
     * successful response that method removes the key and stores the new body, so every slot holds
     * at most the latest body.
     */
    private static final String HOMECAROUSELFIGURE="homecarouselFigure";
    private static final String CACHEWONDERFULLIFE="wonderfulLife";
    private  static  final  String CACHEFOUDNBUTIFU="found_beatiful";
    private  static  final  String  SEARCHCLASSIFY="search_classify";//搜索分类
    private static final String HOMEINDEX="HOMEINDEX";
    private static final String HOMEINDEXV1="HOMEINDEXV1";/***新的首页获取数据**/
    private static final String HOMEADVERT="homeadvert"; //首页广告位
    private static final String CIRCLEDVERT="Circleadvert"; //圈子广告位


    /**
     * Created lazily by getInstall and then kept for the life of the process.
     */
    private static  HomeManager  homeManager=null;
    /**
     * The first call builds the instance with its context, and every later call returns that same
     * instance while ignoring the context it is passed.
     */
    public  static  HomeManager  getInstall(Context  mContext){
        if(homeManager==null){
            homeManager=new HomeManager(mContext);
        }
        return  homeManager;
    }

    private HomeManager(Context context) {
        super(context);
    }

    //TODO 分类高级搜索
    public  void getSearchClassify(final OnAsyncHttpResultListener onCallbace){
        // When the device is offline this makes no request and answers only from the
        // SEARCHCLASSIFY slot; when it is online it answers only from the network.
        String urlLatPost = NetRequestParams.NetUr.searchNewClassify;
        if(!NetUtil.isNetworkAvailable(mContext)){
            // The cached value is passed to onCache without an emptiness check, so the listener
            // must cope with whatever the slot holds, including nothing when no earlier fetch has
            // succeeded.
            String cache=mAcache.getAsString(SEARCHCLASSIFY);
            onCallbace.onCache(0,cache);
        } else {

            asyncClient.get(urlLatPost, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The body is decoded with the platform default charset and then handed to the
                    // listener before the cache is updated.
                    String httpRes=new String(responseBody);
                    onCallbace.onSuccess(httpRes);

                    // Removing the key before putting the new body means the slot only ever holds
                    // the most recent successful response.
                    mAcache.remove(SEARCHCLASSIFY);
                    mAcache.put(SEARCHCLASSIFY, httpRes);
                    LogUtils.i(TAG, httpRes);

                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Only the throwable is logged; the listener always receives status 0 and an
                    // empty message, so callers cannot tell a timeout from an HTTP error status.
                    LogUtils.i(TAG, throwable.toString());
                    onCallbace.onFailure(0, "");
                }


            });
        }
    }


    //TODO 发现美事
    public  void getFoundBeaty(final OnAsyncHttpResultListener onCallbace){
        // This uses the same offline-or-network split as getSearchClassify, with CACHEFOUDNBUTIFU
        // as its cache slot.
        String urlLatPost = NetRequestParams.NetUr.foundBeauty;

        if(!NetUtil.isNetworkAvailable(mContext)){

            String cache=mAcache.getAsString(CACHEFOUDNBUTIFU);
            onCallbace.onCache(0,cache);
        } else {

            asyncClient.get(urlLatPost, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The body is logged twice, once under the literal tag "tag" and once under
                    // TAG.
                    String httpRes=new String(responseBody);
                    LogUtils.i("tag", "下载成功---》"+httpRes);
                    onCallbace.onSuccess(httpRes);
                    mAcache.remove(CACHEFOUDNBUTIFU);
                    mAcache.put(CACHEFOUDNBUTIFU, httpRes);

                    LogUtils.i(TAG, httpRes);

                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    LogUtils.i(TAG, throwable.toString());
                    onCallbace.onFailure(0, "");
                }


            });
        }

    }

    //TODO 精彩时刻
    public  void  getWonderfullLift(final OnAsyncHttpResultListener onCallbace){
        // This uses the same offline-or-network split as getSearchClassify, with
        // CACHEWONDERFULLIFE as its cache slot.
        String urlLatPost = NetRequestParams.NetUr.wonderfullLeft;

        if(!NetUtil.isNetworkAvailable(mContext)) {
            String cache=mAcache.getAsString(CACHEWONDERFULLIFE);
            onCallbace.onCache(0,cache);
        } else {

            asyncClient.get(urlLatPost, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String httpRes=new String(responseBody);
                    onCallbace.onSuccess(httpRes);

                    mAcache.remove(CACHEWONDERFULLIFE);
                    mAcache.put(CACHEWONDERFULLIFE, httpRes);

                    LogUtils.i(TAG, httpRes);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtils.i(TAG, error.toString());
                    onCallbace.onFailure(0,"");
                }

            });
        }

    }


    //TODO 首页轮播
    public  void getHomeRotation(final OnAsyncHttpResultListener  onCallbace){
        // Unlike the methods above, this method has no else branch around the request.
        String urlLatPost = NetRequestParams.NetUr.homeRotation2;

        // When the device is offline the listener first gets onCache from HOMECAROUSELFIGURE, and
        // the request below is still sent, so the same listener then also receives onSuccess or
        // onFailure.
        if(!NetUtil.isNetworkAvailable(mContext)){
            String cache=mAcache.getAsString(HOMECAROUSELFIGURE);
            onCallbace.onCache(0,cache);
        }


        // The request always runs, so HOMECAROUSELFIGURE is refreshed on every successful
        // response.
        asyncClient.get(urlLatPost, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String httpRes=new String(responseBody);
                onCallbace.onSuccess(httpRes);

                mAcache.remove(HOMECAROUSELFIGURE);
                mAcache.put(HOMECAROUSELFIGURE, httpRes);

                LogUtils.i(TAG, httpRes);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                 LogUtils.i(TAG,error.toString());
                onCallbace.onFailure(0,"");
            }

        });
    }



    //获取首页导航
    public  void getHomeClassify(final OnAsyncHttpResultListener onCallbace){

        String urlLatPost = NetRequestParams.NetUr.homeClassify;
        // This requests the same homeClassify URL as getHomeIndex but neither reads nor writes any
        // cache slot.
        asyncClient.get(urlLatPost, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String httpRes=new String(responseBody);
                onCallbace.onSuccess(httpRes);
                LogUtils.i(TAG, httpRes);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtils.i(TAG,error.toString());
                onCallbace.onFailure(0, "");
            }


        });

    }

    //获取首页导航详情页
    public void getHomeClassifyInfo(String  feedId,final  OnAsyncHttpResultListener onCallbace){

        String urlLatPost = NetRequestParams.NetUr.homeClassifyInfo;
        // feedId is appended to homeClassifyInfo unchanged, with no separator or encoding added,
        // so the caller's value has to complete the URL.
        urlLatPost+=feedId;
        asyncClient.get(urlLatPost, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String httpRes=new String(responseBody);
                onCallbace.onSuccess(httpRes);
                LogUtils.i(TAG, httpRes);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtils.i(TAG,error.toString());
                onCallbace.onFailure(0, "");
            }


        });

    }



    //TDDO 获取详情页
    public void getTourismInfo(String feedId,final OnAsyncHttpResultListener onCallbace){
        // The request goes to BASETURL with feedId appended directly, so feedId supplies the whole
        // path after the base address.
        String urlLatPost = NetRequestParams.BASETURL;
        urlLatPost+=feedId;
        asyncClient.get(urlLatPost, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String httpRes=new String(responseBody);
                onCallbace.onSuccess(httpRes);
                LogUtils.i(TAG, httpRes);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtils.i(TAG,error.toString());
                onCallbace.onFailure(0, "");
            }


        });

    }


    //TODO 获取新版首页数据
    public void getHomeIndex(final OnAsyncHttpResultListener onCallbace){
        String urlLatPost = NetRequestParams.NetUr.homeClassify;
        // The cache is read before any network check, so a previously stored body is replayed even
        // when the device is online.
        String cache=mAcache.getAsString(HOMEINDEX);

        // For example, if an earlier call stored a body, the listener gets onCache with it now and
        // later onSuccess with the fresh body, or onFailure if the request fails; with an empty
        // slot only the network callback arrives.
        if(!TextUtils.isEmpty(cache)) {
            onCallbace.onCache(0,cache);
        }

        asyncClient.get(urlLatPost, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String httpRes=new String(responseBody);
                onCallbace.onSuccess(httpRes);

                // This slot is written from the homeClassify response, the same endpoint that
                // getHomeClassify reads without caching.
                mAcache.remove(HOMEINDEX);
                mAcache.put(HOMEINDEX, httpRes);
                LogUtils.i(TAG, httpRes);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtils.i(TAG, error.toString());
                onCallbace.onFailure(0, "");
            }


        });
    }

    //TODO 获取首页广告
    public void gethomeadAdvert(final OnAsyncHttpResultListener onCallbace){
        // This follows the getHomeIndex pattern: replay the non-empty HOMEADVERT slot first, then
        // always request and overwrite the slot on success.
        String urlLatPost = NetRequestParams.NetUr.homeAdvert;
        String cache=mAcache.getAsString(HOMEADVERT);

        if(!TextUtils.isEmpty(cache)) {
            onCallbace.onCache(0,cache);
        }
        asyncClient.get(urlLatPost, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String httpRes=new String(responseBody);
                onCallbace.onSuccess(httpRes);

                mAcache.remove(HOMEADVERT);
                mAcache.put(HOMEADVERT, httpRes);

                LogUtils.i(TAG, httpRes);
                LogUtils.i(TAG, httpRes);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtils.i(TAG, error.toString());
                onCallbace.onFailure(0, "");

            }


        });
    }

    /**
     * This empties the CIRCLEDVERT slot, so the next getCircleAdvert call skips onCache until a
     * new response has been stored.
     */
    public  void removeCircleAd(){

        mAcache.remove(CIRCLEDVERT);
    }

    //TDDO 获取圈子广告
    public  void getCircleAdvert(String circle,final OnAsyncHttpResultListener onCallbace){
        String urlLatPost = NetRequestParams.NetUr.quanziAd;
        // There is one CIRCLEDVERT slot for every circle value, so the replayed body is whichever
        // position was fetched last.
        String cache=mAcache.getAsString(CIRCLEDVERT);


        if(!TextUtils.isEmpty(cache)) {
            onCallbace.onCache(0,cache);
        }

        RequestParams requestParams=new RequestParams();

        // The position is sent as the "position" query parameter; the request is a GET, so it
        // becomes part of the URL.
        requestParams.put("position",circle);

        asyncClient.get(urlLatPost, requestParams,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String httpRes=new String(responseBody);
                onCallbace.onSuccess(httpRes);

                mAcache.remove(CIRCLEDVERT);
                mAcache.put(CIRCLEDVERT, httpRes);
                LogUtils.i(TAG, httpRes);
                LogUtils.i(TAG, httpRes);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtils.i(TAG, error.toString());
                onCallbace.onFailure(0, "");
            }


        });
    }



    //TODO 获取新版首页数据
    public void getHomeIndexv1(final OnAsyncHttpResultListener onCallbace){
        String urlLatPost = NetRequestParams.NetUr.indexv1;
        // The cache is read up front but is only used when both conditions below hold.
        String cache=mAcache.getAsString(HOMEINDEXV1);

        // The cached body is replayed only when the device is offline and the slot is non-empty,
        // and the request below is still sent afterwards, so an offline caller usually receives
        // onCache and then onFailure.
        if(!NetUtil.isNetworkAvailable(mContext) && !TextUtils.isEmpty(cache)) {
            onCallbace.onCache(0,cache);
        }

        asyncClient.get(urlLatPost, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String httpRes=new String(responseBody);
                onCallbace.onSuccess(httpRes);

                mAcache.remove(HOMEINDEXV1);
                mAcache.put(HOMEINDEXV1, httpRes);
                LogUtils.i(TAG, httpRes);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtils.i(TAG, error.toString());
                onCallbace.onFailure(0, "");
            }


        });
    }


    //TODO 搜索相似图片
    public void getSearchSimilar(final String tag, final String key, final int pageNum, final int pageSize,final OnAsyncResultListener<AssertInfoResutlt> onAsyncResultListener){
        // tag and key are appended as given, without URL encoding.
        String url= NetRequestParams.NetUr.searchSimiar;
        url=url+"?tag="+tag+"&key="+key;
        // The paging values are added only when positive, which leaves their defaults to the
        // server. For example, tag "a", key "b", pageNum 2 and pageSize 0 produce
        // "?tag=a&key=b&pageNum=2".
        if(pageNum>0){
            url=url+"&pageNum="+pageNum;
        }
        if(pageSize>0){
            url=url+"&pageSize="+pageSize;
        }
        LogUtils.i(TAG, url);
        // The proxy owns the conversion of the body into an AssertInfoResutlt and the delivery of
        // results to onAsyncResultListener.
        final NetHttpClientUtilProxy<AssertInfoResutlt> proxy = new NetHttpClientUtilProxy<AssertInfoResutlt>(onAsyncResultListener);
        asyncClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Both branches of this callback call getSearchSimilar again with the same
                // arguments, so whenever the proxy invokes either one, a new identical request is
                // issued with a fresh proxy and handler.
                proxy.doOnSuccess(new AssertInfoResutlt(), responseBody, new MWTCallback() {
                    @Override
                    public void success() {
                        getSearchSimilar(tag, key, pageNum, pageSize, onAsyncResultListener);
                    }

                    @Override
                    public void failure(MWTError error) {
                        getSearchSimilar(tag, key, pageNum, pageSize, onAsyncResultListener);

                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport failures go straight to the proxy with the library's status code and
                // the throwable's message; no retry happens on this path.
                proxy.doOnFailure(statusCode,error.getMessage());
            }

        });
    }

    /**获取首页瀑布流的图片**/
    public void getHomebottom(int pageNum, int pageSize,final OnAsyncResultListener<HomeStaggeredResult> onAsyncResultListener){
        String urlLatPost = NetRequestParams.NetUr.homeBottom;
        // Unlike the other paged methods, both pageNum and pageSize are always appended, including
        // zero or negative values.
        urlLatPost=urlLatPost+"?pageNum="+pageNum+"&pageSize="+pageSize;

        LogUtils.i(TAG, urlLatPost);
        final NetHttpClientUtilProxy<HomeStaggeredResult> proxy = new NetHttpClientUtilProxy<HomeStaggeredResult>(onAsyncResultListener);
        getAsyncClient().get(urlLatPost, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String httpRes=new String(responseBody);
                LogUtils.i(TAG, httpRes);
                // The MWTCallback given to the proxy does nothing in either branch, so the result
                // reaches the caller only through what the proxy itself does with
                // onAsyncResultListener.
                proxy.doOnSuccess(new HomeStaggeredResult(), responseBody, new MWTCallback() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void failure(MWTError detailError) {

                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                proxy.doOnFailure(statusCode,error.getMessage());
            }

        });
    }

    //下载图片
    public void downloadImage(String uri, final OnAsyncResultListener<Bitmap> onBack) {
        // The URI is used exactly as passed, with no base URL prefixed, so it must be an absolute
        // address.
        getAsyncClient().get(uri, new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // A non-200 status or an empty body is reported through onFailure.
                if (statusCode == 200 && binaryData != null && binaryData.length > 0) {
                    try {
                        // BitmapFactory returns null rather than throwing for bytes it cannot
                        // decode, so a null bitmap is reported as failure -1 (callers read -2 as
                        // low memory). The catch only covers exceptions raised while decoding or
                        // inside the listener.
                        Bitmap bmp = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                        if (bmp == null) {
                            onBack.onFailure(-1, "decode failed");
                        } else {
                            onBack.onSuccess(bmp);
                        }
                    } catch (Exception e) {
                        onBack.onFailure(-2, e.getMessage());
                    }
                } else {
                    onBack.onFailure(statusCode, "");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
                                  Throwable error) {
                // Transport and HTTP errors pass the library's status code straight through, so
                // callers can see positive HTTP codes here as well as the -1 and -2 values
                // reported from onSuccess.
                onBack.onFailure(statusCode, error.getMessage());
            }
        });
    }


    /**
     * 文件上传
     * @param file
     * @throws FileNotFoundException
     */
    public void uploadStatics(File file, final OnAsyncResultListener onCallbace) throws FileNotFoundException {
        // The upload target is built from BASETURL plus a fixed path, and the file is sent as a
        // multipart POST.
        String url = NetRequestParams.BASETURL + "log/uploadfile";
        LogUtils.i(TAG,url);
        // A missing or zero-length file is rejected before any request is built, and in that case
        // onFailure(0, "") is called synchronously on the caller's thread.
        if (!file.exists() || file.length() <= 0){
            onCallbace.onFailure(0, "");
            return;
        }
        RequestParams params = new RequestParams();
        // Adding a File to RequestParams can throw FileNotFoundException, and that is why the
        // method declares it; it propagates to the caller without reaching the listener.
        params.put("file",file);
        LogUtils.i(TAG, params.toString());
        // fileLength is only used in the log line below.
        String fileLength = file.length() + "";
        LogUtils.i(TAG,
                "文件是否存在："+file.exists()+"，文件路径："+file.getAbsolutePath()+","
                        + "长度：" + file.length() + "," +":" + fileLength);
        getAsyncClient().post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String httpRes=new String(responseBody);
                LogUtils.i(TAG, httpRes);
                onCallbace.onSuccess(httpRes);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtils.i(TAG,error.toString());
                // As with the other raw-string methods, the failure detail is only logged, and the
                // listener gets 0 and an empty message.
                onCallbace.onFailure(0, "");
            }
        });
    }

    /**获取图库分类列表**/
    public void getImgCategory( final OnAsyncResultListener<NewImageClassify> onAsyncResultListener){
        String url= NetRequestParams.NetUr.searhcMgCategory;
        LogUtils.i(TAG, url);
        // The proxy parses the response into a NewImageClassify, and the empty MWTCallback adds no
        // behaviour after the proxy has finished.
        final NetHttpClientUtilProxy<NewImageClassify> proxy = new NetHttpClientUtilProxy<NewImageClassify>(onAsyncResultListener);
        getAsyncClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String httpRes=new String(responseBody);
                LogUtils.i(TAG, httpRes);
                proxy.doOnSuccess(new NewImageClassify(), responseBody, new MWTCallback() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void failure(MWTError detailError) {

                    }
                });

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                proxy.doOnFailure(statusCode,error.getMessage());
            }
        });
        }





    /**检测版本更新**/
    public void getcheckVer(String version,final OnAsyncResultListener<NewVer> onAsyncResultListener){
        String url= NetRequestParams.NetUr.Version;
        // The version string is appended without encoding, so a value containing '&' or spaces
        // changes the query.
        url=url+"?version="+version;
        LogUtils.i(TAG, url);
        final NetHttpClientUtilProxy<NewVer> proxy = new NetHttpClientUtilProxy<NewVer>(onAsyncResultListener);
        getAsyncClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String httpRes=new String(responseBody);
                LogUtils.i(TAG, httpRes);
                // The parsed NewVer reaches the caller only through the proxy, because this
                // callback ignores both the success and the failure branch.
                proxy.doOnSuccess(new NewVer(), responseBody, new MWTCallback() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void failure(MWTError detailError) {

                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                proxy.doOnFailure(statusCode,error.getMessage());
            }
        });
    }


    /**获取透视图列表**/
    public void getrcKey(final OnAsyncResultListener<RcKeyResult> onAsyncResultListener){
        String url= NetRequestParams.NetUr.rcKeylist;
        LogUtils.i(TAG, url);
        // This follows the same typed pattern as getImgCategory, with the proxy producing an
        // RcKeyResult.
        final NetHttpClientUtilProxy<RcKeyResult> proxy = new NetHttpClientUtilProxy<RcKeyResult>(onAsyncResultListener);
        getAsyncClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String httpRes=new String(responseBody);
                LogUtils.i(TAG, httpRes);
                proxy.doOnSuccess(new RcKeyResult(), responseBody, new MWTCallback() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void failure(MWTError detailError) {

                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                proxy.doOnFailure(statusCode,error.getMessage());
            }
        });
    }



    /**获取发现页大分类列表**/
    public void getFoundImgCategory( final OnAsyncResultListener<FoundSearchData> onAsyncResultListener){
        String url= NetRequestParams.NetUr.Categorybig;
        LogUtils.i(TAG, url);
        final NetHttpClientUtilProxy<FoundSearchData> proxy = new NetHttpClientUtilProxy<FoundSearchData>(onAsyncResultListener);
        getAsyncClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String httpRes=new String(responseBody);
                LogUtils.i(TAG, httpRes);
                // Only the failure branch does anything here, and it logs the error's message
                // field at error level.
                proxy.doOnSuccess(new FoundSearchData(), responseBody, new MWTCallback() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void failure(MWTError detailError) {
                        Log.e("dsds",detailError.message);
                    }
                });

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                proxy.doOnFailure(statusCode,error.getMessage());
            }
        });
    }


    /**获取发现页的子项 小分类列表**/
    public void getSearchsmall(final String parentId, final int pageNum, final int pageSize, final OnAsyncResultListener<SearchChildrenResult> onAsyncResultListener) {
        String url = NetRequestParams.NetUr.Categorysm;
        // parentId is always sent, while pageNum and pageSize are added only when positive, as in
        // getSearchSimilar.
        url=url+"?parentId="+parentId;
        if(pageNum>0){
            url=url+"&pageNum="+pageNum;
        }
        if(pageSize>0){
            url=url+"&pageSize="+pageSize;
        }
        LogUtils.i(TAG, url);
        final NetHttpClientUtilProxy<SearchChildrenResult> proxy = new NetHttpClientUtilProxy<SearchChildrenResult>(onAsyncResultListener);
        asyncClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Both branches call getSearchsmall again with the same arguments, so each time
                // the proxy invokes this callback an identical request is repeated; the failure
                // branch logs the error first.
                proxy.doOnSuccess(new SearchChildrenResult(), responseBody, new MWTCallback() {
                    @Override
                    public void success() {
                        getSearchsmall(parentId, pageNum, pageSize, onAsyncResultListener);
                    }

                    @Override
                    public void failure(MWTError mwtError) {
                       Log.e("dfg",mwtError.getMessage());
                        getSearchsmall(parentId, pageNum, pageSize, onAsyncResultListener);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                proxy.doOnFailure(statusCode, error.getMessage());
            }

        });

    }

    /**获取发现页新奇文章的数据**/
    public void getArticledata(long Id,final OnAsyncResultListener<ArticleData> onAsyncResultListener){
        String url = NetRequestParams.NetUr.ArticleData;
        // The id is appended as a decimal long, so for example 42 gives "?id=42".
        url=url+"?id="+Id;
        LogUtils.i(TAG, url);
        final NetHttpClientUtilProxy<ArticleData> proxy = new NetHttpClientUtilProxy<ArticleData>(onAsyncResultListener);
        getAsyncClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String httpRes=new String(responseBody);
                LogUtils.i(TAG, httpRes);
                proxy.doOnSuccess(new ArticleData(), responseBody, new MWTCallback() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void failure(MWTError detailError) {

                    }
                });

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                proxy.doOnFailure(statusCode,error.getMessage());
            }
        });
    }

    /**发现页的文章下面的评论列表**/
    public void getArticleCommonlist(long articleSysId, int pageNum, int pageSize, final OnAsyncResultListener<ArticleComonList> onAsyncResultListener){
        String url = NetRequestParams.NetUr.ArticleCommonList;
        url=url+"?articleSysId="+articleSysId;
        // Non-positive paging values are omitted, so articleSysId 7 with pageNum 0 and pageSize 20
        // produces "?articleSysId=7&pageSize=20".
        if(pageNum>0){
            url=url+"&pageNum="+pageNum;
        }
        if(pageSize>0){
            url=url+"&pageSize="+pageSize;
        }
        LogUtils.i(TAG, url);
        final NetHttpClientUtilProxy<ArticleComonList> proxy = new NetHttpClientUtilProxy<ArticleComonList>(onAsyncResultListener);
        getAsyncClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String httpRes=new String(responseBody);
                LogUtils.i(TAG, httpRes);
                proxy.doOnSuccess(new ArticleComonList(), responseBody, new MWTCallback() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void failure(MWTError detailError) {

                    }
                });

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                proxy.doOnFailure(statusCode,error.getMessage());
            }
        });
    }


    /**发表文章的评论**/

    public void getArticleCommonuser(long Id,String con,final OnAsyncHttpResultListener onCallbace){
        // This method posts a comment rather than reading anything, and the raw response body goes
        // to the listener.
        String urlLatPost = NetRequestParams.NetUr.sendArticleCom;
        RequestParams requestParams=new RequestParams();
        // -1 is treated as "no article", and in that case articleSysId is left out of the form
        // rather than sent as -1.
        if(Id!=-1){
            requestParams.put("articleSysId",Id);
        }

        // Empty or null content is likewise left out of the form instead of being sent as an empty
        // field.
        if(!TextUtils.isEmpty(con)){
            requestParams.put("content",con);
        }

        LogUtils.i(TAG, urlLatPost);
        getAsyncClient().post(urlLatPost,requestParams,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
                String httpRes=new String(responseBody);
                LogUtils.i(TAG, httpRes);
                onCallbace.onSuccess(httpRes);
            }


            @Override
            public void onFailure(int errorNo, Header[] headers, byte[] responseBody, Throwable sendFaildCurrent) {
                LogUtils.i(TAG,sendFaildCurrent.toString());
                // Unlike the other raw-string failures, the throwable's text is passed to the
                // listener here, although the status is still always reported as 0.
                onCallbace.onFailure(0,sendFaildCurrent.toString());
            }

        });
    }

}

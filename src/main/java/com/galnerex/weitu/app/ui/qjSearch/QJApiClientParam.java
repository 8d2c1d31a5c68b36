/*
 * Builds the signed parameter map for each call of an image API, and the static strings hold the
 * matching endpoint URLs. Each builder method puts its fields into a fresh map and fills in
 * defaults for empty paging fields. It then passes the map through beforeCall, which adds the key,
 * a nonce in seconds and a signature computed by SignatureUtil. The returned maps match what
 * QJAPiSearchManager.postQJApiSearch accepts, since it turns every value into a string.
 */
package com.galnerex.weitu.app.ui.qjSearch;

import com.galnerex.util.SignatureUtil;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;

import java.util.HashMap;
import java.util.Map;

public class QJApiClientParam {
    /**
     * _key is sent with every request as "key". _secret is used only to compute the signature and
     * is never put into the map.
     */
    public static    String _key = "YOUR_API_KEY"; //应用ID
    public static    String _secret = "YOUR_API_SECRET"; //安全码
    public long nonce_str; //时间戳

    /**
     * Each endpoint URL is NetRequestParams.BASETURL followed by the API method name. AddCart
     * points at "CartAdd", and CartDel pairs with the DelCart builder.
     */
    public static String SearchImage = NetRequestParams.BASETURL + "SearchImage";
    public static String ImageDetail = NetRequestParams.BASETURL + "ImageDetail";
    public static String SimilarSearch = NetRequestParams.BASETURL + "SimilarSearch";
    public static String BuyImage = NetRequestParams.BASETURL + "BuyImage";
    public static String MBuyImage = NetRequestParams.BASETURL + "MBuyImage";
    public static String DownloadUrl = NetRequestParams.BASETURL + "DownloadUrl";
    public static String DownloadComp = NetRequestParams.BASETURL + "DownloadComp";
    public static String ImageRecord = NetRequestParams.BASETURL + "ImageRecord";
    public static String AddCart = NetRequestParams.BASETURL + "CartAdd";
    public static String CartGet = NetRequestParams.BASETURL + "CartGet";
    public static String CartDel = NetRequestParams.BASETURL + "CartDel";


    public static QJApiClientParam qjApiClientParam ;

    /**
     * Creates the shared instance lazily on the first call, with no synchronization.
     */
    public static QJApiClientParam getqjApiClientParam(){
        if(qjApiClientParam == null){
            qjApiClientParam = new QJApiClientParam();
        }
        return qjApiClientParam;
    }

    /**
     * The signature is computed before key, nonce_str and sign are added, so it covers only the
     * fields the caller put in. The map is changed in place and returned, and a null input becomes
     * a new empty map. The nonce is whole seconds; for example, 1500000000123 ms becomes
     * 1500000000.
     */
    private Map<String, Object> beforeCall(Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<String, Object>();
        }

        long _nonce_str = System.currentTimeMillis()/1000;
        String sign = SignatureUtil.signature(_key,_secret, _nonce_str, params);
        params.put("key", _key);
        params.put("nonce_str", _nonce_str);
        params.put("sign", sign);

        return params;
    }

    /**
     * 搜索图片 API
     */
    public  Map<String, Object> SearchImage(String keywords, String copyright,String color, String orientation,String imgType, String pageSize, String pageNum, String sortType){


        if(pageSize==null||pageSize.isEmpty()){ pageSize="20"; };
        if(pageNum==null||pageNum.isEmpty()){ pageNum="1"; };
        if(copyright==null||copyright.isEmpty()){ copyright="2"; };
        if(sortType==null||sortType.isEmpty()){ sortType="1"; };



        Map<String, Object> params = new HashMap<String, Object>();
        // keywords is put even when it is null, unlike the optional filters.
        params.put("keywords",keywords);
        if(!(copyright==null||copyright=="")){
            params.put("copyright",copyright);
        }
        // Empty optional filters are left out of the map, and so they are also left out of the
        // signature.
        if(!(color==null||color.isEmpty())) {
            params.put("color",color);
        }
        if(!(orientation==null||orientation.isEmpty())){
            params.put("orientation",orientation);
        }
        if(!(imgType==null||imgType.isEmpty())){
            params.put("imgType",imgType);
        }
        params.put("pageSize",pageSize);
        params.put("pageNum",pageNum);
        // sortType was defaulted above, so it is always sent.
        if(!(sortType==null||sortType=="")){
            params.put("sortType",sortType);
        }

       params =  beforeCall(params);
        return params;
    }

    /**
     * 根据图片 ID 获取图片详细信息 API
     */
    public Map<String,Object> ImageDetail(String productId){
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("productId", productId);
        params =  beforeCall(params);
        return params;
    }

    /**
     * 删购物车 API
     */
    public Map<String,Object> DelCart(String loginName,String MD5Check){
        // The map built here goes with the CartDel endpoint URL.
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("loginName",loginName);
        params.put("MD5Check",MD5Check);
        params =  beforeCall(params);
        return params;
    }

    /**
     * 购物车 API
     */
    public Map<String,Object> AddCart(String loginName, String imgcode, String picid,String usage,String productSize,String productType,String releaseType){
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("loginName",loginName);
        params.put("picid",picid);
        params.put("imgcode",imgcode);
        params.put("usage",usage);
        params.put("productSize",productSize);
        params.put("productType",productType);
        params.put("releaseType",releaseType);
        params =  beforeCall(params);
        return params;
    }

    /**
     * 获取购物车 API
     */
    public Map<String,Object> CartGet(String loginName){
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("loginName",loginName);
        params =  beforeCall(params);
        return params;
    }

    /**
     * 相似搜索 API
     */
    public Map<String,Object> SimilarSearch (String productId,String pageSize, String pageNum){
        if(pageSize==null||pageSize.isEmpty()){ pageSize="20"; };
        if(pageNum==null||pageNum.isEmpty()){ pageNum="1"; };
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("productId",productId);
        params.put("pageSize",pageSize);
        params.put("pageNum",pageNum);
        params =  beforeCall(params);
        return params;
    }

    /**
     * 单独购买图片 API
     */
    public Map<String,Object> BuyImage (String productId,String productSize, String Usages){
        // When productSize is null or empty it defaults to "20", the same value used as the
        // default page size elsewhere.
        if(productSize==null||productSize.isEmpty()){ productSize="20"; };
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("productId",productId);
        params.put("productSize",productSize);
        params.put("Usages",Usages);
        params =  beforeCall(params);
        return params;
    }

    /**
     * 购物车购买 API
     */
    public Map<String,Object> MBuyImage (Object list){
        Map<String,Object> params = new HashMap<String,Object>();
        // Signs before adding "list", so MBuyImage is the only builder whose main field is not
        // covered by the signature.
        params =  beforeCall(params);
        params.put("list",list);
        return params;
    }

    /**
     * 下载地址 API
     */
    public Map<String,Object> DownloadUrl (String tradeId,String productId){
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("tradeId",tradeId);
        params.put("productId",productId);
        params =  beforeCall(params);
        return params;
    }
    /**
     * 下载完成 API
     */
    public Map<String,Object> DownloadComp (String productId){
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("productId",productId);
        params =  beforeCall(params);
        return params;
    }
    /**
     * 下载记录 API
     */
    public Map<String,Object> ImageRecord (String begin_date,String end_date, String pageNum,String pageSize){
        // begin_date and end_date are put as given, even when null. Only the paging fields get
        // defaults.
        if(pageSize==null||pageSize.isEmpty()){ pageSize="20"; };
        if(pageNum==null||pageNum.isEmpty()){ pageNum="1"; };
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("begin_date",begin_date);
        params.put("end_date",end_date);
        params.put("pageNum",pageNum);
        params.put("pageSize",pageSize);
        params =  beforeCall(params);
        return params;
    }


}

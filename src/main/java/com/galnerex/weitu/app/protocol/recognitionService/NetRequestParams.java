/*
 * Describes a single HTTP request and holds the shared endpoint constants, status codes and
 * callback type used by the request managers in this package. A caller fills an instance with URL,
 * parameter map, method and listener and hands it to NetWorkTask, which sends it and calls the
 * listener with one of the status codes. The endpoint strings in NetUr are built from the mutable
 * BASETURL and UploadImageUrl fields when NetUr is first initialized. Those two fields must
 * therefore hold their final values before any NetUr field built on them is first read.
 */
package com.galnerex.weitu.app.protocol.recognitionService;

import java.util.Map;

/**
 * 所有的接口的访问URL和方式
 */
public class NetRequestParams {

	/**
	 * Full request URL. NetWorkTask throws a NullPointerException if this, params or listener is
	 * null, so all three must be set before the task is executed.
	 */
	public String url;
	/**
	 * Parameters passed to the GET or POST sender. An empty map is accepted and means no
	 * parameters, but null is rejected by NetWorkTask.
	 */
	public Map<String, String> params;
	/**
	 * Receives the body text with NETSUCCESS, or null with NETERROR, when NetWorkTask finishes;
	 * AsyncTask delivers that call on the main thread.
	 */
	public OnResultListener listener;
	/**
	 * Chooses between sendGet and sendPost in NetWorkTask's switch. Leaving it null makes that
	 * switch throw a NullPointerException.
	 */
	public RequestType type;

	// 网络url============================
    public static final String BASETURL2 = "http://app.photoapi.example/qjapi/";//正式
	/**
	 * Mutable and empty by default. NetUr fields built from it are computed once, when NetUr is
	 * first initialized, and keep the value read at that moment. With the empty default, userLogin
	 * resolves to just "user/login". Assigning a new value after that point changes none of them.
	 */
	public static String BASETURL = "";//正式
	public static final String BASETURL4 = "http://log.imagelog.example/";//正式
	public static final String SERACHBASEURL = "http://appsearch.photoapi.example/";//正式
	
	//共享的上传地址
	public static String UploadImageUrl = "http://mimg.imagelog.example/";// 正式
	
	// ---------------------状态码-----------------
	public static final int NETERROR = 0;// 访问失败
	/**
	 * Passed as the second argument of OnResultListener.onGetResult. NetWorkTask reports NETERROR
	 * for a null or empty body and NETSUCCESS for any non-empty body.
	 */
	public static final int NETSUCCESS = 1;// 访问成功
	public static final int NETOVERTIME = 2;// 访问超时

	// ---------------------枚举类-----------------

	public enum RequestType {
		/**
		 * NetWorkTask maps GET to sendGet and POST to sendPost. No other request method is
		 * handled.
		 */
		GET, POST
	}

	// ---------------------结果回调-----------------

	public interface OnResultListener {
		/**
		 * result is the response body as a String, or null. NetUserManager can pass null together
		 * with NETSUCCESS for a non-200 reply, so listeners should check the result as well as the
		 * code.
		 */
		void onGetResult(Object result, int code);
	}

	// ---------------------接口访问URL-----------------

	public interface NetUr {
		
		public String StaticSmsCode = "AA5B42";
		
		/**
		 * Interface fields are implicitly public static final. A field given a pure string
		 * literal, like this one, is a compile-time constant copied into callers. Reading it
		 * therefore neither initializes NetUr nor depends on BASETURL.
		 */
		public String pictureSeach = "http://app.photoapi.example/qjapi/phoneSearch";
		
		/**
		 * Carries one %s placeholder that the caller fills with a format call. For example,
		 * String.format(searchKeywordUrl, "cat") gives a URL ending in "searchtip/cat".
		 */
		public String searchKeywordUrl = "http://app.photoapi.example/qjapi/searchtip/%s";// searchKeywordurl
		public String uploadStatistics = "http://log.imagelog.example/log/uploadfile";//上传本地统计信息的接口
		
		
		// 个人中心
		public String USERREGINFO = BASETURL + "basedata/all";
		/**
		 * Same path as myUserInfo. NetUserManager.getUserInfo sends its GET here.
		 */
		public String QUERYINFO = BASETURL + "user/info.user";
		public String USERUPADTE = BASETURL + "user/update.user";
		// 分类中 查询（旧）
		public String homeRotation = BASETURL + "HomeRotation";// 老的发现页banner图片获取
		public String homeRotation2 = BASETURL + "articleHome";
		public String homeClassify = BASETURL + "index";//新版分类首页(rootCategor) imageList
		/**
		 * Ends with a slash, so a path segment can be appended to it directly.
		 */
		public String homeClassifyInfo = BASETURL + "feeds/";// 单个分类的接口
		public String wonderfullLeft = BASETURL + "cdn2/index-WonderfulLife_new4search";// 新的发现中生活品位等数据接口
		public String foundBeauty2 = BASETURL + "index-BeautyOfLife";// 发现分类的左侧菜单请求
		public String foundBeauty = BASETURL + "cdn1/homehottag";// 新的发现中项目展示
		public String searchClassify = BASETURL + "categories1";
		public String searchNewClassify = BASETURL + "imageCategory/root";
		/**
		 * Also ends with a slash, so it serves as a prefix for a further path segment.
		 */
		public String assets1 = BASETURL + "assets1/";
		public String event = BASETURL + "game";//拉取活动接口
		/**
		 * RecogintionParameterManager requests this endpoint with a GET and an empty parameter
		 * map.
		 */
		public String phototimeurl = BASETURL+"cdn1/phototime";//定位构图-发现
		
		public String reportUrl = BASETURL + "imageUser/report.user";
		public String reportUser = BASETURL + "user/report.user";
		public String articlereportUrl = BASETURL + "articleSys/report.user";//文章举报
		public String reportvedio = BASETURL + "vedioUser/report.user";
		public String homeAdvert = BASETURL + "index/preLoading";//开机后台广告接口
		public String searchAssert = BASETURL + "search";//搜索
		// 注册、登录
		//注册短信验证码
		public String smsCode = BASETURL + "user/regCode";//发送短信验证码
		//判断是否注册并注册
		public String userRegist = BASETURL + "user/regist";
		//密码登录
		public String userLogin = BASETURL + "user/login";//普通登录接口
		//短信登录
		public String smsLogin = BASETURL + "user/smsLogin";//普通短信登录接口
		
		//我的上传图片点进去的接口
		public String imageDetail = BASETURL + "imageUser/detail/v1.2";// 图片详情
		//添加评论
		public String imageComment = BASETURL + "imageComment/save/v1.1.user";//v1.1添加评论
		//点赞
		public String imageLike = BASETURL + "imageLike/save/v1.1.user";
		public String ActivityVedioLike = BASETURL + "vedioLike/save.user";
		public String ActivityComment = BASETURL + "vedioComment/save.user";
		//取消点赞
		public String imageCacleLike = BASETURL + "imageLike/cancel.user";
		//收藏
		public String imageCollet = BASETURL + "userCollect/save.user";
		//取消收藏
		public String imageCollectCancel = BASETURL + "userCollect/cancel.user";
		//修改图片信息
		public String updateImageInfo = BASETURL + "imageUser/update.user";//修改图片接口
		public String deleteImageInfo = BASETURL + "imageUser/delete.user";//删除图片
		//获取用户信息
		public String httpUserInfo = BASETURL + "user/info/";
		//获取用户信息
		public String myUserInfo = BASETURL + "user/info.user";
		//修改保存用户信息
		public String updateUserinfo = BASETURL + "user/update.user";
		//关注列表.
		public String getUserFollowList = BASETURL+"userFollow/list/v1.1";
		public String followDetail = BASETURL+"imageUser/followDetail.user";
		//取消关注
		public String cancelFollow = BASETURL+"userFollow/cancel.user";
		//获取用户粉丝列表
		public String getUserFansList = BASETURL+"userFollow/followMe";
		//添加关注
		public String addFollow = BASETURL+"userFollow/save.user";
		
		public String myCollection = BASETURL + "userCollect/list";// 我的收藏
		//收藏图片.user
		public String collectionPic = BASETURL + "userCollect/save.user";
		//取消收藏图片.user
		public String canclePic = BASETURL + "userCollect/cancel.user";
		//喜欢的图片列表
		public String likePic = BASETURL + "imageLike/list/v1.1";
		//图片评论列表（旧接口）
		public String picComment = BASETURL + "imageComment/list/v1.1.user";// 个人中心-图片详情里的评论列表
		
		
		//忘记密码
		public String modifyPasswordSendSms = BASETURL + "user/pwdCode";
		public String modifyPasswordByPhone = BASETURL + "user/modifyPasswordByPhone";
		//退出登录
		public String userLogout = BASETURL + "user/logout";
		public String sendloginCode = BASETURL + "user/sendloginCode";//发送登录短信验证码
		// 圈子接口
		public String circleList = BASETURL + "action/list";//关注的列表
		public String circleCommenList = BASETURL + "action/commentList";//评论列表（发现老接口）
		public String tagUserList = BASETURL+"action/rcList/v1.1";
		public String circleListV3 = BASETURL + "action/list/v1.5";//关注的列表
		/**
		 * Built from UploadImageUrl, not BASETURL. Like the other concatenated fields, it keeps
		 * the value UploadImageUrl held when NetUr was initialized.
		 */
		public String uploadPic = UploadImageUrl + "upload/pic";//上传图片
		public String uploadvideo = BASETURL + "/upload/video";//上传视频
		public String uploadAvatar = UploadImageUrl+"upload/noCheckPic.user";//上传用户头像,非审图
		public String relesePic = BASETURL + "imageUser/saveImage/v1.1.user";//发布
		public String userFollow = BASETURL + "userFollow/save.user";//关注
		public String userCacelFollow = BASETURL + "userFollow/cancel.user";//取消关注
		//圈子点赞
		public String circleLike = BASETURL + "action/like.user";
		//取消点赞
		public String circleCacelLike = BASETURL + "action/likeCancel.user";//取消点赞
		public String circleComment = BASETURL + "action/comment.user";//评论
		public String userUploadList = BASETURL + "imageUser/list";//个人上传图片列表
		public String userUploadListAll = BASETURL + "action/mine";//个人上传图片跟视屏列表
		//根据用户信息获动态列表
		public String dynamic = BASETURL+"dynamic/mine/v1.2.user";
		/**
		 * ResourcesManager.getResetTicket appends "?ticket=" and the current ticket to this path
		 * before sending a GET.
		 */
		public String userResetTicket = BASETURL + "user/resetTicket";//重置获取ticket
		//我的提示
		public String myPrompt = BASETURL+"msg/minev1_1.user";
		//圈子详情
		public String cicleDetail = BASETURL+"action/detail/v1.1";
		//qq登录
		public String qqLogin = BASETURL + "oauth/qqLogin";
		//微信登录
		public String weixinLogin = BASETURL + "oauth/wxLogin";
		public String indexv1 = BASETURL + "index/v1.2";//首页v1
		
		//(活动)-活动图片上传历史
		public String activityImageList = BASETURL+"activityImage/list/v1.1";
		public String activityImageListv0 = BASETURL+"activityImage/list";
		public String activityVideoList = BASETURL+"activityVedio/list";
		public String activityImageSave = BASETURL+"activityImage/saveV1.1.user";
		public String activityDetail = BASETURL + "activity/detail";
				//活动主页
				public String activitybrandList = BASETURL + "activity/brandList";
				public String activityHeadbrand = BASETURL + "activity/brandTop";
				public String activityImageDetail = BASETURL + "activityImage/detail/v1.1";
		/**
		 * Same path as imageLike, so image likes in the activity screens and elsewhere reach one
		 * endpoint.
		 */
		public String activityImageLike = BASETURL + "imageLike/save/v1.1.user";
				public String activityImageUserList = BASETURL + "activityImage/userList";
				public String activityList = BASETURL + "activity/list/v1.1";
				public String multiSearch = BASETURL + "multiSearch/imgSearch";
				public String activityEndList = BASETURL + "activity/ended";
				public String easmobRegit = BASETURL + "user/easemob_wt.regist";
		public String searchSimiar = BASETURL + "search/similar";
		public String preview = BASETURL + "articleUser/preview.user";
		public String articleSys = BASETURL + "articleSys/show";
		public String homeBottom =  BASETURL + "index/bottom";
		public String imageLikedList =  BASETURL + "imageLike/alreadyLiked";
		public String CicleLikedList =  BASETURL + "action/likeList";
		public String imageCommentList =  BASETURL + "imageComment/getCommentByImage";
		/**
		 * Same path as circleCommenList.
		 */
		public String CicleCommentList =  BASETURL + "action/commentList";
		public String articleUserSave =  BASETURL + "articleUser/save.user";
		public String articleupdataSave =  BASETURL + "articleUser/update.user";
		public String articletopUserSave =  BASETURL + "topic/articleSave.user";
		public String articleUserList =  BASETURL + "articleUser/list.user";
		public String articleUserDetail =  BASETURL + "articleUser/detail.user";
		public String searhcMgCategory =  BASETURL + "imageCategory/all";
		public String findAction =  BASETURL + "promote/findByAction";
		public String photographerList =  BASETURL + "photographer/lastActionlist";
		public String rcUser =  BASETURL + "rcUser/list";
		public String actPic =  BASETURL + "rcImage/list/v1.1";
		public String searchUser =  BASETURL + "multiSearch/user";
		/**
		 * Same path as sendArticleCom further down.
		 */
		public String commentArticle =  BASETURL + "articleSysComment/save.user";//评论文章
		public String articleFollow =  BASETURL + "articleSysLike/save.user";//点赞
		public String articleCancelFollow =  BASETURL + "articleSysLike/cancel.user";//取消点赞
		public String articleFav =  BASETURL + "articleSysCollect/save.user";//收藏
		public String articleCancelFav =  BASETURL + "articleSysCollect/cancel.user";//取消收藏
		public String quanziAd =  BASETURL + "pageData/square";
		public String uploadVedio =  BASETURL + "upload/vedio";
		//vedioUser/save.user保存视屏到我的作品
		public String vedioUser =  BASETURL + "vedioUser/save.user";
		public String ActvedioSave =  BASETURL + "activityVedio/save.user";
		public String TopicvedioSave =  BASETURL + "topic/vedioSave.user";
		public String saveTopic =  BASETURL + "topic/save.user";
		public String topList =  BASETURL + "topic/list";
		public String topicDetail =  BASETURL + "topic/detail";
		public String topicContentList =  BASETURL + "topic/contentList/v1.2";
		public String topicUserList =  BASETURL + "topic/participants";
		public String rcImageDetail =  BASETURL + "rcImage/detail";
		public String lbtandtalk =  BASETURL + "index/v1.5";
		public String checkUserInfo =  BASETURL + "user/checkUserInfo.user";
		public String quickUpload =  BASETURL + "upload/quickUpload";
		public String articleSysList =  BASETURL + "articleSys/list";
		public String articleUserCategory =  BASETURL + "articleSys/category4user";
		//search/action 圈子搜索
		public String circleSearchAction =  BASETURL + "search/action";
		//tag/v1.1/1图片分类
		public String userPicCategory =  BASETURL + "tag/v1.1/1";
		public String deletecicle =  BASETURL + "action/delete_v1.user";
		//rcKey/list
		public String rcKeylist =  BASETURL + "rcKey/list";
		//easemob/createChatGroup.user创建群组保存id
		public String createChatGroup =  BASETURL + "easemob/createChatGroup.user";
		//activity/partList
		public String partList =  BASETURL + "activity/partList";
		//activity/partDetail
		public String partDetail =  BASETURL + "activity/partDetail";
		//recharge/createOrder.user
		public String AlipaycreateOrder =  BASETURL + "/recharge/createOrder.user";
		//recharge/informSyn.user
		public String Alipayrecharge =  BASETURL + "recharge/informSyn.user";
		//reward/accountLog.user
		public String UsercountLog =  BASETURL + "reward/accountLog.user";
		//reward/comboListAndroid 礼物列表
		public String ComboList =  BASETURL + "reward/comboListAndroid";
		//reward/userPresent.user 送礼物
		public String UserPresent =  BASETURL + "reward/userPresent.user";
		//account/info.user 红包账户信息
		public String Account =  BASETURL + "account/info.user";
		//account/hasBind.user 判断用户是否绑定微信
		public String HasBindWX =  BASETURL + "account/hasBind.user";
		//reward/propList 获取用户持有道具
		public String PropList =  BASETURL + "reward/propList";
		//account/sendRedpack.user 发送红包
		public String SendRedpack =  BASETURL + "account/sendRedpack.user";
		//account/bind.user 绑定微信
		public String Accountbind =  BASETURL + "account/bind.user";
		//promote/findPromoteLog.user 推广记录
		public String PromoteLog =  BASETURL + "promote/findPromoteLog.user";
		//searchCategory/big
		public String Categorybig =  BASETURL + "searchCategory/big";
		//searchCategory/children
		public String Categorysm =  BASETURL + "searchCategory/children";
		//version/check
		public String Version =  BASETURL + "version/check";
		//articleSys/baseInfo
		public String ArticleData =  BASETURL + "articleSys/baseInfo";
		//articleSysComment/getCommentByArticleSys
		public String ArticleCommonList =  BASETURL + "articleSysComment/getCommentByArticleSys";
		//articleSysComment/save.user
		public String sendArticleCom =  BASETURL + "articleSysComment/save.user";
		//first/list
		public String TouTiaoListURL =  BASETURL + "first/list";
		//articleSysCollect/list.user
		public String TouTiaoListFVURL =  BASETURL + "articleSysCollect/list.user";
		//biZhi/cBig
		public String WallPaperCassifyUrl =  BASETURL + "biZhi/cBig";
		//biZhi/cChild
		public String WallPaperSmallCassifyUrl =  BASETURL + "biZhi/cChild";
		//biZhi/imageList
		public String WallPaperSmallCassifyImageList =  BASETURL + "biZhi/imageList";
		//index/lbtData
		public String WallPaperLBT =  BASETURL + "index/lbtData";
		//biZhi/cAndImageList
		public String WallPaperHomeList =  BASETURL + "biZhi/cAndImageList";
	}

	
}

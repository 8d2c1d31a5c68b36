/*
 * Wraps the activity, image, video, upload, like and brand calls of CircleManager so that callers
 * get typed results through an OnAsyncResultListener. Most methods give CircleManager an
 * OnAsyncHttpResultListener that turns the raw JSON reply into a result object with Gson. That
 * listener then routes the result to the caller's onSuccess or onFailure by its success flag,
 * using code -1 for a null parse result or any exception on that path. Many methods also hand the
 * parsed code to ResetTicketService and, when that service reports success, issue the same request
 * again with the same arguments and listener. Cached replies reach onCache and are dropped. One
 * lazily created instance, bound to the Context of the first getInstall call, serves every
 * request.
 */
package com.galnerex.weitu.app.protocol.service;

import android.content.Context;

import com.google.gson.Gson;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.protocol.ActivityBrandListResult;
import com.galnerex.weitu.app.protocol.ActivityEndedListResult;
import com.galnerex.weitu.app.protocol.ActivityListResult;
import com.galnerex.weitu.app.protocol.ActivitySearchListResult;
import com.galnerex.weitu.app.protocol.ActivitybrandTopResult;
import com.galnerex.weitu.app.protocol.CircleListResult;
import com.galnerex.weitu.app.protocol.FriendDynamicResult;
import com.galnerex.weitu.app.protocol.ImageInfoDetailResult;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;

/**
 * Methods keep their request arguments only in final locals captured by their anonymous listeners,
 * never in fields, which is what lets a repeated request rebuild the exact same call later from
 * inside a callback.
 */
public class ActivityService {
    private static final String TAG = "CircleListService";
    /**
     * Shared instance; stays null until the first getInstall call creates it.
     */
    private static ActivityService activityService = null;
    /**
     * Context from the first getInstall call; each request passes it to CircleManager.getInstall,
     * and the reset paths pass it to ResetTicketService.getInstall.
     */
    private Context mContext;
    private CircleListResult mCircleList;
    private FriendDynamicResult mFriendDynamicResult;

    /**
     * Private, so instances come only from getInstall.
     */
    private ActivityService(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the shared instance and creates it on the first call. The context argument is used
     * only then: a later call from another screen gets back the object built with the first
     * context, and the context it passes is ignored.
     */
    public static ActivityService getInstall(Context context) {

        if (activityService == null) {
            activityService = new ActivityService(context);
        }

        return activityService;
    }

    /**
     * Loads one page of an activity's images with no part filter and no sort column. Unlike the
     * six-argument overload, it never consults ResetTicketService, so a failing server code goes
     * straight to onFailure and the request is never repeated.
     */
    public void getActivityImageList(final long activityId, final int pageNum,
                                               final int pageSize, final OnAsyncResultListener<ActivityImageResult> onCallbace) {
        // Nothing is returned to the caller; the outcome arrives only through the listener built
        // here, which CircleManager calls with the raw reply text.
        CircleManager.getInstall(mContext).getActivityImageList(activityId ,pageNum, pageSize,
                new OnAsyncHttpResultListener() {

                    @Override
                    public void onSuccess(String json) {
                        // The try covers both parsing and the calls into onCallbace. An exception
                        // thrown by the caller's own onSuccess is therefore also caught and turned
                        // into the parse-error failure, so in that case the caller sees onSuccess
                        // followed by onFailure.
                        try {
                            // A fresh Gson is built for each reply and kept nowhere, so no parser
                            // state carries over between responses.
                            Gson gson = new Gson();
                            // Gson's fromJson returns null for a null or empty reply and throws on
                            // malformed JSON; the null check and the catch below cover those two
                            // cases.
                            ActivityImageResult result = gson.fromJson(json, ActivityImageResult.class);
                            if (result != null) {
                                // The success flag from the reply body chooses the branch, not the
                                // transport outcome. For example, a reply parsed with success
                                // false, code 1001 and a message ends in onFailure(1001, message),
                                // even though the HTTP call itself succeeded.
                                if (result.success) {
                                    onCallbace.onSuccess(result);
                                } else {
                                    // The server's own code and msg are passed on untouched, so
                                    // callers can tell server-reported failures apart from the
                                    // local -1 ones.
                                    onCallbace.onFailure(result.code, result.msg);
                                }
                            } else {

                                // Code -1 marks a failure produced here rather than one reported
                                // by the server; the parse-error path below uses the same code and
                                // differs only in its message.
                                onCallbace.onFailure(-1, "服务器错误");
                            }
                        } catch (Exception e) {
                            // The stack trace goes to standard error only; the caller is told
                            // through onFailure on the next line.
                            e.printStackTrace();
                            onCallbace.onFailure(-1, "解析数据错误");
                        }

                    }

                    @Override
                    public void onFailure(int code, String error) {
                        // Transport-level failures are forwarded as they come, keeping
                        // CircleManager's code and message.
                        onCallbace.onFailure(code, error);

                    }

                    // Cached replies are dropped here, so the listener hears only live responses
                    // and gets no callback from this path.
                    @Override
                    public void onCache(int code, String json) {

                    }
                });
    }

    /**
     * Same page load as the three-argument overload but narrowed to one part of the activity via
     * partId. It also skips the ticket reset check, so a failing reply is reported once and the
     * request is not repeated.
     */
    public void getActivityImageList(final long activityId, final long partId,final int pageNum,
                                     final int pageSize, final OnAsyncResultListener<ActivityImageResult> onCallbace) {
        // activityId and partId are both longs, so swapping them at this call would still compile;
        // their order must match CircleManager's parameters.
        CircleManager.getInstall(mContext).getActivityImageList(activityId , partId ,pageNum, pageSize,
                new OnAsyncHttpResultListener() {

                    @Override
                    public void onSuccess(String json) {
                        try {
                            Gson gson = new Gson();
                            ActivityImageResult result = gson.fromJson(json, ActivityImageResult.class);
                            if (result != null) {
                                if (result.success) {
                                    onCallbace.onSuccess(result);
                                } else {
                                    onCallbace.onFailure(result.code, result.msg);
                                }
                            } else {

                                onCallbace.onFailure(-1, "服务器错误");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onCallbace.onFailure(-1, "解析数据错误");
                        }
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        onCallbace.onFailure(code, error);
                    }

                    @Override
                    public void onCache(int code, String json) {
                    }
                });
    }



    /**
     * Loads a page of videos for one part of an activity, ordered by sortColumns, and parses them
     * into the same ActivityImageResult type the image lists use. It is one of the methods that
     * can repeat themselves after a ticket reset.
     */
    public void getActivityVideoList(final long activityId,final long partId, final int pageNum,
                                       final int pageSize,final String sortColumns,
                                       final OnAsyncResultListener<ActivityImageResult> onCallbace) {
        // sortColumns is passed to CircleManager as given, so a null or blank value reaches the
        // server unchanged.
        CircleManager.getInstall(mContext).getActivityVideoList(activityId,partId,pageNum, pageSize,
                sortColumns,
                new OnAsyncHttpResultListener() {

                    @Override
                    public void onSuccess(String json) {
                        try {
                            Gson gson = new Gson();
                            ActivityImageResult result = gson.fromJson(json, ActivityImageResult.class);
                            // Only a parsed, non-null result reaches the reset check; a null reply
                            // or a parse error goes straight to onFailure without contacting
                            // ResetTicketService.
                            if (result != null) {
                                // Repeat the request once the ticket has been refreshed
                                ResetTicketService.getInstall(mContext).getResetTicket(result.code, new MWTCallback() {
                                    // Runs when ResetTicketService reports success for this
                                    // reply's code. The repeated request carries the captured
                                    // arguments and the same onCallbace, so that listener can
                                    // receive a second outcome after the one delivered further
                                    // down.
                                    @Override
                                    public void success() {
                                        try {
                                            // The repeated call enters this method again, so its
                                            // own reply is checked against ResetTicketService in
                                            // the same way. A chain of repeats goes on for as long
                                            // as the reset keeps succeeding.
                                            getActivityVideoList(activityId,partId,pageNum, pageSize, sortColumns, onCallbace);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // A failed reset is ignored; the caller learns only of the
                                    // first outcome delivered below.
                                    @Override
                                    public void failure(MWTError error) {

                                    }
                                });
                                // This delivery does not wait on the reset callbacks. It runs as
                                // soon as getResetTicket returns, whether or not success() has
                                // fired.
                                if (result.success) {
                                    onCallbace.onSuccess(result);
                                } else {
                                    onCallbace.onFailure(result.code, result.msg);
                                }
                            } else {

                                onCallbace.onFailure(-1, "服务器错误");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onCallbace.onFailure(-1, "解析数据错误");
                        }

                    }

                    @Override
                    public void onFailure(int code, String error) {
                        onCallbace.onFailure(code, error);

                    }

                    @Override
                    public void onCache(int code, String json) {

                    }
                });

    }

    /**
     * Video page load without part or sort arguments. Like the short image overloads, it neither
     * checks nor repeats after a ticket reset.
     */
    public void getActivityVideoList(final long activityId,final int pageNum,
                                     final int pageSize, final OnAsyncResultListener<ActivityImageResult> onCallbace) {
        // This four-argument CircleManager overload takes no partId or sortColumns, so the
        // server's defaults apply for both.
        CircleManager.getInstall(mContext).getActivityVideoList(activityId, pageNum, pageSize,
                new OnAsyncHttpResultListener() {

                    @Override
                    public void onSuccess(String json) {
                        try {
                            Gson gson = new Gson();
                            // The reply is parsed as ActivityImageResult even though this call
                            // loads videos, matching the sorted video overload above.
                            ActivityImageResult result = gson.fromJson(json, ActivityImageResult.class);
                            if (result != null) {
                                if (result.success) {
                                    onCallbace.onSuccess(result);
                                } else {
                                    onCallbace.onFailure(result.code, result.msg);
                                }
                            } else {

                                onCallbace.onFailure(-1, "服务器错误");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onCallbace.onFailure(-1, "解析数据错误");
                        }

                    }

                    @Override
                    public void onFailure(int code, String error) {
                        // Transport failures are passed through unchanged, with no reset check and
                        // no repeat.
                        onCallbace.onFailure(code, error);

                    }

                    @Override
                    public void onCache(int code, String json) {

                    }
                });
    }


    /**
     * Image page for one part of an activity with an explicit sort column, and the only
     * getActivityImageList overload that runs the ticket reset check. The overloads are told apart
     * by argument count: four arguments reach the activity-only version, five the partId version,
     * and six this one.
     */
    public void getActivityImageList(final long activityId, final long partId ,final int pageNum,
                                     final int pageSize, final String sortColumns,
                                     final OnAsyncResultListener<ActivityImageResult> onCallbace) {
        // Same CircleManager call as the five-argument path, plus sortColumns placed before the
        // listener.
        CircleManager.getInstall(mContext).getActivityImageList(activityId , partId , pageNum, pageSize, sortColumns,
                new OnAsyncHttpResultListener() {

                    @Override
                    public void onSuccess(String json) {
                        try {
                            Gson gson = new Gson();
                            ActivityImageResult result = gson.fromJson(json, ActivityImageResult.class);
                            if (result != null) {
                                // The parsed code is handed over before the success flag is looked
                                // at, so the reset check runs for successful replies as well as
                                // failed ones.
                                ResetTicketService.getInstall(mContext).getResetTicket(result.code, new MWTCallback() {
                                    @Override
                                    public void success() {
                                        try {
                                            // Calls this six-argument overload again and keeps
                                            // sortColumns, so the repeated page comes back in the
                                            // same order.
                                            getActivityImageList(activityId ,partId, pageNum, pageSize,sortColumns, onCallbace);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void failure(MWTError error) {

                                    }
                                });
                                if (result.success) {
                                    onCallbace.onSuccess(result);
                                } else {
                                    // If the reset later succeeds, the caller may get this failure
                                    // first and a result from the repeated request afterwards.
                                    onCallbace.onFailure(result.code, result.msg);
                                }
                            } else {

                                onCallbace.onFailure(-1, "服务器错误");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onCallbace.onFailure(-1, "解析数据错误");
                        }

                    }

                    @Override
                    public void onFailure(int code, String error) {
                        onCallbace.onFailure(code, error);

                    }

                    @Override
                    public void onCache(int code, String json) {

                    }
                });
    }

    /**
     * Loads a page of one user's images inside an activity; activityId and userId go to
     * CircleManager in that order, and the reply follows the same reset-and-repeat path as the
     * sorted list loaders.
     */
    public void getActivityMyImageList(final long activityId, final long userId, final int pageNum,
                                     final int pageSize, final OnAsyncResultListener<ActivityImageResult> onCallbace) {
        CircleManager.getInstall(mContext).getActivityMyImageList(activityId , userId ,pageNum, pageSize,
                new OnAsyncHttpResultListener() {

                    @Override
                    public void onSuccess(String json) {
                        try {
                            Gson gson = new Gson();
                            ActivityImageResult result = gson.fromJson(json, ActivityImageResult.class);
                            if (result != null) {
                                ResetTicketService.getInstall(mContext).getResetTicket(result.code, new MWTCallback() {
                                    @Override
                                    public void success() {
                                        try {
                                            // The repeat keeps userId as well, so it asks for the
                                            // same user's images and the same page.
                                            getActivityMyImageList(activityId , userId , pageNum, pageSize, onCallbace);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void failure(MWTError error) {

                                    }
                                });
                                if (result.success) {
                                    onCallbace.onSuccess(result);
                                } else {
                                    onCallbace.onFailure(result.code, result.msg);
                                }
                            } else {

                                onCallbace.onFailure(-1, "服务器错误");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onCallbace.onFailure(-1, "解析数据错误");
                        }

                    }

                    @Override
                    public void onFailure(int code, String error) {
                        onCallbace.onFailure(code, error);

                    }

                    @Override
                    public void onCache(int code, String json) {

                    }
                });
    }

    /**
     * Page load that takes no activity or part id, only paging values; otherwise it follows the
     * same sequence of parse, reset check and delivery.
     */
    public void getActivityImageListv0(final int pageNum,
                                     final int pageSize, final OnAsyncResultListener<ActivityImageResult> onCallbace) {
        CircleManager.getInstall(mContext).getActivityImageListv0( pageNum, pageSize,
                new OnAsyncHttpResultListener() {

                    @Override
                    public void onSuccess(String json) {
                        try {
                            Gson gson = new Gson();
                            ActivityImageResult result = gson.fromJson(json, ActivityImageResult.class);
                            if (result != null) {
                                ResetTicketService.getInstall(mContext).getResetTicket(result.code, new MWTCallback() {
                                    @Override
                                    public void success() {
                                        try {
                                            // With only paging values captured, the repeat asks
                                            // for the same page number and size with the same
                                            // listener.
                                            getActivityImageListv0(pageNum, pageSize, onCallbace);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void failure(MWTError error) {

                                    }
                                });
                                if (result.success) {
                                    onCallbace.onSuccess(result);
                                } else {
                                    onCallbace.onFailure(result.code, result.msg);
                                }
                            } else {

                                onCallbace.onFailure(-1, "服务器错误");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onCallbace.onFailure(-1, "解析数据错误");
                        }

                    }

                    @Override
                    public void onFailure(int code, String error) {
                        onCallbace.onFailure(code, error);

                    }

                    @Override
                    public void onCache(int code, String json) {

                    }
                });
    }

    /**
     * Sends a JSON string built by the caller to CircleManager's image save call for one activity,
     * and reports the reply as an ActivityUploadPictureResult.
     */
    public void saveActivityImage(final long activityId, final String json ,
                                       final OnAsyncResultListener<ActivityUploadPictureResult> onCallbace) {
        CircleManager.getInstall(mContext).getActivityImageSave(activityId, json,
                new OnAsyncHttpResultListener() {

                    @Override
                    public void onSuccess(String response) {
                        try {
                            Gson gson = new Gson();
                            ActivityUploadPictureResult result = gson.fromJson(response, ActivityUploadPictureResult.class);
                            if (result != null) {
                                ResetTicketService.getInstall(mContext).getResetTicket(result.code, new MWTCallback() {
                                    @Override
                                    public void success() {
                                        try {
                                            // A successful reset resends the same json body with
                                            // the same listener, so a single call can reach the
                                            // save endpoint twice.
                                            saveActivityImage(activityId , json, onCallbace);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void failure(MWTError error) {

                                    }
                                });
                                // The first reply is delivered whatever the reset outcome, so
                                // after a repeat the listener can get two upload results for one
                                // save.
                                if (result.success) {
                                    onCallbace.onSuccess(result);
                                } else {
                                    onCallbace.onFailure(result.code, result.msg);
                                }
                            } else {

                                onCallbace.onFailure(-1, "服务器错误");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onCallbace.onFailure(-1, "解析数据错误");
                        }

                    }

                    @Override
                    public void onFailure(int code, String error) {
                        onCallbace.onFailure(code, error);

                    }

                    // This parameter named json shadows the request body only inside this empty
                    // method; nothing here reads either one.
                    @Override
                    public void onCache(int code, String json) {

                    }
                });
    }


    /**
     * Variant of saveActivityImage scoped to one part of the activity. partId goes to
     * CircleManager's part save call between activityId and the body, and the reply is handled
     * with the same reset, repeat and delivery steps.
     */
    public void saveActivityPartImage(final long activityId,final long partId,final String json ,
                                  final OnAsyncResultListener<ActivityUploadPictureResult> onCallbace) {
        CircleManager.getInstall(mContext).getActivityImagePartSave(activityId, partId,json,
                new OnAsyncHttpResultListener() {

                    // The parameter is named response here too, keeping the captured json body
                    // visible to the repeat.
                    @Override
                    public void onSuccess(String response) {
                        try {
                            Gson gson = new Gson();
                            ActivityUploadPictureResult result = gson.fromJson(response, ActivityUploadPictureResult.class);
                            if (result != null) {
                                ResetTicketService.getInstall(mContext).getResetTicket(result.code, new MWTCallback() {
                                    @Override
                                    public void success() {
                                        try {
                                            // The repeat sends the same activity, part and body,
                                            // so the server receives an identical second save
                                            // request.
                                            saveActivityPartImage(activityId , partId , json, onCallbace);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void failure(MWTError error) {

                                    }
                                });
                                if (result.success) {
                                    onCallbace.onSuccess(result);
                                } else {
                                    onCallbace.onFailure(result.code, result.msg);
                                }
                            } else {

                                onCallbace.onFailure(-1, "服务器错误");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onCallbace.onFailure(-1, "解析数据错误");
                        }

                    }

                    @Override
                    public void onFailure(int code, String error) {
                        onCallbace.onFailure(code, error);

                    }

                    @Override
                    public void onCache(int code, String json) {

                    }
                });
    }

    /**
     * Same upload flow keyed by a topicId instead of an activity; CircleManager's topic save call
     * receives the id and the body.
     */
    public void saveTopicImage(final long topicId, final String json ,
                              final OnAsyncResultListener<ActivityUploadPictureResult> onCallbace) {
        CircleManager.getInstall(mContext).getTopicImageSave(topicId, json,
                new OnAsyncHttpResultListener() {

                    // Named response for the same reason as in saveActivityImage: json in the
                    // retry must stay the request body.
                    @Override
                    public void onSuccess(String response) {
                        try {
                            Gson gson = new Gson();
                            ActivityUploadPictureResult result = gson.fromJson(response, ActivityUploadPictureResult.class);
                            if (result != null) {
                                ResetTicketService.getInstall(mContext).getResetTicket(result.code, new MWTCallback() {
                                    @Override
                                    public void success() {
                                        try {
                                            // Repeats the topic save with the same id, body and
                                            // listener.
                                            saveTopicImage(topicId , json, onCallbace);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void failure(MWTError error) {

                                    }
                                });
                                if (result.success) {
                                    onCallbace.onSuccess(result);
                                } else {
                                    onCallbace.onFailure(result.code, result.msg);
                                }
                            } else {

                                onCallbace.onFailure(-1, "服务器错误");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onCallbace.onFailure(-1, "解析数据错误");
                        }

                    }

                    @Override
                    public void onFailure(int code, String error) {
                        onCallbace.onFailure(code, error);

                    }

                    @Override
                    public void onCache(int code, String json) {

                    }
                });
    }


    /**
     * Fetches the detail of one image by id and parses it as ImageInfoDetailResult, with the
     * reset-and-repeat handling.
     */
    public void getActivityImageDetail (long imageId ,final OnAsyncResultListener<ImageInfoDetailResult> onCallbace) {
        // The imageId parameter is not declared final, so it is copied to a final local that the
        // nested anonymous callbacks can capture.
        final long imageId1 = imageId;
        CircleManager.getInstall(mContext).getActivityImageDetail(imageId, new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    Gson gson = new Gson();
                    ImageInfoDetailResult result = gson.fromJson(json, ImageInfoDetailResult.class);
                    if (result != null) {
                        ResetTicketService.getInstall(mContext).getResetTicket(result.code, new MWTCallback() {
                            @Override
                            public void success() {
                                try {
                                    // The repeat uses the copied id and the same listener, so it
                                    // fetches the same image again.
                                    getActivityImageDetail(imageId1, onCallbace);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failure(MWTError error) {

                            }
                        });
                        if (result.success) {
                            onCallbace.onSuccess(result);
                        } else {
                            onCallbace.onFailure(result.code, result.msg);
                        }
                    } else {

                        onCallbace.onFailure(-1, "服务器错误");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onCallbace.onFailure(-1, "解析数据错误");
                }
            }

            @Override
            public void onFailure(int code, String error) {
                onCallbace.onFailure(code, error);

            }

            @Override
            public void onCache(int code, String json) {

            }
        });

    }
    /**
     * Fetches an activity's detail. Unlike the image detail call, it goes straight from parsing to
     * delivery with no ticket reset check and makes the request only once.
     */
    public void getActivityDetail (long activityId ,final OnAsyncResultListener<ActivityDetailResult> onCallbace) {
        CircleManager.getInstall(mContext).getActivityDetail(activityId, new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    Gson gson = new Gson();
                    ActivityDetailResult result = gson.fromJson(json, ActivityDetailResult.class);
                    if (result != null) {

                        if (result.success) {
                            onCallbace.onSuccess(result);
                        } else {
                            onCallbace.onFailure(result.code, result.msg);
                        }
                    } else {

                        onCallbace.onFailure(-1, "服务器错误");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onCallbace.onFailure(-1, "解析数据错误");
                }
            }

            @Override
            public void onFailure(int code, String error) {
                onCallbace.onFailure(code, error);

            }

            @Override
            public void onCache(int code, String json) {

            }
        });

    }

    /**
     * Calls CircleManager's image like request with no arguments and parses the reply as
     * SmsCodeData, whose success, code and msg fields are the only ones read here.
     */
    public void ActivityImageLike(final OnAsyncResultListener<SmsCodeData> onCallbace) {
        CircleManager.getInstall(mContext).getActivityImageLike(new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    Gson gson = new Gson();
                    SmsCodeData result = gson.fromJson(json, SmsCodeData.class);
                    if (result != null) {
                        ResetTicketService.getInstall(mContext).getResetTicket(result.code, new MWTCallback() {
                            @Override
                            public void success() {
                                try {
                                    // With no arguments to capture, the repeat is the same call
                                    // with the same listener.
                                    ActivityImageLike(onCallbace);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failure(MWTError error) {

                            }
                        });
                        if (result.success) {
                            onCallbace.onSuccess(result);
                        } else {
                            onCallbace.onFailure(result.code, result.msg);
                        }
                    } else {

                        onCallbace.onFailure(-1, "服务器错误");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onCallbace.onFailure(-1, "解析数据错误");
                }
            }

            @Override
            public void onFailure(int code, String error) {
                onCallbace.onFailure(code, error);

            }

            @Override
            public void onCache(int code, String json) {

            }
        });

    }

    /**
     * Loads a page of an activity's users through CircleManager's image user list call and parses
     * the reply as AcitivityUserListResult, with the reset-and-repeat handling.
     */
    public void getActivityUserList(final long activityId,final int pageNum,
                                     final int pageSize, final OnAsyncResultListener<AcitivityUserListResult> onCallbace) {
        CircleManager.getInstall(mContext).getActivityImageUserList(activityId, pageNum, pageSize,
                new OnAsyncHttpResultListener() {

                    @Override
                    public void onSuccess(String json) {
                        try {
                            Gson gson = new Gson();
                            AcitivityUserListResult result = gson.fromJson(json, AcitivityUserListResult.class);
                            if (result != null) {
                                ResetTicketService.getInstall(mContext).getResetTicket(result.code, new MWTCallback() {
                                    @Override
                                    public void success() {
                                        try {
                                            // The repeat keeps activityId, pageNum and pageSize,
                                            // so it returns the same page of users.
                                            getActivityUserList(activityId,pageNum,pageSize, onCallbace);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void failure(MWTError error) {

                                    }
                                });
                                if (result.success) {
                                    onCallbace.onSuccess(result);
                                } else {
                                    onCallbace.onFailure(result.code, result.msg);
                                }
                            } else {

                                onCallbace.onFailure(-1, "服务器错误");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onCallbace.onFailure(-1, "解析数据错误");
                        }

                    }

                    @Override
                    public void onFailure(int code, String error) {
                        onCallbace.onFailure(code, error);

                    }

                    @Override
                    public void onCache(int code, String json) {

                    }
                });

    }

    /**
     * This method and the next two hand the caller's typed listener straight to CircleManager, so
     * for them this class does no parsing, maps no failure codes and performs no ticket reset
     * check.
     */
    public void getActivityList(final OnAsyncResultListener<ActivityListResult> onCallbace) {
        CircleManager.getInstall(mContext).getActivityList(onCallbace);

    }
    /**
     * pageNum and pageSize are passed on unchanged; paging rules are whatever CircleManager
     * applies.
     */
    public void getActivityEndList(final int pageNum,
                                   final int pageSize ,final OnAsyncResultListener<ActivityEndedListResult> onCallbace) {
        CircleManager.getInstall(mContext).getActivityEndList(pageNum, pageSize, onCallbace);

    }
    /**
     * The number argument is forwarded as given as the search key, along with the caller's
     * listener.
     */
    public void getActivitySearchList(final long number,final OnAsyncResultListener<ActivitySearchListResult> onCallbace) {
        CircleManager.getInstall(mContext).getActivitySearchList(number,onCallbace);

    }

    /**
     * Brand list for an activity: parse and deliver only, with no ticket reset check, so the
     * request is made once per call.
     */
    public void getActivityBrandList(final long activityId ,final OnAsyncResultListener<ActivityBrandListResult> onCallbace) {
        // The CircleManager method is spelled getActivityBarndList; calls must use that exact
        // name.
        CircleManager.getInstall(mContext).getActivityBarndList(activityId, new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    Gson gson = new Gson();
                    ActivityBrandListResult result = gson.fromJson(json, ActivityBrandListResult.class);
                    if (result != null) {
                        if (result.success) {
                            onCallbace.onSuccess(result);
                        } else {
                            onCallbace.onFailure(result.code, result.msg);
                        }
                    } else {

                        onCallbace.onFailure(-1, "服务器错误");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onCallbace.onFailure(-1, "解析数据错误");
                }
            }

            @Override
            public void onFailure(int code, String error) {
                onCallbace.onFailure(code, error);

            }

            @Override
            public void onCache(int code, String json) {

            }
        });

    }

    /**
     * Head brand data for an activity, handled in the same way as getActivityBrandList and
     * differing only in the CircleManager call and the result type.
     */
    public void getActivityHeadBrand(final long activityId ,final OnAsyncResultListener<ActivitybrandTopResult> onCallbace) {
        // As with the brand list, the CircleManager method name is spelled Barnd and must be
        // called as it stands.
        CircleManager.getInstall(mContext).getActivityHeadBarnd(activityId, new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    Gson gson = new Gson();
                    ActivitybrandTopResult result = gson.fromJson(json, ActivitybrandTopResult.class);
                    // No reset check runs here, so a failing server code reaches onFailure
                    // directly and the request is not repeated.
                    if (result != null) {
                        if (result.success) {
                            onCallbace.onSuccess(result);
                        } else {
                            onCallbace.onFailure(result.code, result.msg);
                        }
                    } else {

                        onCallbace.onFailure(-1, "服务器错误");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onCallbace.onFailure(-1, "解析数据错误");
                }
            }

            @Override
            public void onFailure(int code, String error) {
                onCallbace.onFailure(code, error);

            }

            @Override
            public void onCache(int code, String json) {

            }
        });

    }
}

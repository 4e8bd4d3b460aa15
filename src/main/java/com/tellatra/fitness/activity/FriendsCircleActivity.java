/*
 * Screen for posting today's note with up to three pictures. Tapping any picture slot first
 * fetches an upload token from the server and then opens a multi-select gallery. Each chosen
 * picture is shown in its slot and uploaded with that token, and each successful upload adds a
 * public URL to picArray. The header's publish button sends the trimmed text and picArray as a
 * JSON string; on success it posts an update event naming TabFragment_1 and finishes.
 */
package com.tellatra.fitness.activity;

import a.b.c.User;
import a.b.c.activity.BaseActivity;
import a.b.c.manager.DialogManager;
import a.b.c.manager.EventManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultSubscriber;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;
import com.tellatra.fitness.fragment.TabFragment_1;
import com.tellatra.fitness.utils.HYEncryptUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发表今天的心得和最多三张图片
 */
public class FriendsCircleActivity extends BaseActivity implements View.OnClickListener {

    private EditText etContent;
    /**
     * The three picture slots. Their count caps how many gallery results are used and the starting
     * value of mUploading.
     */
    private ImageView[] ivImgs;
    /**
     * Filled by the token request's success branch and passed to each upPicture call of the
     * selection that follows.
     */
    private String mQiniuToken;
    /**
     * URLs of pictures uploaded from the current selection, in upload-completion order rather than
     * slot order. It is cleared at each new selection.
     */
    private ArrayList<String> picArray = new ArrayList<>();
    /**
     * Number of uploads still pending; the progress dialog is dismissed when it reaches zero.
     */
    private int mUploading;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FriendsCircleActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_friends_circle);
        new HeaderManager().init(mActivity).title("今日心得").right0(0, "发布", new HeaderManager.HeaderCallback() {
            @Override
            public void callback(int viewType, HeaderManager headerManager) {
                submit();
            }
        });
        etContent = (EditText) findViewById(R.id.et_content);
        ivImgs = new ImageView[]{(ImageView) findViewById(R.id.iv_img1), (ImageView) findViewById(R.id.iv_img2), (ImageView) findViewById(R.id.iv_img3)};
        for (ImageView iv : ivImgs) {
            iv.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Any slot tap requests a new token before the gallery opens, so each selection uploads
        // with a freshly fetched token.
        getQiniuToken();
    }

    private void getQiniuToken() {
        mCall = UrlManager.okHttp(mActivity).path("action/userjson/mall.jsp").action("getUploadToken").get(new OkHttpManager.Callback() {
            @Override
            public void failure(OkHttpManager.Result result) throws Exception {
                LogManager.tS(mActivity, result.hasNetwork() ? R.string.http_request_failure : R.string.http_not_network);
            }

            @Override
            public void success(OkHttpManager.Result result) throws Exception {
                JSONObject obj = result.jsonObject(false);
                if (obj == null) {
                    LogManager.tS(mActivity, R.string.http_unknown);
                } else if (!obj.optBoolean("type", false)) {
                    LogManager.tS(mActivity, obj.optString("msg", ""));
                } else {
                    // Without a fallback, optString yields an empty string if token is absent.
                    mQiniuToken = obj.optString("token");
                    openImage();
                }
            }
        });
    }

    private void openImage() {
        RxGalleryFinal.with(mActivity)
                .image()
                .multiple()
                .maxSize(3)
                .imageLoader(ImageLoaderType.GLIDE)
                .subscribe(new RxBusResultSubscriber<ImageMultipleResultEvent>() {
                    @Override
                    protected void onEvent(ImageMultipleResultEvent event) throws Exception {
                        picArray.clear();
                        // Example: picking 2 images sets mUploading to 2; slots 0 and 1 load the
                        // pictures and slot 2 is reset to the add icon.
                        mUploading = Math.min(event.getResult().size(), ivImgs.length);
                        // No dialog is created when nothing was picked. In that case the loop
                        // never calls upPicture, so upPicture is not handed a null dialog.
                        ProgressDialog progressDialog = mUploading > 0 ? DialogManager.showProgressDialog(mActivity, "正在上传") : null;
                        for (int i = 0; i < ivImgs.length; i++) {
                            if (i < event.getResult().size()) {
                                String path = event.getResult().get(i).getOriginalPath();
                                OkHttpManager.bitmap(path, ivImgs[i], R.mipmap.ic_tianjia_gray_204x204);
                                upPicture(path, progressDialog);
                            } else {
                                ivImgs[i].setImageResource(R.mipmap.ic_tianjia_gray_204x204);
                            }
                        }
                    }
                }).openGallery();
    }

    private void upPicture(String path, final ProgressDialog progressDialog) {
        // The object key hashes the user id, the current time and the path and appends .jpg, so
        // picking the same file twice still yields different keys.
        String key = HYEncryptUtil.MD5StrLower32(new User(mActivity).userId + System.currentTimeMillis() + path) + ".jpg";
        UrlManager.uploadManager().put(new File(path), key, mQiniuToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                // Only a successful upload adds its URL. A failed one shows a toast but still
                // counts down, so the dialog closes once every attempt has finished.
                if (info.isOK()) {
                    picArray.add(UrlManager.QINIU_DOMAIN + "/" + key);
                } else {
                    LogManager.tS(mActivity, "图片上传失败");
                }
                if (--mUploading == 0) {
                    progressDialog.dismiss();
                }
            }
        }, null);
    }

    private void submit() {
        // picArray is read at the moment publish is tapped, and its URLs are sent as one JSON
        // array string in pic_array.
        JSONArray array = new JSONArray(picArray);
        mCall = UrlManager.okHttp(mActivity).path("action/userjson/smart_record.jsp")
                .action("setRecordPic")
                .put("remark", etContent.getText().toString().trim())
                .put("pic_array", array.toString())
                .post(new OkHttpManager.Callback() {
                    @Override
                    public void failure(OkHttpManager.Result result) throws Exception {
                        LogManager.tS(mActivity, result.hasNetwork() ? R.string.http_request_failure : R.string.http_not_network);
                    }

                    @Override
                    public void success(OkHttpManager.Result result) throws Exception {
                        JSONObject object = result.jsonObject(false);
                        if (object == null) {
                            LogManager.tS(mActivity, R.string.http_unknown);
                        } else if (object.optBoolean("type", false)) {
                            // Posts an update event naming this screen and TabFragment_1 through
                            // EventManager, then closes.
                            EventManager.get().post(EventManager.newUpdate(FriendsCircleActivity.class, TabFragment_1.class));
                            finish();
                        } else {
                            LogManager.tS(mActivity, object.optString("msg", ""));
                        }
                    }
                });
    }
}

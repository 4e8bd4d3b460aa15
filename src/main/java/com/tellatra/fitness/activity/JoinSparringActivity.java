/*
 * Collects an application to join a sparring team: four text fields, up to three pictures, and the
 * gender type passed in through start. Tapping any picture slot first fetches an upload token from
 * the server, then opens a multi-select gallery. Each picked file is uploaded with that token, and
 * its public URL is appended to picArray while the local picture is shown in its slot. The
 * header's submit button sends the fields, the URLs collected so far and type in one POST. On
 * success it posts an update event and closes the screen; mQiniuToken and picArray carry state
 * between these steps.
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
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultSubscriber;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;
import com.tellatra.fitness.fragment.PartnerTrainingFragment;
import com.tellatra.fitness.utils.HYEncryptUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请加入陪练团队
 */
public class JoinSparringActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key that start writes and onCreate reads back with a default of 2.
     */
    public static final String ARG_TYPE = "arg_type";

    private TextView tvTitle;
    /**
     * Keeps 2 when the extra is absent, because onCreate reads it with 2 as the default; it is
     * sent unchanged as mem_sex by submit.
     */
    private int type = 2; //1男 2女
    private EditText etNickName, etName, etMobile, etCard;
    private LinearLayout llPic;
    private ImageView ivImg1, ivImg2, ivImg3;
    //七牛token
    private String mQiniuToken;
    /**
     * Public URLs of finished uploads, added in the order the uploads complete, which need not
     * match slot order; submit copies it into the certificate array.
     */
    private ArrayList<String> picArray = new ArrayList<>();

    /**
     * @param type 1男神 2女神
     */
    public static void start(Context context, Integer type) {
        Intent starter = new Intent(context, JoinSparringActivity.class);
        starter.putExtra(ARG_TYPE, type);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_sparring);

        // A missing ARG_TYPE extra yields 2, matching the field's initial value.
        type = getIntent().getIntExtra(ARG_TYPE, 2);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        etNickName = (EditText) findViewById(R.id.et_nick_name);
        etName = (EditText) findViewById(R.id.et_name);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        etCard = (EditText) findViewById(R.id.et_card);
        llPic = (LinearLayout) findViewById(R.id.ll_pic);
        ivImg1 = (ImageView) findViewById(R.id.iv_img1);
        ivImg2 = (ImageView) findViewById(R.id.iv_img2);
        ivImg3 = (ImageView) findViewById(R.id.iv_img3);

        // Only type 2 gets the first title; 1 and any other value fall through to the second.
        String title = type == 2 ? "欢迎加入女神陪练团队" : "欢迎加入男神陪练团队";
        tvTitle.setText(title);
        // The header's right button is the only place submit is called from.
        new HeaderManager().init(mActivity).title("申请加入").right0(0, "提交", new HeaderManager.HeaderCallback() {
            @Override
            public void callback(int viewType, HeaderManager headerManager) {
                submit();
            }
        });
        ivImg1.setOnClickListener(this);
        ivImg2.setOnClickListener(this);
        ivImg3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All three slots start the same token-then-gallery flow, so which slot was tapped does
        // not matter: picked pictures are laid out from the first slot onward.
        switch (v.getId()) {
            case R.id.iv_img1:
                getQiniuToken();
                break;
            case R.id.iv_img2:
                getQiniuToken();
                break;
            case R.id.iv_img3:
                getQiniuToken();
                break;
        }
    }

    /**
     * A fresh token is requested on every tap, and the gallery opens only after a reply that
     * parses, has a true type flag and carries a non-empty token. The progress dialog is dismissed
     * on both the failure and success paths.
     */
    private void getQiniuToken() {
        final ProgressDialog progressDialog = DialogManager.showProgressDialog(mActivity, "请稍候");
        mCall = UrlManager.okHttp(mActivity).path("action/userjson/mall.jsp").action("getUploadToken").get(new OkHttpManager.Callback() {
            @Override
            public void failure(OkHttpManager.Result result) throws Exception {
                Toast.makeText(mActivity, "网络错误请检查后再试", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }

            @Override
            public void success(OkHttpManager.Result result) throws Exception {
                progressDialog.dismiss();
                // A null parse result, a false type flag or an empty token each end the flow here
                // with a toast, and no gallery is opened.
                JSONObject obj = result.jsonObject(false);
                if (obj == null) {
                    Toast.makeText(mActivity, "发生未知错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!obj.optBoolean("type")) {
                    Toast.makeText(mActivity, obj.optString("msg", "发生未知错误"), Toast.LENGTH_SHORT).show();
                    return;
                }

                mQiniuToken = obj.optString("token");
                // optString returns an empty string for a missing key, so this one check covers
                // both an absent and an empty token.
                if (mQiniuToken.isEmpty()) {
                    Toast.makeText(mActivity, "发生未知错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                openImage();
            }
        });
    }

    private void openImage() {
        // The gallery allows at most three picks, the same as the number of image slots, so the
        // switch below never sees an index past 2.
        RxGalleryFinal.with(mActivity)
                .image()
                .multiple()
                .maxSize(3)
                .imageLoader(ImageLoaderType.GLIDE)
                .subscribe(new RxBusResultSubscriber<ImageMultipleResultEvent>() {
                    @Override
                    protected void onEvent(ImageMultipleResultEvent imageMultipleResultEvent) throws Exception {
                        // A new pick replaces the pictures picked before.
                        picArray.clear();
                        // Each picked image starts its own upload at once, so several uploads can
                        // run in parallel. For example, picking two images fills the first two
                        // slots and leaves the third showing whatever it showed before.
                        for (int i = 0; i < imageMultipleResultEvent.getResult().size(); i++) {

                            //上传图片
                            upPictures(imageMultipleResultEvent.getResult().get(i).getOriginalPath());
                            //回显
                            switch (i) {
                                case 0:
                                    OkHttpManager.bitmap(imageMultipleResultEvent.getResult().get(i).getOriginalPath(), ivImg1, R.mipmap.ic_tianjia_gray_204x204);
                                    break;
                                case 1:
                                    OkHttpManager.bitmap(imageMultipleResultEvent.getResult().get(i).getOriginalPath(), ivImg2, R.mipmap.ic_tianjia_gray_204x204);
                                    break;
                                case 2:
                                    OkHttpManager.bitmap(imageMultipleResultEvent.getResult().get(i).getOriginalPath(), ivImg3, R.mipmap.ic_tianjia_gray_204x204);
                                    break;
                            }

                        }
                    }
                }).openGallery();
    }

    /**
     * 上传图片
     *
     * @param path 路径
     */
    private void upPictures(String path) {
        // Each upload gets its own horizontal dialog, scaled 0 to 100 so the progress callback can
        // set a whole percentage.
        final ProgressDialog progressDialog = DialogManager.showProgressHorizontalDialog(mActivity, "正在上传");
        progressDialog.setMax(100);
        File file = new File(path);
        UploadManager uploadManager = UrlManager.uploadManager();

        // 文件名
        User user = new User(mActivity);
        // The timestamp and path make keys differ between picks and files. For example, userId 7,
        // millis 1000 and path /a.png hash the string 71000/a.png.
        String key = user.userId + System.currentTimeMillis() + path;
        // The hash from HYEncryptUtil plus a .jpg suffix becomes the stored object name, whatever
        // the source file's extension.
        key = HYEncryptUtil.MD5StrLower32(key) + ".jpg";
        // The token from getQiniuToken authorizes this put. The completion handler receives the
        // key back and builds the URL from it.
        uploadManager.put(file, key, mQiniuToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        progressDialog.dismiss();
                        if (info.isOK()) {
                            // For example, key abc.jpg becomes QINIU_DOMAIN/abc.jpg in picArray.
                            picArray.add(UrlManager.QINIU_DOMAIN + "/" + key);
                        } else {
                            // A failed upload only shows a toast and adds nothing, so submit then
                            // sends fewer URLs than pictures shown.
                            LogManager.tS(mActivity, "图片上传失败");
                        }
                    }
                }, new UploadOptions(null, null, false, new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        // percent arrives as a fraction, for example 0.37, which becomes 37 on the
                        // 0 to 100 dialog.
                        progressDialog.setProgress((int) (100 * percent));
                    }
                }, null)
        );
    }

    private void submit() {
        // picArray is copied at the moment of submitting, so uploads still running at that time
        // are not included.
        JSONArray array_pic = new JSONArray();
        for (int i = 0; i < picArray.size(); i++) {
            Log.e(TAG, "setPic: "+picArray.get(i) );
            array_pic.put(picArray.get(i));
        }
        // Field values are trimmed but not validated here, so empty fields are sent as empty
        // strings and any checking is left to the server.
        mCall = UrlManager.okHttp(mActivity).path("action/userjson/mall.jsp")
                .action("applySparring")
                .put("name", "" + etNickName.getText().toString().trim())
                .put("mobile", "" + etMobile.getText().toString().trim())
                .put("real_name", "" + etName.getText().toString().trim())
                .put("id_card", "" + etCard.getText().toString().trim())
                .put("certificate", array_pic)
                .put("mem_sex", type)
                .post(new OkHttpManager.Callback() {
                    @Override
                    public void failure(OkHttpManager.Result result) throws Exception {
                        // hasNetwork chooses between a request-failure message and a no-network
                        // message.
                        if (result.hasNetwork()) {
                            LogManager.tS(mActivity, R.string.http_request_failure);
                        } else {
                            LogManager.tS(mActivity, R.string.http_not_network);
                        }
                    }

                    @Override
                    public void success(OkHttpManager.Result result) throws Exception {
                        JSONObject object = result.jsonObject(false);
                        if (object == null) {
                            LogManager.tS(mActivity, R.string.http_unknown);
                            return;
                        }
                        // A true type flag means the application was accepted; otherwise the
                        // server's msg, or an empty string, is shown and the screen stays open.
                        if (object.optBoolean("type", false)) {
                            // The event names this class as sender and PartnerTrainingFragment as
                            // target, so subscribers can tell who it is for before the activity
                            // finishes.
                            EventManager.get().post(EventManager.newUpdate(JoinSparringActivity.class, PartnerTrainingFragment.class));
                            mActivity.finish();
                        } else {
                            LogManager.tS(mActivity, object.optString("msg", ""));
                        }
                    }
                });
    }


}

/*
 * Lets the user view and edit their profile, then upload the changes with one save. On first
 * start, get() fetches the profile, parse() stores it in the persisted User, and setTextViewData()
 * fills the views. The edit dialogs change only the TextViews and their tags, so nothing reaches
 * the server until the header's save action runs saveData(). saveData() reads the pending values
 * back from those tags. For the avatar, choosePhoto() starts the gallery or camera,
 * onActivityResult() resolves the image and sends it to the crop screen, and write2File() stores
 * the cropped result as mFile, which saveData() uploads.
 */
package com.tellatra.fitness.fragment;

import a.b.c.User;
import a.b.c.fragment.AbsContentFragment;
import a.b.c.manager.DateManager;
import a.b.c.manager.DialogManager;
import a.b.c.manager.EventManager;
import a.b.c.manager.FileManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;
import a.b.c.widget.WtfIosDialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.ContainerActivity;
import com.tellatra.fitness.activity.MineActivity;
import com.tellatra.fitness.widget.WtfIosSelectorDialog;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Description  : 修改资料.
 */

public class EditProfileFragment extends AbsContentFragment implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * the gallery, camera and crop results apart.
     */
    private static final int REQ_GALLERY = 1;
    private static final int REQ_CAMERA = 2;
    private static final int REQ_CROP = 3;
    /**
     * Path of the last avatar file written, set by write2File (null when that file came out empty)
     * and by compress.
     */
    private String localPaths = "";
    /**
     * Nothing in this class assigns this field, so it stays 0: the temp file is always photo0.jpg
     * and gallery and camera results both take the crop branch.
     */
    private int photoType = 0;
    /**
     * Non-null only after write2File has saved a cropped avatar; saveData then sends it as img0
     * with filenum 1.
     */
    private File mFile = null;
    /**
     * Progress dialog shown by saveData and dismissed in both of its request callbacks.
     */
    private ProgressDialog dialog;
    private LinearLayout mModifyLinear;
    private ImageView mImgIcon;
    private TextView mAccount, mName, mPhone, mAge, mHeight, mWeight;
    private RadioGroup mRadioGroup;
    private ViewGroup viewGroup;
    /**
     * Makes onStart call get() only the first time, so returning from the phone or password
     * screens does not reload the form and wipe unsaved edits.
     */
    private boolean isInit;

    /**
     * Creates the fragment with an empty argument Bundle; it reads no arguments.
     */
    public static EditProfileFragment newInstance() {
        Bundle args = new Bundle();
        EditProfileFragment fragment = new EditProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the event bus so eventUpdate receives posts; onDestroy unregisters, so
        // the two must stay paired.
        EventManager.get().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is assigned to the inherited mRootView before the base class's onCreateView
        // runs at the end of this method.
        mRootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        // Header with the title and a right-hand save button whose callback is the only path to
        // saveData.
        new HeaderManager().init(mActivity, mRootView).title("个人资料").right0(0, "保存", new HeaderManager.HeaderCallback() {
            @Override
            public void callback(int viewType, HeaderManager headerManager) {
                saveData();
            }
        });

        // The coordinator layout is kept as the anchor view for detailSnackbar.
        viewGroup = mRootView.findViewById(R.id.coordinator);
        mRootView.findViewById(R.id.ll_headpic).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_name).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_phone).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_age).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_height).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_weight).setOnClickListener(this);
        mImgIcon = mRootView.findViewById(R.id.iv_headpic);
        mAccount = mRootView.findViewById(R.id.tv_account);
        mName = mRootView.findViewById(R.id.tv_name);
        mPhone = mRootView.findViewById(R.id.tv_phone);
        mAge = mRootView.findViewById(R.id.tv_age);
        mHeight =mRootView.findViewById(R.id.tv_height);
        mWeight =mRootView.findViewById(R.id.tv_weight);
        mRadioGroup = mRootView.findViewById(R.id.radioGroup);
        mModifyLinear = mRootView.findViewById(R.id.ll_modify);
        mModifyLinear.setOnClickListener(this);

        // Defaults used until setTextViewData replaces them with server values: 170 cm, 50 kg, and
        // the current time as birthday. saveData reads these tags, so a save before loading
        // finishes would send these values.
        mHeight.setTag(170);
        mWeight.setTag(50);
        // The birthday tag holds epoch milliseconds as a long, and saveData casts it straight back
        // to long.
        mAge.setTag(System.currentTimeMillis());

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Each row opens its own editor; the phone and password rows open other screens instead of
        // editing in place.
        switch (v.getId()) {
            case R.id.ll_headpic:// 修改头像
                choosePhoto();
                break;
            case R.id.ll_name: // 修改昵称
                editName();
                break;
            case R.id.ll_phone:// 修改手机号
                ContainerActivity.start(mActivity, ContainerActivity.FRAG_SET_PHONE);
                break;
            case R.id.ll_modify:  // 修改密码
                ContainerActivity.start(mActivity, ContainerActivity.FRAG_PASSWORD);
                break;
            case R.id.ll_age:  // 调整年龄
                editAge();
                break;
            case R.id.ll_height:  // 调整身高
                editHeight();
                break;
            case R.id.ll_weight:  // 调整体重
                editWeight();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is set before the request is made, so a failed first load is not retried by a
        // later onStart.
        if (!isInit) {
            isInit = true;
            get();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.get().unregister(this);
    }


    @Subscribe
    public void eventUpdate(EventManager.Update update) {
        // Reloads the profile only when SetPhoneFragment posts an update addressed to this class,
        // so a changed phone number shows up here.
        if (update._fromClass.equals(SetPhoneFragment.class) && update._toClass.equals(getClass())) {
            get();
        }
    }

    /**
     * 调整姓名
     */
    private void editName() {
        // Inflated without a parent because the view is handed to the dialog as its content.
        View view = mActivity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        final EditText mEditText = view.findViewById(R.id.editText);
        mEditText.setText(mName.getText().toString());
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT); // 输入为文本
        mEditText.setMaxWidth(20);
        // Puts the cursor after the current name so the user can append or delete.
        mEditText.setSelection(mEditText.getText().toString().length());
        WtfIosDialog.newInstance(mActivity).setContentView(view)
                .setOnPositiveListener("确定", new WtfIosDialog.OnPositiveListener() {
            @Override
            public void onPositive(Dialog dialog, View v) {
                // Checks run in this order: empty, any listed punctuation, more than 10 chars,
                // then emoji. The first failure shows a toast and leaves mName unchanged; a valid
                // name updates only the TextView.
                String string = mEditText.getText().toString().trim();
                // Character class of ASCII and full-width punctuation; a single match anywhere in
                // the name rejects it.
                String limitEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                Pattern pattern = Pattern.compile(limitEx);
                Matcher m = pattern.matcher(string);
                if (TextUtils.isEmpty(string)) {
                    LogManager.tS(mActivity, "昵称不能为空哦");
                } else if (m.find()) {
                    LogManager.tS(mActivity, "姓名不能输入特殊符号！");
                } else if (string.length() > 10) {
                    LogManager.tS(mActivity, "姓名长度不能过长！");
                } else { // 最后过滤表情后更新TextView
                    // Emoji outside the Basic Multilingual Plane are stored as surrogate pairs
                    // whose units fall in 0xD800–0xDFFF, which isAllowedCharacter rejects.
                    int len = string.length();
                    for (int i = 0; i < len; i++) {
                        char codePoint = string.charAt(i);
                        if (!isAllowedCharacter(codePoint)) {
                            LogManager.tS(mActivity, "不能输入表情！");
                            return;
                        }
                    }
                    mName.setText(string);
                }
            }
        }).setOnNegativeListener("取消", null).show();
    }

    /**
     * 调整年龄
     */
    private void editAge() {
        // The picker starts from the stored birthday; a birthday of 0 puts it at the epoch year.
        Calendar calendar = Calendar.getInstance();
        User user = new User(mActivity);
        calendar.setTimeInMillis(user.birthday);
        // Years run from 1900 to the current year and months from 1 to 12; the month shown is
        // one-based.
        WtfIosSelectorDialog.newInstance(mActivity)
                .setNumberPickFirstValue(1900, DateManager.year(System.currentTimeMillis()), calendar.get(Calendar.YEAR), "年")
                .setNumberPickSecondValue(1, 12, calendar.get(Calendar.MONTH) + 1, "月")
                .setOnPositiveListener("确定", new WtfIosSelectorDialog.OnPositiveListener() {
                    @Override
                    public void onPositive(Dialog dialog, View v, int firstValue, int secondValue) {
                        // Calendar months are zero-based, so the picked month is reduced by one.
                        // The day is fixed to 1, and the time-of-day fields keep the current time.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, firstValue);
                        calendar.set(Calendar.MONTH, secondValue - 1);
                        calendar.set(Calendar.DATE, 1);
                        // Age is only the difference in years. For example, a year picked 30 years
                        // back gives 30 whatever the month.
                        int age = DateManager.year(System.currentTimeMillis()) - DateManager.year(calendar.getTimeInMillis());
                        mAge.setText(String.format("%d岁", age));
                        // The tag stores epoch milliseconds for saveData; the shown text is only
                        // for display.
                        mAge.setTag(calendar.getTimeInMillis());
                    }
                }).setOnNegativeListener("取消", null).show();
    }

    /**
     * 调整身高
     */
    private void editHeight() {
        // Height picker from 100 to 250 cm, starting at the stored height; the choice goes only to
        // the TextView and its tag.
        WtfIosSelectorDialog.newInstance(mActivity)
                .setNumberPickFirstValue(100, 250, new User(mActivity).height, "cm")
                .setOnPositiveListener("确定", new WtfIosSelectorDialog.OnPositiveListener() {
                    @Override
                    public void onPositive(Dialog dialog, View v, int firstValue, int secondValue) {
                        mHeight.setText(String.format("%dcm", firstValue));
                        mHeight.setTag(firstValue);
                    }
                }).setOnNegativeListener("取消", null).show();
    }

    /**
     * 调整体重
     */
    private void editWeight() {
        // Weight picker from 30 to 200 kg, starting at the stored weight; like height, it goes
        // only to the view and tag.
        WtfIosSelectorDialog.newInstance(mActivity)
                .setNumberPickFirstValue(30, 200, new User(mActivity).weight, "kg")
                .setOnPositiveListener("确定", new WtfIosSelectorDialog.OnPositiveListener() {
                    @Override
                    public void onPositive(Dialog dialog, View v, int firstValue, int secondValue) {
                        mWeight.setText(String.format("%dkg", firstValue));
                        mWeight.setTag(firstValue);
                    }
                }).setOnNegativeListener("取消", null).show();
    }


    private void get() {
        // Fetches the profile with GetUserInfo; the call is kept in the inherited mCall.
        mCall = UrlManager.okHttp(mActivity).path("action/userjson/login.jsp").action("GetUserInfo").get(new OkHttpManager.Callback() {
            @Override
            public void failure(OkHttpManager.Result result) {
                // On failure, the reload state is shown along with a toast that depends on whether
                // a network was available.
                showReload();
                if (result.hasNetwork()) {
                    LogManager.tS(mActivity, R.string.http_request_failure);
                } else {
                    LogManager.tS(mActivity, R.string.http_not_network);
                }
            }

            @Override
            public void success(OkHttpManager.Result result) throws Exception {
                hideLoading();
                JSONObject object = result.jsonObject(false);
                // A null JSON object leaves the loading indicator hidden and shows no message.
                if (object != null) {
                    // The server reports success in a boolean "type" field; false shows its "msg"
                    // and offers a reload.
                    if (object.optBoolean("type", false)) {
                        parse(object);
                    } else {
                        showReload();
                        LogManager.tS(mActivity, object.optString("msg"));
                    }
                }
            }
        });
    }

    /**
     * Copies the server fields into the persisted User, using defaults when a key is missing:
     * userid "0", sex 1, and empty strings for the text fields.
     */
    private void parse(JSONObject object) {
        User user = new User(mActivity);
        user.userId = object.optString("userid", "0");
        user.username = object.optString("mem_username", "");
        user.nickname = object.optString("mem_name", "");
        user.mobile = object.optString("mem_mobile", "");
        user.avatar = object.optString("mem_headpic", "");
        user.sex = object.optInt("mem_sex", 1);

        int height = object.optInt("men_shengao");
        // A missing or zero height becomes 160, and a missing or zero weight becomes 50, so the
        // pickers always open inside their ranges.
        if (height == 0) {
            user.height = 160;
        } else {
            user.height = height;
        }

        int weight = object.optInt("men_tizhong");
        if (weight == 0) {
            user.weight = 50;
        } else {
            user.weight = weight;
        }

        // mem_birth is in seconds. The 1000L makes the product a long, because 600,000,000 seconds
        // times 1000 is 6e11, far above the int limit of about 2.1e9.
        user.birthday = object.optInt("mem_birth") * 1000L;

        int is_password = object.optInt("is_password", 0);
        // is_password 0 hides the change-password row and any other value shows it.
        if (is_password == 0) {  // 没有登录密码时，隐藏
            mModifyLinear.setVisibility(View.GONE);
        } else {
            mModifyLinear.setVisibility(View.VISIBLE);
        }
        // The User is saved before setTextViewData, which builds a fresh User and reads the stored
        // values back.
        user.save();
        setTextViewData();
    }



    /**
     * Starts from the stored User and overrides it with what the form shows. An empty name stops
     * here with a toast, and no dialog is shown.
     */
    private void saveData() {
        final User user = new User(mActivity);
        String string = mName.getText().toString();
        if (!TextUtils.isEmpty(string)) {
            user.nickname = string;
            dialog = DialogManager.showProgressDialog(mActivity,"正在修改中…");
            DialogManager.setDialogOnBackKey(dialog, null);

            if (mAge.getTag() != null) {
                // Every setTag on mAge in this class passes a long, so the tag unboxes as Long.
                user.birthday = (long) mAge.getTag();
            }
            // Checked male gives 1; female or no selection gives 2.
            user.sex = (mRadioGroup.getCheckedRadioButtonId() == R.id.rb_sex_male) ? 1 : 2;
            if (mHeight.getTag() != null) {
                // Going through toString() parses the Integer tags without a cast.
                user.height = Integer.parseInt(mHeight.getTag().toString());
            }
            if (mWeight.getTag() != null) {
                user.weight = Integer.parseInt(mWeight.getTag().toString());
            }
            int mFilenum;
            // mFilenum is the flag the request sends. When it is 0, img0 is sent as null, so the
            // empty photo0.jpg is created here but not uploaded. mFile stays null, so a second save
            // without a new avatar again sends filenum 0.
            if (mFile == null) {  // 没有新头像时，创建占位的照片文件
                mFilenum = 0;
                FileManager.newFile(new File(Environment.getExternalStorageDirectory(), "photo0.jpg"));
            } else {
                mFilenum = 1;
            }

            // The mobile sent is the stored one, because the phone number is changed on its own
            // screen.
            mCall = UrlManager.okHttp(mActivity).path("action/userjson/uppagepost.jsp")
                    .action("UpdateUserInfo")
                    .put("mem_name", user.nickname)
                    .put("mem_mobile", user.mobile)
                    .put("mem_birth", (int) (user.birthday / 1000))
                    .put("mem_sex", user.sex)
                    .put("img0", mFilenum == 0 ? null : mFile)
                    .put("filenum", mFilenum)
                    .put("mem_shengao", user.height)
                    .put("mem_tizhong", user.weight)
                    .post(new OkHttpManager.Callback() {
                        @Override
                        public void failure(OkHttpManager.Result result) throws Exception {
                            // The dialog is dismissed before the result is handled, so it closes
                            // on both outcomes.
                            dialog.dismiss();
                            LogManager.tS(mActivity, R.string.http_unknown);
                        }

                        @Override
                        public void success(OkHttpManager.Result result) throws Exception {
                            dialog.dismiss();
                            JSONObject object = result.jsonObject(false);
                            if (object != null) {
                                if (object.optBoolean("type", false)) {
                                    // On success, the server's avatar URL is stored, the activity
                                    // is closed, and TabFragment_2 and MineActivity are told to
                                    // refresh.
                                    user.avatar = object.optString("mem_headpic", "");
                                    user.save();
                                    mActivity.finish();
                                    EventManager.get().post(EventManager.newUpdate(EditProfileFragment.class, TabFragment_2.class));
                                    EventManager.get().post(EventManager.newUpdate(EditProfileFragment.class, MineActivity.class));
                                    LogManager.tS(mActivity, "保存成功");
                                } else {
                                    // Nothing was saved, so the server's message is shown.
                                    LogManager.tS(mActivity, object.optString("msg"));
                                }
                            } else {
                                LogManager.tS(mActivity, R.string.http_unknown);
                            }
                        }
                    });
        } else {
            LogManager.tS(mActivity, "昵称不能为空哦");
        }
    }

    /**
     * Refills every view from the persisted User and resets the height, weight and birthday tags,
     * so pending edits start from server values.
     */
    private void setTextViewData() {
        User user = new User(mActivity);
        mAccount.setText(user.username);
        mName.setText(user.nickname);
        mPhone.setText(user.mobile);
        int now = DateManager.year(System.currentTimeMillis());
        int birth = DateManager.year(user.birthday);
        int age = now - birth;
        // Age here is the same year difference used in editAge.
        mAge.setText(String.format(Locale.getDefault(), "%d岁", age));

        if (user.sex == 1) {
            mRadioGroup.check(R.id.rb_sex_male);
        } else {
            mRadioGroup.check(R.id.rb_sex_female);
        }

        mHeight.setText(String.format(Locale.getDefault(), "%dcm", user.height));
        mWeight.setText(String.format(Locale.getDefault(), "%dkg", user.weight));
        mHeight.setTag(user.height);
        mWeight.setTag(user.weight);
        mAge.setTag(user.birthday);
        // Loads the avatar URL as a rounded image, with a default placeholder.
        OkHttpManager.roundBitmap(user.avatar, mImgIcon, R.mipmap.user_avatar_default);  //使用框架加载圆角图片
    }

    /**
     * 选择修改头像规则
     */
    private void choosePhoto() {
        // Item 0 of the array opens the gallery and item 1 the camera; any other index does
        // nothing.
        new AlertDialog.Builder(mActivity).setTitle("设置头像")
                .setItems(R.array.modify_avatar_array,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        try {
                                            Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);  // 打开系统图库
                                            mIntent.setType("image/*");
                                            startActivityForResult(mIntent, REQ_GALLERY);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            detailSnackbar("读取路径失败，请检查权限及存储状况");
                                        }
                                        break;
                                    case 1:
                                        try {
                                            Intent mIntent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  // 打开系统照相机
                                            // Only with storage mounted is the camera told to
                                            // write to photo0.jpg. The REQ_CAMERA branch reads
                                            // that same file back.
                                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                                mIntent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                                                        .getExternalStorageDirectory(), "photo" + photoType + ".jpg")));
                                            }
                                            startActivityForResult(mIntent1, REQ_CAMERA);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            detailSnackbar("打开照相机失败，请检查权限");
                                        }
                                        break;
                                }
                            }
                        }).create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK skip all handling and go straight to super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_GALLERY:                // 图库的选择
                    // A null intent returns early. The switch's return statements skip the super
                    // call, while each break reaches it.
                    if (data != null) {
                        try {
                            Uri uri = data.getData();
                            // Path lookup falls through three strategies. A null or empty string
                            // from the first or second one counts as not found.
                            String path = getAbsolutePathFromNoStandardUri(uri);
                            if (path == null || path.length() == 0) {
                                path = getAbsoluteImagePath(uri);
                            }
                            if (path == null || path.length() == 0) {
                                path = getPath(uri);
                            }

                            if (path != null) {
                                // An empty path from getPath reaches here and is silently
                                // ignored.
                                if (!TextUtils.isEmpty(path)) {
                                    // With photoType 0, the file path is mapped back to a media
                                    // content Uri before cropping.
                                    if (photoType == 0) {
                                        Uri uri1 = queryUriForImage(path);
                                        cropBitmap(uri1);
                                    } else {
                                        compress(zoomBitmapTo550(BitmapFactory.decodeFile(path)), path);
                                    }
                                }
                            } else {
                                return;
                            }
                        } catch (Exception e) {
                            detailSnackbar("读取路径失败，请检查权限及存储状况");
                        }
                        break;
                    }
                    return;
                case REQ_CAMERA:                 // 照相机的值处理
                    try {
                        // Reads back the file the camera was told to write; if it is missing or
                        // empty, nothing happens.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            File mTempFile = new File(Environment.getExternalStorageDirectory(),
                                    "photo" + photoType + ".jpg");
                            if (mTempFile.exists() && mTempFile.length() > 0) {
                                if (photoType == 0) {
                                    cropBitmap(Uri.fromFile(mTempFile));
                                } else {
                                    compress(zoomBitmapTo550(BitmapFactory.decodeFile(mTempFile.getPath())), mTempFile.getPath());
                                }
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } catch (Exception e) {
                        detailSnackbar("打开照相机失败，请检查权限");
                    }
                    break;
                case REQ_CROP:                   // 剪切图片返回
                    // The crop screen returns the bitmap inside the intent's extras, and
                    // write2File reads it from there.
                    if (data != null) {
                        try {
                            write2File(data);
                        } catch (Exception e) {
                            detailSnackbar("读取路径失败，请检查权限及存储状况");
                        }
                        break;
                    }
                    return;
            }
        }
        // Reached after a handled break or a non-OK result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 将非标准的文件Uri转换为图片的绝对路径
     */
    private String getAbsolutePathFromNoStandardUri(Uri uri) {
        String filePath = "";
        String mUriPath = uri.toString();
        String uri_start1 = "file://" + Environment.getExternalStorageDirectory().getPath() + File.separator;
        String uri_start2 = "file:///sdcard" + File.separator;
        String uri_start3 = "file:///mnt/sdcard" + File.separator;
        // Decoding comes before prefix matching, so a percent-encoded file name maps to its
        // literal characters.
        mUriPath = Uri.decode(mUriPath);    //对含有中文进行解码
        if (mUriPath.startsWith(uri_start1)) {
            filePath = Environment.getExternalStorageDirectory().getPath() + File.separator
                    + mUriPath.substring(uri_start1.length());
        } else if (mUriPath.startsWith(uri_start2)) {
            filePath = Environment.getExternalStorageDirectory().getPath() + File.separator
                    + mUriPath.substring(uri_start2.length());
        } else if (mUriPath.startsWith(uri_start3)) {
            filePath = Environment.getExternalStorageDirectory().getPath() + File.separator
                    + mUriPath.substring(uri_start3.length());
        }
        return filePath;
    }

    /**
     * 获取系统图库图片的绝对路径
     */
    private String getAbsoluteImagePath(Uri uri) {
        // Returns the DATA column of the first row, or "" when the cursor is null, the column is
        // absent or there are no rows.
        String imagePath = "";
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = mActivity.getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0 && cursor.getCount() > 0 && cursor.moveToFirst()) {
                imagePath = cursor.getString(column_index);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return imagePath;
    }

    @TargetApi(19)
    private String getPath(final Uri uri) {
        // Document Uris are resolved by authority; other content Uris go through the _data column,
        // file Uris return their path, and any other case returns null.
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        String authority = uri.getAuthority();
        if (isKitKat && DocumentsContract.isDocumentUri(mActivity, uri)) {   // DocumentProvider
            if (authority.equals("com.android.externalstorage.documents")) {   // ExternalStorageProvider
                final String docId = DocumentsContract.getDocumentId(uri);
                // A document id of the form "primary:DCIM/a.jpg" splits into the volume type and
                // the path relative to it.
                final String[] split = docId.split(":");
                final String type = split[0];

                // Volumes other than primary fall through to the null at the end.
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (authority.equals("com.android.providers.downloads.documents")) {       // DownloadsProvider
                final String id = DocumentsContract.getDocumentId(uri);
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                return getDataColumn(contentUri, null, null);
            } else if (authority.equals("com.android.providers.media.documents")) {            // MediaProvider
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];

                // Document types other than image, video and audio leave contentUri null.
                Uri contentUri = null;
                if ("image".equalsIgnoreCase(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equalsIgnoreCase(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equalsIgnoreCase(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{split[1]};
                return getDataColumn(contentUri, selection, selectionArgs);
            }
        } else if (uri.getScheme().equalsIgnoreCase("content")) {                             // MediaStore (and general)
            // For this one authority, the last path segment is returned instead of a queried
            // column.
            if (authority.equals("com.google.android.apps.photos.content")) {                   // Return the remote address
                return uri.getLastPathSegment();
            } else {
                return getDataColumn(uri, null, null);
            }
        } else if (uri.getScheme().equalsIgnoreCase("file")) {                                  // File
            return uri.getPath();
        }

        return null;
    }

    /**
     * Returns the _data value of the first row, or null. A query error shows the snackbar and also
     * returns null, and the finally block closes the cursor on every path.
     */
    private String getDataColumn(Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};

        try {
            cursor = mActivity.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
            detailSnackbar("读取路径失败，请检查权限及存储状况");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private void cropBitmap(Uri uri) {
        // Asks the crop activity for a 1:1 crop scaled to 100x100 and returned inside the result
        // intent ("return-data"), which write2File then reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQ_CROP);
    }

    /**
     * 查询图库路径
     */
    private Uri queryUriForImage(String filePath) {
        // Scans the whole external images table, ordered by bucket name, for a row whose DATA
        // equals filePath. It builds a content Uri from the first match's _id and returns null if
        // none matches.
        Uri mUri = Uri.parse("content://media/external/images/media");
        Uri mImageUri = null;
        Cursor cursor = mActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
        if (cursor != null) {
            // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop does not run.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                if (filePath.equals(name)) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    mImageUri = Uri.withAppendedPath(mUri, "" + id);
                    break;
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return mImageUri;
    }

    /*********************** 剪切图片的结果 ***************************/
    private void write2File(Intent data) {
        // Takes the cropped bitmap from the result extras, shows a circular preview, and saves the
        // square bitmap as photo0.jpg to be uploaded.
        Bitmap photo = null;
        Bundle extras = data.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");
            if (photo != null) {
                // The preview is rounded, but the file gets the unrounded square bitmap.
                mImgIcon.setImageBitmap(roundCrop(photo));
                try {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File mTempFile = new File(Environment.getExternalStorageDirectory(), "photo"
                                + photoType + ".jpg");
                        FileOutputStream fos = new FileOutputStream(mTempFile);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // The bytes are PNG-encoded under a .jpg name; PNG is lossless, so the
                        // quality of 100 has no effect.
                        photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        fos.write(baos.toByteArray());
                        fos.close();
                        if (mTempFile.exists() && mTempFile.length() > 0) {
                            localPaths = mTempFile.getPath();
                        } else {
                            // With a null path, new File(null) throws NullPointerException, which
                            // the catch turns into the snackbar, and mFile keeps its previous
                            // value.
                            localPaths = null;
                        }
                        System.out.println("AccountInfoActivity.write2File " + localPaths);
                        mFile = new File(localPaths);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    detailSnackbar("读取路径失败，请检查权限及存储状况");
                }
            }
        }
    }

    /**
     * 将图片宽度缩放到不超过550
     *
     * @param bm 原图
     * @return 缩放后的图片对象
     */
    private static Bitmap zoomBitmapTo550(Bitmap bm) {
        // Both factors are derived from the width, so the aspect ratio is kept. For example,
        // 1100x800 scales by 0.5 to 550x400, and widths up to 550 are left unscaled.
        int width = bm.getWidth();
        int height = bm.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth, scaleHeight;
        if (width <= 550) {
            scaleWidth = scaleHeight = 1;
        } else {
            scaleWidth = (float) 550 / (float) width;
            scaleHeight = (float) 550 / (float) width;
        }
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /**
     * 圆形裁剪图片
     */
    private Bitmap roundCrop(Bitmap bitmap) {
        // The name radius holds the side of the square output, min(w, h). A circle is drawn first,
        // and SRC_IN then keeps bitmap pixels only inside it.
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int radius = Math.min(h, w);
        Bitmap output = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        canvas.drawCircle(radius / 2f, radius / 2f, radius / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // The source rectangle is centered along the longer side. For example, a 120x100 image
        // gives a side of 100, an offset of 10 and src (10, 0, 110, 100).
        float sub = Math.abs((w - h) / 2f);
        int sub_int = (int) sub;
        Rect src;
        if (w > h) {
            src = new Rect(sub_int, 0, sub_int + radius, radius);
        } else {
            src = new Rect(0, sub_int, radius, sub_int + radius);
        }
        Rect dst = new Rect(0, 0, radius, radius);
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * 压缩图片并更改显示
     */
    private void compress(Bitmap bitmap, String filePath) {
        // Re-encodes the bitmap as JPEG until it is small enough, overwrites filePath with the
        // result, and shows the decoded result; a null bitmap does nothing.
        if (bitmap != null) {
            try {
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                newOpts.inJustDecodeBounds = true; // 只解码边界，不解码整张位图
                Bitmap bitmap1 = null;
                newOpts.inSampleSize = 16;// 设置采样率
                newOpts.inPreferredConfig = Bitmap.Config.ARGB_4444;
                FileOutputStream fos = new FileOutputStream(filePath);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int options = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 质量压缩方法，把压缩后的数据存放到baos中
                // Integer division means the loop continues while the size is at least 62464 bytes
                // (61 KB). Each pass lowers quality by 10 from 100: 90, 80, and so on.
                while (baos.toByteArray().length / 1024 > 60) {
                    baos.reset();// 重置baos即让下一次的写入覆盖之前的内容
                    options -= 10;// 图片质量每次减少10 
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 将压缩后的图片保存到baos中 
                }
                bitmap1 = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
                fos.write(baos.toByteArray());
                fos.close();
                mImgIcon.setImageBitmap(bitmap1);
                localPaths = filePath;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 自定义的Snackbar，显示不能操作问题
     */
    private void detailSnackbar(String tips) {
        // Long snackbar on the coordinator whose action opens this app's system details settings
        // page.
        Snackbar.make(viewGroup, tips, Snackbar.LENGTH_LONG).setAction("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri packageURI = Uri.parse("package:" + mActivity.getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivity(intent);
            }
        }).setActionTextColor(getResources().getColor(R.color.colorPrimary)).show();
    }

    /**
     * 判断是否为非表情字符
     */
    private static boolean isAllowedCharacter(char codePoint) {
        // Accepts tab, line feed, carriage return, NUL and the non-surrogate ranges. Surrogate
        // halves (0xD800–0xDFFF) fail every test, so each half of an emoji pair is rejected.
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
}

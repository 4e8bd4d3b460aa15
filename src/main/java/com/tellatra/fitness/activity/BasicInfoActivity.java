/*
 * A five-step profile wizard for name, gender, height, weight and birthday. Each press of the next
 * button validates and stores the current step into a User, then slides the step's panel out;
 * onAnimationEnd then reveals the next panel. After the birthday step, a second press posts the
 * whole profile, with an optional cropped avatar, to the server. The avatar comes from a dialog
 * that creates a target file, and onActivityResult then runs a pick-or-shoot, crop and compress
 * chain into that same file.
 */
package com.tellatra.fitness.activity;

import a.b.c.User;
import a.b.c.activity.BaseActivity;
import a.b.c.manager.DialogManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;
import a.b.c.widget.WtfIosDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;
import com.tellatra.fitness.app.AppContext;
import com.tellatra.fitness.utils.HYImageUtil;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BasicInfoActivity extends BaseActivity implements View.OnClickListener,
		Animation.AnimationListener{
	
	private ViewGroup viewGroup;
	private AppContext mAppContext;
	
	/**
	 * Indexed by currentItem. Only the panel for the current step is meant to be visible.
	 */
	private LinearLayout[] llContainers;
	private Button btnNext;
	private EditText etName;
	private RadioGroup rgGender;
	private NumberPicker npHeight;
	private NumberPicker npWeight;
	private NumberPicker npYear;
	private NumberPicker npMonth;
	private ImageView mImgIcon;

	private Animation animIn;
	private Animation animOut;
	
	/**
	 * currentItem runs from 0 to 4. done becomes true once the birthday panel is reached, so the
	 * next press submits instead of advancing.
	 */
	private int currentItem = 0;
	private boolean done = false;

	private User user;
	/**
	 * Stays null until an avatar source is chosen in choosePhoto. The gallery or camera result,
	 * the crop and the compression all write into this file.
	 */
	private File mFile = null;
	private ProgressDialog dialog;
	
	public static void start(Context context) {
		Intent starter = new Intent(context, BasicInfoActivity.class);
		context.startActivity(starter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_basic_info);
		new HeaderManager().init(mActivity).title("个人资料");
		viewGroup = findViewById(R.id.coordinator);
		mAppContext = (AppContext) getApplication();
		
		llContainers = new LinearLayout[5];
		llContainers[0] = findViewById(R.id.info_ll_name);
		llContainers[1] = findViewById(R.id.info_ll_gender);
		llContainers[2] = findViewById(R.id.info_ll_height);
		llContainers[3] = findViewById(R.id.info_ll_weight);
		llContainers[4] = findViewById(R.id.info_ll_birthday);

		mImgIcon = findViewById(R.id.iv_avatar);
		btnNext = findViewById(R.id.info_btn_next);
		if(btnNext != null) btnNext.setOnClickListener(this);
		etName = findViewById(R.id.info_et_name);
		rgGender = findViewById(R.id.info_rg_gender);
		npHeight = findViewById(R.id.info_np_height);
		// Picker ranges: height 128–256 (default 165), weight 36–128 (default 50), year 1950–2010
		// (default 1990), month 1–12 (default 1).
		if(npHeight != null) npHeight.setMinValue(128);
		if(npHeight != null) npHeight.setMaxValue(256);
		if(npHeight != null) npHeight.setValue(165);
		npWeight = findViewById(R.id.info_np_weight);
		if(npWeight != null) npWeight.setMinValue(36);
		if(npWeight != null) npWeight.setMaxValue(128);
		if(npWeight != null) npWeight.setValue(50);
		npYear = findViewById(R.id.info_np_year);
		if(npYear != null) npYear.setMinValue(1950);
		if(npYear != null) npYear.setMaxValue(2010);
		if(npYear != null) npYear.setValue(1990);
		npMonth = findViewById(R.id.info_np_month);
		if(npMonth != null) npMonth.setMinValue(1);
		if(npMonth != null) npMonth.setMaxValue(12);
		if(npMonth != null) npMonth.setValue(1);
		
		animIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
		animOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_left);
		// Only animOut has this listener, so onAnimationEnd runs after a panel slides out and
		// never after animIn.
		animOut.setAnimationListener(this);

		// The steps fill fields on this object. saveData also sends user.mobile, which no step
		// sets.
		user = new User(mActivity);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_avatar:
				choosePhoto();
				break;
			case R.id.info_btn_next:
				// Presses 1–3 return false. Press 4 returns true on arriving at the birthday
				// panel, which relabels the button and sets done. Press 5 stores the birthday and
				// calls saveData.
				if(saveCurrentAndShowNext()){
					if(done) saveData();
					else btnNext.setText("完成");
					done = true;
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back only shows a confirmation. Confirming opens MainActivity without saving the
			// profile and without finishing this activity.
			WtfIosDialog.newInstance(mActivity).setMsg("是否跳过完善资料，直接进入APP？")
					.setOnPositiveListener("确定", new WtfIosDialog.OnPositiveListener() {
						@Override
						public void onPositive(Dialog dialog, View v) {
							startActivity(new Intent(mActivity, MainActivity.class));
						}
					}).setOnNegativeListener("取消", null).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Stores the current step and advances. It returns true once currentItem reaches 4, or on any
	 * press while on the last step. A failed name check returns false before currentItem changes.
	 */
	private boolean saveCurrentAndShowNext() {
		switch (currentItem){
			case 0:
				String nick = etName.getText().toString().trim();
				// A character class of ASCII and full-width punctuation. A single match anywhere
				// rejects the name.
				String limitEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
				Pattern pattern = Pattern.compile(limitEx);
				Matcher m = pattern.matcher(nick);
				if(TextUtils.isEmpty(nick)) {
					etName.setError(" 姓名不能为空！"); return false;
				} else if(m.find()) {
					etName.setError("姓名不能输入特殊符号！"); return false;
				} else if(nick.length() > 10) {
					etName.setError("姓名长度不能过长！"); return false;
				} else {
					// 判断表情
					int len = nick.length();
					// A per-char scan. The first disallowed char stops the step with an error.
					for (int i = 0; i < len; i++) {
						char codePoint = nick.charAt(i);
						if (!isAllowedCharacter(codePoint)) {
							etName.setError("不能输入表情！"); return false;
						}
						user.nickname = nick;
					}
				} break;
			case 1:
				// Any checked button other than male, or no selection at all, stores 2.
				if(rgGender.getCheckedRadioButtonId() == R.id.info_rb_male)
					user.sex = 1; else user.sex = 2; break;
			case 2: user.height = npHeight.getValue(); break;
			case 3: user.weight = npWeight.getValue(); break;
			case 4:
				// The Calendar starts at the current time, and only year, month and day are
				// replaced. For example, 1990 with month 3 stores MONTH 2, day 1, with today's
				// time of day.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, npYear.getValue());
				// Calendar.MONTH 从0开始
				calendar.set(Calendar.MONTH, npMonth.getValue() - 1);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				user.birthday = calendar.getTimeInMillis();
				break;
		}
		if(currentItem < 4){
			// The increment runs right after the animation starts, so onAnimationEnd already sees
			// the new index.
			llContainers[currentItem].startAnimation(animOut);
			currentItem++;
			return currentItem >= 4;
		} else return true;
	}
	
	private static boolean isAllowedCharacter(char codePoint) {
		// Emoji are stored as surrogate pairs, and each half lies in 0xD800–0xDFFF. That range is
		// outside every accepted range, so such chars are rejected.
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}
	
	private void saveData() {
		dialog = DialogManager.showProgressDialog(mActivity, "正在保存中...");
		DialogManager.setDialogOnBackKey(dialog, null);

		// The avatar is sent only when the file exists and has bytes. A file that choosePhoto
		// created but that was never filled is skipped, and filenum is then 0.
		boolean saveAvatar = mFile != null && (mFile.exists() && mFile.length() > 0);
		if(saveAvatar) user.avatar = String.valueOf(Uri.fromFile(mFile));
		// The birthday is sent in seconds (millis / 1000). The height and weight are the raw
		// picker values.
		mCall = UrlManager.okHttp(mActivity).path("action/userjson/uppagepost.jsp")
		.action("UpdateUserInfo")
				.put("mem_name", user.nickname)
				.put("mem_mobile", user.mobile)
				.put("mem_birth", user.birthday / 1000L)
				.put("mem_sex", user.sex)
				// 个人头像
				.put("img0", saveAvatar ? mFile : null)
				.put("filenum", saveAvatar ? 1 : 0)
				// 身高 Cm
				.put("mem_shengao", user.height)
				// 体重 Kg
				.put("mem_tizhong", user.weight)
				.post(new OkHttpManager.Callback() {
					@Override
					public void failure(OkHttpManager.Result ret) throws Exception {
						// The progress dialog is closed before any outcome is shown, so the user
						// is never left blocked.
						dialog.dismiss();
						LogManager.tS(BasicInfoActivity.this, R.string.http_unknown);
					}
					@Override
					public void success(OkHttpManager.Result ret) throws Exception {
						dialog.dismiss();
						// A JSON "type" of true saves the user locally and moves on to
						// MainActivity. Otherwise the server's "msg" is shown, or a generic error
						// is shown when the body is not JSON.
						JSONObject jo = ret.jsonObject(false);
						if(jo != null){
							if(jo.optBoolean("type", false)){
								user.save();
								startActivity(new Intent(BasicInfoActivity.this, MainActivity.class));
								finish();
							} else LogManager.tS(mActivity, jo.optString("msg", ""));
						} else LogManager.tS(mActivity, R.string.http_unknown);
					}
				});
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// currentItem was already incremented, so index currentItem - 1 is the panel that just
		// slid out.
		llContainers[currentItem - 1].setVisibility(View.GONE);
		llContainers[currentItem].setVisibility(View.VISIBLE);
		llContainers[currentItem].startAnimation(animIn);
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	private void choosePhoto() {
		new AlertDialog.Builder(this).setItems(R.array.modify_avatar_array, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each choice creates a new timestamped .jpg under the app's image path, replacing
				// any earlier mFile.
				mFile = new File(mAppContext.getStorageImagePath() + File.separator + System.currentTimeMillis() + ".jpg");
				try {
					if(!mFile.exists()) mFile.createNewFile();
					// which follows the order of modify_avatar_array, with 0 for gallery and 1 for
					// camera, as the inline comments mark.
					switch (which) {
						case 0: try { // 相册
							HYImageUtil.chooseFromGallery(mActivity, mFile);
						} catch (Exception e) {
							e.printStackTrace();
							detailSnackbar("读取路径失败，请检查权限及存储状况");
						} break;
						case 1 : try { // 拍照
							HYImageUtil.takePicture(mActivity, mFile);
						} catch (Exception e) {
							e.printStackTrace();
							detailSnackbar("打开照相机失败，请检查权限");
						} break;
					}
				} catch (IOException e) {
					e.printStackTrace();
					detailSnackbar("读取路径失败，请检查权限及存储状况");
				}
			}
		}).create().show();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 1 and 2 both lead into a 256×256 crop into mFile. Code 3, the crop result,
		// compresses in place, shows the round image and records the avatar path.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1: // 相册
					try {
						Uri uri = HYImageUtil.getUri(mActivity, data);
						HYImageUtil.cropImageUri(mActivity, uri, mFile, 256, 256);
					} catch (Exception e) {
						detailSnackbar("读取路径失败，请检查权限及存储状况");
					} break;
				case 2: // 拍照
					try {
						HYImageUtil.cropImageUri(mActivity, Uri.fromFile(mFile), mFile, 256, 256);
					} catch (Exception e) {
						detailSnackbar("打开照相机失败，请检查权限");
					} break;
				case 3: // 裁剪
					try {
						// 压缩图片, 保存至原路径
						HYImageUtil.compressImageFile(mActivity, Uri.fromFile(mFile), mFile);
						// 显示图片
						OkHttpManager.roundBitmap(String.valueOf(Uri.fromFile(mFile)), mImgIcon, R.mipmap.ic_user_256x256);
						user.avatar = String.valueOf(Uri.fromFile(mFile));
					} catch (Exception e) {
						detailSnackbar("读取路径失败，请检查权限及存储状况");
					} break;
			}
		}
		// Runs for every result, including cancelled ones and unhandled request codes.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void detailSnackbar(String tips) {
		Snackbar.make(viewGroup, tips, Snackbar.LENGTH_LONG)
				.setAction("去设置", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the system details page for this package, where permissions can be
						// granted.
						Uri packageURI = Uri.parse("package:" + getPackageName());
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
						startActivity(intent);
					}
				}).setActionTextColor(getResources().getColor(R.color.colorPrimary))
				.show();
	}
	
}

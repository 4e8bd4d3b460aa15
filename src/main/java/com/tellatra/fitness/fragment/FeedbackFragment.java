/*
 * Collects feedback text and submits it. A tap on submit checks the trimmed text for length and
 * for disallowed characters, then sends it while a progress dialog shows until the server answers.
 * On success the server's "type" flag decides whether the activity closes, and its message is
 * shown as a toast either way.
 */
package com.tellatra.fitness.fragment;

import a.b.c.fragment.BaseFragment;
import a.b.c.manager.DialogManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackFragment extends BaseFragment implements View.OnClickListener {

	private EditText mContent;

	/**
	 * Created in get and dismissed by both request callbacks.
	 */
	private ProgressDialog dialog;

	public static FeedbackFragment newInstance() {
		Bundle args = new Bundle();
		FeedbackFragment fragment = new FeedbackFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_feedback, container, false);

		new HeaderManager()
				.init(mActivity, mRootView)
				.title("意见反馈");

		mRootView.findViewById(R.id.tv_submit).setOnClickListener(this);

		mContent = (EditText) mRootView.findViewById(R.id.et_content);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_submit:
				// The trimmed text must be 10 to 200 chars long inclusive, counted in UTF-16
				// units; "  hello world  " trims to 11 and passes, while a 9-char text gets the
				// length toast.
				if (mContent.getText().toString().trim().length() >= 10 && mContent.getText().toString().trim().length() <= 200) {
					int len = mContent.getText().toString().trim().length();
					// The first character that fails isAllowedCharacter stops the submit with a
					// toast.
					for (int i = 0; i < len; i++) {
						char codePoint = mContent.getText().toString().trim().charAt(i);
						if (!isAllowedCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
							LogManager.tS(mActivity, "不能输入表情！");
							return;
						}
					}
					get();
				} else {
					LogManager.tS(mActivity, "请输入10-200之间字数的反馈");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Surrogate units 0xD800 to 0xDFFF fail this test, so any character stored as a surrogate
	 * pair, such as most emoji, is rejected; control characters below 0x20 other than tab, line
	 * feed and carriage return are rejected too.
	 */
	private static boolean isAllowedCharacter(char codePoint) {
		return (codePoint == 0x0) ||
				(codePoint == 0x9) ||
				(codePoint == 0xA) ||
				(codePoint == 0xD) ||
				((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
				((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
				((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}

	private void get() {
		dialog = DialogManager.showProgressDialog(mActivity, "正在提交中");
		DialogManager.setDialogOnBackKey(dialog, null);

		mCall = UrlManager.okHttp(mActivity)
				.path("action/userjson/login.jsp")
				.action("userFeedback")
				.put("content", mContent.getText().toString())
				.get(new OkHttpManager.Callback() {
					@Override
					public void failure(OkHttpManager.Result result) {
						dialog.dismiss();
						if (result.hasNetwork()) {
							LogManager.tS(mActivity, R.string.http_request_failure);
						} else {
							LogManager.tS(mActivity, R.string.http_not_network);
						}
					}

					@Override
					public void success(OkHttpManager.Result result) throws Exception {
						// The dialog is dismissed first in both callbacks, so it closes whatever
						// the outcome; a null body ends with no message.
						dialog.dismiss();
						JSONObject object = result.jsonObject(false);
						if (object != null) {
							if (object.optBoolean("type", false)) {
								mActivity.finish();
							}
							LogManager.tS(mActivity, object.optString("msg"));
						}
					}
				});
	}
}

/*
 * Shows the signed-in user's QR code with their avatar and nickname. The code is made from
 * User.userId as a square bitmap whose side is the screen width minus DimenManager.dp2px(96). If
 * the width is 1080 px and dp2px returns 288, each side is 792 px. Everything is built locally
 * while the view is inflated, with no request of its own besides loading the avatar through
 * OkHttpManager.
 */
package com.tellatra.fitness.fragment;

import a.b.c.User;
import a.b.c.fragment.BaseFragment;
import a.b.c.manager.DimenManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.zxing.encoding.EncodingUtils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;

public class AppointQRCodeFragment extends BaseFragment {

    public static AppointQRCodeFragment newInstance() {
        Bundle args = new Bundle();

        AppointQRCodeFragment fragment = new AppointQRCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_appoint_qr_code, container, false);

        new HeaderManager().init(mActivity, mRootView)
                .title("我的二维码");

        User user = new User(mActivity);
        // The cast to int drops any fraction from the subtraction; width and height both use this
        // value, so the code stays square.
        int size = (int) (mActivity.getResources().getDisplayMetrics().widthPixels
                - DimenManager.dp2px(mActivity, 96));
        Bitmap qrcode = EncodingUtils.createQRCode(user.userId, size, size, null); //user_id
        ((ImageView) mRootView.findViewById(R.id.iv_image)).setImageBitmap(qrcode);
        // The avatar is loaded into a rounded image, with the default avatar selector shown as the
        // placeholder.
        OkHttpManager.roundBitmap(user.avatar, (ImageView) mRootView.findViewById(R.id.iv_avatar),
                R.drawable.selector_default_avatar);
        ((TextView) mRootView.findViewById(R.id.tv_name)).setText(user.nickname);

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}

/*
 * Shows the user's coaches in a RecyclerView, built on MoreManager.MoreAdapter, whose create, bind
 * and count overrides supply rows from mList. Each row shows the coach name, gym name, an avatar
 * from KEY_COACH_HEADPIC or a default, specialty tags from the KEY_SPECIALTY_ARRAY JSON, and a
 * phone icon only when KEY_COACH_MOBILE is non-empty. Tapping the phone icon opens the dialer with
 * that number, and tapping the row content opens ContainerActivity on the coach-detail fragment
 * with the row's KEY_COACH_ID.
 */
package com.tellatra.fitness.adapter;

import a.b.c.manager.MoreManager;
import a.b.c.manager.OkHttpManager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.ContainerActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineCoachAdapter extends MoreManager.MoreAdapter {

    public static final String KEY_COACH_NAME = "KEY_COACH_NAME";
    public static final String KEY_GYM_NAME = "KEY_GYM_NAME";
    public static final String KEY_GYM_ADDRESS = "KEY_GYM_ADDRESS";
    public static final String KEY_COACH_MOBILE = "KEY_COACH_MOBILE";
    public static final String KEY_COACH_HEADPIC = "KEY_COACH_HEADPIC";
    public static final String KEY_SPECIALTY_ARRAY = "KEY_SPECIALTY_ARRAY";
    public static final String KEY_COACH_ID = "KEY_COACH_ID";

    private ArrayList<HashMap<String, String>> mList;
    private Context mContext;

    public MineCoachAdapter(Context context, ArrayList<HashMap<String, String>> list, MoreManager.MoreCallback moreCallback) {
        this.mList = list;
        this.mContext = context;
        // Stored in a field declared by the base class.
        this.moreCallback = moreCallback;
    }

    @Override
    public int itemCountType(int position) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder create(@NonNull ViewGroup parent, int viewType) {
        // Inflates through mContext on each call rather than through a cached inflater.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_mine_coach, parent, false));
    }

    @Override
    public void bind(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final HashMap<String, String> map = mList.get(position);
        viewHolder.coach.setText(map.get(KEY_COACH_NAME));
        // The address view receives KEY_GYM_NAME; KEY_GYM_ADDRESS is not read here.
        viewHolder.address.setText(map.get(KEY_GYM_NAME));
        if (TextUtils.isEmpty(map.get(KEY_COACH_MOBILE))) {
            viewHolder.phone.setVisibility(View.GONE);
        } else {
            viewHolder.phone.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(map.get(KEY_COACH_HEADPIC))) {
            // The avatar is loaded rounded, with the default avatar as the fallback resource, the
            // same one used when no URL is given.
            OkHttpManager.roundBitmap(map.get(KEY_COACH_HEADPIC), viewHolder.headPic, R.mipmap.user_avatar_default);
        } else {
            viewHolder.headPic.setImageResource(R.mipmap.user_avatar_default);
        }
        JSONArray jsonArray;
        // Cleared first, so a recycled row never keeps the previous coach's tags.
        viewHolder.flexboxLayout.removeAllViews();
        try {
            // A missing or malformed specialty array only prints a stack trace and shows no tags.
            jsonArray = new JSONArray(map.get(KEY_SPECIALTY_ARRAY));
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    // Each tag is a fresh TextView styled by createBaseFlexItemTextView; an
                    // element with no type_name gives an empty tag.
                    TextView textView = createBaseFlexItemTextView();
                    textView.setText(jsonObject.optString("type_name", ""));
                    viewHolder.flexboxLayout.addView(textView);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Visibility and listener are both set on each bind, and the listener captures this bind's
        // map, so a recycled row dials the number of the coach it now shows.
        if (!TextUtils.isEmpty(map.get(KEY_COACH_MOBILE))) {
            viewHolder.phone.setVisibility(View.VISIBLE);
            viewHolder.phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //获取intent实例，并设置intent的类型可以执行拨号功能
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    //设置数据，该数据为想要拨出的电话号码
                    Uri uri = Uri.parse("tel:" + map.get(KEY_COACH_MOBILE));
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call, so no call permission is needed.
                    intent.setData(uri);
                    //启动intent相应的activity
                    mContext.startActivity(intent);
                }
            });
        } else {
            viewHolder.phone.setVisibility(View.GONE);
        }

        viewHolder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent carries no FLAG_ACTIVITY_NEW_TASK, so mContext is expected to be an
                // Activity.
                mContext.startActivity(ContainerActivity.newIntent(mContext, ContainerActivity.FRAG_COACH_DETAIL).putExtra(ContainerActivity.ARG_ID, map.get(KEY_COACH_ID)));
            }
        });
    }

    @Override
    public int count() {
        return mList.size();
    }

    /**
     * Padding is in pixels, 16 left and right and 4 top and bottom, while setTextSize(12) is in
     * sp, so text size scales with the user's font setting but tag spacing does not.
     */
    private TextView createBaseFlexItemTextView() {
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.selector_flex_item);
        textView.setPadding(16, 4, 16, 4);
        textView.setTextSize(12);
        return textView;
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {

        TextView coach;
        TextView address;
        ImageView headPic;
        ImageView phone;
        LinearLayout content;
        FlexboxLayout flexboxLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            coach = itemView.findViewById(R.id.tv_coach);
            address = itemView.findViewById(R.id.tv_address);
            headPic = itemView.findViewById(R.id.iv_headpic);
            phone = itemView.findViewById(R.id.iv_phone);
            content = itemView.findViewById(R.id.ll_content);
            flexboxLayout = itemView.findViewById(R.id.fb_layout);

        }

    }

}

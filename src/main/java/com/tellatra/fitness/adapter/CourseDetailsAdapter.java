/*
 * Lists the actions of a course in a RecyclerView, with an optional header view placed before them
 * at adapter position 0. Each action row shows a thumbnail from KEY_LITTLE_URL or a gray
 * placeholder, the action name, and a line of sets built from the KEY_GROUP_ARRAY JSON with a unit
 * picked by KEY_UNIT_TYPE. The header shifts every data row by one, so getItemCount,
 * getItemViewType and getRealPosition all branch on whether mHeaderView is set and must stay in
 * step with each other.
 */
package com.tellatra.fitness.adapter;

import a.b.c.manager.OkHttpManager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellatra.fitness.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetailsAdapter extends RecyclerView.Adapter {

    public static final String KEY_ACTION_NAME = "KEY_ACTION_NAME";
    public static final String KEY_CLASS_ACTION_ID = "KEY_CLASS_ACTION_ID";
    public static final String KEY_GROUP_ARRAY = "KEY_GROUP_ARRAY";
    public static final String KEY_GROUP_VALUE = "KEY_GROUP_VALUE";
    public static final String KEY_LITTLE_URL = "KEY_LITTLE_URL";
    public static final String KEY_VIDEO_PATH = "KEY_VIDEO_PATH";
    public static final String KEY_UNIT_TYPE = "KEY_UNIT_TYPE";


    /**
     * View types returned by getItemViewType; TYPE_HEADER is only produced while a header view is
     * set.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_NORMOL = 2;

    private ArrayList<HashMap<String, String>> mList;
    private LayoutInflater layoutInflater;
    /**
     * Null means no header; when set, it occupies position 0 and data item n appears at position n
     * + 1.
     */
    private View mHeaderView;

    public CourseDetailsAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.mList = list;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Adding or removing the header changes the item count, so the whole list is refreshed.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyDataSetChanged();
    }

    public View getHeaderView(){
        return mHeaderView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header is wrapped as it is instead of being inflated, so the same View instance is
        // reused for that position.
        if (mHeaderView != null && viewType == TYPE_HEADER)
            return new ViewHolder(mHeaderView);
        return new ViewHolder(layoutInflater.inflate(R.layout.listitem_course_details, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER)  //此方法是保证  HeadView  可以填充内容
            return;
        // Example: with a header, the holder at layout position 3 shows mList.get(2).
        int pos = getRealPosition(holder);
        HashMap<String, String> map = mList.get(pos);

        ViewHolder viewHolder = (ViewHolder) holder;

        if (!TextUtils.isEmpty(map.get(KEY_LITTLE_URL))) {
            OkHttpManager.bitmap(map.get(KEY_LITTLE_URL), viewHolder.image, R.mipmap.ic_photo_gray_160x160);
        } else {
            viewHolder.image.setImageResource(R.mipmap.ic_photo_gray_160x160);
        }

        viewHolder.txtTitle.setText(map.get(KEY_ACTION_NAME));

        String unit = "个";
        int type = 0;
        // The map must contain KEY_UNIT_TYPE; an empty value leaves type 0, and 0 or any code
        // outside 1 to 4 keeps the default unit set above. A non-numeric value makes parseInt
        // throw.
        if (!map.get(KEY_UNIT_TYPE).equals("")) {
            type = Integer.parseInt(map.get(KEY_UNIT_TYPE));
        }
        switch (type) {
            case 3:
                unit = "分钟";
                break;
            case 1:
                unit = "千克";
                break;
            case 2:
                unit = "千米";
                break;
            case 4:
                unit = "千卡";
                break;
        }

        String content = "";
        try {
            // Each group adds time_value, "*", value and the unit; groups where either number is
            // zero or missing are skipped. Example:
            // [{"time_value":3,"value":10},{"time_value":4,"value":12}] gives "3*10" plus the
            // unit, a space, then "4*12" plus the unit.
            if (!TextUtils.isEmpty(map.get(KEY_GROUP_ARRAY))) {
                JSONArray jsonArray = new JSONArray(map.get(KEY_GROUP_ARRAY));
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        int value = object.optInt("value", 0);
                        int time_value = object.optInt("time_value", 0);
                        if (time_value > 0 && value > 0) {
                            // The first group assigns content and later ones append with a leading
                            // space, so if group 0 was skipped the text starts with that space.
                            if (i == 0) {
                                content = time_value + "*" + value + unit;
                            } else {
                                content += (" " + time_value + "*" + value + unit);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        viewHolder.txtContent.setText(content);
    }

    public int getRealPosition(RecyclerView.ViewHolder holder) {
        // Returns the index into mList, taken from the holder's layout position and lowered by one
        // when a header occupies position 0.
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public int getItemCount() {
        // One extra item accounts for the header.
        return mHeaderView == null ? mList.size() : mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null) return TYPE_NORMOL;
        return position == 0 ? TYPE_HEADER : TYPE_NORMOL;
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtTitle;
        TextView txtContent;
        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txt_title);
            txtContent = itemView.findViewById(R.id.txt_content);
            image = itemView.findViewById(R.id.iv_image);
        }

    }
}

/*
 * Runs a body-composition measurement over a Bluetooth LE link held by the application context,
 * then uploads the result. onCreate fills age, sex and height from the stored User and registers
 * three listeners: a connection listener that calls start() once the link reports FINISH, a data
 * listener that passes each packet to handleData on the UI thread, and a BIA_Data sink that copies
 * packets into the 68-byte BIA_DATA buffer. handleData reads device status codes and keeps a
 * running byte count. When 68 bytes have arrived, the sink calls resultData, which decodes the
 * fields and sends them to the server. onDestroy detaches the BLE listeners.
 */
package com.tellatra.fitness.activity;

import a.b.c.User;
import a.b.c.activity.BaseActivity;
import a.b.c.manager.DateManager;
import a.b.c.manager.EventManager;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;
import a.b.c.manager.UrlManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;
import com.tellatra.fitness.app.AppContext;
import com.tellatra.fitness.fragment.ProfileBodyTestFragment;
import com.tellatra.fitness.fragment.TabFragment_2;
import com.lorrorix.blecontroller.lnterface.IBleConnectState;
import com.lorrorix.blecontroller.lnterface.IBleGetData;
import com.lorrorix.blecontroller.state.BleState;
import com.lorrorix.blecontroller.state.BleStateCodeOrder;
import com.lorrorix.blecontroller.state.BleStateCodeState;

import org.json.JSONObject;

public class BodyFatNewActivity extends BaseActivity implements View.OnClickListener {

    private AppContext mAppContext;

    private LinearLayout llStart;
    private LinearLayout llClose;
    private TextView tvState;
    private Button btnClose;

    private TextView tvName;
    private TextView tvSex;
    private TextView tvAge;
    private TextView tvHeight;

    /**
     * These defaults are used when the stored User has no positive value. A sexValue of 1 selects
     * 'M' in the start command and any other value selects 'E'.
     */
    private int sexValue = 0;
    private int ageValue = 20;
    private int heightValue = 170;

    public static void start(Context context) {
        Intent starter = new Intent(context, BodyFatNewActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_fat_new);
        // The BLE link lives on the application object, so it outlives this activity, which is why
        // the listeners set below are cleared in onDestroy.
        mAppContext = (AppContext) mActivity.getApplicationContext();
        // BIA_DATA must exist before any packet can reach the sink registered further down.
        BIA_DATA_RESET();
        HeaderManager manager = new HeaderManager();
        manager.init(this);
        llStart = (LinearLayout)findViewById(R.id.ll_start);
        llClose = (LinearLayout)findViewById(R.id.ll_close);
        tvState = (TextView) findViewById(R.id.tv_state);
        btnClose=(Button)findViewById(R.id.btn_close);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvHeight = (TextView) findViewById(R.id.tv_height);
        btnClose.setOnClickListener(this);
        {
            User user = new User(mActivity);
            if (user.birthday > 0){
                // Age counts calendar years only, so a birth year 30 years back gives 30 whether
                // or not the birthday has passed this year.
                ageValue = DateManager.year(System.currentTimeMillis()) - DateManager.year(user.birthday);
            }
            if (user.sex > 0){
                sexValue = user.sex;
            }
            if (user.height > 0){
                heightValue = user.height;
            }
            Log.e("ageValue:", "" + ageValue);
            Log.e("sexValue:", "" + sexValue);
            Log.e("heightValue:", "" + heightValue);
            tvName.setText(user.nickname);
            tvSex.setText(user.sex == 1 ? "" : "");
            tvAge.setText("" + ageValue);
            tvHeight.setText(heightValue + "");
        }
        // Connection callbacks may arrive off the main thread, so view changes are posted with
        // runOnUiThread. ERROR shows the close panel, ING shows progress, and FINISH sends the
        // start command at once.
        mAppContext.getBleData().setiBleConnectState(new IBleConnectState() {
            @Override
            public void onConnectStateChange(final BleState bleState) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bleState.order == BleStateCodeOrder.CS_BLE_CONNECT) {
                            if (bleState.state == BleStateCodeState.ERROR) {
                                llStart.setVisibility(View.GONE);
                                llClose.setVisibility(View.VISIBLE);
                            }else if(bleState.state == BleStateCodeState.ING){
                                llStart.setVisibility(View.VISIBLE);
                                llClose.setVisibility(View.GONE);
                                tvState.setText("\u6b63\u5728\u8fde\u63a5\u8bbe\u5907");
                            }else if(bleState.state == BleStateCodeState.FINISH){
                                llStart.setVisibility(View.VISIBLE);
                                llClose.setVisibility(View.GONE);
                                start();
                            }
                        }
                    }
                });
            }
        });
        // Each raw packet is handled on the UI thread because handleData changes views and shows
        // toasts.
        mAppContext.getBleData().setiBleGetData(new IBleGetData() {
            @Override
            public void onGetData(final byte[] data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        formatByte(data);
                        handleData(data);
                    }
                });
            }
        });
        // Each packet is copied into its slot of BIA_DATA according to the running byte count
        setBia_data(new BIA_Data() {
            @Override
            public void onData(byte[] data, int size) {
                // Any running total other than 20, 40, 60 or 68 matches no case and that packet is
                // dropped, so a result has to come as packets of 20, 20, 20 and 8 bytes. Only the
                // 8-byte tail triggers resultData.
                switch (size) {
                    case 20:
                        for (int i = 0; i < 20; i++) {
                            BIA_DATA[0 + i] = data[i];
                        }
                        break;
                    case 40:
                        for (int i = 0; i < 20; i++) {
                            BIA_DATA[20 + i] = data[i];
                        }
                        break;
                    case 60:
                        for (int i = 0; i < 20; i++) {
                            BIA_DATA[40 + i] = data[i];
                        }
                        break;
                    case 68:
                        for (int i = 0; i < 8; i++) {
                            BIA_DATA[60 + i] = data[i];
                        }
                        resultData();
                        break;
                }
            }
        });
    }

    /**
     * Resets all measurement state and sends the 12-byte start command built from the user's
     * profile. Bytes 0 to 7 of bufferStart are not written here.
     */
    private void start() {

        tvState.setText("");

        step = 0;
        isBIA = false;
        BIA_Num = 0;
        resultStr = "";

        BIA_DATA_RESET();

        if (sexValue == 1) {
            bufferStart[8] = 'M';
        } else {
            bufferStart[8] = 'E';
        }
        // Age is cast to a byte, so only values from 0 to 127 stay positive on the wire.
        bufferStart[9] = (byte) ageValue;
        // Height is sent in tenths of a centimetre, low byte first. For example, 170 cm becomes
        // 1700 = 0x06A4, so byte 10 is 0xA4 and byte 11 is 0x06.
        int height = heightValue * 10;
        bufferStart[10] = (byte) (height & 0xff);
        bufferStart[11] = (byte) ((height & 0xff00) >> 8);
        mAppContext.getBleData().send(bufferStart);
    }

    @Override
    public void onClick(View v) {
        // Closing also posts update code 1 to TabFragment_2, so that tab can react to the aborted
        // measurement.
        switch (v.getId()) {
            case R.id.btn_close:
                mActivity.finish();
                EventManager.get().post(EventManager.newUpdate(BodyFatNewActivity.class, TabFragment_2.class, 1));
                break;
        }
    }

    /**
     * Counts packets that match Initial_ON. The second and third matches trigger actions in
     * handleData, and start() resets the count.
     */
    private int step = 0;



    /**
     * isBIA is true from the first result packet until 68 bytes are counted. BIA_Num holds that
     * running byte count, and the sink uses it to pick the BIA_DATA slot.
     */
    private boolean isBIA = false;
    private int BIA_Num = 0;
    private String resultStr = "";

    public interface BIA_Data {
        void onData(byte[] data, int size);
    }

    /**
     * Renders a packet as its length in braces followed by each byte's text in brackets, separated
     * by spaces. handleData compares packets through these strings.
     */
    public String formatByte(byte[] r) {
        String str = "{" + r.length + "}[";
        for (int i = 0; i < r.length; i++) {
            str += String.format("", r[i]);
            if (i != r.length - 1) {
                str += " ";
            }
        }
        str += "]";
        return str;
    }


    /**
     * Every packet goes through the same order of checks: fixed command matches, the length guard,
     * continued result collection, status codes at index 2 and 5, and then detection of the first
     * result packet. Collection is checked before detection, so the first packet is counted once,
     * by the data[2] == 63 branch.
     */
    private void handleData(byte[] data) {
        byte[] Start_OFF = {};
        byte[] Initial_ON = {};

        if (formatByte(data).equals(formatByte(Start_OFF))) {
            llStart.setVisibility(View.GONE);
            llClose.setVisibility(View.VISIBLE);
            return;
        } else if (formatByte(data).equals(formatByte(Initial_ON))) {
            step++;
            // The second match sends a command, and the third match abandons any collection in
            // progress.
            switch (step) {
                case 2:
                    tvState.setText("");
                    mAppContext.getBleData().send(new byte[]{});
                    break;
                case 3:
                    Toast.makeText(mAppContext, "", Toast.LENGTH_SHORT).show();
                    isBIA = false;
                    BIA_Num = 0;
                    break;
            }
        }

        // Shorter packets cannot hold the bytes at index 2 and 5 that are read below.
        if (data.length < 6) {
            return;
        }

        // Collect the remaining measurement packets until 68 bytes have arrived
        if (isBIA && BIA_Num <= 60) {
            // With packets of 20, 20, 20 and 8 bytes, the total goes 20, 40, 60, 68, which are the
            // sink's four cases.
            BIA_Num += data.length;
            if (bia_data != null) {
                bia_data.onData(data, BIA_Num);
            }
            // The count is reset after the full 68 bytes so the next result starts from zero, and
            // the device is sent a command.
            if (BIA_Num == 68) {
                tvState.setText("");
                Toast.makeText(mAppContext, "", Toast.LENGTH_SHORT).show();
                isBIA = false;
                BIA_Num = 0;
                mAppContext.getBleData().send(new byte[]{});
            }
        }

        // Index 2 equal to 2 marks a status packet, and index 5 holds the code. Only code 19 sends
        // a reply.
        if (data[2] == 2) {
            if (data[5] == 16) {
                tvState.setText("");
            } else if (data[5] == 3) {
                tvState.setText("");
            } else if (data[5] == 19) {
                tvState.setText("");
                mAppContext.getBleData().send(new byte[]{});
            }
        }

        // First packet of the measurement result
        if (data[2] == 63) {

            tvState.setText("");
            isBIA = true;
            // BIA_Num is 0 after start(), so a 20-byte first packet gives 20 and fills slot 0 of
            // BIA_DATA.
            BIA_Num += data.length;
            if (bia_data != null) {
                bia_data.onData(data, BIA_Num);
            }
            resultStr += formatByte(data);
        }

    }

    public void setBia_data(BIA_Data bia_data) {
        this.bia_data = bia_data;
    }

    private BIA_Data bia_data;
    private byte[] bufferStart = new byte[12];

    /**
     * Reads a signed Java byte as unsigned, for example (byte) 0xA4 is -92 and becomes 164.
     */
    private int byte2Int(byte data) {
        if (data < 0) {
            return data + 256;
        } else {
            return data;
        }
    }

    private byte[] BIA_DATA;

    /**
     * Allocates a fresh zeroed 68-byte buffer, the sum of the sink's 20+20+20+8 slots. It runs on
     * create and on every start so bytes from an earlier run cannot mix in.
     */
    private void BIA_DATA_RESET() {
        BIA_DATA = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,};
    }

    // Values in BIA_DATA are big-endian 16-bit pairs
    private void resultData() {

        // Race stays 0 unless byte 5 is 'E' (1) or 'W' (2).
        int race = 0;

        {
            if (BIA_DATA[5] == 'E') {
                race = 1;
            } else if (BIA_DATA[5] == 'W') {
                race = 2;
            }
        }

        // The device's age byte is used only in the logged summary. The upload sends ageValue from
        // the profile.
        int age = byte2Int(BIA_DATA[8]);


        // Most fields are in tenths, for example bytes 0x00 and 0xC8 give 200 / 10F = 20.0. BMR
        // and time are kept as whole numbers.
        float TFR = (byte2Int(BIA_DATA[17]) * 256 + byte2Int(BIA_DATA[18])) / 10F;
        float TWR = (byte2Int(BIA_DATA[19]) * 256 + byte2Int(BIA_DATA[20])) / 10F;
        float SMR = (byte2Int(BIA_DATA[21]) * 256 + byte2Int(BIA_DATA[22])) / 10F;
        float VFI = (byte2Int(BIA_DATA[23]) * 256 + byte2Int(BIA_DATA[24])) / 10F;
        float BMI = (byte2Int(BIA_DATA[25]) * 256 + byte2Int(BIA_DATA[26])) / 10F;
        int BMR = (byte2Int(BIA_DATA[27]) * 256 + byte2Int(BIA_DATA[28]));
        float BMC = (byte2Int(BIA_DATA[29]) * 256 + byte2Int(BIA_DATA[30])) / 10F;
        float weight = (byte2Int(BIA_DATA[31]) * 256 + byte2Int(BIA_DATA[32])) / 10F;

        int time = (byte2Int(BIA_DATA[33]) * 256 + byte2Int(BIA_DATA[34]));
        float scoreD = (byte2Int(BIA_DATA[35]) * 256 + byte2Int(BIA_DATA[36]));
        float sumUp = scoreD / 10f;
        // Integer division truncates, so a raw 255 gives a body age of 25.
        int scoreA = byte2Int(BIA_DATA[37]) * 256 + byte2Int(BIA_DATA[38]);
        int BAge = scoreA / 10;

        // Limb values are in thousandths, for example bytes 0x03 and 0xE8 give 1000 / 1000F = 1.0.
        float hand = (byte2Int(BIA_DATA[60]) * 256 + byte2Int(BIA_DATA[61])) / 1000F;
        float bust = (byte2Int(BIA_DATA[62]) * 256 + byte2Int(BIA_DATA[63])) / 1000F;
        float foot = (byte2Int(BIA_DATA[64]) * 256 + byte2Int(BIA_DATA[65])) / 1000F;

        // Byte 66 must be 0x14 for the result to be accepted and uploaded. Any other value only
        // shows a toast.
        if (BIA_DATA[66] == 0x14) {

            resultStr = "" +
                    "" + race + "" +
                    "" + sexValue + "" +
                    "" + age + "" +
                    "" + heightValue + "" +
                    "" + TFR + "" +
                    "" + TWR + "" +
                    "" + SMR + "" +
                    "" + VFI + "" +
                    "" + BMI + "" +
                    "" + BMR + "" +
                    "" + BMC + "" +
                    "" + weight + "" +
                    "" + time + "" +
                    "" + sumUp + "" +
                    "" + BAge + "" +
                    "" + hand + "" +
                    "" + bust + "" +
                    "" + foot;

            Log.e("", "" + resultStr);

            tvState.setText("\u6b63\u5728\u4e0a\u4f20\u6570\u636e");
            // Sends the decoded values as request parameters, with the measurement time in Unix
            // seconds. Height is the profile value in centimetres, not a device value.
            mCall = UrlManager.okHttp(this)
                    .path("action/userjson/data_upload.jsp")
                    .action("setMemberMeasure")
                    .put("tice_time", System.currentTimeMillis()/1000)
                    .put("", sexValue)
                    .put("", ageValue)
                    .put("body_age", BAge)
                    .put("mem_height", heightValue)// cm
                    .put("tizhilv", TFR)
                    .put("shentishuifen", TWR)
                    .put("gugejizhongliang", SMR)
                    .put("lipid_index", VFI)
                    .put("shentizhiliangzhishu", BMI)
                    .put("basal_metabolism", BMR)
                    .put("ancient_mine", BMC)
                    .put("mem_weight", weight)
                    .put("score", sumUp)
                    .put("upper_limb", hand)
                    .put("half_body", bust)
                    .put("lower_limb", foot)
                    .get(new OkHttpManager.Callback() {
                        @Override
                        public void failure(OkHttpManager.Result okHttpRequest) throws Exception {
                            // On failure, the message tells a missing network apart from a failed
                            // request.
                            if (okHttpRequest.hasNetwork()) {
                                LogManager.tS(mActivity, R.string.http_request_failure);
                            } else {
                                LogManager.tS(mActivity, R.string.http_not_network);
                            }
                        }

                        @Override
                        public void success(OkHttpManager.Result okHttpRequest) throws Exception {

                            // Only a JSON body with type true counts as success. In that case both
                            // measurement views are told to refresh with code 0 and the activity
                            // closes. If type is false the server's msg is shown, and if there is
                            // no body a generic error is shown.
                            JSONObject object = okHttpRequest.jsonObject(false);

                            if (object != null) {
                                if (object.optBoolean("type", false)) {
                                    Toast.makeText(mActivity, "", Toast.LENGTH_SHORT).show();

                                    tvState.setText("");

                                EventManager.get().post(EventManager.newUpdate(BodyFatNewActivity.class, TabFragment_2.class, 0));
                                EventManager.get().post(EventManager.newUpdate(BodyFatNewActivity.class, ProfileBodyTestFragment.class, 0));
                                mActivity.finish();

                                } else {
                                    LogManager.tS(mActivity, object.optString("msg", ""));
                                }
                            } else {
                                LogManager.tS(mActivity, R.string.http_unknown);
                            }
                        }
                    });

        } else {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // The shared BLE object would otherwise keep calling into this destroyed activity's views.
        mAppContext.getBleData().setiBleConnectState(null);
        mAppContext.getBleData().setiBleGetData(null);
        super.onDestroy();
    }
}

/*
 * Finds a BLE device and connects to it in one of two ways, chosen by startConnect. With an empty
 * address it opens a list dialog and registers an anonymous scan listener that lists devices whose
 * names start with "BDE" and refreshes their RSSI; it then connects to the row the user taps. With
 * a given address it shows a progress dialog and registers this object as listener; onScan
 * connects once that address is seen, and onScanStateChange handles FINISH with a not-found toast.
 * The caller's IScan.onScanOK runs on the UI thread with TYPE_PICKED or TYPE_ADDRESS_MATCH.
 */
package com.tellatra.fitness.app;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.teltetia.dialogactivity.ActivityDialogHandler;
import com.tellatra.fitness.R;
import com.lorrorix.blecontroller.lnterface.IBleScan;
import com.lorrorix.blecontroller.state.BleState;
import com.lorrorix.blecontroller.state.BleStateCodeState;

import java.util.ArrayList;
import java.util.HashMap;

public class ScanDevice implements IBleScan {

    /**
     * Map keys for each list row; the first three feed the adapter's three text views, and
     * KEY_DEVICE keeps the BluetoothDevice for the click and duplicate checks.
     */
    private static final String KEY_NAME = "key1";
    private static final String KEY_ADDRESS = "key2";
    private static final String KEY_RSSI = "3";
    private static final String KEY_DEVICE = "DATA";
    /**
     * Passed to onScanOK to tell a device picked from the list (TYPE_PICKED) apart from a match on
     * the remembered address (TYPE_ADDRESS_MATCH).
     */
    private static final int TYPE_PICKED = 0;
    private static final int TYPE_ADDRESS_MATCH = 1;

    /**
     * Backing list of mDevicesAdapter; new rows are added and the adapter notified only inside
     * runOnUiThread blocks.
     */
    private ArrayList<HashMap<String, Object>> mDeviceList = new ArrayList<>();
    private SimpleAdapter mDevicesAdapter;
    private ProgressBar mProgressBar;
    private AlertDialog mDeviceDialog;
    /**
     * Address given to startConnect; onScan compares every seen device against it.
     */
    private String mAddress;

    private Activity mActivity;
    private IScan iScan;
    private AppContext mAppContext;
    /**
     * Callback supplied by the caller; keyType is TYPE_PICKED or TYPE_ADDRESS_MATCH.
     */
    public interface IScan {
        void onScanOK(BluetoothDevice device, int keyType);
    }

    public ScanDevice(Activity activity, IScan iScan) {
        mActivity = activity;
        this.iScan = iScan;
        // The cast requires the Activity's Application to be AppContext; every BLE call goes
        // through its getBleData.
        mAppContext = ((AppContext) mActivity.getApplication());
    }

    public void startConnect(String address) {
        this.mAddress = address;
        // An empty string means there is no remembered device, so the user picks from a list.
        if (mAddress.equals("")) {
            startScan();
        } else {
            //连接特定的地址
            ActivityDialogHandler mActivityDialogHandler = ActivityDialogHandler.getInstance(mAppContext);
            // Any dialog the handler already shows is dismissed before the progress dialog
            // replaces it.
            mActivityDialogHandler.dismiss();
            mActivityDialogHandler.showProgressDialog("正在搜索设备");
            mActivityDialogHandler.setOnKeyListener(new ActivityDialogHandler.OnKeyListener() {
                @Override
                public void onKeyDown(int keyCode, KeyEvent event) {
                    // Back stops the scan and closes BLE here.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        mAppContext.getBleData().scanLeDeviceStop();
                        mAppContext.getBleData().bleClose();
                    }
                }
            });
            // Registered before the scan starts, so this scan's results reach this object's onScan
            // and onScanStateChange.
            mAppContext.getBleData().setIBleScan(this);
            mAppContext.getBleData().scanLeDeviceStart(10000);
        }

    }

    /**
     * 开始搜索
     */
    public void startScan() {
        mDeviceList.clear();
        mAppContext.getBleData().bleClose();
        mAppContext.getBleData().setIBleScan(new IBleScan() {
            @Override
            public void onScan(final BluetoothDevice device, final int rssi) {
                // Null names are rejected first so startsWith is never called on null; only names
                // beginning with "BDE" are listed.
                if (device.getName() == null || !device.getName().startsWith("BDE")) {
                    return;
                }
                // A known address only refreshes that row's RSSI text, e.g. "RSSI:-60", so each
                // device appears once.
                for (int i = 0; i < mDeviceList.size(); i++) {
                    HashMap<String, Object> row = mDeviceList.get(i);
                    BluetoothDevice rowDevice = (BluetoothDevice) row.get(KEY_DEVICE);
                    if (rowDevice.getAddress().equals(device.getAddress())) {
                        row.put(KEY_RSSI, "RSSI:" + rssi);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDevicesAdapter.notifyDataSetChanged();
                            }
                        });
                        return;
                    }
                }

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again here, where the list changes, for a second sighting that
                        // came before this add ran.
                        for (HashMap<String, Object> listed : mDeviceList) {
                            if (((BluetoothDevice) listed.get(KEY_DEVICE)).getAddress().equals(device.getAddress())) {
                                listed.put(KEY_RSSI, "RSSI:" + rssi);
                                mDevicesAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                        HashMap<String, Object> row = new HashMap<String, Object>();
                        row.put(KEY_DEVICE, device);
                        row.put(KEY_NAME, device.getName());
                        row.put(KEY_ADDRESS, device.getAddress());
                        row.put(KEY_RSSI, "RSSI:" + rssi);
                        mDeviceList.add(row);
                        mDevicesAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onScanStateChange(final BleState bleState) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only FINISH is acted on: the spinner hides, but the list stays open for
                        // a choice.
                        if (bleState.state == BleStateCodeState.FINISH) {
                            if (mProgressBar != null)
                                mProgressBar.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

        // Dialog and adapter are built before the scan starts, so mDevicesAdapter exists when the
        // first result is posted.
        showDeviceDialog();
        mAppContext.getBleData().scanLeDeviceStart(-1);


    }

    private void showDeviceDialog() {
        View dialogView = mActivity.getLayoutInflater().inflate(R.layout.dlg_device, null);
        // Not cancelable, so back and outside taps leave it open; the positive button, labelled
        // cancel, dismisses it and stops the scan, and the cancel listener stops the scan on any
        // other cancel.
        mDeviceDialog = new AlertDialog.Builder(mActivity).setCancelable(false).
                setTitle("请选择设备").setView(dialogView).
                setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDeviceDialog.dismiss();
                        mAppContext.getBleData().scanLeDeviceStop();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mAppContext.getBleData().scanLeDeviceStop();
                    }
                }).create();

        mProgressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setFocusable(true);
        ListView devicesList = (ListView) dialogView.findViewById(R.id.devicelistView);
        mDevicesAdapter = new SimpleAdapter(mActivity,
                mDeviceList, R.layout.two_line_list_item, new String[]{KEY_NAME,
                KEY_ADDRESS, KEY_RSSI}, new int[]{R.id.text1, R.id.text2, R.id.text3});
        devicesList.setAdapter(mDevicesAdapter);
        devicesList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The position indexes mDeviceList directly, since the adapter shows that
                        // list in order.
                        final HashMap<String, Object> dev = mDeviceList.get(position);
                        // bleClose and scanLeDeviceStop run before bleConnect with the row's
                        // address; the dialog then closes and the caller receives TYPE_PICKED.
                        mAppContext.getBleData().bleClose();
                        mAppContext.getBleData().scanLeDeviceStop();
                        mAppContext.getBleData().bleConnect(
                                (String) dev.get(KEY_ADDRESS));
                        mDeviceDialog.dismiss();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iScan.onScanOK((BluetoothDevice) dev.get(KEY_DEVICE), TYPE_PICKED);
                            }
                        });

                    }
                });

        mDeviceDialog.show();
    }

    @Override
    public void onScan(final BluetoothDevice device, final int rssi) {
        // Matches only the remembered address; other devices are ignored, and the scan goes on
        // until a match or FINISH.
        if (device.getAddress().equals(mAddress)) {
            // The scan is stopped before bleConnect, and the callback is posted to the UI thread.
            mAppContext.getBleData().scanLeDeviceStop();
            mAppContext.getBleData().bleConnect(mAddress);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iScan.onScanOK(device, TYPE_ADDRESS_MATCH);
                }
            });

        }
    }

    @Override
    public void onScanStateChange(BleState stateCode) {

        // 4: 搜索超时
        if (stateCode.state == BleStateCodeState.FINISH) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityDialogHandler.getInstance(mAppContext).dismiss();
                    Toast.makeText(mActivity, "未在附近发现该设备，请将设备靠近后再试", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void warningDialog() {

    }
}

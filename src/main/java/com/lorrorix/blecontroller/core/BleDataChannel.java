/*
 * Runs a BLE link to one GATT service: after service discovery it looks up the write and data
 * characteristics, turns on notifications and forwards each data notification to a listener. Every
 * state goes through postState, which hands it to the connect listener on the main executor and to
 * handleOrder on the work executor. handleOrder turns the notify, connect and data outcomes into
 * new states, so each step's result drives the next.
 */
package com.lorrorix.blecontroller.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Handler;

import com.lorrorix.blecontroller.lnterface.IBleGetData;
import com.lorrorix.blecontroller.state.BleState;
import com.lorrorix.blecontroller.state.BleStateCodeOrder;
import com.lorrorix.blecontroller.state.BleStateCodeState;
import com.lorrorix.blecontroller.state.BleTimer;
import com.lorrorix.blecontroller.util.BLEL;
import com.lorrorix.blecontroller.util.BleStateUtil;

import java.util.UUID;

public class BleDataChannel extends BleBase{
    
	/**
	 * Set true only after the descriptor accepted the enable value in onServicesDiscovered, and
	 * false when notifications could not be set up; the later writeDescriptor result does not
	 * change it.
	 */
	private boolean notifyEnabled = false;
	private BluetoothGattCharacteristic dataCharacteristic;
	/**
	 * Bound to this channel with the CS_GET_DATA order; handleDataOrder resets it on RESPONSE and
	 * consults its stepping() on TIME_OUT.
	 */
	private BleTimer connectTimer = new BleTimer(3000, 5, this, BleStateCodeOrder.CS_GET_DATA);
	/**
	 * Field initializers run after the BleBase constructor, so the array holds the serviceTimer
	 * and dataTimer objects present at construction; disconnect resets only what is listed here.
	 */
	private BleTimer[] timers = new BleTimer[]{serviceTimer, dataTimer, connectTimer};

	protected BleDataChannel(Context context, Handler handler) {
		super(context, handler);
	}
	
	private IBleGetData dataListener;
	
	//外部接口
	public static UUID SERVICE_UUID = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
	public static UUID WRITE_UUID = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
	public static UUID DATA_UUID = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
	
	@Override
	protected void disconnect(boolean mannual){
		super.disconnect(mannual);
		for (BleTimer timer : timers) {
			timer.reset();
		}
	}
	
	@Override
	public boolean isConnected(){
		return connected;
	}
	
	public boolean readData(){
		// The timer starts before the null check, so it runs even when false is returned; true
		// only means readCharacteristic accepted the request, and no value is returned here.
		connectTimer.timeingBegins();
		if (dataCharacteristic != null) {
			return bluetoothGatt.readCharacteristic(dataCharacteristic);
		}else {
			return false;
		}
	}
	
	public boolean isNotifyEnabled(){
		return notifyEnabled;
	}
	
	//服务被找到，将全局变量归位
	@Override
	public void onServicesDiscovered(BluetoothGatt gatt) {
		// Each lookup needs the previous one; a missing service, write characteristic or data
		// characteristic is logged and the method ends without sending any state.
		this.service = this.bluetoothGatt.getService(SERVICE_UUID);
    	if(this.service == null){
    		BLEL.logError( "BleBase", "mBluetoothGattService == null" );
    	}else{
	    	this.writeCharacteristic = service.getCharacteristic(WRITE_UUID);
	        if( this.writeCharacteristic == null ){
	            BLEL.logError( "BleBase", "mBluetoothGattCharacteristicWrite == null" );
	        }else{
	        	this.dataCharacteristic = service.getCharacteristic(DATA_UUID);
	        	if( this.dataCharacteristic == null )
	        	{
	                BLEL.logError( "BleBase", "mCharacteristicData == null" );
	        	}else{
	                // Notifications need both the local setCharacteristicNotification and writing
	                // ENABLE_NOTIFICATION_VALUE to the descriptor at descriptorUuid on the device.
	                if( this.dataCharacteristic != null
	                		&& this.bluetoothGatt.setCharacteristicNotification(this.dataCharacteristic, true) )
	                {
	                    BluetoothGattDescriptor descriptor = this.dataCharacteristic.getDescriptor(this.descriptorUuid);
	                    if(descriptor != null){
	                	    byte[] val = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
	                	    // Returning here sends no CS_BLE_DISCOVERED_SERVICES state and leaves
	                	    // notifyEnabled at its earlier value.
	                	    if( !descriptor.setValue(val) ){
	                            BLEL.logError( "BleBase", "nTempSaveDescriptor == 失敗" );
	                            return;
	                	    }
	                	    notifyEnabled   = true;
	                	    this.bluetoothGatt.writeDescriptor(descriptor);
	                    }else{
                            BLEL.logError( "BleBase", "数据订阅使能不可" );
                            notifyEnabled   = false;
	                    }
	                }else{
                        BLEL.logError( "BleBase", "数据订阅使能不可" );
                        notifyEnabled   = false;
	                }
	                // Reached on both success and failure of enabling: RESPONSE when enabled, else FAILURE,
	                // and the data timer's timeout then ends the connection.
	                sendState(BleStateCodeOrder.CS_BLE_DISCOVERED_SERVICES, notifyEnabled ? BleStateCodeState.RESPONSE : BleStateCodeState.FAILURE);
	        	}
	        }
    	}
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
		final byte[] cs = characteristic.getValue();
        BLEL.logError( "BleBase", "onCharacteristicChanged" + toHexString( cs ) );
		// Only notifications from DATA_UUID are passed on, and the state and listener work runs on
		// callbackExecutor instead of the GATT callback thread.
		if (DATA_UUID.equals(characteristic.getUuid())) {
			callbackExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// Posting CS_GET_DATA/RESPONSE resets connectTimer, so each notification also counts
					// as a successful read.
					postState(new BleState(BleStateCodeOrder.CS_GET_DATA, BleStateCodeState.RESPONSE));
					if (dataListener != null) {
						dataListener.onGetData(cs);
					}
				}
			});
		}
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			final BluetoothGattCharacteristic characteristic, int status) {
		// Same handling as the two-argument overload; status is not used.
		final byte[] cs = characteristic.getValue();
        BLEL.logError( "BleBase", "onCharacteristicChanged" + toHexString( cs ) );
		if (DATA_UUID.equals(characteristic.getUuid())) {
			callbackExecutor.execute(new Runnable() {
				@Override
				public void run() {
					postState(new BleState(BleStateCodeOrder.CS_GET_DATA, BleStateCodeState.RESPONSE));
					if (dataListener != null) {
						dataListener.onGetData(cs);
					}
				}
			});
		}
	}
    
    public void setDataListener(IBleGetData listener){
    	this.dataListener = listener;
    }
    
    @Override
    public void postState(final BleState state){
		// The listener call is queued on mainExecutor before handleOrder runs on the work thread,
		// so both may run at once; states that handleOrder posts come back through this same path.
		Runnable task = new Runnable() {
			@Override
			public void run() {
				mainExecutor.execute(new Runnable() {
					@Override
					public void run() {
						connectListener.onConnectStateChange(state);
					}
				});
				handleOrder(state);
			}
		};
		workExecutor.execute(task);
    }

	private void handleOrder(BleState state) {
		BLEL.logInfo("BleBase", BleStateUtil.getState(state));
		// The notify, connect and data orders are handled; any other order is only logged.
		switch (state.order) {
			case BleStateCodeOrder.CS_BLE_DISCOVERED_SERVICES:
				handleNotifyOrder(state);
				break;
			case BleStateCodeOrder.CS_BLE_CONNECT:
				handleConnectOrder(state);
				break;
			case BleStateCodeOrder.CS_GET_DATA:
				handleDataOrder(state);
				break;
			default:
				BLEL.logError("BleBase", "没有处理的命令");
				break;
		}
	}

	/**
	 * Example: onServicesDiscovered sends RESPONSE here; dataTimer is reset and CONNECT/FINISH is
	 * posted, which handleConnectOrder accepts without further action, while TIME_OUT becomes a
	 * connect error.
	 */
	private void handleNotifyOrder(BleState state) {
		switch (state.state) {
			case BleStateCodeState.RESPONSE:
				//通知使能成功
				dataTimer.reset();
				// A successful notify setup clears the data timer and reports the connection FINISH.
				postState(new BleState(BleStateCodeOrder.CS_BLE_CONNECT, BleStateCodeState.FINISH));
				break;
			case BleStateCodeState.TIME_OUT:
				postState(BleState.newConnectError());
				break;
			case BleStateCodeState.ING:
			case BleStateCodeState.FINISH:
			case BleStateCodeState.FAILURE:
			case BleStateCodeState.ERROR:
			case BleStateCodeState.OUTAGES:
			case BleStateCodeState.CANCEL:
				break;
			default:
				BLEL.logError("BleBase", "没有处理的状态");
		}
	}

	/**
	 * FAILURE and OUTAGES both end as BleState.newConnectError(), ERROR disconnects with mannual
	 * true, and RESPONSE only resets serviceTimer.
	 */
	private void handleConnectOrder(BleState state) {
		switch (state.state) {
			case BleStateCodeState.RESPONSE:
				//重置服务发现计步
				serviceTimer.reset();
				break;
			// When serviceTimer.stepping() returns true, a connect FAILURE is posted and the
			// FAILURE case turns it into a connect error; otherwise failState goes to sendState.
			case BleStateCodeState.TIME_OUT:
				//没有发到服务
				if (serviceTimer.stepping()) {
					postState(new BleState(BleStateCodeOrder.CS_BLE_CONNECT, BleStateCodeState.FAILURE));
				} else {
					sendState(failState, true);
				}
				break;
			case BleStateCodeState.FAILURE:
				//服务发现失败
				postState(BleState.newConnectError());
				break;
			case BleStateCodeState.ERROR:
				//必须断开
				disconnect(true);
				break;
			case BleStateCodeState.OUTAGES:
				//断开失败
				postState(BleState.newConnectError());
				break;
			case BleStateCodeState.ING:
			case BleStateCodeState.FINISH:
			case BleStateCodeState.CANCEL:
				break;
			default:
				BLEL.logError("BleBase", "没有处理的状态");
		}
	}
	
	private void handleDataOrder(BleState state) {
		switch (state.state) {
			case BleStateCodeState.RESPONSE:
				//重置通知计步
				connectTimer.reset();
				break;
			// When connectTimer.stepping() returns true, FAILURE is sent for this order and
			// becomes a connect error below; otherwise readData restarts the timer and issues
			// another read.
			case BleStateCodeState.TIME_OUT:
				//如果数据失败
				if (connectTimer.stepping()) {
					sendState(state.order, BleStateCodeState.FAILURE);
				}else{
					//重新读取数据
					readData();
				}
				break;
			case BleStateCodeState.FAILURE://通知失败
				postState(BleState.newConnectError());
				break;
			case BleStateCodeState.ING:
			case BleStateCodeState.FINISH:
			case BleStateCodeState.ERROR:
			case BleStateCodeState.OUTAGES:
			case BleStateCodeState.CANCEL:
				break;
			default:
				BLEL.logError("BleBase", "没有处理的状态");
		}
	}

    @Override
    public int writeData(byte[] data, int type)
    {
        return super.writeData(data, type);
    }

}

/*
 * Shows this device's Bluetooth and WiFi status for pairing with a computer, with two buttons
 * whose clicks are forwarded to SolnoRel's handler. All view updates go through a static Handler
 * built in onCreate on the UI thread. A broadcast receiver posts a refresh on WiFi or Bluetooth
 * state changes. A one-second Timer posts ticks that count down SolnoRel.nTimingCount and disable
 * the discoverable button while the countdown runs. onResume starts the timer and registers the
 * receiver, and onPause cancels and unregisters both, so the two must stay paired.
 */
package org.solnorel;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeTab extends Activity implements OnClickListener{	
	// Refresh the Bluetooth and WiFi state texts
	private static final int MSG_REFRESH_STATE = 1;
	// One tick of the discoverable countdown
	private static final int MSG_WAITING_CONNECT = 2;
	/**
	 * Static and replaced by each onCreate; the receiver and timer tasks post through it, and
	 * onCreate runs before onResume starts them.
	 */
	private static Handler mThisHandle;	
	private TextView mWifiStateTextView;
	private TextView mEnableScanTextView;
	private Button mEnableScanableButton;
	private Button mConnectHostButton;
	/**
	 * Slots for the last message each timer task sent; every run stores a new Message because a
	 * Message already queued cannot be sent again.
	 */
	private static Message mRefreshStateMsg;
	private static Message mWaitingConnectMsg;
	private Timer mWaitingConnectTimer = null;
	private Timer mShowGSensorDataTimer = null;
	/**
	 * All three actions map to the same message, so a burst of changes queues repeated full
	 * refreshes of both texts.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
			{
				mThisHandle.obtainMessage(MSG_REFRESH_STATE).sendToTarget();
			}
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
			{
				mThisHandle.obtainMessage(MSG_REFRESH_STATE).sendToTarget();
			}
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
			{
				mThisHandle.obtainMessage(MSG_REFRESH_STATE).sendToTarget();
			}
		}
	};
	
    @Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

        // Request the options panel and keep the status bar visible.
        requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		setContentView (R.layout.welcome_tab);
		
		mWifiStateTextView = findViewById(R.id.BtAddr_Text);
		mEnableScanableButton = findViewById(R.id.EnableScanable);
		mEnableScanTextView = findViewById(R.id.WaitingConnect_Text);
		mConnectHostButton = findViewById(R.id.NoticeHostConnect);
				
		mEnableScanableButton.setOnClickListener(this);
		mConnectHostButton.setOnClickListener(this);		
		String strText;
		if (BluetoothAdapter.getDefaultAdapter().isEnabled())
		{
			strText = "蓝牙地址：" + BluetoothAdapter.getDefaultAdapter().getAddress() + this.getResources().getString(R.string.welcome_page_note);
		}
		else
		{
			strText = this.getResources().getString(R.string.bluetooth_not_enabled);
		}
		mEnableScanTextView.setText(strText);
		if (SolnoRel.checkWifiConnection())
		{
			if (SolnoRel.GetHostIp() == null)
			{
				strText = "WiFi没有连接。要使用WiFi体感，请连接到跟电脑相同的网络";
			}
			else
			{
				strText = "WiFi地址：" + SolnoRel.GetHostIp();				
			}
		}
		else
		{
			strText = "WiFi没有打开，不能使用WiFi体感。";
		}
		mWifiStateTextView.setText(strText);
		
		// The no-argument Handler binds to the looper of the thread running onCreate, the UI
		// thread, so Timer threads can post here while views are touched only on the UI thread.
		mThisHandle = new Handler ()
		{
			@Override
			public void handleMessage (Message msg)
			{

				if (msg.what == MSG_REFRESH_STATE)
				{					
					SolnoRel.GetHostIp(SolnoRel.mLocalIpAddress);					
					String strText;
					if (BluetoothAdapter.getDefaultAdapter().isEnabled())
					{
						strText = "蓝牙地址：" + BluetoothAdapter.getDefaultAdapter().getAddress() + WelcomeTab.this.getResources().getString(R.string.welcome_page_note);
					}
					else
					{
						strText = WelcomeTab.this.getResources().getString(R.string.bluetooth_not_enabled);
					}
					mEnableScanTextView.setText(strText);
					
					if (SolnoRel.checkWifiConnection())
					{						
						if (SolnoRel.GetHostIp() == null)
						{
							strText = "WiFi未准备好，请先确保本设备的WiFi已经开启，并和电脑连接到同一个局域网中。";
						}
						else
						{
							strText = "WiFi地址：" + SolnoRel.GetHostIp();		
							strText = strText +  "\nWiFi已经准备好，请在电脑端通过体感游戏大厅的连接向导连接设备。";
		        			
		        			// The last connected host is kept as a long with 0 meaning none; a
		        			// nonzero value is shown after the button label as long2ip of it in
		        			// parentheses. The label changes only on this branch, when WiFi has an
		        			// address.
		        			long lastedIp = SolnoRel.myPreferences.getLong("LASTED_CONNECT_DEVICE", 0L);
		        			String str_last_connected_btn_text = null;
		        			
		        			if (lastedIp == 0)
		        			{
		        				str_last_connected_btn_text = WelcomeTab.this.getResources().getString(R.string.notice_host_connect);
		        			}
		        			else
		        			{		        				
		        				str_last_connected_btn_text = WelcomeTab.this.getResources().getString(R.string.notice_host_connect) + "(" +  SolnoRel.long2ip(lastedIp) + ")";
		        			}
		        			
		        			mConnectHostButton.setText(str_last_connected_btn_text);
						}
					}
					else
					{
						strText = "WiFi未准备好，请先确保本设备的WiFi已经开启，并和电脑连接到同一个局域网中。";
					}
					
					mWifiStateTextView.setText(strText);					
				}
				else if (msg.what == MSG_WAITING_CONNECT)
				{
					// Ticks do nothing until SolnoRel.bEnableScanTimingBegins is set; the count
					// drops by one per tick and stops at 0, so with 3 left the text shows 2, and
					// after three more ticks it stays at 0.
					if (SolnoRel.bEnableScanTimingBegins)
					{
						if (SolnoRel.nTimingCount > 0)
						{
							SolnoRel.nTimingCount -= 1;
						}
						String strText = "蓝牙地址：" + BluetoothAdapter.getDefaultAdapter().getAddress();
						strText = strText +  "\n蓝牙已经进入可发现模式，请在电脑端的体感游戏大厅通过连接向导的蓝牙方式添加该设备。连接过程中设备提示配对密码请输入：0000。蓝牙在" + String.valueOf(SolnoRel.nTimingCount) + " " + WelcomeTab.this.getResources().getString(R.string.waiting_connect_value);

						// The countdown text and disabled button last only while the adapter stays
						// discoverable and time remains; once either ends, every later tick
						// restores the normal Bluetooth text and enables the button.
						if (BluetoothAdapter.getDefaultAdapter().getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE && SolnoRel.nTimingCount != 0)
						{

							mEnableScanTextView.setText(strText);
							mEnableScanableButton.setEnabled(false);
							mEnableScanableButton.setBackgroundDrawable(WelcomeTab.this.getResources().getDrawable(R.drawable.reconnect_disable));
						}
						else
						{
							if (BluetoothAdapter.getDefaultAdapter().isEnabled())
							{
								strText = "蓝牙地址：" + BluetoothAdapter.getDefaultAdapter().getAddress() + WelcomeTab.this.getResources().getString(R.string.welcome_page_note);
							}
							else
							{
								strText = WelcomeTab.this.getResources().getString(R.string.bluetooth_not_enabled);
							}							
							mEnableScanTextView.setText(strText);
							mEnableScanableButton.setEnabled(true);
							mEnableScanableButton.setBackgroundDrawable(WelcomeTab.this.getResources().getDrawable(R.drawable.reconnect));
						}
					}
				}
			} 
		}; 
	}

    @Override
	protected void onResume() {
		super.onResume();
		
		// The null check keeps a repeated resume from starting a second timer; onPause cancels and
		// nulls it. Delay 0 sends the first tick at once.
		if (mWaitingConnectTimer == null)
		{
			mWaitingConnectTimer = new Timer();
            //schedule the timer, the timer task will be called every 1s about 1000ms
			mWaitingConnectTimer.schedule(new WaitingConnectTimer(), 0, 1000);			
		}
		
		if (SolnoRel.myPreferences.getBoolean("SETTINGS_ROTATE_SCREEN", true)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}        
        
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//WIFI开关变化的action
        localIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//连接信号
		localIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Balanced by unregisterReceiver in onPause; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay in step.
        registerReceiver(mBroadcastReceiver,localIntentFilter);
	}
	
	/**
	 * Same parsing as in VideoTab: a non-numeric or unreadable value falls back to defaultValue.
	 */
	public int getIntegerFromPreferences(String preference, int defaultValue) {
	    int checkedPrefInteger;
	    try {
	        checkedPrefInteger=Integer.parseInt(SolnoRel.myPreferences.getString(preference, Integer.toString(defaultValue)));
	    } catch (Exception e) {
	        checkedPrefInteger=defaultValue;
	    }
	    return checkedPrefInteger;
	}
	
	/**
	 * Receives only touches no child view took. ACTION_POINTER_2_DOWN is compared with the full
	 * action, index bits included, so it matches a second finger going down; every event is
	 * reported handled.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
    	
    	if (event.getAction() == MotionEvent.ACTION_DOWN )
    	{
    		Log.d("VIDEO", "onTouchEvent -> ACTION_DOWN");
    	}
    	if (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN)
    	{
    		Log.d("VIDEO", "onTouchEvent -> ACTION_POINTER_2_DOWN");
    	}
     	return true;
    	
    }

	
    @Override
    protected void onPause() {    	
    	// Cancel stops future ticks, but a tick already queued on the handler can still run after
    	// the pause.
    	if (mWaitingConnectTimer != null)
    	{
    		mWaitingConnectTimer.cancel();	
    		mWaitingConnectTimer = null;
    	}
    	// onResume registers it again
    	unregisterReceiver(mBroadcastReceiver);
    	super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mShowGSensorDataTimer != null)
		{
			mShowGSensorDataTimer.cancel();
		}	
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    }	
    
	@Override
	public final void onClick(View v)
	{
		// The ids are checked separately; both messages go to the main activity's static handler,
		// not to this activity's.
		if (v.getId() == R.id.EnableScanable)
		{
			// Ask the main activity to re-enable discoverable mode
			SolnoRel.mThisHandle.obtainMessage(7).sendToTarget();					
		}
		if (v.getId() == R.id.NoticeHostConnect)
		{
			// Ask the main activity to notify the host to connect
			SolnoRel.mThisHandle.obtainMessage(10).sendToTarget();					
		}
	}

    /**
     * Same pattern as WaitingConnectTimer, but it posts MSG_REFRESH_STATE; run executes on the
     * Timer thread, so it only queues a message.
     */
    class CheckBluetoothTimer extends TimerTask
	{
		@Override
		public void run()
		{
			// Only the first run allocates directly; later runs take a Message from the global
			// pool.
			if (mRefreshStateMsg == null)
			{
				mRefreshStateMsg = new Message();
			}
			else
			{
				mRefreshStateMsg = Message.obtain();
			}		
			mRefreshStateMsg.what = MSG_REFRESH_STATE;
			mThisHandle.sendMessage(mRefreshStateMsg);
		}
	}

    /**
     * Runs on the Timer's background thread once a second and only queues MSG_WAITING_CONNECT; the
     * countdown itself happens in handleMessage on the UI thread.
     */
    class WaitingConnectTimer extends TimerTask
	{
		@Override
		public void run()
		{
			if (mWaitingConnectMsg == null)
			{	
				mWaitingConnectMsg = new Message();
			}
			else
			{
				mWaitingConnectMsg = Message.obtain();
			}		
			mWaitingConnectMsg.what = MSG_WAITING_CONNECT;
			mThisHandle.sendMessage(mWaitingConnectMsg);
		}
	}
}

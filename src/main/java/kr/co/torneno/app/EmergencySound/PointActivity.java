/*
 * Shows the user's point balance and lets them buy more points through the IAP billing library,
 * then reports each completed purchase to a server. The flow starts in onCreate, which sets up
 * billing and calls pointInit. pointInit posts the phone's line number and mhandler displays the
 * returned balance. The charge button leads to selectPointDial, then applyDial, then
 * popPurchaseDlg. The billing callback onItemPurchaseComplete calls senderCompletLog.
 * completehandler either refreshes the balance or opens errorPayDial, which retries the same
 * report. The fields p_dialog, price, PID and TID carry state between these steps.
 */
package kr.co.torneno.app.EmergencySound;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.feelingk.iap.IAPActivity;
import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

import java.util.ArrayList;

import kr.co.velrotor.app.alrimee.bean.ResponseModel;
import kr.co.velrotor.app.alrimee.dialog.DialogFactory;
import kr.co.velrotor.app.alrimee.handler.JSONHandler;
import kr.co.velrotor.app.alrimee.http.HttpConnection;

public class PointActivity extends IAPActivity {
	
	private Button btn_charge;
	/**
	 * Holds whichever dialog was created last; each step reassigns it, so handlers and callbacks
	 * dismiss the most recently shown dialog.
	 */
	private Dialog p_dialog;
	private TextView tv_point;
	/**
	 * PID, TID and price are written by the amount-selection OK handler and later read by
	 * senderCompletLog and errorPayDial.
	 */
	private String PID = "";
	private String TID = "";
	private String price;
	/**
	 * Passed unchanged into the IAP settings in onCreate.
	 */
	private String BP_IP = null;
	private int BP_Port = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point);
		
		tv_point = (TextView) findViewById(R.id.tv_point);
		btn_charge = (Button) findViewById(R.id.btn_charge);
		
		
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}
		});
		
		
		
		// Billing is set up before the charge button gets its listener, so no purchase dialog can
		// open before IAPLibInit has run.
		IAPLibSetting setting = new IAPLibSetting();
		setting.AppID = "YOUR_APP_ID";
		setting.BP_IP = BP_IP;
		setting.BP_Port = BP_Port;
		setting.ClientListener = mClientListener;
		IAPLibInit(setting);
		
		pointInit();
		btn_charge.setOnClickListener(btnClickListener);
		
	}
	
	
	/**
	 * Shows a non-cancelable progress dialog, then posts to the url_isUser resource; mhandler
	 * receives the result and closes the dialog.
	 */
	private void pointInit(){
		p_dialog = DialogFactory.getProgressDialog(this, R.string.contacting);
		p_dialog.setCancelable(false);
		p_dialog.show();
		
		TelephonyManager mng = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String num = mng.getLine1Number();
		
		String url = getString(R.string.url_isUser);
		// The line number is concatenated without encoding, so a number N yields
		// "user_id=N&os_type=A".
		String data = "user_id="+num+"&os_type=A";
		
		HttpConnection conn = new HttpConnection(mhandler);
		conn.post(url, data);
	}

	View.OnClickListener btnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			selectPointDial();
		}
	};
	
	public Handler mhandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        // what 1 is treated as a connection failure and what 2 as success, with the response
	        // body in msg.obj as a String.
	        switch (msg.what) {
	        case 1:
	            if (p_dialog.isShowing()) {
	                p_dialog.dismiss();
	            }
	            Toast.makeText(getApplicationContext(), "접속오류", Toast.LENGTH_SHORT)
	                    .show();
	            finish();
				break;
	        case 2:
	            if (p_dialog.isShowing()) {
	                p_dialog.dismiss();
	            }
	            JSONHandler jHandler = new JSONHandler((String) msg.obj, 1);
	            ArrayList<ResponseModel> responseModelList = jHandler.getResponseModelList();

	            // A null or empty parse result is handled like a network failure, closing the
	            // screen.
	            if (responseModelList == null || responseModelList.size() == 0) {
	                Log.d("***", "접속오류");
	                Toast.makeText(getApplicationContext(), "접속오류", Toast.LENGTH_SHORT)
	                        .show();
	                finish();
	            } else {
	            	// Only the first model is used; its point value fills the R.string.point
	            	// format.
	            	ResponseModel rm = (ResponseModel) responseModelList.get(0);
	            	String point = String.format(getString(R.string.point), rm.get_point());
	            	tv_point.setText(point);
	            }
	            break;
	        }
	    }
	};
	
	IAPLib.OnClientListener mClientListener = new IAPLib.OnClientListener() {
		@Override
		public Boolean onItemQueryComplete() {
			// Always returns true, whatever the query found.
			return true;
		}
		@Override
		public void onItemPurchaseComplete() {
			// The dialog closed here is the last one assigned to p_dialog, then the purchase is
			// reported to the server.
			p_dialog.dismiss();
			Log.d("****","구매완료 = "+TID);
			senderCompletLog();
		}
		@Override
		public void onWholeQuery(ItemAuth[] items) {
			String strOut = "";
			// Builds one "pId : pName" line per item; an empty array gives an empty toast.
			for (int i = 0, n = items.length; i < n; ++i) {
			    strOut += items[i].pId + " : " + items[i].pName + "\n";
			}
			ShowToast(getApplicationContext(), strOut);
		}
		@Override
		public void onItemUseQuery(ItemUse item) {
			String strOut = "";
			strOut += item.pId + " : " + item.pName + " : " + item.pCount;
			ShowToast(getApplicationContext(), strOut);
		}
		@Override
		public void onItemAuthInfo(ItemAuthInfo itemAuth) {
			String strOut = "";
			// Uses the PID field rather than a value from itemAuth, and converts pExpireDate with
			// new String.
			strOut += PID + " : " + itemAuth.pCount + " : " + new String(itemAuth.pExpireDate);
			
			
			ShowToast(getApplicationContext(), strOut);
			
			if (itemAuth.pToken != null)
				Log.i("***", "token received");
		}
		@Override
		public void onDlgPurchaseCancel() {
			selectPointDial();
		}
		@Override
		public void onError(int errorCode, int errorDetail) {
			// Error codes other than 1999 produce no reaction.
			switch (errorCode) {
			    // payment initialization failed
			    case 1999:
			    	ShowToast(getApplicationContext(), "결제 초기화에 실패하였습니다. 나중에 다시 시도해주세요.");
			    	finish();
			        break;
			}
			
		}
		@Override
		public void onDlgError() {
			
		}
		@Override
		public void onJuminNumberDlgCancel() {
			
		}
		@Override
		public void onDlgAutoPurchaseInfoCancel() {
			
		}
		@Override
		public void onJoinDialogCancel() {
			
		}
		@Override
		public void onPurchaseDismiss() {
			
		}
	};
	public void selectPointDial(){
		p_dialog = DialogFactory.getPayDialog(this);
		p_dialog.setCancelable(false);
    	DialogFactory.getOkBtn().setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View onclick)
    		{
    			Log.d("***","tah = "+DialogFactory.getRb_point());
    			// The selected amount is a string; for example, "1000" parses to 1000 and selects
    			// PID "0900378007".
    			price = DialogFactory.getRb_point();
    			switch(Integer.valueOf(price)){
	    			case 500 :
	    				PID = "0900377965";
	    				break;
	    			case 1000 :
	    				PID = "0900378007";
	    				break;
	    			case 2000 :
	    				PID = "0900378008";
	    				break;
    			}
    			
    			// The transaction id is the current time in milliseconds as a decimal string, so
    			// two purchases in the same millisecond would share it.
    			long time = System.currentTimeMillis();
        		TID = String.valueOf(time);
    			
    			p_dialog.dismiss();
    			// The selection dialog is dismissed before applyDial replaces p_dialog with the
    			// confirmation dialog.
    			applyDial(price, PID, TID);
    		}
    	});
    	
    	DialogFactory.getCancelBtn().setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View onclick)
    		{
    			p_dialog.dismiss();
    		}
    	});
    	p_dialog.show();
	}
	/**
	 * The parameters shadow the fields and are final so the anonymous OK listener can capture
	 * them.
	 */
	public void applyDial(String price, final String PID, final String TID){
		String msg = String.format(getString(R.string.print_apply), price);
		p_dialog = DialogFactory.getPayApplyDialog(this, msg);
		DialogFactory.getOkBtn().setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View onclick)
    		{
    			
    			p_dialog.dismiss();
    			
    			
    			
    			// Hands control to the billing library's purchase dialog; its outcome comes back
    			// through mClientListener.
    			popPurchaseDlg(PID, null, TID);
    		}
    	});
    	
    	DialogFactory.getCancelBtn().setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View onclick)
    		{
    			p_dialog.dismiss();
    			// Cancelling confirmation returns to amount selection rather than closing the
    			// flow.
    			selectPointDial();
    		}
    	});
    	p_dialog.show();
	}
	
	
	
	/**
	 * Reports the finished purchase and is also the retry target of errorPayDial, so it may run
	 * more than once for one TID.
	 */
	private void senderCompletLog(){
		p_dialog = DialogFactory.getProgressDialog(this, R.string.contacting);
		p_dialog.setCancelable(false);
		p_dialog.show();
		
		TelephonyManager mng = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String num = mng.getLine1Number();
		
		String url = getString(R.string.url_paymentLog);
		// For example, TID "123" and price "500" give "user_id=N&tid=123&price=500".
		String data = "user_id="+num+"&tid="+TID+"&price="+price;
		
		HttpConnection conn = new HttpConnection(completehandler);
		conn.post(url, data);
	}
	
	public Handler completehandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        // Both failure paths lead to errorPayDial instead of finishing the activity, keeping
	        // the purchase report retryable.
	        switch (msg.what) {
	        case 1:
	            if (p_dialog.isShowing()) {
	                p_dialog.dismiss();
	            }
	            Log.d("***", "접속오류");
	            errorPayDial();
				
	            break;

	        case 2:
	            if (p_dialog.isShowing()) {
	                p_dialog.dismiss();
	            }
	            JSONHandler jHandler = new JSONHandler((String) msg.obj, 4);
	            ArrayList<ResponseModel> responseModelList = jHandler.getResponseModelList();

	            if (responseModelList == null || responseModelList.size() == 0) {
	                Log.d("***", "접속오류");
	                errorPayDial();
	            } else {
	            	// A successful report reuses pointInit to reload and show the updated balance.
	            	pointInit();
	            }
	            break;
	        }
	    }
	};
	
	public void ShowToast(Context context, String message) 
    {
         // Uses a long duration, unlike the short connection-error toasts.
         Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);

         toast.show();
    }
	
	private void errorPayDial(){
		// The message includes TID and price so the user can quote them if retries keep failing.
		p_dialog = DialogFactory.getIsPayDialog(this, "= 서버 접속 오류 =", "인터넷 연결 확인 후 확인을 눌러 서버에 다시 접속하십시오.\n접속이 되지 않는 경우 문의하셔서 TID번호와 결제시도 날짜를 말씀해주십시오.\nTID = "+TID+"\n결제금액 = "+price);
		p_dialog.setCancelable(false);
		
		// Hiding cancel leaves retry as the only way out of this dialog.
		DialogFactory.getCancelBtn().setVisibility(View.GONE);
		DialogFactory.getOkBtn().setOnClickListener(new View.OnClickListener() {
			public void onClick(View onClick) {
				p_dialog.dismiss();
				senderCompletLog();
			}
		});
		p_dialog.show();
	}
	
}

/*
 * Builds untitled dialogs with transparent backgrounds from inflated layouts: progress, pay
 * confirmation, ringtone saving, inventory choices and point selection. Most builders store the
 * views they find in static fields, replacing those of any earlier dialog, and the static getters
 * return those views so callers can attach their own handlers; fetch them right after building a
 * dialog and before building another. Inventory dialogs report the choice through the static
 * object field, which holds the clicked button's tag after dismissal, and getRb_point reads the
 * point choice from the layout that getPayDialog saved.
 */
package kr.co.velrotor.app.alrimee.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import kr.co.torneno.app.EmergencySound.R;
import kr.co.velrotor.app.alrimee.media.DownloadMediaPlayer;

public class DialogFactory {
	/**
	 * 인스턴스 변수.
	 */
	@SuppressWarnings("all")
	private static DialogFactory dialogFactory = new DialogFactory();
	
	/**
	 * Message view of the most recent builder that set one (progress, pay confirmation and
	 * ringtone dialogs); a later builder overwrites it.
	 */
	private static TextView messageTextView;
	private static TextView messageTextView2;
	/**
	 * Set by getIsPayDialog, getPayDialog and getPayApplyDialog; none of them attaches a listener,
	 * so the caller wires the click through getOkBtn.
	 */
	private static Button okBtn;
	/**
	 * Set by every builder except the inventory ones, which use local buttons; the progress
	 * builders attach dismiss listeners, the rest leave handling to the caller.
	 */
	private static Button cancelBtn;
	/**
	 * Only the two ringtone builders set this.
	 */
	private static Button setBtn;
	// layout of the pay dialog, used by getRb_point
	private static View layout;
	
	/**
	 * Set only by getPayDialog; getRb_point reads the checked button through it.
	 */
	private static RadioGroup rg_point;
	private static RadioButton rb_point;
	
	/**
	 * Set by the three progress builders so a caller can update the bar while the dialog shows.
	 */
	private static ProgressBar progress_dialog_progress;
	public static Dialog dialog;
	
	/**
	 * Result channel for the inventory dialogs: reset to null when one is built, then set to the
	 * tag of the button that dismissed it. Closing such a dialog any other way leaves it null, as
	 * does a button with no tag.
	 */
	public static Object object;
	
    /**
     * @return DialogFactory 인스턴스 .
     */
    public static final DialogFactory getInstance() {
        
        // The static initializer already creates the instance, so this only builds one if the
        // field is null at call time.
        if(dialogFactory == null) {
        	dialogFactory = new DialogFactory();
        }
        
        return dialogFactory;
    }
	
    /**
     * Instance method, unlike the other builders; the cancel button calls interrupt on the given
     * download player, when it is not null, before dismissing. progressDialogMessage is a string
     * resource id, since it goes to setText(int).
     */
    public Dialog getProgressDialog(Activity reqActivity, final DownloadMediaPlayer audioHearDownload, int progressDialogMessage){
    	final Dialog dialog = new Dialog(reqActivity);
    	
		// requestFeature must run before setContentView, which comes last here; the Android
		// framework throws if a window feature is requested after content is set.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Transparent window background so only the inflated layout's own shapes are visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		LayoutInflater inflater = (LayoutInflater)reqActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup, (ViewGroup)reqActivity.findViewById(R.id.ly_popup));

		// Assigned to the static field, so getCancelBtn returns this button until another builder
		// replaces it.
		cancelBtn = (Button)layout.findViewById(R.id.loading_cancel_btn);
		
		cancelBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(audioHearDownload!=null){
					audioHearDownload.interrupt();
				}
				dialog.dismiss();
			}
		});	
		
		messageTextView = (TextView)layout.findViewById(R.id.progress_dialog_message);
		messageTextView.setText(progressDialogMessage);
		progress_dialog_progress = (ProgressBar)layout.findViewById(R.id.progress_dialog_progress);
		dialog.setContentView(layout);
		
		return dialog;
    }
	
    public static Dialog getProgressDialog(Activity reqActivity, int progressDialogMessage){
    	final Dialog dialog = new Dialog(reqActivity);
    	
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		LayoutInflater inflater = (LayoutInflater)reqActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup, (ViewGroup)reqActivity.findViewById(R.id.ly_popup));

		cancelBtn = (Button)layout.findViewById(R.id.loading_cancel_btn);		
		cancelBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});	
		// The cancel button is hidden, so the listener above cannot be reached by a tap; closing
		// this dialog is left to the caller or the system back action.
		cancelBtn.setVisibility(View.GONE);
		
		messageTextView = (TextView)layout.findViewById(R.id.progress_dialog_message);
		messageTextView.setText(progressDialogMessage);
		progress_dialog_progress = (ProgressBar)layout.findViewById(R.id.progress_dialog_progress);
		dialog.setContentView(layout);
		
		return dialog;
    }
    
    /**
     * Same result as the two-argument getProgressDialog: same layout, hidden cancel button and the
     * same static fields overwritten.
     */
    public static Dialog getProgressDialog2(Activity reqActivity, int progressDialogMessage){
    	final Dialog dialog = new Dialog(reqActivity);
    	
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		LayoutInflater inflater = (LayoutInflater)reqActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup, (ViewGroup)reqActivity.findViewById(R.id.ly_popup));

		cancelBtn = (Button)layout.findViewById(R.id.loading_cancel_btn);		
		cancelBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});	
		cancelBtn.setVisibility(View.GONE);
		
		messageTextView = (TextView)layout.findViewById(R.id.progress_dialog_message);
		messageTextView.setText(progressDialogMessage);
		progress_dialog_progress = (ProgressBar)layout.findViewById(R.id.progress_dialog_progress);
		dialog.setContentView(layout);
		
		return dialog;
    }
    
    /**
     * Two-line confirmation; neither button gets a listener here, so the caller must attach
     * handlers through getOkBtn and getCancelBtn, including the dismiss call.
     */
    public static Dialog getIsPayDialog(Activity reqActivity, String Message1, String Message2){
    	final Dialog dialog = new Dialog(reqActivity);
    	
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		LayoutInflater inflater = (LayoutInflater)reqActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_ispay, (ViewGroup)reqActivity.findViewById(R.id.ly_popup));

		okBtn = (Button)layout.findViewById(R.id.btn_ok);
		cancelBtn = (Button)layout.findViewById(R.id.btn_cancel);
		
		messageTextView = (TextView)layout.findViewById(R.id.tv_msg1);
		messageTextView.setText(Message1);
		messageTextView2 = (TextView)layout.findViewById(R.id.tv_msg2);
		messageTextView2.setText(Message2);
		dialog.setContentView(layout);
		
		return dialog;
    }
    
    /**
     * Like getIsPayDialog but with a set button instead of ok, taken from a different layout and
     * container id; the caller wires getSetBtn and getCancelBtn.
     */
    public static Dialog setRingtone(Activity reqActivity, String Message1, String Message2){
    	final Dialog dialog = new Dialog(reqActivity);
    	
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		LayoutInflater inflater = (LayoutInflater)reqActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_ispay2, (ViewGroup)reqActivity.findViewById(R.id.ly_popup2));

		setBtn = (Button)layout.findViewById(R.id.btn_set);
		cancelBtn = (Button)layout.findViewById(R.id.btn_cancel);
		
		messageTextView = (TextView)layout.findViewById(R.id.tv_msg1);
		messageTextView.setText(Message1);
		messageTextView2 = (TextView)layout.findViewById(R.id.tv_msg2);
		messageTextView2.setText(Message2);
		dialog.setContentView(layout);
		
		return dialog;
    }
    
    public static Dialog setRingtone2(Activity reqActivity, String Message1, String Message2){
    	final Dialog dialog = new Dialog(reqActivity);
    	
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		LayoutInflater inflater = (LayoutInflater)reqActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_ispay2, (ViewGroup)reqActivity.findViewById(R.id.ly_popup2));

		setBtn = (Button)layout.findViewById(R.id.btn_set);
		cancelBtn = (Button)layout.findViewById(R.id.btn_cancel);
		
		messageTextView = (TextView)layout.findViewById(R.id.tv_msg1);
		messageTextView.setText(Message1);
		messageTextView2 = (TextView)layout.findViewById(R.id.tv_msg2);
		// Differs from setRingtone only here: the second line shows fixed text instead of the
		// caller's second message.
		messageTextView2.setText("알림음 저장할까요?");
		dialog.setContentView(layout);
		
		return dialog;
    }
    
    public static Dialog getInvenDialog(Activity reqActivity){
    	// Cleared first so a choice left from an earlier dialog is not read as this dialog's
    	// result.
    	object = null;
    	final Dialog dialog = new Dialog(reqActivity);
    	
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		LayoutInflater inflater = (LayoutInflater)reqActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_inven, (ViewGroup)reqActivity.findViewById(R.id.ly_popup));

		final Button btn_alarm = (Button)layout.findViewById(R.id.btn_alarm);
		
		btn_alarm.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is the button's tag as set in the layout; callers compare getObject
				// against that tag after dismissal.
				object = btn_alarm.getTag();
				dialog.dismiss();
			}
		});
		
		// A local button shadowing the static field, so getCancelBtn still returns whatever an
		// earlier builder stored.
		final Button cancelBtn = (Button)layout.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				object = cancelBtn.getTag();
				dialog.dismiss();
			}
		});
		
		dialog.setContentView(layout);

		return dialog;
    }
    
    /**
     * Same pattern as getInvenDialog with delete and cancel buttons from another layout; object
     * again gets the clicked button's tag.
     */
    public static Dialog getInvenDialog2(Activity reqActivity){
    	object = null;
    	final Dialog dialog = new Dialog(reqActivity);
    	
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		LayoutInflater inflater = (LayoutInflater)reqActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_inven2, (ViewGroup)reqActivity.findViewById(R.id.ly_popup2));

		final Button btn_del = (Button)layout.findViewById(R.id.btn_del);
		
		btn_del.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				object = btn_del.getTag();
				dialog.dismiss();
			}
		});
		
		final Button btn_cancel = (Button)layout.findViewById(R.id.btn_cancel2);
		btn_cancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				object = btn_cancel.getTag();
				dialog.dismiss();
			}
		});
		
		dialog.setContentView(layout);

		return dialog;
    }
    
    /**
     * Third variant of the same pattern, differing only in layout, container and cancel button
     * ids.
     */
    public static Dialog getInvenDialog3(Activity reqActivity){
    	object = null;
    	final Dialog dialog = new Dialog(reqActivity);
    	
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		LayoutInflater inflater = (LayoutInflater)reqActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_inven3, (ViewGroup)reqActivity.findViewById(R.id.ly_popup3));

		final Button btn_del = (Button)layout.findViewById(R.id.btn_del);
		
		btn_del.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				object = btn_del.getTag();
				dialog.dismiss();
			}
		});
		
		final Button btn_cancel = (Button)layout.findViewById(R.id.btn_cancel3);
		btn_cancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				object = btn_cancel.getTag();
				dialog.dismiss();
			}
		});
		
		dialog.setContentView(layout);

		return dialog;
    }
     
    /**
     * Keeps the inflated layout and radio group in static fields so getRb_point can read the
     * selection after the user taps ok; the ok and cancel buttons get no listeners here.
     */
    public static Dialog getPayDialog(Activity reqActivity){  
    	object = null;
    	final Dialog dialog = new Dialog(reqActivity);
    	
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		LayoutInflater inflater = (LayoutInflater)reqActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.popup_pay, (ViewGroup)reqActivity.findViewById(R.id.ly_popup));

		rg_point = (RadioGroup)layout.findViewById(R.id.rg_point);
		okBtn = (Button)layout.findViewById(R.id.btn_ok);
		cancelBtn = (Button)layout.findViewById(R.id.btn_cancel);
		
		dialog.setContentView(layout);

		return dialog;
    }
    
    /**
     * Sets only the second message view, so getMessageTextView still returns the view from
     * whichever builder set it last.
     */
    public static Dialog getPayApplyDialog(Activity reqActivity, String Message2){
    	final Dialog dialog = new Dialog(reqActivity);
    	
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		LayoutInflater inflater = (LayoutInflater)reqActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_ispayapply, (ViewGroup)reqActivity.findViewById(R.id.ly_popup));

		okBtn = (Button)layout.findViewById(R.id.btn_ok);
		cancelBtn = (Button)layout.findViewById(R.id.btn_cancel);
		
		messageTextView2 = (TextView)layout.findViewById(R.id.tv_msg2);
		messageTextView2.setText(Message2);
		dialog.setContentView(layout);
		
		return dialog;
    }
	
	/**
	 * These getters return the views from the most recent builder that set them, or null if none
	 * has run.
	 */
	public static TextView getMessageTextView(){
		return messageTextView;
	}
	
	public static TextView getMessageTextView2(){
		return messageTextView2;
	}
	
	public static Button getOkBtn(){
		return okBtn;
	}
	
	public static Button getCancelBtn(){
		return cancelBtn;
	}
	
	public static Button getSetBtn(){
		return setBtn;
	}
	
	public static ProgressBar getDialog_progress(){
		return progress_dialog_progress;
	}
	
	/**
	 * Precondition: getPayDialog has run and a radio button carrying a tag is checked; the result
	 * is that tag as a string, read through the layout stored by getPayDialog.
	 */
	public static String getRb_point(){
		rb_point = (RadioButton)layout.findViewById((rg_point.getCheckedRadioButtonId()));
		return rb_point.getTag().toString();
	}
	
	/**
	 * Read after an inventory dialog is dismissed; see object for when it stays null.
	 */
	public static Object getObject(){
		return object;
	}
}

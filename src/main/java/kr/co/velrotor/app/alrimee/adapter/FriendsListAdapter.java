/*
 * Loads a paged list of items from an HTTP endpoint and shows each one as a numbered row with a
 * title and an image. Depending on the row, a tap opens a video link or launches another installed
 * app. The constructor sets up the base URL and calls getDataSource, and the reply reaches
 * mhandler. The handler reads the end flag from the first record, drops that record, appends the
 * rest to the shared list under its lock and posts a refresh. getView binds rows and, unless the
 * menu id was "4", wires three click targets: the listen button, the image and the whole row.
 */
package kr.co.velrotor.app.alrimee.adapter;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import kr.co.torneno.app.EmergencySound.ImageDownloader;
import kr.co.torneno.app.EmergencySound.ListActivity;
import kr.co.torneno.app.EmergencySound.R;
import kr.co.velrotor.app.alrimee.bean.ResponseModel;
import kr.co.velrotor.app.alrimee.dialog.DialogFactory;
import kr.co.velrotor.app.alrimee.handler.JSONHandler;
import kr.co.velrotor.app.alrimee.http.HttpConnection;
import kr.co.velrotor.app.alrimee.util.Utils;

public class FriendsListAdapter extends BaseAdapter {
	/**
	 * Each adapter keeps its own list, so a late page for an older adapter never reaches a newer one.
	 */
	private List<ResponseModel> list;
    private int itemRowResID;
    private int page_no;
    private UIUpdateTask updateTask;
    private Context context;
    private Dialog p_dialog;
    private String url_album_photo;
    private ListActivity act;
    private boolean isEnd = false;
    private boolean isSearch = false;
    private boolean isApply = false;
    private int cancel_num;
    private String top_menu;
    private boolean load_list = true;
    private int total_cnt;
    private String category_code;
	Boolean loading;
    private LayoutInflater mInflater;	// Layout Inflater
    private String urlWithParam;
    
    final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        
    //Constructor
    public FriendsListAdapter ( ListActivity listActivity, int itemRowResID, String url, boolean isSearch, String mid ){
    	act = listActivity;
        
        context = listActivity.getApplicationContext();
        mInflater = LayoutInflater.from(context);
        
        // A '?' is added when missing, so the page parameter can always be joined with '&'.
        if (!url.contains("?")) {
        	urlWithParam = url + "?";
        } else {
        	urlWithParam = url;
        }
        
        this.itemRowResID = itemRowResID;
        page_no = 0;
        updateTask = new UIUpdateTask();
        list = new ArrayList<ResponseModel>();
        this.isSearch = isSearch;
        
        if ( mid.equals("4") ) {
        	isApply = true;
        }
        top_menu = mid;
        // mhandler is initialized by its field initializer before this body runs, so the first
        // request can already deliver its reply to it.
        getDataSource();
    }
    
    /**
     * Every call creates a new cancelable progress dialog and replaces p_dialog, which the handler
     * dismisses when the reply arrives.
     */
    public void getDataSource(){
        p_dialog = DialogFactory.getProgressDialog(act,
                R.string.msg_loading);
        p_dialog.setCancelable(true);
        p_dialog.show();
        
        // page_no starts at 0, so the first call requests page 1 and each later call requests the
        // next page.
        page_no++;
                
        urlWithParam += "&npage="+page_no;
        HttpConnection conn = new HttpConnection(mhandler);
        conn.get(urlWithParam);
        Log.d("AA",urlWithParam);
    }
    
    /**
     * Shares the lock on list with getItem and getCount, so appends from the handler and reads
     * from the list view do not interleave.
     */
    public void addList(List<ResponseModel> addlist) {
    	synchronized (list) {
    		list.addAll(addlist);
    	}
    }
    
    /**
     * Run through mhandler.post, so notifyDataSetChanged happens on the handler's thread after the
     * message that added the rows has returned.
     */
    class UIUpdateTask implements Runnable {
        public void run() {
            notifyDataSetChanged();
        }
    }
    
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
    
    /**
     * Throws IndexOutOfBoundsException for a position outside the loaded rows.
     */
    public Object getItem(int position) {
    	ResponseModel result;
		synchronized (list) {
			result = list.get(position);
    	}
        return result;
    }
    
    public int getTotalCount () {
    	return total_cnt;
    }
    
    public int getCount() {
    	int count = 0;
    	synchronized (list) {
    		count = list.size();
    	}
    	return count;
    }
    
    
    /**
     * Ids equal positions, which stays consistent because rows are only appended.
     */
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The item is fetched before the try block, so an out-of-range position throws out of
        // getView instead of being logged.
        final ResponseModel rm =  (ResponseModel)getItem(position);    
        
        // Only logs when the last loaded row is bound before the end flag has arrived; no page is
        // requested here.
        if ( !isEnd ) {
	        if ( position >= (getCount()-1)) {
	        	Log.d("ListAdapter", "position ==(list.size())"+position+"=="+list.size());
	        }
        }
        
        // New rows look up their child views once and cache them in the tag; recycled rows reuse
        // the cached views.
        if ( convertView == null ) {
            convertView = mInflater.inflate(itemRowResID, null);
            holder = new ViewHolder();
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.tv_song = (TextView) convertView.findViewById(R.id.tv_song);
            holder.img_album = (ImageView) convertView.findViewById(R.id.album_img);
            holder.tv_free = (TextView)convertView.findViewById(R.id.tv_free);
            holder.btn_listen = (Button) convertView.findViewById(R.id.btn_listen);
            holder.lv_row = (LinearLayout) convertView.findViewById(R.id.ly_row);
            holder.listClick = (LinearLayout) convertView.findViewById(R.id.layout_list);
            convertView.setTag(holder);         
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        try {   
            Log.e("app_name", act.getString(R.string.app_name));
            
            Log.e("act.getString(R.string.app_name)", act.getString(R.string.app_name));
            // Numbering is 1-based: position 0 shows "1".
            holder.tv_count.setText(String.valueOf(position+1));
            holder.tv_song.setText(rm.get_ptitle());
            url_album_photo = rm.get_album_photo();
            ImageDownloader.download(url_album_photo, holder.img_album);
            
            // In apply mode the button is made invisible, so it keeps its space in the layout, and
            // none of the three listeners below is set.
            if ( isApply ) {
            	holder.btn_listen.setVisibility(View.INVISIBLE);
            }
            else{
            	// Opens the record's link URL with ACTION_VIEW, limited to the YouTube app
            	// package, and then tells the activity through setCancelNum.
            	holder.btn_listen.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					    					
    					String url_mv = rm.get_link_url();
    					Intent i = new Intent(Intent.ACTION_VIEW);
    					i.setData(Uri.parse(url_mv));
    					i.setPackage("com.google.android.youtube");
    					act.startActivity(i);
    					
    					act.setCancelNum();
    				}
    			});
            	
            	// Tapping the image launches another app named by the record: the link URL is used
            	// as the package name and the tag as the activity's simple class name.
            	holder.img_album.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					
    					PackageManager pm = act.getPackageManager();
    					Intent intentOtherApp = new Intent("android.intent.action.MAIN");
    					String pakage_url = rm.get_link_url();
    					String lauch_activity = rm.get_tag();
                        
    					Log.e("launch", pakage_url + "." + lauch_activity);
    					
    					// A record whose title equals this app's own name only shows a "<title> is
    					// running" toast and launches nothing.
    					if(rm.get_ptitle().equals(act.getString(R.string.app_name))) {
    						Toast.makeText(act, rm.get_ptitle() + " is running", Toast.LENGTH_SHORT).show();
    					} else {
    						try {
    							
    		                    // getApplicationInfo acts as an installed check: it throws
    		                    // NameNotFoundException when the package is absent, and the catch
    		                    // then opens the market details page for that package.
    		                    pm.getApplicationInfo(pakage_url, PackageManager.GET_META_DATA);
    		                    // The class name is the package, then ".", then the tag; for link
    		                    // "a.b" and tag "Main" the component is a.b/a.b.Main.
    		                    intentOtherApp.setComponent(new ComponentName(pakage_url, pakage_url + "." + lauch_activity));                                           
    		                    act.startActivity(intentOtherApp);
    		                } catch (PackageManager.NameNotFoundException notFound) {
    		                    Intent intentMarket = new Intent(Intent.ACTION_VIEW);            
    		                    intentMarket.setData(Uri.parse("market://details?id="+pakage_url));
    		                    act.startActivity(intentMarket);
    		                }
    					}
    				}
    			});
            	
            	// The whole row repeats the image handler step for step, so both targets launch
            	// the same app or market page; keep changes to the two in step.
            	holder.lv_row.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					
    					PackageManager pm = act.getPackageManager();
    					Intent intentOtherApp = new Intent("android.intent.action.MAIN");
    					String pakage_url = rm.get_link_url();
    					String lauch_activity = rm.get_tag();
                        
    					Log.e("launch", pakage_url + "." + lauch_activity);
    					
    					if(rm.get_ptitle().equals(act.getString(R.string.app_name))) {
    						Toast.makeText(act, rm.get_ptitle() + " is running", Toast.LENGTH_SHORT).show();
    					} else {
    						try {
    							
    		                    pm.getApplicationInfo(pakage_url, PackageManager.GET_META_DATA);
    		                    intentOtherApp.setComponent(new ComponentName(pakage_url, pakage_url + "." + lauch_activity));                                           
    		                    act.startActivity(intentOtherApp);
    		                } catch (PackageManager.NameNotFoundException notFound) {
    		                    Intent intentMarket = new Intent(Intent.ACTION_VIEW);            
    		                    intentMarket.setData(Uri.parse("market://details?id="+pakage_url));
    		                    act.startActivity(intentMarket);
    		                }
    					}
    				}
    			});
            }
            
        } catch (Exception e) {
            // Binding errors inside the try are logged and the row is still returned.
            Log.d("ListAdapter", ""+e);
        }

        return convertView;
    }
    
    public class ViewHolder {
    	
        TextView tv_count; //순번
        TextView tv_song;
        Button btn_listen;
        TextView tv_free;
        LinearLayout listClick; // 리스트 클릭 버튼
        LinearLayout lv_row;
        ImageView img_album; //앨범 이미지
    }
   
    /**
     * Built with the no-argument Handler constructor, so messages are handled on the looper of the
     * thread that creates the adapter; ERROR only closes the dialog, and SUCCEED brings the JSON
     * text in obj.
     */
    public Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {                 
            Log.d("ListHander", "msg.what=" + msg.what);
            switch ( msg.what ) {
	            case HttpConnection.ERROR:
	            	if ( p_dialog.isShowing() ) {
	            		p_dialog.dismiss();
	            	}
	                break;
	            case HttpConnection.SUCCEED:
	                // Made visible on every successful reply, including one with no records.
	                act.getListView().setVisibility(View.VISIBLE);	                	
	                JSONHandler jHandler = new JSONHandler((String)msg.obj, JSONHandler.ParseMode.PRODUCT);	                    
                    List<ResponseModel> tempList = jHandler.getResponseModelList();
	                
	                // When the reply holds no records, the end check and the merge are skipped,
	                // but the dialog is still dismissed and a refresh is still posted.
	                if ( tempList.size() > 0 ) {
	                    ResponseModel rm = tempList.get(0);
	                	// Only an end_yn of exactly "Y", after Utils.checkNull, ends paging and
	                	// removes the activity's footer view.
	                	if ( Utils.checkNull(rm.get_end_yn()).equals("Y")) {	                			
	                		isEnd = true;
	                		act.removeFooterView();
	                	}	                		
	                	// Record 0 is the header, so it is dropped before the items are merged
	                	// into this adapter's list.
	                	tempList.remove(0);
	                	synchronized (list) {
	                		addList(tempList);
	    	            }
                    }	                  
	                p_dialog.dismiss();	                    
	                mhandler.post(updateTask);
	                break;              
            }            
        }
    };
}

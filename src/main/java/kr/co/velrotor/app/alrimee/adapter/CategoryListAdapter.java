/*
 * Feeds a list of categories, one page at a time, from an HTTP endpoint into the list view of the
 * activity passed in. The constructor prepares the base URL and then calls getDataSource, which
 * shows a progress dialog and starts a request whose reply comes back to mhandler. On success the
 * handler parses the JSON and reads an end flag from the first record, which it then drops. It
 * appends the remaining records to the shared list under that list's lock and posts a task that
 * calls notifyDataSetChanged. getView binds each category's name and image and opens
 * CategoryListLauncher for the tapped category.
 */
package kr.co.velrotor.app.alrimee.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.torneno.app.EmergencySound.CategoryListActivity;
import kr.co.torneno.app.EmergencySound.CategoryListLauncher;
import kr.co.torneno.app.EmergencySound.ImageDownloader;
import kr.co.torneno.app.EmergencySound.R;
import kr.co.velrotor.app.alrimee.bean.ResponseModel;
import kr.co.velrotor.app.alrimee.dialog.DialogFactory;
import kr.co.velrotor.app.alrimee.handler.JSONHandler;
import kr.co.velrotor.app.alrimee.http.HttpConnection;
import kr.co.velrotor.app.alrimee.util.Utils;

/*
 * CATEGORY별 다양한 전화/문자음
 */
public class CategoryListAdapter extends BaseAdapter {
	
	
	//private variable
	private LayoutInflater mInflater;	// Layout Inflater
	/**
	 * Each adapter keeps its own list, so a late page for an older adapter never reaches a newer one.
	 */
	private List<ResponseModel> list;
    private String urlWithParam;
    private int itemRowResID;
    private int page_no;
    private UIUpdateTask updateTask;
    private Context context;
    private Dialog p_dialog;
    private String url_category_img;
    private CategoryListActivity act;
    private boolean isEnd = false;
    private boolean isSearch = false;
    private boolean isApply = false;
    private int cancel_num;
    private String top_menu;
    private boolean load_list = true;
    Boolean loading;
    private int total_cnt;
    
    final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        
    //Constructor
    public CategoryListAdapter ( CategoryListActivity act, int itemRowResID, String url, boolean isSearch, String mid ){
        // The activity is kept because it owns the progress dialog and starts the next screen,
        // while the inflater is built from the application context.
        this.act = act;
        
        context = this.act.getApplicationContext();
        mInflater = LayoutInflater.from(context);
        
        // A '?' is added when the URL has none, so the page parameter can always be joined with
        // '&'; a URL without a query gets "?&npage=1" after it on the first fetch.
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
        
        // Only a menu id of exactly "4" sets isApply, and mid must not be null or the equals call
        // throws.
        if ( mid.equals("4") ) {
        	isApply = true;
        }
        top_menu = mid;
        
        // mhandler is set by its field initializer before this constructor body runs, so the first
        // request can already report to it.
        getDataSource();
    }
    /**
     * Each call creates a new cancelable progress dialog and stores it in p_dialog, where the
     * handler finds it to dismiss once the reply arrives.
     */
    public void getDataSource(){
        p_dialog = DialogFactory.getProgressDialog(act,
                R.string.msg_loading);
        p_dialog.setCancelable(true);
        p_dialog.show();
        
        // page_no starts at 0, so the first call asks for page 1 and each later call asks for the
        // next page.
        page_no++;
                
        urlWithParam += "&npage="+page_no;
        HttpConnection conn = new HttpConnection(mhandler);
        conn.get(urlWithParam);
        Log.d("AA",urlWithParam);    
        
    }
    
    
    /**
     * Locks the same list object as getItem and getCount, so a page appended from the handler does
     * not interleave with a read from the list view.
     */
    public void addList(List<ResponseModel> addlist) {
    	synchronized (list) {
    		list.addAll(addlist);
    	}
    }
    
    
    /**
     * Posted through mhandler, so the refresh runs on the handler's thread after the message that
     * added the rows has returned.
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
     * Throws IndexOutOfBoundsException for a position outside the loaded rows; getView calls it
     * inside its try block, so there the error is only logged.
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
     * Ids are just positions, which stay consistent because rows are only appended, never removed.
     */
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // This only logs when the last loaded row is bound before the server has sent the end
        // flag; it does not request another page.
        if ( !isEnd ) {
	        if ( position >= (getCount()-1)) {
	        	Log.d("ListAdapter", "position ==(list.size())"+position+"=="+list.size());
	        }
        }
        
        // The four child views are looked up only when a new row is inflated; recycled rows get
        // them back from the ViewHolder tag.
        if ( convertView == null ) {
            convertView = mInflater.inflate(itemRowResID, null);
            holder = new ViewHolder();
            holder.tv_song = (TextView) convertView.findViewById(R.id.tv_song);
            holder.category_img = (ImageView) convertView.findViewById(R.id.album_img);
            holder.lv_row = (LinearLayout) convertView.findViewById(R.id.ly_row);
            holder.listClick = (LinearLayout) convertView.findViewById(R.id.layout_list);
            convertView.setTag(holder);         
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        try {
        	final ResponseModel rm =  (ResponseModel)getItem(position);        	
        	
        	url_category_img = rm.get_category_image();
        	ImageDownloader.download(url_category_img, holder.category_img);
        	
            holder.tv_song.setText(rm.get_category_name());
            Log.e("카테고리",""+rm.get_category_name());
            
	            // Rows alternate stripes: position 0 gets the ivory bar, 1 the gray bar, 2 ivory
	            // again.
	            if ( position%2 == 1 ) {
	            	holder.lv_row.setBackgroundResource(R.drawable.bar_gray);
	            } else {
	            	holder.lv_row.setBackgroundResource(R.drawable.bar_ivory);            	
	            }
            
            // The listener is replaced on every bind, so a recycled row opens the category it now
            // shows; the code and name go to the next screen as intent extras.
            holder.listClick.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(act, CategoryListLauncher.class);
                    intent.putExtra("category_code", rm.get_category_code());
                    intent.putExtra("category_name", rm.get_category_name());
                    
                    act.startActivity(intent);
                }
            });
        } catch (Exception e) {
            // Any failure while binding is logged and the row view is still returned, possibly
            // showing content from an earlier bind.
            Log.d("ListAdapter", ""+e);
        }

        return convertView;
    }
    
    public class ViewHolder {
    	
        TextView tv_song;
        LinearLayout listClick; // 리스트 클릭 버튼
        LinearLayout lv_row;
        ImageView category_img; //카테고리 이미지
    }
    /**
     * The handler runs on the thread that created the adapter. ERROR only closes the dialog,
     * and SUCCEED carries the JSON response text in obj.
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
	                // The list view is made visible on every successful reply, even when the page
	                // holds no records.
	                act.getListView().setVisibility(View.VISIBLE);
	                
	                JSONHandler jHandler = new JSONHandler((String)msg.obj, JSONHandler.ParseMode.PRODUCT);
	                
                    List<ResponseModel> tempList = jHandler.getResponseModelList();
	                
	                // An empty reply skips both the end check and the merge, but the dialog is
	                // still dismissed and a refresh is still posted.
	                if ( tempList.size() > 0 ) {
	                    ResponseModel rm = tempList.get(0);
	                	// The value passes through Utils.checkNull before the comparison, and only
	                	// an end_yn of exactly "Y" stops paging and removes the activity's footer
	                	// view.
	                	if ( Utils.checkNull(rm.get_end_yn()).equals("Y")) {
	                		isEnd = true;
	                		act.removeFooterView();
	                	}
	                	
	                	// 0 레코드는 지워준다.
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

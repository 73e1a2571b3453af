/*
 * Pages product entries from an HTTP endpoint into a ListView and binds each row to actions on the
 * hosting activity. Construction starts the first page load: getDataSource shows a blocking
 * progress dialog and sends a GET, and the result comes back to mhandler on the constructing
 * thread's looper. mhandler reveals the host's list view, treats the first parsed entry as paging
 * state, appends the rest to the adapter's list and posts a task that calls notifyDataSetChanged.
 * getView binds a row from that list and wires its buttons and row body to the host activity,
 * which the search and category flags select. Two buttons open confirmation dialogs that either
 * set a tone from a file already saved or ask the host to download it. diffOfDate is a standalone
 * date helper.
 */
package kr.co.velrotor.app.alrimee.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import kr.co.torneno.app.EmergencySound.CategoryListLauncher;
import kr.co.torneno.app.EmergencySound.ListActivity;
import kr.co.torneno.app.EmergencySound.R;
import kr.co.torneno.app.EmergencySound.SearchListActivity;
import kr.co.velrotor.app.alrimee.bean.ResponseModel;
import kr.co.velrotor.app.alrimee.dialog.DialogFactory;
import kr.co.velrotor.app.alrimee.handler.JSONHandler;
import kr.co.velrotor.app.alrimee.http.HttpConnection;
import kr.co.velrotor.app.alrimee.media.MediaFile;
import kr.co.velrotor.app.alrimee.util.Utils;

public class ListAdapter extends BaseAdapter {

    /**
     * Application context rather than the activity, used for inflating rows and checking media
     * files; act is kept separately for dialogs, casts and strings.
     */
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Layout inflated for every new row; it must contain tv_count, tv_song, tv_name, btn_listen,
     * btn_down and layout_list, or a lookup returns null and binding fails inside getView's catch.
     */
    private int itemRowResID;
    private Activity act;
    /**
     * The constructor makes sure this contains '?', so "&npage=" can be appended as a query
     * parameter.
     */
    private String urlWithParam;
    /**
     * Holds the progress dialog while a page loads and is reassigned to a confirmation dialog when
     * a row button is pressed; mhandler dismisses whatever it refers to at that moment.
     */
    private Dialog p_dialog;
    Boolean loading;
    /**
     * Each adapter keeps its own list, so a late page for an older adapter never reaches a newer one.
     */
    private List<ResponseModel> list;

    /**
     * page_no counts requested pages and starts at 0, so the first request asks for page 1.
     */
    private int page_no, total_cnt, new_num;
    /**
     * Set once the server's paging entry reports end_yn "Y"; nothing in this class clears it, and
     * only getView's log check reads it.
     */
    private boolean isEnd = false;
    private boolean isSearch = false;
    private boolean isCategory = false;
    private boolean isApply = false;
    private Dialog p_dialog2;

    /**
     * Preconditions: act is one of the activity classes the flags select, and localUrlWithParam
     * and mid are non-null, since contains and equals are called on them. Example: "/list" becomes
     * "/list?", and the first request is "/list?&npage=1"; "/list?c=2" is kept, giving
     * "/list?c=2&npage=1".
     */
    public ListAdapter(Activity act, int itemRowResID, String localUrlWithParam, boolean isSearch, boolean isCategory, String mid) {
        this.act = act;
        this.context = act.getApplicationContext();
        mInflater = LayoutInflater.from(context);

        if(localUrlWithParam.contains("?"))
            urlWithParam = localUrlWithParam;
        else
            urlWithParam = localUrlWithParam + "?";

        this.itemRowResID = itemRowResID;
        this.page_no = 0;

        // updateTask is set before the first load starts, because every successful response posts
        // it; its field declaration further down has no initializer, so it does not overwrite
        // this.
        this.updateTask = new UIUpdateTask();
        list = new ArrayList<ResponseModel>();
        this.isSearch = isSearch;
        this.isCategory = isCategory;
        if(mid.equals("4"))
            isApply = true;

        // Loads page 1 at once. mhandler comes from a field initializer, so it already exists
        // here; it is built with Handler's no-argument constructor, so the adapter must be created
        // on a thread with a Looper, normally the UI thread, and responses are handled there.
        getDataSource();
    }

    /**
     * Shows a non-cancelable progress dialog, advances page_no and requests that page; only
     * mhandler closes the dialog, on ERROR or SUCCEED.
     */
    public void getDataSource() {
        p_dialog = DialogFactory.getProgressDialog(act, R.string.msg_loading);
        p_dialog.setCancelable(false);
        p_dialog.show();
        page_no++;
        urlWithParam += "&npage=" + page_no ;
        HttpConnection conn = new HttpConnection(mhandler);
        conn.get(urlWithParam);
        Log.d("AA",urlWithParam);
    }

    /**
     * Receives HttpConnection results. ERROR only closes the progress dialog; SUCCEED carries the
     * response body as a String in msg.obj. Other values are ignored and leave the dialog showing.
     */
    public Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d("ListHander", "msg.what=" + msg.what);

            switch (msg.what) {
                case HttpConnection.ERROR:
                    if (p_dialog.isShowing()) {
                        p_dialog.dismiss();
                    }
                    break;
                case HttpConnection.SUCCEED:
                    // Search mode is hosted by SearchListActivity or ListActivity, the default mode by
                    // ListActivity and category mode by CategoryListLauncher. The third branch
                    // never runs, because either flag being set is caught by the branches above it.
                    if(isSearch){
                        if (act instanceof SearchListActivity) ((SearchListActivity) act).getListView().setVisibility(View.VISIBLE);
                        else ((ListActivity) act).getListView().setVisibility(View.VISIBLE);
                    } else if(isCategory) {
                        CategoryListLauncher tmpAct = (CategoryListLauncher) act;
                        tmpAct.getListView().setVisibility(View.VISIBLE);
                    } else if (isSearch || isCategory){

                    } else {
                        ListActivity tmpAct = (ListActivity) act;
                        tmpAct.getListView().setVisibility(View.VISIBLE);
                    }

                    // msg.obj must be a String, or the cast throws; the body is parsed in PRODUCT
                    // mode into ResponseModel entries.
                    JSONHandler jHandler = new JSONHandler((String) msg.obj, JSONHandler.ParseMode.PRODUCT);

                    List<ResponseModel> tempList = jHandler.getResponseModelList();

                    // An empty result adds nothing and leaves isEnd unchanged, but the dialog is
                    // still closed and a refresh posted below.
                    if(tempList.size()>0){
                        // the first entry carries the paging state, not a list item
                        ResponseModel rm = tempList.get(0);
                        // checkNull guards a missing end_yn; only the exact string "Y" ends paging
                        // and removes the host's footer view.
                        if(Utils.checkNull(rm.get_end_yn()).equals("Y")) {
                            isEnd = true;

                            if(isSearch){
                                if (act instanceof SearchListActivity) ((SearchListActivity) act).removeFooterView();
                                else ((ListActivity) act).removeFooterView();
                            } else if(isCategory) {
                                CategoryListLauncher tmpAct = (CategoryListLauncher) act;
                                tmpAct.removeFooterView();
                            } else if (isSearch || isCategory){

                            } else {
                                ListActivity tmpAct = (ListActivity) act;
                                tmpAct.removeFooterView();
                            }
                        }

                        // The paging entry is dropped before the rest become rows, so a response
                        // holding only that entry adds nothing.
                        tempList.remove(0);
                        // addList locks the same monitor again; Java monitors are reentrant, so
                        // the nested lock does not block.
                        synchronized (list) {
                            addList(tempList);
                        }
                    }

                    p_dialog.dismiss();
                    // Posting rather than calling notifyDataSetChanged directly runs the refresh
                    // as a later message on the same looper, after this handler returns.
                    mhandler.post(updateTask);
                    break;
            }
        }
    };

    /**
     * Appends to the end only, so rows already shown keep their positions.
     */
    public void addList(List<ResponseModel> addlist){
        synchronized (list){
            list.addAll(addlist);
        }
    }

    /**
     * Runnable wrapper so notifyDataSetChanged can be posted to mhandler; one instance is reused
     * for every page.
     */
    class UIUpdateTask implements Runnable {
        public void run() {
            notifyDataSetChanged();
        }
    }

    private UIUpdateTask updateTask;

    /**
     * Throws IndexOutOfBoundsException for a position outside 0..getCount()-1; getView's catch
     * block absorbs that case.
     */
    public Object getItem(int position) {
        ResponseModel result;
        synchronized (list) {
            result = list.get(position);
        }
        return result;
    }

    public int getTotalCount() {
        return total_cnt;
    }

    /**
     * Read under the list lock so the size matches what addList has finished appending.
     */
    public int getCount() {
        int count = 0;
        synchronized (list) {
            count = list.size();
        }
        return count;
    }

    /**
     * Ids are positions; with append-only updates an existing row keeps its id.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds the row at position, reusing convertView and its cached ViewHolder when the list
     * recycles a row.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        new_num = 0;

        // When paging is not finished and the last loaded row is shown, this only logs; it does
        // not request the next page.
        if (!isEnd && position >= getCount() - 1) {

            Log.d("ListAdapter", "position ==(list.size())" + position + "=="
                    + list.size());
        }

        ViewHolder holder;

        if (convertView == null) {
            // Inflating with a null parent ignores the root's XML layout parameters; the ListView
            // supplies its own.
            convertView = mInflater.inflate(itemRowResID, null);

            holder = new ViewHolder();

            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.tv_song = (TextView) convertView.findViewById(R.id.tv_song);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.btn_listen = (Button) convertView.findViewById(R.id.btn_listen);
            holder.btn_down = (Button) convertView.findViewById(R.id.btn_down);
            holder.listClick = (LinearLayout) convertView.findViewById(R.id.layout_list);
            // The holder rides on the view's tag, so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            final ResponseModel rm = (ResponseModel) getItem(position);

            // checkNull lets a missing new flag show the rank instead of failing the row.
            if(Utils.checkNull(rm.get_new_yn()).equals("Y")){
                holder.tv_count.setText("New");
            } else {
                // The rank is 1-based: position 0 shows "1".
                holder.tv_count.setText(String.valueOf( position + 1));
            }

            holder.tv_song.setText(rm.get_ptitle());
            // The singer view is hidden when empty and shown again otherwise, since rows are recycled.
            if (rm.get_psinger().equals("")) {
                holder.tv_name.setVisibility(View.GONE);
            }
            else {
                holder.tv_name.setVisibility(View.VISIBLE);
                holder.tv_name.setText(rm.get_psinger());
            }

            // Each bind replaces the recycled button's listener, so a click always refers to the
            // rm last bound to this row.
            holder.btn_listen.setOnClickListener(new View.OnClickListener() {
                // filePath and songTitle are fixed when the listener is created, from this row's
                // download file name and title.
                String filePath = "/sdcard/Alrimee/Notifications/" + rm.get_pfile_download();
                String songTitle = "Alrimee("+rm.get_ptitle()+")";
                public void onClick(View v) {
                    // The confirmation dialog is stored in p_dialog so the Set and Cancel handlers
                    // below can dismiss it.
                    p_dialog = DialogFactory.setRingtone(act,
                            act.getString(R.string.app_name),
                            "Set The Ringtone?"
                    );

                    // Set: a file not yet saved is marked "bell" and handed to the host to
                    // download and save; a saved file is set as the ringtone directly, and a toast
                    // says so.
                    DialogFactory.getSetBtn().setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if(!MediaFile.mediaFileExist(context, "/sdcard/Alrimee/Notifications", rm.get_pfile_download())) {
                                rm.set_down_type("bell");
                                if(isSearch){
                                    if (act instanceof SearchListActivity) ((SearchListActivity) act).startDownloadSaveAudio(rm);
                                    else ((ListActivity) act).startDownloadSaveAudio(rm);
                                } else if(isCategory) {
                                    CategoryListLauncher tmpAct = (CategoryListLauncher) act;
                                    tmpAct.startDownloadSaveAudio(rm);
                                } else if (isSearch || isCategory){

                                }  else {
                                    ListActivity tmpAct = (ListActivity) act;
                                    tmpAct.startDownloadSaveAudio(rm);
                                }
                            } else {
                                Utils.setRingtone(act, filePath, songTitle);
                                Log.d("***", "filePath = " + filePath);
                                Toast.makeText(act.getApplicationContext(),
                                        R.string.already_set_bell,
                                        Toast.LENGTH_SHORT).show();
                            }

                            // Dismissed in both branches, after the work is handed off.
                            p_dialog.dismiss();
                        }
                    });

                    DialogFactory.getCancelBtn().setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            p_dialog.dismiss();
                        }
                    });

                    p_dialog.show();

                }
            });

            // Same confirmation flow as btn_listen but for the SMS tone: down_type becomes "noti",
            // and the host's startDownloadSaveAudio runs whether or not the file already exists.
            holder.btn_down.setOnClickListener(new View.OnClickListener() {
                String filePath = "/sdcard/Alrimee/Notifications/" + rm.get_pfile_download();
                String songTitle = "Alrimee("+rm.get_ptitle()+")";

                public void onClick(View v) {
                    p_dialog = DialogFactory.setRingtone(act,
                            act.getString(R.string.app_name),
                            "Set The SMS Tone?"
                    );

                    DialogFactory.getSetBtn().setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if(!MediaFile.mediaFileExist(context, "/sdcard/Alrimee/Notifications", rm.get_pfile_download())) {
                                rm.set_down_type("noti");
                                if(isSearch){
                                    if (act instanceof SearchListActivity) ((SearchListActivity) act).startDownloadSaveAudio(rm);
                                    else ((ListActivity) act).startDownloadSaveAudio(rm);
                                } else if(isCategory) {
                                    CategoryListLauncher tmpAct = (CategoryListLauncher) act;
                                    tmpAct.startDownloadSaveAudio(rm);
                                } else if (isSearch || isCategory){

                                } else {
                                    ListActivity tmpAct = (ListActivity) act;
                                    tmpAct.startDownloadSaveAudio(rm);
                                }
                            } else {
                                rm.set_down_type("noti");
                                // Here the host is chosen by isCategory first and then by the
                                // activity's class, not by isSearch.
                                if (isCategory) ((CategoryListLauncher) act).startDownloadSaveAudio(rm);
                                else if (act instanceof SearchListActivity) ((SearchListActivity) act).startDownloadSaveAudio(rm);
                                else ((ListActivity) act).startDownloadSaveAudio(rm);
                            }

                            p_dialog.dismiss();
                        }
                    });

                    DialogFactory.getCancelBtn().setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            p_dialog.dismiss();
                        }
                    });

                    p_dialog.show();
                }
            });

            // Tapping the row body asks the host to download and play the item, and a toast shows
            // its title.
            holder.listClick.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v)
                {
                    if(isSearch){
                        if (act instanceof SearchListActivity) ((SearchListActivity) act).startDownloadHearAudio(rm);
                        else ((ListActivity) act).startDownloadHearAudio(rm);
                    } else if(isCategory) {
                        CategoryListLauncher tmpAct = (CategoryListLauncher) act;
                        tmpAct.startDownloadHearAudio(rm);
                    } else if (isSearch || isCategory){

                    } else {
                        ListActivity tmpAct = (ListActivity) act;
                        tmpAct.startDownloadHearAudio(rm);
                    }
                    Toast.makeText(act.getApplicationContext(), rm.get_ptitle(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // Any failure while binding, such as a null field or an out-of-range position, is
            // logged and the row is returned as it stands, so a recycled row can keep the previous
            // item's text.
            Log.d("ListAdapter", "" + e);
        }
        return convertView;
    }

    /**
     * Whole days between two yyyyMMdd strings, end minus begin. Example: "20200101" to "20200103"
     * gives 2, and reversed gives -2. Parsing uses UTC, so every day is 24 hours long and a DST
     * shift cannot lose a day through integer division. ParseException propagates.
     */
    public static long diffOfDate(String begin, String end) throws Exception
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date beginDate = formatter.parse(begin);
        Date endDate = formatter.parse(end);

        long diff = endDate.getTime() - beginDate.getTime();
        // 24*60*60*1000 is 86,400,000 ms, which fits in int; dates parsed at midnight UTC differ
        // by whole days, so the division is exact.
        long diffDays = diff / (24 * 60 * 60 * 1000);

        return diffDays;
    }

    /**
     * Views of one row, found once when it is inflated and reused while the row is recycled.
     */
    public class ViewHolder {
        TextView tv_count;
        TextView tv_song;
        TextView tv_name;
        Button btn_listen;
        Button btn_down;
        LinearLayout listClick;
    }
}

/*
 * Pages entries from an HTTP endpoint into a list hosted only by NewListActivity. The constructor
 * starts loading page 1: getDataSource shows a blocking progress dialog and issues a GET, and the
 * result reaches mhandler. mhandler reveals the host's list view, drops the leading paging entry,
 * appends the remaining entries and posts a refresh. getView shows a 1-based rank and the title on
 * each row and, unless the adapter was built with mid "4", wires the listen button to the host's
 * playback download.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.torneno.app.EmergencySound.NewListActivity;
import kr.co.torneno.app.EmergencySound.R;
import kr.co.velrotor.app.alrimee.bean.ResponseModel;
import kr.co.velrotor.app.alrimee.dialog.DialogFactory;
import kr.co.velrotor.app.alrimee.handler.JSONHandler;
import kr.co.velrotor.app.alrimee.http.HttpConnection;
import kr.co.velrotor.app.alrimee.util.Utils;

public class NewListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private int itemRowResID;
    private Activity act;
    private String urlWithParam;
    /**
     * Progress dialog of the current load; mhandler dismisses it.
     */
    private Dialog p_dialog;
    Boolean loading;
    /**
     * Each adapter keeps its own list, so a late page for an older adapter never reaches a newer one.
     */
    private List<ResponseModel> list;

    /**
     * page_no starts at 0, so the first request asks for page 1.
     */
    private int page_no, total_cnt;
    private boolean isEnd = false;
    /**
     * Set when mid is "4"; it then hides the listen button on every row.
     */
    private boolean isApply = false;

    /**
     * act must be a NewListActivity, because mhandler and getView cast it without a check;
     * localUrlWithParam and mid must be non-null. Example: "/list" becomes "/list?", and the first
     * request is "/list?&npage=1".
     */
    public NewListAdapter(Activity act, int itemRowResID, String localUrlWithParam, String mid) {
        this.act = act;
        this.context = act.getApplicationContext();
        mInflater = LayoutInflater.from(context);

        if(localUrlWithParam.contains("?"))
            urlWithParam = localUrlWithParam + "&";
        else
            urlWithParam = localUrlWithParam + "?";

        this.itemRowResID = itemRowResID;
        this.page_no = 0;

        this.updateTask = new UIUpdateTask();
        list = new ArrayList<ResponseModel>();

        if(mid.equals("4"))
            isApply = true;

        // mhandler already exists from its field initializer; it binds to the constructing
        // thread's Looper, so the adapter must be built on a thread that has one, normally the UI
        // thread.
        getDataSource();
    }

    /**
     * Advances page_no and requests that page behind a non-cancelable progress dialog that only
     * mhandler closes.
     */
    public void getDataSource() {
        p_dialog = DialogFactory.getProgressDialog(act, R.string.msg_loading);
        p_dialog.setCancelable(false);
        p_dialog.show();
        page_no++;
        urlWithParam += "&npage=" + page_no ;
        HttpConnection conn = new HttpConnection(mhandler);
        conn.get(urlWithParam);
    }

    public Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d("ListHander", "msg.what=" + msg.what);

            switch (msg.what) {
                // On ERROR nothing is added, and page_no keeps its advanced value.
                case HttpConnection.ERROR:
                    if (p_dialog.isShowing()) {
                        p_dialog.dismiss();
                    }
                    break;
                case HttpConnection.SUCCEED:
                    // A host that is not a NewListActivity fails here with ClassCastException.
                    NewListActivity tmpAct = (NewListActivity) act;
                    tmpAct.getListView().setVisibility(View.VISIBLE);

                    JSONHandler jHandler = new JSONHandler((String) msg.obj, JSONHandler.ParseMode.PRODUCT);

                    List<ResponseModel> tempList = jHandler.getResponseModelList();

                    // An empty result adds nothing; the dialog is still closed and a refresh
                    // posted.
                    if(tempList.size()>0){
                        // the first entry carries the paging state, not a list item
                        ResponseModel rm = tempList.get(0);
                        if(Utils.checkNull(rm.get_end_yn()).equals("Y")) {
                            // Only the exact string "Y" ends paging; the footer view is removed,
                            // and nothing in this class clears isEnd.
                            isEnd = true;
                            tmpAct.removeFooterView();
                        }

                        // The paging entry is removed before the rest become rows.
                        tempList.remove(0);
                        synchronized (list) {
                            addList(tempList);
                        }
                    }

                    p_dialog.dismiss();
                    // The refresh runs as a later message on the same looper, after this handler
                    // returns.
                    mhandler.post(updateTask);
                    break;
            }
        }
    };

    public void addList(List<ResponseModel> addlist){
        synchronized (list){
            list.addAll(addlist);
        }
    }

    class UIUpdateTask implements Runnable {
        public void run() {
            notifyDataSetChanged();
        }
    }

    private UIUpdateTask updateTask;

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

    public int getCount() {
        int count = 0;
        synchronized (list) {
            count = list.size();
        }
        return count;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // Only logs when the last loaded row is shown; it does not load the next page.
        if (!isEnd && position >= getCount() - 1) {
            Log.d("ListAdapter", "position ==(list.size())" + position + "=="
                    + list.size());
        }

        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(itemRowResID, null);

            holder = new ViewHolder();

            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.tv_song = (TextView) convertView.findViewById(R.id.tv_song);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.btn_listen = (Button) convertView.findViewById(R.id.btn_listen);
            holder.btn_down = (Button) convertView.findViewById(R.id.btn_down);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            final ResponseModel rm = (ResponseModel) getItem(position);

            holder.tv_count.setText(String.valueOf(position + 1));
            holder.tv_song.setText(rm.get_ptitle());
            // The singer view is always hidden in this list.
            holder.tv_name.setVisibility(View.GONE);

            // INVISIBLE keeps the button's space in the layout, unlike GONE. isApply is fixed for
            // the adapter's lifetime, so a recycled row never needs its listener cleared.
            if (isApply) {
                holder.btn_listen.setVisibility(View.INVISIBLE);
            } else {
                holder.btn_listen.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v)
                    {
                        NewListActivity tmpAct = (NewListActivity) act;
                        tmpAct.startDownloadHearAudio(rm);
                    }
                });
            }

        } catch (Exception e) {
            // A binding failure is logged, and the row is returned with whatever it showed before.
            Log.d("ListAdapter", "" + e);
        }
        return convertView;
    }

    /**
     * Cached row views, found once per inflated row and kept in its tag.
     */
    public class ViewHolder {
        TextView tv_count, tv_song, tv_name;
        Button btn_listen, btn_down;
    }
}

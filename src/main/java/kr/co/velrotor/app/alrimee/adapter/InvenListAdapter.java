/*
 * Shows a fixed array of song names as numbered rows, each with an optional status icon chosen by
 * inventoryType. getView reuses row views through a ViewHolder and hides the second text line. For
 * type 2 it asks Utils.checkRingtone whether to show the bell icon for that song, and for type 1
 * it asks Utils.checkNoti whether to show the alarm icon.
 */
package kr.co.velrotor.app.alrimee.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.torneno.app.EmergencySound.R;
import kr.co.velrotor.app.alrimee.util.Utils;

/*
 * 보관함 리스트 
 */
public class InvenListAdapter extends BaseAdapter {
	
	
	//private variable
	private LayoutInflater mInflater;	// Layout Inflater
    private String[] song;
    private String[] name;
             
    private Activity act;
    
    /**
     * inventoryType selects which status icon is evaluated: 1 for alarm, 2 for bell, and any other
     * value shows neither.
     */
    private int inventoryType;
    
    //Constructor
    public InvenListAdapter ( Activity act, String[] song, String[] name, int inventoryType ){
    	this.mInflater = LayoutInflater.from(act.getApplicationContext());    	
        this.song = song;//ringtone
        this.name = name;//ringtone
        this.inventoryType = inventoryType;
        this.act = act;
    }
    
    public int getCount() {
        return song.length;
    }
    
    /**
     * Returns the position itself as the item, not the song name.
     */
    public Object getItem(int position) {
        return position;
    }
    
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows come from the fixed inven_list_row layout rather than a resource id passed in.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
                
        if ( convertView == null ) {
            convertView = mInflater.inflate(R.layout.inven_list_row, null);
            holder = new ViewHolder();
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.tv_song = (TextView) convertView.findViewById(R.id.tv_song);
            
            holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
            holder.iv_alarm = (ImageView)convertView.findViewById(R.id.iv_alarm);
            holder.iv_bell = (ImageView)convertView.findViewById(R.id.iv_bell);            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        try {
            // Numbering is 1-based, so position 0 shows "1".
            holder.tv_count.setText(String.valueOf(position+1));
            holder.tv_song.setText(song[position]);
            // tv_name is hidden on every bind, so only the number and the song name are shown.
            holder.tv_name.setVisibility(View.GONE);
            //1은 알람 2는 벨일 경우에만 아이콘 처리한다.
            
            if ( inventoryType == 2 ) { // Bell        	
	            try {
	            	// Both branches set the bell's visibility, so a recycled row does not keep the
	            	// previous song's icon; if the check throws, the icon keeps its earlier state
	            	// and the error is logged.
	            	if ( Utils.checkRingtone(act,song[position], null) ) {
	            		holder.iv_bell.setVisibility(View.VISIBLE);
	            		
	            	} else {
	            		holder.iv_bell.setVisibility(View.INVISIBLE);		            		
	            	}
	            } catch (Exception e){
	                Log.d("ListAdapter","position aa = "+position +" - "+e);
	            }
            }   
            
            // Type 1 evaluates only the alarm icon through checkNoti and leaves the bell icon as
            // inflated; the same visible-or-invisible rule applies.
            if ( inventoryType == 1 ) { // Alarm        	
	            try {
	            	if ( Utils.checkNoti(act,song[position], null) ) {
	            		holder.iv_alarm.setVisibility(View.VISIBLE);	            		
	            	} else {
	            		holder.iv_alarm.setVisibility(View.INVISIBLE);		            		
	            	}
	            } catch (Exception e){
	                Log.d("ListAdapter","position bb = "+position +" - "+e);
	            }
            }
        } catch (Exception e) {
            // Failures outside the icon checks, such as a position past the end of song, are only
            // logged, and the row is still returned.
            Log.d("ListAdapter","position = "+position +" - "+e);
        }
        return convertView;
    }
           
    class ViewHolder {
        TextView tv_count; //순번
        TextView tv_song; //노래이름
        TextView tv_name; // 가수 이름
        ImageView iv_alarm; // 알람 Icon
        ImageView iv_bell; // 벨 Icon
    }
}

/*
 * Turns one JSON response string into ResponseModel objects, choosing which keys to read by the
 * ParseMode code given to the constructor. The constructor parses at once, so callers read results
 * right after construction: getResponseModelList holds every model made, and getResponseModel
 * holds only the last one made. Only PRODUCT mode can yield more than one model: a header model
 * with the paging keys, then one model per element of the "list" array. Every other mode yields a
 * single model.
 */
package kr.co.velrotor.app.alrimee.handler;

import android.util.Log;

import java.util.ArrayList;

import kr.co.velrotor.app.alrimee.bean.ResponseModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHandler {
	/**
	 * Codes for the parseMode argument. Any other value matches no case, which leaves the list
	 * empty and getResponseModel returning null.
	 */
	public static class ParseMode {
		public static final int PRODUCT = 0;
		public static final int ISUSER = 1;
		public static final int ISPAY = 2;
		public static final int PAY = 3;
		public static final int PAYLOG = 4;
	}
	
	/**
	 * Models are added in the order processBuffer creates them and the list is never cleared, so
	 * calling processBuffer again on the same handler appends to the earlier results.
	 */
	private ArrayList<ResponseModel> responseModelList = new ArrayList<ResponseModel>();
	/**
	 * Points at whichever model processBuffer created last. In PRODUCT mode with items, that is
	 * the last list item, not the header.
	 */
	private ResponseModel rm;

	/**
	 * A JSONException is only printed, so bad input keeps whatever was added before the failure.
	 * For example, a PRODUCT response with total_count "3" but no "list" key still leaves the
	 * header model in the list.
	 */
	public JSONHandler(String JSObjString, int parseMode) {
		
		try {
			Log.d("EARLY_DEBUG", "JSObjString="+JSObjString);
			processBuffer(JSObjString, parseMode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public ArrayList<ResponseModel> getResponseModelList() {
		return responseModelList;
	}
	
	public ResponseModel getResponseModel() {
		return rm; // ResponseModel list 가 아니라 rm만 필요로하는 경우
	}

	/**
	 * Each key is copied only when it is present and not JSON null, so an absent key leaves that
	 * model field unset. Values are read with getString.
	 */
	public void processBuffer(String JSObjString, int parseMode) throws JSONException {
		switch(parseMode)
		{
		case ParseMode.PRODUCT:  // list로 분리 필요할 경우
			
			JSONObject js = new JSONObject(JSObjString);
			rm = new ResponseModel();
			
			if(!js.isNull("total_count")) rm.set_total_count(js.getString("total_count"));
			if(!js.isNull("end_yn")) rm.set_end_yn(js.getString("end_yn"));
			
			
			
			// The header is added first, so in PRODUCT mode index 0 holds total_count and end_yn
			// and items start at index 1. For example, total_count "2" with two list entries gives
			// three models, and rm ends as the second item.
			responseModelList.add(rm); // list에 ResponseModel 정보 add
			
			
			// list에 넣을 ResponseModel 정보 처리 부분
			if(!rm.get_total_count().equals("0")) // total_count가 0일 시 parsing X
			{
				// Reached only when total_count is not the string "0", so a zero-count response
				// may omit "list" entirely. The loop count comes from the array length, not from
				// total_count.
				JSONArray _dataList = js.getJSONArray("list"); // JSONARRAY에 A(list) 입력
				Log.d("EARLY_DEBUG", "_dataList length="+_dataList.length());
				for(int i = 0; i < _dataList.length() ; i++)
				{
					  // A fresh model for each element keeps the header model already in the list
					  // from being overwritten.
					  rm = new ResponseModel();
					  
					  if(!_dataList.getJSONObject(i).isNull("id")) rm.set_id(  _dataList.getJSONObject(i).getString("id"));
					  if(!_dataList.getJSONObject(i).isNull("price"))rm.set_price(  _dataList.getJSONObject(i).getString("price"));
					  if(!_dataList.getJSONObject(i).isNull("ptitle"))rm.set_ptitle(  _dataList.getJSONObject(i).getString("ptitle"));
					  if(!_dataList.getJSONObject(i).isNull("psinger")) rm.set_psinger(  _dataList.getJSONObject(i).getString("psinger"));
					  if(!_dataList.getJSONObject(i).isNull("pfile_sample"))rm.set_pfile_sample(  _dataList.getJSONObject(i).getString("pfile_sample"));
					  if(!_dataList.getJSONObject(i).isNull("pfile_download"))rm.set_pfile_download(  _dataList.getJSONObject(i).getString("pfile_download"));
					  if(!_dataList.getJSONObject(i).isNull("sample_url"))rm.set_sample_url(  _dataList.getJSONObject(i).getString("sample_url"));
					  if(!_dataList.getJSONObject(i).isNull("download_url"))rm.set_download_url(  _dataList.getJSONObject(i).getString("download_url"));
					  if(!_dataList.getJSONObject(i).isNull("hit"))rm.set_hit(  _dataList.getJSONObject(i).getString("hit"));
					  if(!_dataList.getJSONObject(i).isNull("reg_date"))rm.set_reg_date(_dataList.getJSONObject(i).getString("reg_date"));
					  if(!_dataList.getJSONObject(i).isNull("album"))rm.set_album(  _dataList.getJSONObject(i).getString("album"));
					  if(!_dataList.getJSONObject(i).isNull("album_photo"))rm.set_album_photo(  _dataList.getJSONObject(i).getString("album_photo"));
					  if(!_dataList.getJSONObject(i).isNull("link_url"))rm.set_link_url(  _dataList.getJSONObject(i).getString("link_url"));
					  if(!_dataList.getJSONObject(i).isNull("ptitle_eng"))rm.set_ptitle_eng(  _dataList.getJSONObject(i).getString("ptitle_eng"));
					  if(!_dataList.getJSONObject(i).isNull("psinger_eng"))rm.set_psinger_eng(  _dataList.getJSONObject(i).getString("psinger_eng"));
					  if(!_dataList.getJSONObject(i).isNull("album_eng"))rm.set_album_eng(  _dataList.getJSONObject(i).getString("album_eng"));
					  if(!_dataList.getJSONObject(i).isNull("tag"))rm.set_tag(  _dataList.getJSONObject(i).getString("tag"));
					  if(!_dataList.getJSONObject(i).isNull("category_name"))rm.set_category_name(  _dataList.getJSONObject(i).getString("category_name"));
					  if(!_dataList.getJSONObject(i).isNull("category_code"))rm.set_category_code(  _dataList.getJSONObject(i).getString("category_code"));
					  if(!_dataList.getJSONObject(i).isNull("category_image"))rm.set_category_image(  _dataList.getJSONObject(i).getString("category_image"));
					  if(!_dataList.getJSONObject(i).isNull("new_yn"))rm.set_new_yn(_dataList.getJSONObject(i).getString("new_yn"));
					  if(!_dataList.getJSONObject(i).isNull("package_name"))rm.set_package_name(  _dataList.getJSONObject(i).getString("package_name"));
					 
					  responseModelList.add(rm); /// list에 ResponseModel 정보 add
				}
			}
			
			
			
			
			break;
			
		case ParseMode.ISUSER:
			
			JSONObject js2 = new JSONObject(JSObjString);
			rm = new ResponseModel();
			
			if(!js2.isNull("user_yn")) rm.set_user_yn(js2.getString("user_yn"));
			if(!js2.isNull("user_id")) rm.set_user_id(js2.getString("user_id"));
			if(!js2.isNull("point")) rm.set_point(js2.getString("point"));
			if(!js2.isNull("result")) rm.set_result(js2.getString("result"));
			
			
			
			responseModelList.add(rm); // list에 ResponseModel 정보 add
			break;
			
		case ParseMode.ISPAY:
			
			JSONObject js3 = new JSONObject(JSObjString);
			rm = new ResponseModel();
			
			if(!js3.isNull("pay_yn")) rm.set_pay_yn(js3.getString("pay_yn"));
			
			responseModelList.add(rm); // list에 ResponseModel 정보 add
			break;
			
		case ParseMode.PAY:
			
			JSONObject js4 = new JSONObject(JSObjString);
			rm = new ResponseModel();
			
			if(!js4.isNull("result")) rm.set_result(js4.getString("result"));
			
			responseModelList.add(rm); // list에 ResponseModel 정보 add
			
			break;
			
		// PAY and PAYLOG read the same single "result" key, so the two codes give identical
		// results.
		case ParseMode.PAYLOG:
			
			JSONObject js5 = new JSONObject(JSObjString);
			rm = new ResponseModel();
			
			if(!js5.isNull("result")) rm.set_result(js5.getString("result"));
			
			responseModelList.add(rm); // list에 ResponseModel 정보 add
			break;
		}
	}
}

/*
 * Carries one record of string values through plain getter and setter pairs, with no logic,
 * validation or conversion between them. Every field is a String, including ones that read as
 * counts, prices, dates or yes/no flags, so a caller that needs a number, date or boolean must
 * parse the text itself. Fields stay null until their setter is called, and each setter just
 * replaces the stored value, so an unset field and a field set to null look the same to a reader.
 */
package kr.co.velrotor.app.alrimee.bean;

public class ResponseModel {
	/**
	 * Kept as text like every other field; the class never inspects it, so what counts as success
	 * is left to the code that reads it.
	 */
	private String _result;
	private String _id;
	private String _album_eng;
	private String _ptitle;
	private String _ptitle_eng;
	private String _album;
	private String _album_photo;
	private String _link_url;
	private String _psinger;
	private String _psinger_eng;
	private String _pfile_download;
	private String _pfile_sample;
	private String _reg_date;
	private String _tag;
	private String _category_code;
	private String _category_name;
	private String _category_image;
	/**
	 * A count held as text; parse it before comparing, since string order puts "10" before "9".
	 */
	private String _hit;
	/**
	 * This and the other _yn fields are plain strings, not booleans; the class sets no default, so
	 * a reader must handle null as well as whatever values are stored.
	 */
	private String _end_yn;
	private String _user_yn;
	private String _user_id;
	private String _point;
	private String _sample_url;
	private String _download_url;
	private String _pay_yn;
	/**
	 * Price and _point are text too; adding them needs parsing first, since "100" + "50"
	 * concatenates to "10050".
	 */
	private String _price;
	private String _down_type;
	/**
	 * Total count as text; reading it before set_total_count gives null, not zero.
	 */
	private String _total_count;
	private String _new_yn;
	private String _package_name;
	
    /**
     * Accessor names keep the leading underscore of each field, so a field _x is read by get_x and
     * written by set_x.
     */
    public String get_total_count() {
		return _total_count;
	}

	public void set_total_count(String _total_count) {
		this._total_count = _total_count;
	}
	
	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String get_ptitle() {
		return _ptitle;
	}

	public void set_ptitle(String _ptitle) {
		this._ptitle = _ptitle;
	}

	public String get_psinger() {
		return _psinger;
	}

	public void set_psinger(String _psinger) {
		this._psinger = _psinger;
	}

	public String get_pfile_sample() {
		return _pfile_sample;
	}

	public void set_pfile_sample(String _pfile_sample) {
		this._pfile_sample = _pfile_sample;
	}

	public String get_pfile_download() {
		return _pfile_download;
	}

	public void set_pfile_download(String _pfile_download) {
		this._pfile_download = _pfile_download;
	}

	public String get_sample_url() {
		return _sample_url;
	}

	public void set_sample_url(String _sample_url) {
		this._sample_url = _sample_url;
	}

	public String get_download_url() {
		return _download_url;
	}

	public void set_download_url(String _download_url) {
		this._download_url = _download_url;
	}

	public String get_hit() {
		return _hit;
	}

	public void set_hit(String _hit) {
		this._hit = _hit;
	}

	public String get_reg_date() {
		return _reg_date;
	}

	public void set_reg_date(String _reg_date) {
		this._reg_date = _reg_date;
	}

	public String get_end_yn() {
		return _end_yn;
	}

	public void set_end_yn(String _end_yn) {
		this._end_yn = _end_yn;
	}

	public String get_user_yn() {
		return _user_yn;
	}

	public void set_user_yn(String _user_yn) {
		this._user_yn = _user_yn;
	}

	public String get_user_id() {
		return _user_id;
	}

	public void set_user_id(String _user_id) {
		this._user_id = _user_id;
	}

	public String get_point() {
		return _point;
	}

	public void set_point(String _point) {
		this._point = _point;
	}
	
	public String get_result() {
		return _result;
	}

	public String get_pay_yn() {
		return _pay_yn;
	}

	public void set_pay_yn(String _pay_yn) {
		this._pay_yn = _pay_yn;
	}

	public void set_result(String _result) {
		this._result = _result;
	}

	public String get_price() {
		return _price;
	}

	public void set_price(String _price) {
		this._price = _price;
	}

	public String get_down_type() {
		return _down_type;
	}

	public void set_down_type(String _down_type) {
		this._down_type = _down_type;
	}

	public String get_album() {
		return _album;
	}

	public void set_album(String _album) {
		this._album = _album;
	}
	
	public void set_category_code(String _category_code) {
		this._category_code = _category_code;
	}

	public String get_category_code() {
		return _category_code;
	}

	public String get_album_photo() {
		return _album_photo;
	}

	public void set_album_photo(String _album_photo) {
		this._album_photo = _album_photo;
	}

	public String get_link_url() {
		return _link_url;
	}

	public void set_link_url(String _link_url) {
		this._link_url = _link_url;
	}

	public String get_ptitle_eng() {
		return _ptitle_eng;
	}

	public void set_ptitle_eng(String _ptitle_eng) {
		this._ptitle_eng = _ptitle_eng;
	}

	public String get_psinger_eng() {
		return _psinger_eng;
	}

	public void set_psinger_eng(String _psinger_eng) {
		this._psinger_eng = _psinger_eng;
	}

	public String get_album_eng() {
		return _album_eng;
	}

	public void set_album_eng(String _album_eng) {
		this._album_eng = _album_eng;
	}

	public String get_tag() {
		return _tag;
	}

	public void set_tag(String _tag) {
		this._tag = _tag;
	}

	public String get_category_name() {
		return _category_name;
	}

	public void set_category_name(String _category_name) {
		this._category_name = _category_name;
	}

	public String get_category_image() {
		return _category_image;
	}

	public void set_category_image(String _category_image) {
		this._category_image = _category_image;
	}

	public String get_new_yn() {
		return _new_yn;
	}

	public void set_new_yn(String _new_yn) {
		this._new_yn = _new_yn;
	}

	public String get_package_name() {
		return _package_name;
	}

	public void set_package_name(String _package_name) {
		this._package_name = _package_name;
	}
	
}

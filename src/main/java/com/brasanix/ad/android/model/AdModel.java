/*
 * Holds one ad's fields as a serializable bean with a getter and setter for each. Nothing is
 * validated or derived, so every value is exactly what was set.
 */
package com.brasanix.ad.android.model;

/**
 * One ad of a position, as returned by haveAd.do/getAd.do. ak and uid are stamped on the first
 * ad of a group just before it is shown; rs carries the answer code of haveAd.do.
 */
public class AdModel extends BaseModel {

	/**
	 * Kept fixed so serialized instances stay readable after fields are added, as long as the
	 * existing fields keep their names and types.
	 */
	private static final long serialVersionUID = 1L;

	/** ad id (aid) */
	private int id;
	/** display type 1-9 */
	private int dt;
	/** ad type */
	private int at;
	/** click action: 1 download page, 2 web page, 3 dial */
	private int gt;
	/** image url */
	private String pu;
	/** text */
	private String tx;
	/**
	 * Stored as given, with no format check, and null until set.
	 */
	private String url;
	private String tel;
	private String du;
	/** position code */
	private int po;
	private int rs;
	/** app key */
	private String ak;
	/** user id */
	private long uid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDt() {
		return dt;
	}

	public void setDt(int dt) {
		this.dt = dt;
	}

	public int getAt() {
		return at;
	}

	public void setAt(int at) {
		this.at = at;
	}

	public int getGt() {
		return gt;
	}

	public void setGt(int gt) {
		this.gt = gt;
	}

	public String getPu() {
		return pu;
	}

	public void setPu(String pu) {
		this.pu = pu;
	}

	public String getTx() {
		return tx;
	}

	public void setTx(String tx) {
		this.tx = tx;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getDu() {
		return du;
	}

	public void setDu(String du) {
		this.du = du;
	}

	public int getPo() {
		return po;
	}

	public void setPo(int po) {
		this.po = po;
	}

	public int getRs() {
		return rs;
	}

	public void setRs(int rs) {
		this.rs = rs;
	}

	public String getAk() {
		return ak;
	}

	public void setAk(String ak) {
		this.ak = ak;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

}

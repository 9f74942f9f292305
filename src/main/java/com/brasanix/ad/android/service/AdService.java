/*
 * Declares the operations for ad downloads: keeping records in the download, downloaded and
 * finished tables, then fetching ads, checking whether ads exist, and building a link for a given
 * app key, positions and user.
 */
package com.brasanix.ad.android.service;

import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.model.ApkInfoModel;

import java.util.List;

public interface AdService {

	public boolean saveAdDLApkModel(AdApkModel adApkModel);
	/**
	 * Changes a download record's status by package name, not by row id.
	 */
	public boolean updateAdDLApkModel(String apkPackName, int status);
	public boolean activeAd(AdApkModel adApkModel, boolean haveSend);
	public AdApkModel getAdDLApkModel(String packageName);
	public ApkInfoModel getApkInfoModel(String query);
	public boolean deleteAdDLApkModel(String packageName);
	public List<AdApkModel> getAdDLedApkList();
	public boolean saveAdDLedApkModel(AdApkModel adApkModel);
	/**
	 * Downloaded and finished records are deleted by row id, while download records are deleted by
	 * package name.
	 */
	public boolean deleteAdDLedApkModel(int id);
	public List<AdApkModel> getAdDLFinishApkList();
	public boolean saveAdDLFinishApkModel(AdApkModel adApkModel);
	public boolean deleteAdDLFinishApkModel(int id);
	public void resetAd(String appKey);
	public boolean checkAdDLLoading();
	public boolean deleteAdDLApkList();
	public boolean downloadAd(AdApkModel adApkModel, boolean haveSend);
	public List<AdModel> getAd(String appKey, List<Integer> positions, String keyWord, long userId);
	public List<AdModel> haveAd(List<Integer> positions, String appKey, long userId);
	/**
	 * Builds the link for a single ad from app key, position, ad id and user id.
	 */
	public String createGotoUrl(String appKey, int position, int adId, long userId);
}

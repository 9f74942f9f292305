/*
 * Shows a list of email strings for the register and login screens, one text row per string. Each
 * row holds a single text view kept in a holder. The list can be replaced through
 * setEmailSections, and the adapter reads whatever list it currently holds.
 */
package com.brasanix.gallery.android.ui.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brasanix.gallery.android.ui.activity.adapter.holder.RegLoginAdapterHolder;
import com.brasanix.gallery.android.ui.widget.MCTextView;
import com.brasanix.gallery.android.util.MCGalleryResource;

import java.util.ArrayList;

/**
 * 注册登陆email适配器
 */
public class RegLoginListAdapter extends BaseAdapter {

	private ArrayList<String> emailSections;
	private LayoutInflater inflater;
	private MCGalleryResource resource;
	
	public ArrayList<String> getEmailSections() {
		return emailSections;
	}

	public void setEmailSections(ArrayList<String> emailSections) {
		this.emailSections = emailSections;
	}

	public RegLoginListAdapter(Context ctx,ArrayList<String> emailSections,MCGalleryResource resource) {
		this.emailSections = emailSections;
		inflater = LayoutInflater.from(ctx);
		this.resource = resource;
	}
	
	@Override
	public int getCount() {
		// Assumes the list is non-null, since size is called on it directly.
		return emailSections.size();
	}

	@Override
	public Object getItem(int position) {
		return emailSections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String emailSection = emailSections.get(position);
		RegLoginAdapterHolder holder;
		// Position 0 always gets a newly inflated row, even when a recycled view is offered. Every
		// other position reuses the offered view and assumes its tag is a RegLoginAdapterHolder.
		if(convertView == null || position == 0) {
			
			convertView = inflater.inflate(resource.getLayoutId("mc_gallery_user_register_login_item"),null);
			holder = new RegLoginAdapterHolder();
			initLoginAndRegisterListAdapter(convertView,holder);
			convertView.setTag(holder);
		}else {
			holder = (RegLoginAdapterHolder)convertView.getTag();
		}
		// The text is set on every call, so a reused row shows the email for this position.
		initEmailSections(holder,emailSection);
		return convertView;
	}
	
	private void initLoginAndRegisterListAdapter(View convertView, RegLoginAdapterHolder holder) {
		holder.setMcForumEmailSelectionText((MCTextView) convertView.
				findViewById(resource.getViewId("mc_gallery_user_email_selection_text")));
	}
	
	private void initEmailSections(RegLoginAdapterHolder holder,String emailSection) {
		holder.getMcForumEmailSelectionText().setText(emailSection);
	}
	
}

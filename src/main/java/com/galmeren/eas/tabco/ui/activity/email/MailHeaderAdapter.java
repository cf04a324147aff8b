/*
 * Holds prebuilt mail row views in the order they are added and serves them to a list. Each
 * position maps to the view stored at that index, its item id is the position itself, and getView
 * hands back that stored row rather than building or reusing one.
 */
package com.galmeren.eas.tabco.ui.activity.email;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class MailHeaderAdapter extends BaseAdapter{
	private ArrayList<MailHeaderView> mailHdrList = new ArrayList<MailHeaderView>();
	
    public MailHeaderAdapter(Context context) {
    }

    public int getCount() {
        return mailHdrList.size();
    }
    
    public Object getItem(int position) {
        return mailHdrList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	return mailHdrList.get(position);
    }
    
    public void add(MailHeaderView itmv) 
    {
    	mailHdrList.add(itmv);
    }
}

/*
 * Builds a menu tile: a 60 by 60 icon centered in the layout with a bold white caption of size 12
 * below it. The four-argument constructor creates both children. setIcon and setTitile then swap
 * the image and caption in place, so an adapter can reuse a tile.
 */
package com.galmeren.eas.tabco.ui.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

public class IconTextMenuView extends RelativeLayout implements View.OnClickListener {

	final int BASE_ID_VALUE = 1000;

	private ImageView menuIcon = null;
	private TextView menuText = null;

	public IconTextMenuView(Context context) {
		this(context, "notset", 0, 0);
	}

	public IconTextMenuView(Context context, String iconText, int x, int imageRes) {
		super(context);
		
		// icon
		menuIcon = new ImageView(context);
		menuIcon.setImageResource(imageRes);
		// The icon gets id x + 1000 so the caption's BELOW rule can point at it without clashing
		// with the tile's own id x; for x = 2 the icon is 1002.
		menuIcon.setId(x + BASE_ID_VALUE);
		// caption
		menuText  = new TextView(context);
		menuText.setText(iconText);
		menuText.setGravity(Gravity.CENTER);
		menuText.setTextSize(12);
		menuText.setTextColor(0xffffffff);
		menuText.setTypeface(Typeface.create("Tahoma", Typeface.BOLD));
		//layout
		// icon
		RelativeLayout.LayoutParams paramsIcon = new RelativeLayout.LayoutParams(
				60,60);
		paramsIcon.topMargin = 5;
		paramsIcon.bottomMargin = 5;
		paramsIcon.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(menuIcon, paramsIcon);
		
		//text
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = 15;
		params.addRule(RelativeLayout.BELOW, x + BASE_ID_VALUE);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		this.addView(menuText, params);
		
		
		this.setGravity(Gravity.CENTER);
		this.setId(x);
		this.setGravity(Gravity.CENTER);
	}
	
	/**
	 * Creates no icon or caption, so setIcon and setTitile need a tile built by the four-argument
	 * constructor.
	 */
	public IconTextMenuView(Context context, AttributeSet attrs, Map inflateParams) {
		super(context, attrs);
	}
	
	public void setIcon(int imgId) {
		
		this.menuIcon.setImageResource(imgId);
		
	}
	public void setTitile(String words) {
		
		menuText.setText(words);
	}

	@Override
	public void onClick(View v) {
	}

}

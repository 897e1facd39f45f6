/*
 * Lists countries grouped by first letter: each row is one CountryList, showing the letter and a
 * vertical container filled with one child view per country in that group. When the adapter runs
 * inside GetCountryCodeActivity, tapping a country returns its code and image to the caller and
 * closes that screen. Row views are reused through a tag-held holder, while the country children
 * are rebuilt on every bind.
 */
package com.belvilor.android.firebull.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.content.CountryCodeContent;
import com.belvilor.android.firebull.ui.GetCountryCodeActivity;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.framework.utils.CommonUtil;

import java.util.List;

public class CountryCodeAdapter extends AbsListAdapter<CountryCodeContent.CountryList> {

	/**
	 * Overwritten on each getView call, so it only points at the holder of the row bound last.
	 */
	public ViewHold mViewHolder;

	public CountryCodeAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CountryCodeContent.CountryList countryList = mList.get(position);
		if (convertView == null) {
			mViewHolder = new ViewHold();
			convertView = mInflater.inflate(R.layout.include_country_item, null);
			mViewHolder.mFirstChar = (TextView)convertView.findViewById(R.id.tv_country_first_char);
			mViewHolder.mCountry = (LinearLayout)convertView.findViewById(R.id.ll_country_layout);
			convertView.setTag(mViewHolder);
		}else {
			mViewHolder = (ViewHold)convertView.getTag();
		}
		if (countryList != null) {
			mViewHolder.mFirstChar.setText(countryList.firstChar);
			List<CountryCodeContent.CountryInfo> countrys = countryList.countrys;
			if (!CommonUtil.isEmpty(countrys)) {
				// The group is filled only when the first country's letter matches the row's
				// letter.
				if (countryList.firstChar.equals(countrys.get(0).firstChar)) {
					// Drops the children from the row's previous use before adding this group's
					// countries.
					mViewHolder.mCountry.removeAllViews();
					for (final CountryCodeContent.CountryInfo info : countrys) {
						if (info.firstChar.equals(countryList.firstChar)) {
							View view = mInflater.inflate(R.layout.include_country_list_item, null);
							TextView countryName = (TextView)view.findViewById(R.id.tv_country_name);
							final TextView countryCode = (TextView)view.findViewById(R.id.tv_country_code);
							view.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// In any other host context the tap does nothing.
									if( mContext instanceof GetCountryCodeActivity){
										Intent intent = new Intent();
										// The result carries the code under "countryCode" and the
										// image under "countryLogo", sent with result code 0.
										intent.putExtra("countryCode", info.code);
										intent.putExtra("countryLogo", info.image);
										((GetCountryCodeActivity)mContext).setResult(0, intent);
										((GetCountryCodeActivity)mContext).finish();
									}
								}
							});
							// A BaseActivity host shows the Chinese name; any other context shows
							// the englist field.
							boolean fromBaseActivity = mContext instanceof BaseActivity;
							countryName.setText(fromBaseActivity ? info.chinese : info.englist);
							countryCode.setText(info.code);
							
							mViewHolder.mCountry.addView(view);
						}
						
					}
				}
			}
		}
		
		return convertView;
	}
	
	class ViewHold{
		public TextView mFirstChar;
		public LinearLayout mCountry;

		public ViewHold() {}
	}
}

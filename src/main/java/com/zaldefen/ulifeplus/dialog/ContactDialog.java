/*
 * Shows contact details as a DialogBase fragment. It underlines and colours the Facebook and
 * website URL texts blue and underlines the Facebook label. When the R.bool flag is true, it hides
 * the website lines and moves the content text down. The back button dismisses it.
 */
package com.zaldefen.ulifeplus.dialog;

import android.zaldefen.view.ViewsUtils;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.DialogBase;

public class ContactDialog<T extends ActivityBase> extends DialogBase<T> implements View.OnClickListener {

	/**
	 * Arguments are set before show, so the Bundle is restored when the fragment is re-created.
	 */
	public static <T extends ActivityBase> ContactDialog<T> show(T activity, Bundle args) {
		ContactDialog<T> m;
		m = new ContactDialog<T>();
		m.setArguments(args);
		m.show(activity.getSupportFragmentManager(), ContactDialog.class.getSimpleName());
		return m;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		boolean is_zaldefen_app = getResources().getBoolean(R.bool.is_zaldefen_app);

		view.findViewById(R.id.btn_backspace).setOnClickListener(this);

		TextView txt_fb_url = (TextView) view.findViewById(R.id.tv_contact_facebook_url);
		TextView txt_web_url = (TextView) view.findViewById(R.id.tv_contact_website_url);

		// setFlags replaces all paint flags with just the underline, so anti-aliasing has to be
		// switched back on right after.
		txt_fb_url.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txt_fb_url.getPaint().setAntiAlias(true);
		txt_fb_url.setTextColor(Color.BLUE);

		txt_web_url.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txt_web_url.getPaint().setAntiAlias(true);
		txt_web_url.setTextColor(Color.BLUE);

		// Zaldefen builds hide the website line and its label and give the content text a top margin
		// instead.
		if (is_zaldefen_app) {

			// FIXME 修改间距
			TextView txt_content = (TextView) view.findViewById(R.id.tv_contact_content);
			// The cast assumes the content text's parent is a RelativeLayout; the margin is set
			// before the first layout, so it takes effect without a relayout.
			ViewGroup.MarginLayoutParams margin = (RelativeLayout.LayoutParams) txt_content.getLayoutParams();
			margin.topMargin = getResources().getDimensionPixelSize(R.dimen._16dip);

			// FIXME 去掉官网网址
			txt_web_url.setVisibility(View.GONE);
			view.findViewById(R.id.tv_contact_website_lable).setVisibility(View.GONE);
		}

		TextView facebook_lable = (TextView) view.findViewById(R.id.tv_contact_facebook_lable);
		// Only the Facebook label gets an underline.
		facebook_lable.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		facebook_lable.getPaint().setAntiAlias(true);
	}

	private void setText(View buttonToast, int txt_res) {
		((TextView) buttonToast).setText(txt_res);
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener, so no other ids reach here.
		switch (v.getId()) {
		case R.id.btn_backspace:
			dismiss();
			break;
		}
	}

	@Override
	protected @LayoutRes int getLayoutResource() {
		return R.layout.dialog_contact;
	}
}

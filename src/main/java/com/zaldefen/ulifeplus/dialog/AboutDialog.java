/*
 * Shows the about screen as a DialogBase fragment, sizes the logo from the screen's real size, and
 * closes when the back button is pressed. When the R.bool flag is false, the app name and URL
 * lines are hidden and the logo becomes a wide banner instead of a square.
 */
package com.zaldefen.ulifeplus.dialog;

import android.zaldefen.view.ViewsUtils;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.DialogBase;

public class AboutDialog<T extends ActivityBase> extends DialogBase<T> implements View.OnClickListener {

	public static <T extends ActivityBase> AboutDialog<T> show(T activity, Bundle args) {
		AboutDialog<T> m = newInstance(args);
		m.show(activity.getSupportFragmentManager(), ConfirmDialog.class.getSimpleName());
		return m;
	}

	/**
	 * Arguments go through setArguments, so the Bundle is restored when the fragment is
	 * re-created.
	 */
	public static <T extends ActivityBase> AboutDialog<T> newInstance(Bundle args) {
		AboutDialog<T> f = new AboutDialog<>();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final Point p = ViewsUtils.getRealSize(getBaseActivity());
		int imgH, imgW;

		boolean is_zaldefen_app = getResources().getBoolean(R.bool.is_zaldefen_app);
		if (is_zaldefen_app) {
			// Square logo at half the shorter side, e.g. 1080x1920 gives 540x540.
			imgH = imgW = Math.min(p.x, p.y) / 2;
		} else {
			// FIXME 去掉官网网址
			view.findViewById(R.id.txt_app_name).setVisibility(View.GONE);
			view.findViewById(R.id.txt_app_url).setVisibility(View.GONE);

			// Banner with a 300:90 ratio: on 1080x1920, width 1080*3/4 = 810 and height 90*810/300
			// = 243.
			imgW = Math.min(p.x, p.y) * 3 / 4;
			imgH = 90 * imgW / 300;
		}

		ImageView img_logo = (ImageView) view.findViewById(R.id.img_app_logo);
		// The existing params are changed in place in onViewCreated, before the first layout pass,
		// so no requestLayout is needed.
		ViewGroup.LayoutParams vp = img_logo.getLayoutParams();
		vp.height = imgH;
		vp.width = imgW;

		img_logo.setImageResource(R.drawable.app_logo_1);

		view.findViewById(R.id.btn_backspace).setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected @LayoutRes int getLayoutResource() {
		return R.layout.dialog_about;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		// Clicks that arrive while the host is finishing are ignored.
		if (isFinishing())
			return;

		switch (v.getId()) {
		case R.id.btn_backspace:
			dismiss();
			break;
		}
	}
}

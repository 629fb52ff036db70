/*
 * Presents the first setup screen: a brand-dependent banner image sized to the screen and buttons
 * for the install methods. Each method button stores its page in the shared setup state and opens
 * SetupStep2Dialog with the resulting arguments before this dialog is dismissed, while the back
 * button only dismisses it. The static show method starts the flow with just the user name; the
 * base class fills the rest from defaults and the current Wi-Fi.
 */
package com.zaldefen.ulifeplus.dialog.setup;

import android.zaldefen.view.MarqueeTextView;
import android.zaldefen.view.ViewsUtils;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;

public class SetupStep1Dialog<T extends ActivityBase> extends SetupDialogBase<T> implements View.OnClickListener {
	private MarqueeTextView mTittleTxt;

	@Override
	protected int getStatusBarColor() {
		return getResources().getColor(R.color._d6cecc);
	}

	@Override
	@LayoutRes
	protected int getLayoutResource() {
		return R.layout.dialog_setup01;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final boolean isZaldefenApp = getResources().getBoolean(R.bool.is_zaldefen_app);
		final boolean isNetci = getResources().getBoolean(R.bool.is_netciti);
		final boolean is_RCA = getResources().getBoolean(R.bool.is_RCA);
		Point realSize = ViewsUtils.getRealSize(getContext());
		// The smaller screen dimension is used so the image height follows the portrait width even
		// in landscape.
		int width = Math.min(realSize.x, realSize.y);
		final ImageView img = (ImageView) view.findViewById(R.id.img_setup01);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img.getLayoutParams();

		// Height keeps the image's aspect ratio; for a 1080-pixel width the first two branches
		// give 1080*484/720 = 726 and the last gives 1080*792/1187 = 720 after integer division.
		if (isZaldefenApp) {
			lp.height = width * 484 / 720;
			Glide.with(getBaseActivity()).load(R.drawable.install_setup01_zaldefen).into(img);
		} else if (is_RCA) {
			lp.height = width * 484 / 720;
			Glide.with(getBaseActivity()).load(R.drawable.def_device_item_bg).into(img);
		} else {// Idex
			lp.height = width * 792 / 1187;
			Glide.with(getBaseActivity()).load(R.drawable.install_setup01_idexnext).into(img);
		}
		view.findViewById(R.id.btn_setup01_install).setOnClickListener(this);
		view.findViewById(R.id.btn_setup01_quickinstall).setOnClickListener(this);
		view.findViewById(R.id.btn_setup01_install_lan).setOnClickListener(this);
		view.findViewById(R.id.btn_setup01_scan_code).setOnClickListener(this);
		view.findViewById(R.id.btn_backspace).setOnClickListener(this);

		AppLocal appLocal = (AppLocal) getBaseActivity().getApplication();
		// For apps launched this way the quick install button and its icon are hidden, so that
		// page cannot be chosen here.
		if (appLocal.isFromElife()) {
			view.findViewById(R.id.img_setup01_icon02).setVisibility(View.GONE);
			view.findViewById(R.id.btn_setup01_quickinstall).setVisibility(View.GONE);
		}

		mTittleTxt = (MarqueeTextView) view.findViewById(R.id.txt_device_info);
		mTittleTxt.setText(R.string.setup01_title);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("extra_user", mUser);
		super.onSaveInstanceState(outState);
	}

	/** 显示 */
	public static <E extends ActivityBase> SetupStep1Dialog<E> show(E activity, String user) {
		Bundle args = new Bundle();
		args.putString("extra_user", user);
		SetupStep1Dialog<E> dialog = new SetupStep1Dialog<E>();
		dialog.setArguments(args);
		// The tag is the class's simple name, so the fragment can be looked up by it in the
		// activity's fragment manager.
		dialog.show(activity.getSupportFragmentManager(), SetupStep1Dialog.class.getSimpleName());
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setup01_install:
			// The next dialog is shown before this one is dismissed, and getArgsAndUpdatePage also
			// sets mPage here, so the arguments carry the chosen page.
			SetupStep2Dialog.show(getBaseActivity(), getArgsAndUpdatePage(PAGE_NORMAL_INSTALL));
			dismissDelayed();
			break;
		case R.id.btn_setup01_install_lan:
			SetupStep2Dialog.show(getBaseActivity(), getArgsAndUpdatePage(PAGE_LAN_INSTALL));
			dismissDelayed();
			break;
		case R.id.btn_setup01_quickinstall:
			SetupStep2Dialog.show(getBaseActivity(), getArgsAndUpdatePage(PAGE_QUICK_INSTALL));
			dismissDelayed();
			break;
		case R.id.btn_setup01_scan_code:
			SetupStep2Dialog.show(getBaseActivity(), getArgsAndUpdatePage(PAGE_AMBARLLELLA_INSTALL));
			dismissDelayed();
			break;
		case R.id.btn_backspace:
			dismiss();
			break;
		}
	}

}

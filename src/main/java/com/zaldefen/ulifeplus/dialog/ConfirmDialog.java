/*
 * A yes/no dialog that tells an OnConfirmDlgResultListener which button was pressed, handing back
 * the same Bundle it was created with so the caller can tell which confirmation it was. The
 * listener comes from show(..., listener) or, if none was given, from the host activity when that
 * implements the interface. Either button dismisses the dialog before the listener is called.
 */
package com.zaldefen.ulifeplus.dialog;

import android.zaldefen.dbg.dbg;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.DialogBase;

public class ConfirmDialog<T extends ActivityBase> extends DialogBase<T> {

	public static interface OnConfirmDlgResultListener {
		void onConfirmDialogYes(Bundle args);

		void onConfirmDialogNo(Bundle args);
	}

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The keyboard is hidden before dismissing, so it does not stay open over the
			// activity.
			getBaseActivity().hideSoftInput();

			switch (v.getId()) {
			case R.id.btn_dlg_confirm:
				dismiss();

				if (mOnConfirmDlgResultListener != null) {
					mOnConfirmDlgResultListener.onConfirmDialogYes(getArguments());
				}

				break;
			case R.id.btn_dlg_cancel:
				dismiss();

				if (mOnConfirmDlgResultListener != null) {
					mOnConfirmDlgResultListener.onConfirmDialogNo(getArguments());
				}

				break;
			}
		}
	};

	/**
	 * Kept only in a field, not in the arguments, so after the fragment is re-created it is null
	 * until onActivityCreated falls back to the activity.
	 */
	private OnConfirmDlgResultListener mOnConfirmDlgResultListener;

	public static <T extends ActivityBase> ConfirmDialog<T> show(T activity, Bundle args) {
		// With no listener, results go to the host activity if it implements the interface.
		return show(activity, args, null);
	}

	public static <T extends ActivityBase> ConfirmDialog<T> show(T activity, Bundle args,
			OnConfirmDlgResultListener onConfirmDlgResultListener) {
		ConfirmDialog<T> m = newInstance(args);
		m.mOnConfirmDlgResultListener = onConfirmDlgResultListener;
		m.show(activity.getSupportFragmentManager(), ConfirmDialog.class.getSimpleName());
		return m;
	}

	public static <T extends ActivityBase> ConfirmDialog<T> newInstance(Bundle args) {
		ConfirmDialog<T> f = new ConfirmDialog<>();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.btn_dlg_confirm).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.btn_dlg_cancel).setOnClickListener(mOnClickListener);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			if (mOnConfirmDlgResultListener == null) {
				// If the activity does not implement the interface, the cast throws; the exception
				// is logged, the listener stays null, and the buttons only dismiss.
				mOnConfirmDlgResultListener = (OnConfirmDlgResultListener) getBaseActivity();
			}
		} catch (Exception e) {
			e.printStackTrace();
			dbg.e(e);
		}
	}

	@Override
	public void onDestroy() {
		// Cleared so the destroyed dialog no longer holds the listener or the activity.
		mOnConfirmDlgResultListener = null;
		super.onDestroy();
	}

	@Override
	protected boolean resetWindowBackground() {
		return true;
	}

	@Override
	protected @LayoutRes int getLayoutResource() {
		return R.layout.dialog_confirm;
	}
}

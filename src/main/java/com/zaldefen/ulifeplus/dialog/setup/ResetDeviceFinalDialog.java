/*
 * Shows a confirmation dialog built from a fixed layout, with a done text and a cancel area, that
 * a touch outside does not close; cancel only dismisses it, while done dismisses it and then
 * notifies the callback registered through setOnDoneClickCallback, which must be set before the
 * user taps done.
 */
package com.zaldefen.ulifeplus.dialog.setup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.ulifeplus.R;

public class ResetDeviceFinalDialog extends Dialog implements View.OnClickListener{
	private OnDoneClickCallback mOnDoneClickCallback;
	private LinearLayout mCancel;
	private TextView mDone;

	public ResetDeviceFinalDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_reset_bg);
		setCanceledOnTouchOutside(false);
		setTitle(null);
		initView();
		initEvent();
	}

	private void initView() {
		mDone = (TextView) findViewById(R.id.tv_done);
		mCancel = (LinearLayout) findViewById(R.id.ll_cancel);
	}

	private void initEvent() {
		mDone.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_cancel:
				dismiss();
				break;
			// Without a registered callback a tap on done is ignored and the dialog stays open;
			// with one, the dialog is dismissed first and onYes runs afterwards.
			case R.id.tv_done:
				if (mOnDoneClickCallback != null) {
					dismiss();
					mOnDoneClickCallback.onYes();
				}
				break;
		}
	}

	public void setOnDoneClickCallback(OnDoneClickCallback onDoneClickCallback) {
		mOnDoneClickCallback = onDoneClickCallback;
	}

	public interface OnDoneClickCallback {
		void onYes();
	}
}

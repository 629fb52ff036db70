/*
 * A compound tile that inflates simple_multi_video_item into itself and exposes its video surface,
 * option button and two text views as public fields. Callers fill these in and wire them up. Each
 * constructor calls init, so the fields are set when construction returns.
 */
package android.zaldefen.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.uudom.view.VideoViewImpl;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.ulifeplus.R;

public class SimpleMultiVideoItem extends RelativeLayout {

    public VideoViewImpl mVideoView;
    public Button       mBtnOption;
    public TextView     mTxtName;
    public TextView     mTxtUid;

    public SimpleMultiVideoItem(Context context) {
        super(context);
        init(context, null);
    }

    public SimpleMultiVideoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SimpleMultiVideoItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SimpleMultiVideoItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Passing this as the root attaches the layout's children to this tile and returns the
        // tile itself, so the lookups below search only its own children.
        View view = LayoutInflater.from(context).inflate(R.layout.simple_multi_video_item, this);

        // If a child at one of these ids has another type, construction fails with
        // ClassCastException; an absent id leaves the field null.
        mVideoView = (VideoViewImpl) view.findViewById(R.id.videosurface);
        mBtnOption = (Button) view.findViewById(R.id.btn_viewport_opt);
        mTxtName = (TextView) view.findViewById(R.id.txt_dev_name);
        mTxtUid = (TextView) view.findViewById(R.id.txt_dev_uid);
    }

}

/*
 * Device card inflated from a layout: a 16:9 snapshot area with an offline overlay, a name, a hid
 * line, a status text, a divider and an optional info line. onMeasure sizes the snapshot, name and
 * hid from the available width and forces the card height to the snapshot plus the parts that are
 * visible. Setters fill the texts and toggle the optional parts, and loadSnapshot loads a cached
 * thumbnail file for a hid into the snapshot image through Glide.
 */
package android.zaldefen.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.utils.ThumbSignature;

public class DeviceItemView extends LinearLayout {
    /**
     * Filled in init from ViewsUtils.getRealSize; not read by the code here.
     */
    protected int mScreenWidth, mScreenHeight;
    /**
     * init overwrites these literals with the dimension resources in pixels; onMeasure reads
     * _3dip.
     */
    private int _3dip = 3, _12dip = 12, _24dip = 24;
    private TextView mTxtState, mTxtDevInfoTest;
    private RelativeLayout mRlayImage;
    private ImageView mImageView, mImageOffline, mImageSpliter;
    private MarqueeTextView mTxtName, mTxtHid;

    public DeviceItemView(Context context) {
        this(context, null);
    }

    public DeviceItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DeviceItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.widget_device_item, this);
        // Resolved in init so onMeasure can work in pixels.
        _3dip = getResources().getDimensionPixelSize(R.dimen._3dip);
        _12dip = getResources().getDimensionPixelSize(R.dimen._12dip);
        _24dip = getResources().getDimensionPixelSize(R.dimen._24dip);
        Point point = ViewsUtils.getRealSize(context);
        mScreenWidth = point.x;
        mScreenHeight = point.y;
        mTxtState = (TextView) findViewById(R.id.txt_dev_status);
        mRlayImage = (RelativeLayout) findViewById(R.id.lay_devlastshot);
        mImageView = (ImageView) findViewById(R.id.img_devlastshot);
        mImageOffline = (ImageView) findViewById(R.id.img_devlastshot_alpha);
        mTxtName = (MarqueeTextView) findViewById(R.id.txt_devname);
        mTxtHid = (MarqueeTextView) findViewById(R.id.txt_devuid);
        mImageSpliter = (ImageView) findViewById(R.id.img_devspliter);
        mTxtDevInfoTest = (TextView) findViewById(R.id.txt_dev_info_test);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int orientation = getResources().getConfiguration().orientation;
        int fullWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Snapshot width keeps a 3dip margin on each side; e.g. 1080 px with _3dip at 9 px gives
        // 1062.
        int width = fullWidth - _3dip - _3dip;
        int height = MeasureSpec.getSize(heightMeasureSpec);

        final LayoutParams layStatusParam = (LayoutParams) mTxtState.getLayoutParams();
        final LayoutParams layImageSpliterParam = (LayoutParams) mImageSpliter.getLayoutParams();
        final LayoutParams layImageParam = (LayoutParams) this.mRlayImage.getLayoutParams();
        final LayoutParams layInfoParam = (LayoutParams) findViewById(R.id.pnl_devionfo).getLayoutParams();
        final LayoutParams layNameParam = (LayoutParams) mTxtName.getLayoutParams();
        final LayoutParams layHidParam = (LayoutParams) mTxtHid.getLayoutParams();
        // 提前计算各个组件的高度
        layImageParam.width = width;
        // 按 16:9 比例计算图片高度
        layImageParam.height = (int) (width * 0.5625f);
        // Name gets two fifths and hid three fifths of the width, with integer division: 1062
        // gives 424 and 637.
        layNameParam.width = 2 * width / 5;
        layHidParam.width = 3 * width / 5;
        // Sums the snapshot, the info panel's layout height and three 3dip gaps; e.g. 597 + 120 +
        // 27 = 744. The info, status and divider params must hold exact pixel heights, since
        // MATCH_PARENT or WRAP_CONTENT would add a negative value.
        int imageHeight = layImageParam.height + layInfoParam.height + _3dip + _3dip + _3dip;
        // Status and divider heights count only while VISIBLE, so the visibility setters change
        // the card height on the next measure pass.
        if (mTxtState.getVisibility() == View.VISIBLE) {
            imageHeight += layStatusParam.height;
        }
        if (mImageSpliter.getVisibility() == View.VISIBLE) {
            imageHeight += layImageSpliterParam.height;
        }

        // 设置高度
        height = imageHeight;

        // Specs are rebuilt from the incoming ones with the computed sizes, so the card height
        // comes from the sum above rather than from the parent's size.
        widthMeasureSpec = ViewsUtils.makeMeasureSpec(widthMeasureSpec, fullWidth);
        heightMeasureSpec = ViewsUtils.makeMeasureSpec(heightMeasureSpec, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setDevInfo(String test) {
        // Null or empty text hides the info line with GONE; any other text shows it.
        if (TextUtils.isEmpty(test)) {
            mTxtDevInfoTest.setVisibility(View.GONE);
        } else {
            mTxtDevInfoTest.setText(test);
            mTxtDevInfoTest.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置名称
     *
     * @param name
     */
    public void setName(String name) {
        mTxtName.setText(name);
    }

    /**
     * 设置HID
     *
     * @param hid
     */
    public void setHid(String hid) {
        try {
            // Prefixes the dev_id_sp string to the hid; if the lookup throws, the bare hid is
            // shown. A null hid is appended as the text null.
            mTxtHid.setText(getResources().getString(R.string.dev_id_sp) + hid);
        } catch (Exception e) {
            mTxtHid.setText(hid);
        }
    }

    /**
     * 设置状态，这里直接传入状态字符串
     *
     * @param status
     */
    public void setStateRes(@StringRes int status) {
        mTxtState.setText(status);
    }

    public void setState(int state) {
        // Maps the numeric state to a string through getStateRes.
        mTxtState.setText(getStateRes(state));
    }

    /**
     * 设置状态
     *
     * @param status 状态
     */
    @Deprecated
    public void setState(boolean status) {
        mTxtState.setText(status ? R.string.device_online : R.string.device_offline);
    }

    public void setState(String status) {
        mTxtState.setText(status);
    }

    /**
     * 加载缩略图
     *
     * @param hid
     */
    public void loadSnapshot(String hid) {
        // A null or empty hid returns without touching the image, so the previous snapshot stays
        // shown.
        if (TextUtils.isEmpty(hid)) {
            return;
        }
        // The hid and .jpg are appended directly to the thumb working dir, with no separator added
        // here.
        final String path = AppLocal.getWorkingDir("thumb").concat(hid).concat(".jpg");
        // ThumbSignature built from the path is the cache signature, so Glide keys its cache on it
        // as well as on the path; fitCenter scales inside the view and crossFade fades the new
        // image in.
        Glide.with(this.getContext()).load(path).signature(new ThumbSignature(path)).fitCenter().crossFade().into(mImageView);
    }

    /**
     * 设置离线图是否显示
     *
     * @param show 是否显示
     */
    public void setImageTransparency(boolean show) {
        setVisibility(mImageOffline, show);
    }

    /**
     * 设置分割线是否显示
     *
     * @param isTop
     */
    public void setSpliterVisibility(boolean isTop) {
        setVisibility(mImageSpliter, isTop);
    }

    /**
     * 设置状态是否显示
     *
     * @param show
     */
    public void setStateVisibility(boolean show) {
        setVisibility(mTxtState, show);
    }

    /**
     * True means VISIBLE and false means GONE; setVisibility is called only on a change, so an
     * INVISIBLE view passed false stays INVISIBLE.
     */
    private void setVisibility(View view, boolean visibility) {
        int state = view.getVisibility();
        if (visibility && state != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        } else if (!visibility && state == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @StringRes
    public static int getStateRes(int state) {
        int res = R.string.device_offline;
        switch (state) {
            case 32769:
                res = R.string.device_online;
                break;
            case 32770:
                res = R.string.device_session_retry;
                break;
            case 32771:
                res = R.string.device_session_waiting;
                break;
            case 32772:
                res = R.string.device_session_created;
                break;
            case 32773:
                res = R.string.device_channel_retry;
                break;
            case 32774:
                res = R.string.device_channel_waiting;
                break;
            case 32775:
                res = R.string.device_channel_created;
                break;
            case -32769:
                res = R.string.device_offline;
                break;
        }
        return res;
    }
}

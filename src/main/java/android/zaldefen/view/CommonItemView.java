/*
 * A settings-style row built from an inflated layout with a left icon, a name, a description, a
 * right-hand image and a switch. init reads XML attributes and passes them through the public
 * setters, ending with setType, which decides which of description, right image and switch are
 * shown and whether the row is clickable. The view always stays its own platform click listener:
 * setOnClickListener only stores an outside listener, and onClick forwards to it for the button
 * types alone. Switch changes are relayed to an OnCheckedChangeListener with the row as source.
 * Image-button rows can spin their right image for three seconds.
 */
package android.zaldefen.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaldefen.ulifeplus.R;

/**
 * Implements both listener interfaces so that row clicks and changes of the inner switch arrive
 * here first, before any outside listener.
 */
public class CommonItemView extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Row modes passed to setType and checked again in onClick; the XML attribute read in init
     * gives one of these ints, defaulting to TYPE_BUTTON.
     */
    public static final int TYPE_DESCRIPTION = 0;
    public static final int TYPE_DESCBTN = 1;
    public static final int TYPE_BUTTON = 2;
    public static final int TYPE_TOGGLE = 3;
    public static final int TYPE_SELECT = 4;
    public static final int TYPE_IMGBTN = 5;

    /**
     * When attrs is non-null, init replaces this with the attribute value, or with the
     * setting-arrow drawable if the attribute is absent.
     */
    private int mIconRight = R.drawable.arrows_right;
    private ImageView mImgIcon;
    private MarqueeTextView mTxtName, mTxtDesc;
    private SwitchButton mSwitchBtn;
    /**
     * Mode last applied by setType; onClick, startImageRotation and stopImageRotation all branch
     * on it.
     */
    private int mCurrentType = TYPE_BUTTON;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * Outside listener kept by setOnClickListener; the platform listener itself is always this
     * view.
     */
    private View.OnClickListener mExternalOnClickListener;

    /**
     * Non-null only between startImageRotation and the next stopImageRotation.
     */
    private AnimationSet mRotateAnimationSet;
    private ImageView mImgRight;

    public CommonItemView(Context context) {
        this(context, null);
    }

    public CommonItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommonItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.widget_common_item, this);
        mImgIcon = (ImageView) findViewById(R.id.img_item_icon);
        mImgRight = (ImageView) findViewById(R.id.img_item_arrow);
        mTxtName = (MarqueeTextView) findViewById(R.id.txt_item_name);
        mTxtDesc = (MarqueeTextView) findViewById(R.id.txt_item_desc);
        mSwitchBtn = (SwitchButton) findViewById(R.id.sb_item_toggle);

        mTxtName.setTextColor(getResources().getColor(R.color.btn_not_tf_confirm_text_color));

        CharSequence name = null, desc = null;
        boolean check = false;
        int icon = 0, type = TYPE_BUTTON;
        TypedArray typedArray;
        // Attributes are read by their index within the CommonItemView styleable; without attrs
        // the row gets null texts, no icon, unchecked and TYPE_BUTTON.
        if (attrs != null && (typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonItemView, 0, 0)) != null) {
            try {
                name = typedArray.getText(5);
                desc = typedArray.getText(2);
                check = typedArray.getBoolean(1, false);
                type = typedArray.getInt(8, TYPE_BUTTON);
                icon = typedArray.getResourceId(3, 0);
                mIconRight = typedArray.getResourceId(4, R.drawable.person_setting_arrow);
            } finally {
                typedArray.recycle();
            }
        }

        // Attached before setChecked below; no outside listener can be registered before the
        // constructor returns, so any relay during construction reaches a null listener.
        mSwitchBtn.setOnCheckedChangeListener(this);
        // 可点击
        setOnClickListener(this);
        setName(name);
        setDescription(desc);
        setIcon(icon);
        setIconRight(mIconRight);
        setChecked(check);
        // Must run after setOnClickListener, which marks the view clickable; otherwise a
        // TYPE_DESCRIPTION row set up from XML would stay clickable.
        setType(type);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置名称文本
     *
     * @param name
     */
    public void setName(@Nullable CharSequence name) {
        mTxtName.setText(name);
    }

    /**
     * The resource is resolved at once; an unknown id throws Resources.NotFoundException.
     */
    public void setName(@StringRes int nameRes) {
        mTxtName.setText(getResources().getString(nameRes));
    }

    /**
     * 设置描述文本
     *
     * @param desc
     */
    public void setDescription(@Nullable CharSequence desc) {
        mTxtDesc.setText(desc);
    }

    public void setDescription(@StringRes int descRes) {
        mTxtDesc.setText(getResources().getString(descRes));
    }

    /**
     * 获取名称文本
     *
     * @return
     */
    public String getName() {
        // Text set to null reads back as an empty string, since TextView stores null text as
        // empty.
        return mTxtName.getText().toString();
    }

    /**
     * 获取描述文本
     *
     * @return
     */
    public String getDescription() {
        return mTxtDesc.getText().toString();
    }

    /**
     * 设置菜单项目的图标
     *
     * @param drawableRes 菜单项目图标id
     * @description 设置菜单项目的图标
     */
    public void setIcon(@DrawableRes int drawableRes) {
        // Zero means no icon: a transparent background replaces any earlier icon. The icon is set
        // as background, not image source, so it is stretched to the view bounds.
        if (drawableRes == 0) {
            mImgIcon.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            mImgIcon.setBackgroundResource(drawableRes);
        }
    }

    /**
     * 设置右边图标
     *
     * @param drawableRes
     */
    public void setIconRight(@DrawableRes int drawableRes) {
        // The id is stored even when zero. Zero clears both background and image; any other id
        // changes only the image source, leaving an earlier background in place.
        mIconRight = drawableRes;
        if (drawableRes == 0) {
            mImgRight.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mImgRight.setImageDrawable(null);
        } else {
            mImgRight.setImageResource(drawableRes);
        }
    }

    public void setChecked(boolean checked, boolean animate) {
        mSwitchBtn.setChecked(checked, animate);
    }

    /**
     * 设置是否选中
     *
     * @param checked
     */
    public void setChecked(boolean checked) {
        // Always animates; the two-argument form lets the caller skip the animation.
        mSwitchBtn.setChecked(checked, true);
    }

    /**
     * 检测是否选中
     *
     * @return
     */
    public boolean isChecked() {
        return mSwitchBtn.isChecked();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.mOnCheckedChangeListener = listener;
    }

    public void setType(int type) {
        // A value matching no case is still stored, but leaves visibility and clickability as they
        // were, and onClick then forwards nothing.
        mCurrentType = type;
        switch (type) {
            case TYPE_DESCRIPTION:
                mTxtDesc.setVisibility(View.VISIBLE);
                mTxtDesc.setTextColor(getResources().getColor(R.color._999999));
                mTxtDesc.setBackgroundColor(getResources().getColor(R.color._00000000));
                mImgRight.setVisibility(View.GONE);
                mSwitchBtn.setVisibility(View.GONE);
                // Only this case turns off focusable-in-touch-mode; the other cases set clickable
                // and focusable back on but do not touch that flag.
                setClickable(false);
                setFocusable(false);
                setFocusableInTouchMode(false);
                break;
            case TYPE_BUTTON:
            case TYPE_IMGBTN:
            final int marginRight;
                // The right image width follows the type: 24dip for image buttons, 18dip for plain
                // buttons. The params object is changed in place, without setLayoutParams.
                if (TYPE_IMGBTN == type) {
                    marginRight = R.dimen._24dip;
                } else {
                    marginRight = R.dimen._18dip;
                }
                // 修改图标与描述之间距离, 注意: 修改图片的宽度
                final int marginDim = getResources().getDimensionPixelSize(marginRight);
                ViewGroup.LayoutParams params = mImgRight.getLayoutParams();
                params.width = marginDim;
                mTxtDesc.setVisibility(View.GONE);
                mImgRight.setVisibility(View.VISIBLE);
                mSwitchBtn.setVisibility(View.GONE);
                setClickable(true);
                setFocusable(true);
                break;
            //返回跟描述，反色显示
            case TYPE_DESCBTN:
                mTxtDesc.setVisibility(View.VISIBLE);
                mTxtDesc.setTextColor(getResources().getColor(R.color._ffffff));
                mTxtDesc.setBackgroundResource(R.drawable.shape_common_theme_nopadding);
                mImgRight.setVisibility(View.GONE);
                mSwitchBtn.setVisibility(View.GONE);
                setClickable(true);
                setFocusable(true);
                break;
            // TYPE_TOGGLE and TYPE_SELECT set up the same views; onClick also takes no action for
            // either, leaving toggling to the switch itself.
            case TYPE_TOGGLE:
                mTxtDesc.setVisibility(View.GONE);
                mImgRight.setVisibility(View.GONE);
                mSwitchBtn.setVisibility(View.VISIBLE);
                setClickable(true);
                setFocusable(true);
                break;
            case TYPE_SELECT:
                mTxtDesc.setVisibility(View.GONE);
                mImgRight.setVisibility(View.GONE);
                mSwitchBtn.setVisibility(View.VISIBLE);
                setClickable(true);
                setFocusable(true);
                break;
        }
    }

    /**
     * 开始图片
     */
    public void startImageRotation() {
        // Does nothing unless the row is TYPE_IMGBTN.
        if (TYPE_IMGBTN != mCurrentType) {
            return;
        }

        // One turn of 0 to 360 degrees about the image centre, since both pivots are half of the
        // view's own size, every 500 ms.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 第一个参数和第二个参数是旋转范围
        rotateAnimation.setRepeatMode(Animation.RESTART);// 表示动画重新开始
        rotateAnimation.setRepeatCount(Animation.INFINITE);// 无限重复
        rotateAnimation.setDuration(500);
        // Kept in a field so stopImageRotation can cancel it; false means the child keeps its own
        // interpolator.
        mRotateAnimationSet = new AnimationSet(false);//创建一组动画
        mRotateAnimationSet.setRepeatMode(Animation.RESTART);// 表示动画重新开始
        mRotateAnimationSet.setRepeatCount(Animation.INFINITE);
        mRotateAnimationSet.addAnimation(rotateAnimation); //给组合动画加入旋转动画
        mImgRight.startAnimation(mRotateAnimationSet);

        // Stops after 3000 ms, about six turns at 500 ms each. Each call posts its own stop, and a
        // stop posted by an earlier call still fires on schedule against whichever set is current
        // then.
        mImgRight.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopImageRotation();
            }
        }, 3000);
    }

    /**
     * 停止图片
     */
    public void stopImageRotation() {
        if (TYPE_IMGBTN != mCurrentType) {
            return;
        }

        // The null check covers a stop with no rotation running, such as the delayed stop after an
        // earlier manual stop.
        if (mRotateAnimationSet != null) {
            mRotateAnimationSet.reset();
            mRotateAnimationSet.setRepeatCount(0);
            mRotateAnimationSet.cancel();
        }
        mRotateAnimationSet = null;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Not storing this keeps init's setOnClickListener(this) from making onClick forward to
        // itself. Passing null clears the outside listener. Because the platform call marks the
        // view clickable, calling this on a TYPE_DESCRIPTION row makes it clickable again, though
        // onClick still ignores it.
        if (listener != this) {
            this.mExternalOnClickListener = listener;
        }
        super.setOnClickListener(this);
    }

    /**
     * 设置说明可见
     */
    public void setDescriptionShow() {
        // Shows the description without changing type, colour or clickability; a later setType may
        // hide it again.
        if (mTxtDesc != null) {
            mTxtDesc.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Forwards only for TYPE_DESCBTN, TYPE_BUTTON and TYPE_IMGBTN, and only when an outside
        // listener is set; the clicked view is passed on unchanged.
        switch (mCurrentType) {
            case TYPE_DESCRIPTION:
            case TYPE_SELECT:
                // 不可点击
                break;
            case TYPE_DESCBTN:
            case TYPE_BUTTON:
                // 如果为设置按钮的类型单独处理
                if (mExternalOnClickListener != null) {
                    mExternalOnClickListener.onClick(view);
                }
                break;
            case TYPE_TOGGLE:
                //单独处理
                break;
            case TYPE_IMGBTN:
                if (mExternalOnClickListener != null) {
                    mExternalOnClickListener.onClick(view);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (mOnCheckedChangeListener != null) {
            // Reports this row rather than the inner switch as the source, so one listener can
            // serve several rows.
            mOnCheckedChangeListener.onCheckedChanged(this, b);
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CommonItemView itemView, boolean isChecked);
    }
}

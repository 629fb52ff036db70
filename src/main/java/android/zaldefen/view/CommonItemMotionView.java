/*
 * A row with an icon, a name and four option buttons (high, middle, low, off), of which one at a
 * time is shown as selected. init reads the styled attributes and applies them. Every selection,
 * whether from a click, selectedType or selectedTypeNotCallBack, goes through setType, which
 * records the previous type, restyles all four buttons as unselected and highlights the chosen
 * one. Only selectedType and button clicks notify the registered OnItemSelectedListener.
 */
package android.zaldefen.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.ulifeplus.R;

public class CommonItemMotionView extends RelativeLayout implements View.OnClickListener{

	private ImageView mImgIcon;
	private MarqueeTextView mTxtName;
	private TextView mTxtLow,mTxtMiddle,mTxtHigh,mTxtOff;
	private OnItemSelectedListener mItemSelectedListener;

	/**
	 * Background drawable ids and text colours for the selected and unselected button states; a
	 * background id of 0 means transparent.
	 */
	private int mSelectedBg,mSelectedTxtColor,mNoSelectBg,mNoSelectTxtColor;
	
	/**
	 * Selection types; setType and onClick map high, middle, low and off to the first, second,
	 * third and fourth buttons.
	 */
	public static final int TYPE_HIGH = 0;
    public static final int TYPE_MIDDLE = 1;
    public static final int TYPE_LOW = 2;
    public static final int TYPE_OFF = 3;
	/**
	 * mLastType holds the type that was in force before the most recent setType call.
	 */
	private int mCurrentType,mLastType;
	
	private int mIcon;
	private AnimationSet mRotateAnimationSet;
	private float mTxtSize = 12;

	 /**
	  * Every constructor ends in init: the one- and two-argument forms chain here, and the API 21
	  * form calls init directly.
	  */
	 public CommonItemMotionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
	        super(context, attrs, defStyleAttr);
	        init(context, attrs);
	 }

	@TargetApi(21)
	 public CommonItemMotionView(Context context, @Nullable AttributeSet attrs
	            , int defStyleAttr, int defStyleRes) {
	        super(context, attrs, defStyleAttr, defStyleRes);
	        init(context, attrs);
	 }
	 
	 public CommonItemMotionView(Context context) {
	    this(context, null);
	 }

	 public CommonItemMotionView(Context context, @Nullable AttributeSet attrs) {
	    this(context, attrs, 0);
	 }

	 protected void init(Context context, AttributeSet attributeSet) {
		initView(context);
		// The type stays off when no attributes are given or the type attribute is absent.
		mCurrentType = TYPE_OFF;
		
		CharSequence name = null;
		int nameColor = getResources().getColor(R.color.btn_not_tf_confirm_text_color);
		mSelectedTxtColor = getResources().getColor(R.color.CommonItemMotionView_cim_selected_textcolor);
		mNoSelectTxtColor = getResources().getColor(R.color.CommonItemMotionView_cim_no_select_textcolor);
		if (attributeSet != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CommonItemMotionView, 0, 0);
			if (typedArray != null) {
				try {
					// Styleable indices used: 0 icon, 1 name, 2 name colour, 3 and 6 unselected
					// and selected backgrounds, 4 and 7 unselected and selected text colours, 5
					// initial type.
					name = typedArray.getText(1);
					nameColor = typedArray.getColor(2, getResources().getColor(R.color.btn_not_tf_confirm_text_color));
					mCurrentType = typedArray.getInt(5, TYPE_OFF);
					mIcon = typedArray.getResourceId(0, 0);
					
					// the content texts are read but not applied here
					typedArray.getString(8);
					typedArray.getString(10);
					typedArray.getString(9);
					typedArray.getString(11);

					mSelectedTxtColor = typedArray.getColor(7, getResources().getColor(R.color.CommonItemMotionView_cim_selected_textcolor));
					mNoSelectTxtColor = typedArray.getColor(4, getResources().getColor(R.color.CommonItemMotionView_cim_no_select_textcolor));
					
					mSelectedBg = typedArray.getResourceId(6, 0);
					mNoSelectBg = typedArray.getResourceId(3, 0);
				} finally {
					typedArray.recycle();
				}
			}
		}

		mLastType = mCurrentType;
		mTxtName.setTextColor(nameColor);
		// When the is_qilive_app flag is set, the default name colour wins over any name colour
		// from the attributes.
		if(context.getResources().getBoolean(R.bool.is_qilive_app)){
			mTxtName.setTextColor(getResources().getColor(R.color.btn_not_tf_confirm_text_color));
		}
		
		setOnClickListener(this);
		setName(name);
		setIcon(mIcon);
		// setType applies the initial selection styling; because it copies mCurrentType into
		// mLastType first, getLastType equals getType until the next selection.
		setType(mCurrentType);
	 }

	private void initView(Context context) {
		// Inflates into this layout; the four lookups assume the layout defines these ids,
		// otherwise the listener calls below throw NullPointerException.
		inflate(context, R.layout.widget_common_item_motion, this);
		mImgIcon = (ImageView) findViewById(R.id.img_item_icon);
		mTxtName = (MarqueeTextView) findViewById(R.id.txt_item_name);
		mTxtHigh = (TextView) findViewById(R.id.btn_choose_1);
		mTxtMiddle = (TextView) findViewById(R.id.btn_choose_2);
		mTxtLow = (TextView) findViewById(R.id.btn_choose_3);
		mTxtOff = (TextView) findViewById(R.id.btn_choose_4);

		mTxtHigh.setOnClickListener(this);
		mTxtMiddle.setOnClickListener(this);
		mTxtLow.setOnClickListener(this);
		mTxtOff.setOnClickListener(this);
		
		setTxtSize();
	}
	 
	
	/**
	 * GONE removes the middle button from layout rather than only hiding it, so it takes no space.
	 */
	public void setMiddleButtonInvisiable(){
		mTxtMiddle.setVisibility(GONE);
	}
	 
	/**
	 * TextView.setTextSize(float) reads size in scaled pixels; only the four option buttons
	 * change, not the name.
	 */
	public void setTextSize(float size){
		mTxtSize = size;
		setTxtSize();
	}
	 
	private void setTxtSize(){
		
		mTxtHigh.setTextSize(mTxtSize);
		mTxtMiddle.setTextSize(mTxtSize);
		mTxtLow.setTextSize(mTxtSize);
		mTxtOff.setTextSize(mTxtSize);
	}
	 
	

	public void setOffItemGone(){
		mTxtOff.setVisibility(GONE);
	}
	 

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	        super.onLayout(changed, l, t, r, b);
	 }

	
	public void setName(@Nullable CharSequence name) {
		mTxtName.setText(name);
	}
	
	public void setName(@StringRes int resId) {
		mTxtName.setText(getResources().getString(resId));
	}
	
	public String getName() {
		return mTxtName.getText().toString();
	}

	/**
	 * An id of 0 clears the icon to a transparent background instead of loading a resource.
	 */
	public void setIcon(@DrawableRes int icon) {
		if(icon == 0){
			mImgIcon.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}else{
			mImgIcon.setBackgroundResource(icon);
		}
	}
	
	public void setContentText(String text1, String text2, String text3, String text4) {
		mTxtHigh.setText(text1);
		mTxtMiddle.setText(text2);
		mTxtLow.setText(text3);
		mTxtOff.setText(text4);
	}
	
	/**
	 * Replaces the label of one button chosen by type; an unknown type changes nothing.
	 */
	public void setContentText(int type, String state){
		switch (type) {
		case TYPE_HIGH:
			mTxtHigh.setText(state);
			break;
		case TYPE_MIDDLE:
			mTxtMiddle.setText(state);
			break;
		case TYPE_LOW:
			mTxtLow.setText(state);
			break;
		case TYPE_OFF:
			mTxtOff.setText(state);
			break;
		}
		
	}
	
	private void setTextColor(TextView view, int bgColor){
		view.setTextColor(bgColor);
	}
	
	private void setTextBg(TextView view, int bgId){
		if(bgId == 0){
			view.setBackground(new ColorDrawable(Color.TRANSPARENT));
		}else{
			view.setBackgroundResource(bgId);
		}
	}
	
	/**
	 * Selects the type and then notifies the listener, if one is set, with that type;
	 * selectedTypeNotCallBack updates the display without notifying.
	 */
	public void selectedType(int type){
		setType(type);
        if (mItemSelectedListener != null) {
        	mItemSelectedListener.onItemSelectedListener(type);
        }
	}
	
	public void selectedTypeNotCallBack(int type) {
		setType(type);
	}
	
	public int getLastType() {
		return mLastType;
	}
	
	public int getType(){
		return mCurrentType;
	}
	
	/**
	 * Resetting first keeps exactly one button highlighted; an unknown type, e.g. 7, is still
	 * stored as current, leaves all four unselected and logs a warning tagged with the item's
	 * name.
	 */
	private void setType(int type){
		mLastType = mCurrentType;
		mCurrentType = type;
		resetView();
		
		TextView txtView = null;
		switch (type) {
		case TYPE_HIGH:
			txtView = mTxtHigh;
			break;
		case TYPE_MIDDLE:
			txtView = mTxtMiddle;
			break;
		case TYPE_LOW:
			txtView = mTxtLow;
			break;
		case TYPE_OFF:
			txtView = mTxtOff;
			break;
		}
		
		if(txtView == null){
			Log.w(getName(), "Unkown Type!!!");
			return;
		}
		
		setTextColor(txtView, mSelectedTxtColor);
		setTextBg(txtView, mSelectedBg);
	}
	
	private void resetView(){
		setTextColor(mTxtHigh, mNoSelectTxtColor);
		setTextColor(mTxtMiddle, mNoSelectTxtColor);
		setTextColor(mTxtLow, mNoSelectTxtColor);
		setTextColor(mTxtOff, mNoSelectTxtColor);
		
		setTextBg(mTxtHigh, mNoSelectBg);
		setTextBg(mTxtMiddle, mNoSelectBg);
		setTextBg(mTxtLow, mNoSelectBg);
		setTextBg(mTxtOff, mNoSelectBg);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
		this.mItemSelectedListener = itemSelectedListener;
	}
	
	 

	/**
	 * Button ids map to types in order; clicks from any other view id are ignored.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_choose_1:
			selectedType(TYPE_HIGH);
			break;
		case R.id.btn_choose_2:
			selectedType(TYPE_MIDDLE);
			break;
		case R.id.btn_choose_3:
			selectedType(TYPE_LOW);
			break;
		case R.id.btn_choose_4:
			selectedType(TYPE_OFF);
			break;
		}
	}
	 
	/**
	 * index receives the type constant that was passed to selectedType.
	 */
	public interface OnItemSelectedListener {
		void onItemSelectedListener(int index);
	}

}

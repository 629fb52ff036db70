/*
 * Shows and edits a camera's temperature alarm: a high and a low bound, each with an on/off
 * switch, in Celsius or Fahrenheit. On start the activity looks up the camera by the uid passed in
 * the intent, registers for its events and requests the current settings; the reply arrives
 * through onP2PMediaEvent and fills the labels, unit marker and switches. Each bound is held in
 * both units at once, so changing unit only redraws labels and resends. Edit mode swaps the
 * switches for selection circles and shows a wheel whose range is limited by the other bound; Done
 * sends the values and Cancel restores a snapshot taken on entry. Toggling a switch, changing unit
 * and pressing Done all send the full state through sendTempSetToDev.
 */
package com.zaldefen.ulifeplus.activity;

import android.content.res.Resources;
import android.zaldefen.media.OnMediaEventCallback;
import android.zaldefen.media.ipc.TutkCamera;
import android.zaldefen.view.SwitchButton;
import android.goscam.view.wheelscrollview.WheelPicker;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.dialog.LoadingDialog;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;

/**
 * @describtion 温度监测看的activity.
 */

public class TempMonitorActivityBase extends ActivityBase implements OnMediaEventCallback, CompoundButton.OnCheckedChangeListener
{


    /**
     * Both labels hold the displayed bound as a number plus a ℃ or ℉ sign; edit mode parses this
     * text back into numbers and the wheel matches it against its items, so its format must stay
     * parseable.
     */
    private TextView tv_high_temp;
    private TextView tv_low_temp;
    /**
     * top temp style
     */
    private LinearLayout ll_temp_style;
    private TextView tv_cancel;
    /**
     * Acts as the edit button outside edit mode and as Done inside it; its text switches between
     * title_edit and done.
     */
    private TextView tv_edit;
    private ImageView btn_backspace;
    private TextView tv_celsius;
    private TextView tv_fahrenheit;
    /**
     * high temp
     */
    private RelativeLayout rl_high_temp;
    private SwitchButton swb_high_temp;
    /**
     * low temp
     */
    private RelativeLayout rl_low_temp;
    private SwitchButton swb_low_temp;

    /**
     * Fahrenheit wheel range used instead of the defaults when the is_voox resource flag is true;
     * the Celsius range then derives from it as 12 to 37 after truncating.
     */
    private static final int VOXX_MAX_FAHRENHEIT_VALUE = 100;//°F
    private static final int VOXX_MIN_FAHRENHEIT_VALUE = 55;//°F
    /**
     * Default Celsius wheel range; the default Fahrenheit range derives from it as 14 to 122.
     */
    private static final int MAX_CELSIUS_VALUE = 50;//°C
    private static final int MIN_CELSIUS_VALUE = -10;//°C
    /**
     * Selection circles shown in edit mode in place of the switches; the filled one marks which
     * bound the wheel is editing.
     */
    private ImageView iv_edit_ischecked_high_temp;
    private ImageView iv_edit_ischecked_low_temp;
    /**
     * low temp set
     */
    private LinearLayout ll_temp_set;

    /**
     * A single wheel serves both bounds and both units; each configure call replaces its data and
     * its listener.
     */
    private WheelPicker mWheelPicker;
    /**
     * Item lists behind the wheel, rebuilt on each configure call as whole degrees with a unit
     * sign, such as "25℃".
     */
    private ArrayList<String> mFahrenheiList;
    private ArrayList<String> mCelsiusList;

    private String mP2PUid;
    /**
     * Values for mCurrentTempStyle; the device messages use 0 for Celsius and 1 for Fahrenheit
     * instead, mapped in configureTempAlarmShow and sendTempSetToDev.
     */
    private static final int SELECTED_CELSIUS = 1;
    private static final int SELECTED_FAHRENHEIT = 2;
    private int mCurrentTempStyle = SELECTED_CELSIUS;
    /**
     * Current bounds kept in both units so a unit change needs no conversion; the unit set last is
     * exact and the other is derived, with Celsius truncated to whole degrees.
     */
    private double mCurCelHighTem;//摄氏度
    private double mCurCelLowTem;//摄氏度
    private double mCurFahHighTem;//华氏度
    private double mCurFahLowTem;//华氏度
    /**
     * Snapshot taken by intoEditModel and written back by Cancel.
     */
    private double mSavedCelHighTem;
    private double mSavedCelLowTem;
    private double mSavedFahHighTem;
    private double mSavedFahLowTem;
    /**
     * True between intoEditModel and doneEditModel; row taps open the wheel only while it is set.
     */
    private boolean IsEditModel = false;
    /**
     * Stays null when the uid is empty or the lookup fails, and sendTempSetToDev then sends
     * nothing.
     */
    private TutkCamera mIpCamera;

    /**
     * Shown after the settings request in initData and dismissed by either device reply type.
     */
    private LoadingDialog mLoadingDialog;


    /**
     * Handles camera replies on the UI thread because both branches touch views and the dialog.
     * Type 1000 answers a set request and only a non-zero result is reported, as a toast; type
     * 1002 answers the get request from initData and its payload fills the screen. Any other type
     * is ignored, and resp is cast to the reply class that matches the type.
     */
    @Override
    public void onP2PMediaEvent(String uid, final int type, final AVIOCTRLDEFs.SMsgAVIoctrlBaseResp resp, Object... obj)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {


                if (type == 1000)
                {
                    if (mLoadingDialog.isShowing())
                    {
                        mLoadingDialog.dismiss();
                    }
                    AVIOCTRLDEFs.SMsgAVIoctrlSetTemperatureAlarmParamResp setresp = (AVIOCTRLDEFs.SMsgAVIoctrlSetTemperatureAlarmParamResp) resp;

                    if (setresp.result != 0)
                    {
                        Toast.makeText(TempMonitorActivityBase.this, R.string.set_fail, Toast.LENGTH_SHORT).show();
                    }


                }
                else if (type == 1002)
                {
                    if (mLoadingDialog.isShowing())
                    {
                        mLoadingDialog.dismiss();
                    }
                    AVIOCTRLDEFs.SMsgAVIoctrlGetTemperatureAlarmParamResp param_resp = (AVIOCTRLDEFs.SMsgAVIoctrlGetTemperatureAlarmParamResp) resp;
                    configureTempAlarmShow(param_resp);
                }
            }
        });
    }

    /**
     * @describtion 设置视图，显示温度的视图
     */
    private void configureTempAlarmShow(AVIOCTRLDEFs.SMsgAVIoctrlGetTemperatureAlarmParamResp resp)
    {
        // A null reply is reported as a timeout and leaves the screen unchanged.
        if (resp != null)
        {

            // temperature_type 0 means the device holds Celsius: those values are used as is, and
            // Fahrenheit comes from the whole-degree part, so a maximum of 30.5 shows as 31℃ but
            // is kept as 86.0 ℉ (from 30).
            if (resp.temperature_type == 0)
            {
                mCurrentTempStyle = SELECTED_CELSIUS;
                mCurCelHighTem = resp.max_alarm_value;
                mCurCelLowTem = resp.min_alarm_value;

                mCurFahHighTem = celToFah((int) resp.max_alarm_value);
                mCurFahLowTem = celToFah((int) resp.min_alarm_value);

                tv_high_temp.setText(ignorePoint(mCurCelHighTem) + "\u2103");
                tv_low_temp.setText(ignorePoint(mCurCelLowTem) + "\u2103");

                setTempStyleSelected();
            }
            else if (resp.temperature_type == 1)
            {
                // Type 1 holds Fahrenheit; Celsius is derived by truncation, so 100 becomes 37.
                mCurFahLowTem = resp.min_alarm_value;
                mCurFahHighTem = resp.max_alarm_value;
                mCurCelLowTem = fahToCel(mCurFahLowTem);
                mCurCelHighTem = fahToCel(mCurFahHighTem);
                tv_high_temp.setText(ignorePoint(mCurFahHighTem) + "\u2109");
                tv_low_temp.setText(ignorePoint(mCurFahLowTem) + "\u2109");

                mCurrentTempStyle = SELECTED_FAHRENHEIT;
                setTempStyleSelected();
            }
            // For a temperature_type other than 0 or 1 the values and unit stay untouched and only
            // the switches are updated.
            setSwbState(resp.alarm_enale);
        }
        else
        {
            Toast.makeText(TempMonitorActivityBase.this, R.string.request_timeout, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Rounds to a whole degree by the first decimal digit alone, half away from zero: the value is
     * scaled by ten and truncated, so 23.47 gives 234, quotient 23, remainder 4 and result 23,
     * while -3.6 gives -36, remainder -6 and result -4. Later digits never count, so 23.49 still
     * gives 23.
     */
    public static int ignorePoint(double tem)
    {
        int i = (int) (tem * 10);
        int x;
        int e;
        if (tem >= 0)
        {
            x = i / 10;
            e = i % 10;
            if (e < 5)
            {

                return x;
            }
            else
            {
                return ++x;
            }

        }
        else
        {
            // Java division and remainder truncate toward zero, so for negatives the remainder is
            // zero or negative and its absolute value is compared.
            x = i / 10;
            e = i % 10;
            int n = Math.abs(e);
            if (n < 5)
            {
                return x;
            }
            else
            {
                return --x;
            }
        }
    }

    /**
     * @describtion 设置开关的状态
     */
    private void setSwbState(int state)
    {
        // alarm_enale packs the switches as bits: 1 is high only, 2 is low only, 3 both, 0
        // neither; any other value leaves both switches as they are.
        switch (state)
        {
            case 0:
                swb_high_temp.setChecked(false, false);
                swb_low_temp.setChecked(false, false);
                break;
            case 1:
                swb_high_temp.setChecked(true, false);
                swb_low_temp.setChecked(false, false);
                break;
            case 2:
                swb_high_temp.setChecked(false, false);
                swb_low_temp.setChecked(true, false);
                break;
            case 3:
                swb_high_temp.setChecked(true, false);
                swb_low_temp.setChecked(true, false);
                break;
        }
    }

    /**
     * Any change of either switch resends the whole alarm setting.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        sendTempSetToDev();
    }

    /**
     * @describtion 发送设置温度到设备
     */
    private void sendTempSetToDev()
    {
        // Sends the bounds in the unit now selected, with type 0 for Celsius and 1 for Fahrenheit,
        // together with the switch state.
        if (mIpCamera == null)
        {
            return;
        }
        int temStyle = 0;
        double temHigh = 0.0;
        double temLow = 0.0;
        if (mCurrentTempStyle == SELECTED_CELSIUS)
        {
            temStyle = 0;
            temHigh = mCurCelHighTem;
            temLow = mCurCelLowTem;
        }
        else
        {
            temStyle = 1;
            temHigh = mCurFahHighTem;
            temLow = mCurFahLowTem;
        }

        // Encodes the switches the same way setSwbState decodes them: high alone is 1, low alone
        // is 2, both 3, neither 0.
        boolean ishigh = swb_high_temp.isChecked();
        boolean islow = swb_low_temp.isChecked();
        int alarmstate = 0;

        if (ishigh && islow)
        {
            alarmstate = 3;
        }
        else if (!ishigh && islow)
        {
            alarmstate = 2;
        }
        else if (ishigh && !islow)
        {
            alarmstate = 1;
        }
        else if (!ishigh && !islow)
        {
            alarmstate = 0;
        }

        mIpCamera.setTemp(alarmstate, temStyle, temHigh, temLow);

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // initView has to run before initData, which shows mLoadingDialog that initView creates.
        super.onCreate(savedInstanceState);

        initView();

        initData();
    }


    private void initView()
    {
        // Finds the views, hides the wheel panel and routes clicks to onClick and switch changes
        // to onCheckedChanged.
        ll_temp_style = (LinearLayout) findViewById(R.id.ll_temp_style);
        tv_celsius = (TextView) findViewById(R.id.tv_celsius);
        tv_fahrenheit = (TextView) findViewById(R.id.tv_fahrenheit);
        rl_high_temp = (RelativeLayout) findViewById(R.id.rl_high_temp);
        rl_low_temp = (RelativeLayout) findViewById(R.id.rl_low_temp);
        tv_high_temp = (TextView) findViewById(R.id.tv_high_temp);
        tv_low_temp = (TextView) findViewById(R.id.tv_low_temp);
        swb_high_temp = (SwitchButton) findViewById(R.id.swb_high_temp);
        swb_low_temp = (SwitchButton) findViewById(R.id.swb_low_temp);
        iv_edit_ischecked_high_temp = (ImageView) findViewById(R.id.iv_edit_ischecked_high_temp);
        iv_edit_ischecked_low_temp = (ImageView) findViewById(R.id.iv_edit_ischecked_low_temp);

        btn_backspace = (ImageView) findViewById(R.id.btn_backspace);

        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);

        ll_temp_set = (LinearLayout) findViewById(R.id.ll_temp_set);
        mWheelPicker = (WheelPicker) findViewById(R.id.options);
        mLoadingDialog = new LoadingDialog(this, false);

        ll_temp_set.setVisibility(View.GONE);

        tv_edit.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_celsius.setOnClickListener(this);
        tv_fahrenheit.setOnClickListener(this);
        rl_low_temp.setOnClickListener(this);
        rl_high_temp.setOnClickListener(this);
        swb_low_temp.setOnCheckedChangeListener(this);
        swb_high_temp.setOnCheckedChangeListener(this);

        // The bound fields still hold their initial zeros and are not rounded here, so the labels
        // read "0.0℃" until a device reply redraws them.
        tv_high_temp.setText(mCurCelHighTem + "\u2103");
        tv_low_temp.setText(mCurCelLowTem + "\u2103");

        btn_backspace.setOnClickListener(this);

    }

    private void initData()
    {
        mCelsiusList = new ArrayList<>();
        mFahrenheiList = new ArrayList<>();
        mP2PUid = getIntent().getStringExtra("extra_p2p_uid");
        // With is_voox set the defaults become 55 to 100 ℉, or 12 to 37 ℃ by truncation; the
        // labels are not redrawn from them here.
        if (getResources().getBoolean(R.bool.is_voox)){
            mCurCelLowTem = fahToCel(VOXX_MIN_FAHRENHEIT_VALUE);
            mCurCelHighTem = fahToCel(VOXX_MAX_FAHRENHEIT_VALUE);
            mCurFahLowTem = VOXX_MIN_FAHRENHEIT_VALUE;
            mCurFahHighTem = VOXX_MAX_FAHRENHEIT_VALUE;
        }

        // The callback is registered before the request is sent so its reply can reach
        // onP2PMediaEvent; the dialog stays up until a reply arrives.
        if (!TextUtils.isEmpty(mP2PUid))
        {
            mIpCamera = AppLocal.getIpCamera(mP2PUid);
            if (mIpCamera == null)
            {
                Toast.makeText(TempMonitorActivityBase.this, R.string.request_timeout, Toast.LENGTH_SHORT).show();
                return;
            }
            //获取控制命令回调
            mIpCamera.addEventCallback(this);
            //获取摄像机的温度监测参数命令
            mIpCamera.getTemp();

            mLoadingDialog.show();

        }
        else
        {
            Toast.makeText(TempMonitorActivityBase.this, R.string.request_timeout, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v)
    {
        // The base class sees every click first; this class then handles its own ids.
        super.onClick(v);
        switch (v.getId())
        {

            case R.id.tv_celsius:
                if (mCurrentTempStyle == SELECTED_CELSIUS)
                {
                    return;
                }
                else
                {
                    // setTempShow must run before mCurrentTempStyle changes because it draws the
                    // unit opposite to the current one; the same bounds are then sent in the new
                    // unit.
                    setTempShow();
                    mCurrentTempStyle = SELECTED_CELSIUS;
                    setTempStyleSelected();
                    sendTempSetToDev();

                }

                break;
            case R.id.tv_fahrenheit:
                if (mCurrentTempStyle == SELECTED_FAHRENHEIT)
                {
                    return;
                }
                else
                {
                    setTempShow();
                    mCurrentTempStyle = SELECTED_FAHRENHEIT;
                    setTempStyleSelected();
                    sendTempSetToDev();

                }

                break;
            case R.id.tv_edit:
                // In edit mode this is Done: leave edit mode and send the edited bounds; otherwise
                // enter edit mode.
                if (IsEditModel)
                {
                    doneEditModel();
                    sendTempSetToDev();
                }
                else
                {
                    intoEditModel();
                }
                break;
            case R.id.btn_backspace:
                onBackPressed();
                break;
            case R.id.rl_low_temp:
                // Row taps only act in edit mode: they move the filled circle to the tapped bound
                // and rebuild the wheel for it in the current unit.
                if (IsEditModel)
                {
                    //低温度
                    iv_edit_ischecked_high_temp.setImageResource(R.drawable.un_selected_oral);
                    iv_edit_ischecked_low_temp.setImageResource(R.drawable.selected_oral);
                    if (mCurrentTempStyle == SELECTED_CELSIUS)
                    {
                        configureCelsiusSetLay(TempHighOrLow.LOW);
                    }
                    else if (mCurrentTempStyle == SELECTED_FAHRENHEIT)
                    {
                        configureFahrenheiSetLay(TempHighOrLow.LOW);
                    }

                }
                break;
            case R.id.rl_high_temp:
                if (IsEditModel)
                {
                    //高温度
                    iv_edit_ischecked_high_temp.setImageResource(R.drawable.selected_oral);
                    iv_edit_ischecked_low_temp.setImageResource(R.drawable.un_selected_oral);
                    if (mCurrentTempStyle == SELECTED_CELSIUS)
                    {

                        configureCelsiusSetLay(TempHighOrLow.HIGH);
                    }
                    else if (mCurrentTempStyle == SELECTED_FAHRENHEIT)
                    {
                        configureFahrenheiSetLay(TempHighOrLow.HIGH);
                    }

                }

                break;
            case R.id.tv_cancel:
                // Leaves edit mode, restores the bounds held before editing and redraws both labels
                // from them, sending nothing to the device.
                doneEditModel();
                mCurCelHighTem = mSavedCelHighTem;
                mCurCelLowTem = mSavedCelLowTem;
                mCurFahHighTem = mSavedFahHighTem;
                mCurFahLowTem = mSavedFahLowTem;
                if (mCurrentTempStyle == SELECTED_CELSIUS)
                {
                    tv_high_temp.setText(ignorePoint(mCurCelHighTem) + "\u2103");
                    tv_low_temp.setText(ignorePoint(mCurCelLowTem) + "\u2103");
                }
                else if (mCurrentTempStyle == SELECTED_FAHRENHEIT)
                {
                    tv_high_temp.setText(ignorePoint(mCurFahHighTem) + "\u2109");
                    tv_low_temp.setText(ignorePoint(mCurFahLowTem) + "\u2109");
                }

                break;
        }
    }

    /**
     * @describtion 完成编辑的方法，视图的展示
     */
    private void doneEditModel()
    {
        // Shared by Done and Cancel; it only restores the normal layout and leaves values and
        // sending to the caller.
        IsEditModel = false;
        ll_temp_style.setVisibility(View.VISIBLE);

        btn_backspace.setVisibility(View.VISIBLE);
        tv_edit.setText(getString(R.string.title_edit));
        tv_cancel.setVisibility(View.GONE);


        ll_temp_set.setVisibility(View.GONE);
        iv_edit_ischecked_high_temp.setVisibility(View.GONE);
        iv_edit_ischecked_low_temp.setVisibility(View.GONE);
        swb_low_temp.setVisibility(View.VISIBLE);
        swb_high_temp.setVisibility(View.VISIBLE);


    }

    /**
     * @describtion 设置温度选中的样式，默认是摄氏度
     */
    private void setTempStyleSelected()
    {
        Resources resources = getResources();
        // setCompoundDrawables draws a drawable at its own bounds, so each is sized to its minimum
        // size first.
        Drawable unDrawable = resources.getDrawable(R.drawable.un_selected_oral);
        unDrawable.setBounds(0, 0, unDrawable.getMinimumWidth(), unDrawable.getMinimumHeight());
        Drawable selDrawable = resources.getDrawable(R.drawable.selected_oral);
        selDrawable.setBounds(0, 0, selDrawable.getMinimumWidth(), selDrawable.getMinimumHeight());

        if (mCurrentTempStyle == SELECTED_CELSIUS)
        {
            tv_celsius.setCompoundDrawables(null, null, selDrawable, null);
            tv_fahrenheit.setCompoundDrawables(null, null, unDrawable, null);
        }
        else if (mCurrentTempStyle == SELECTED_FAHRENHEIT)
        {
            tv_celsius.setCompoundDrawables(null, null, unDrawable, null);
            tv_fahrenheit.setCompoundDrawables(null, null, selDrawable, null);
        }
    }

    /**
     * @describtion 设置温度显示，点击切换华氏度和摄氏度的时候切换温度显示
     */
    private void setTempShow()
    {

        // Draws the unit opposite to mCurrentTempStyle, so callers must run it before changing
        // that field.
        if (mCurrentTempStyle == SELECTED_CELSIUS)
        {
            /**
             * 这个是切换华氏度的数据
             */
            tv_high_temp.setText(ignorePoint(mCurFahHighTem) + "\u2109");
            tv_low_temp.setText(ignorePoint(mCurFahLowTem) + "\u2109");
        }
        else
        {
            tv_high_temp.setText(ignorePoint(mCurCelHighTem) + "\u2103");
            tv_low_temp.setText(ignorePoint(mCurCelLowTem) + "\u2103");
        }
    }

    /**
     * @describtion 切换到编辑状态的方法,视图的展示
     */
    private void intoEditModel()
    {
        IsEditModel = true;
        // All four bounds are copied before the labels are parsed below, so Cancel restores the
        // values held before edit mode.
        mSavedCelHighTem = mCurCelHighTem;
        mSavedCelLowTem = mCurCelLowTem;
        mSavedFahHighTem = mCurFahHighTem;
        mSavedFahLowTem = mCurFahLowTem;
        ll_temp_style.setVisibility(View.GONE);

        btn_backspace.setVisibility(View.GONE);

        tv_edit.setText(getString(R.string.done));

        tv_cancel.setVisibility(View.VISIBLE);

        // The labels, not the fields, become the starting point: their rounded numbers are parsed
        // back into the fields, so the text must be numeric once the unit sign is removed.
        String highTemp = tv_high_temp.getText().toString();
        String lowTemp = tv_low_temp.getText().toString();
        iv_edit_ischecked_low_temp.setImageResource(R.drawable.un_selected_oral);
        iv_edit_ischecked_high_temp.setImageResource(R.drawable.selected_oral);

        //动态切换开关和圆圈即可
        swb_low_temp.setVisibility(View.GONE);
        swb_high_temp.setVisibility(View.GONE);

        iv_edit_ischecked_low_temp.setVisibility(View.VISIBLE);
        iv_edit_ischecked_high_temp.setVisibility(View.VISIBLE);

        // Fahrenheit path parses the labels first and derives Celsius by truncation, so 99℉
        // becomes 37, then builds the wheel for the high bound.
        if (mCurrentTempStyle == SELECTED_FAHRENHEIT)
        {
            mCurFahHighTem = Double.valueOf(highTemp.replace("\u2109", ""));
            mCurFahLowTem = Double.valueOf(lowTemp.replace("\u2109", ""));
            mCurCelLowTem = fahToCel(mCurFahLowTem);
            mCurCelHighTem = fahToCel(mCurFahHighTem);
            configureFahrenheiSetLay(TempHighOrLow.HIGH);
        }
        else
        {
            // The Celsius path builds the wheel before the labels are read, so its range starts
            // from the low bound held before this call; Fahrenheit is then recomputed from whole
            // degrees, so 25℃ gives 77.0.
            configureCelsiusSetLay(TempHighOrLow.HIGH);

            mCurCelHighTem = Double.valueOf(highTemp.replace("\u2103", ""));
            mCurCelLowTem = Double.valueOf(lowTemp.replace("\u2103", ""));
            mCurFahHighTem = celToFah((int) mCurCelHighTem);
            mCurFahLowTem = celToFah((int) mCurCelLowTem);

        }

    }

    /**
     * Which bound a wheel session edits; the item listener captures it.
     */
    public enum TempHighOrLow
    {
        HIGH,
        LOW
    }

    /**
     * @param tempHigh 温度，高
     * @describtion 配置摄氏度的设置温度的视图与逻辑
     */
    private void configureCelsiusSetLay(final TempHighOrLow tempHigh)
    {
        // Builds the wheel for one bound so the bounds cannot cross: the high list runs from the
        // rounded low bound up to the maximum and the low list from the minimum up to the rounded
        // high bound, both inclusive. With the defaults and a low of 5, the high list is 5℃ to
        // 50℃, 46 items.
        mCelsiusList.clear();
        int index = 0;
        int minTem ;
        int maxTem ;
        // With is_voox the range is 12 to 37, from 55 ℉ and 100 ℉ truncated to whole Celsius.
        if (getResources().getBoolean(R.bool.is_voox) ){
            minTem = ignorePoint(fahToCel(VOXX_MIN_FAHRENHEIT_VALUE));
            maxTem = ignorePoint(fahToCel(VOXX_MAX_FAHRENHEIT_VALUE));
        }else {
            minTem = MIN_CELSIUS_VALUE;
            maxTem = MAX_CELSIUS_VALUE;
        }


        if (tempHigh == TempHighOrLow.HIGH)
        {
            int lowTem = ignorePoint(mCurCelLowTem);
            for (int i = lowTem; i <= maxTem; i++)
            {
                mCelsiusList.add(i + "\u2103");
            }
            //获取列表中索引
            index = mCelsiusList.indexOf(tv_high_temp.getText().toString());

        }
        else if (tempHigh == TempHighOrLow.LOW)
        {

            int highTem = ignorePoint(mCurCelHighTem);

            for (int i = minTem; i <= highTem; i++)
            {
                mCelsiusList.add(i + "\u2103");
            }

            //获取列表中索引
            index = mCelsiusList.indexOf(tv_low_temp.getText().toString());

        }

        mWheelPicker.setData(mCelsiusList);
        // The wheel starts at the label's current text; when that text is not in the list, such as
        // an out-of-range value or "0.0℃", the first item is used.
        if (index == -1){
            index = 0;
        }

        mWheelPicker.setSelectedItemPosition(index);
        // The listener replaces any earlier one and captures tempHigh, so scrolling updates only
        // the bound chosen here: the label takes the item, which is parsed back as an integer and
        // converted, so 30℃ gives 86.0 ℉.
        mWheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position)
            {
                if (tempHigh == TempHighOrLow.HIGH)
                {
                    tv_high_temp.setText(mCelsiusList.get(position));

                    mCurCelHighTem = strToCel(tv_high_temp.getText().toString());
                    mCurFahHighTem = celToFah((int) mCurCelHighTem);
                }
                else
                {
                    tv_low_temp.setText(mCelsiusList.get(position));
                    mCurCelLowTem = strToCel(tv_low_temp.getText().toString());
                    mCurFahLowTem = celToFah((int) mCurCelLowTem);

                }

            }
        });

        // The panel stays visible until doneEditModel hides it.
        ll_temp_set.setVisibility(View.VISIBLE);

    }

    /**
     * 配置华氏度的拨轮布局以及设置
     *
     * @param tempHigh
     */
    private void configureFahrenheiSetLay(final TempHighOrLow tempHigh)
    {


        // Same scheme as configureCelsiusSetLay in Fahrenheit: the default range is the Celsius
        // limits converted and rounded, 14 to 122, or 55 to 100 with is_voox. A high of 90 gives a
        // low list of 14℉ to 90℉.
        mFahrenheiList.clear();

        int index = 0;
        int minTem = ignorePoint(celToFah(MIN_CELSIUS_VALUE));

        int maxTem = ignorePoint(celToFah(MAX_CELSIUS_VALUE));

        if (getResources().getBoolean(R.bool.is_voox) ){
            minTem = VOXX_MIN_FAHRENHEIT_VALUE;
            maxTem = VOXX_MAX_FAHRENHEIT_VALUE;

        }

        /**
         * 设置华氏度温度
         */
        if (tempHigh == TempHighOrLow.HIGH)
        {
            int lowTem = ignorePoint(mCurFahLowTem);

            for (int i = lowTem; i <= maxTem; i++)
            {
                mFahrenheiList.add(i + "\u2109");
            }

            //获取列表中索引
            index = mFahrenheiList.indexOf(tv_high_temp.getText().toString());

        }
        else if (tempHigh == TempHighOrLow.LOW)
        {

            int highTem = ignorePoint(mCurFahHighTem);

            for (int i = minTem; i <= highTem; i++)
            {
                mFahrenheiList.add(i + "\u2109");
            }

            //获取列表中索引
            index = mFahrenheiList.indexOf(tv_low_temp.getText().toString());

        }
        if (index == -1){
            index = 0;
        }
        mWheelPicker.setData(mFahrenheiList);
        mWheelPicker.setSelectedItemPosition(index);
        // Picking an item parses it as Fahrenheit and derives Celsius by truncation, so 100℉ gives
        // 37.
        mWheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position)
            {


                if (tempHigh == TempHighOrLow.HIGH)
                {
                    tv_high_temp.setText(mFahrenheiList.get(position));
                    mCurFahHighTem = strToFah(tv_high_temp.getText().toString());
                    mCurCelHighTem = fahToCel(mCurFahHighTem);

                }
                else
                {
                    tv_low_temp.setText(mFahrenheiList.get(position));
                    mCurFahLowTem = strToFah(tv_low_temp.getText().toString());
                    mCurCelLowTem = fahToCel(mCurFahLowTem);

                }

            }
        });

        ll_temp_set.setVisibility(View.VISIBLE);

    }

    /**
     * @describtion 摄氏度转换为华氏度
     */
    private double celToFah(int tem)
    {

        // Takes whole degrees, so callers cast away the fraction first; 37 gives 98.6, which shows
        // as 99.
        return 1.8 * tem + 32;
    }

    /**
     * @describtion 华氏度转换到摄氏度
     */
    private int fahToCel(double tem)
    {

        // The int cast truncates toward zero, so 55 gives 12 from 12.78 and 10 gives -12 from
        // -12.22.
        return (int) ((tem - 32) / 1.8);
    }

    /**
     * @describtion 字符串转换到华氏度
     */
    private double strToFah(String tem)
    {
        // An empty string yields 0; other text must be a number once the ℉ sign is removed.
        if (TextUtils.isEmpty(tem))
        {
            return 0;
        }
        return Double.valueOf(tem.replace("\u2109", ""));
    }

    /**
     * @describtion 字符串转换到摄氏度
     */
    private int strToCel(String tem)
    {
        // Parses an integer, which wheel items always are; an empty string yields 0.
        if (TextUtils.isEmpty(tem))
        {
            return 0;
        }
        return Integer.valueOf(tem.replace("\u2103", ""));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes the callback added in initData so the camera stops calling this activity; none
        // was added when the lookup failed.
        if (mIpCamera != null)
        {
            mIpCamera.removeEventCallback(this);
        }
    }

    @Override
    public int getLayoutResource()
    {
        // Layout whose ids initView looks up.
        return R.layout.activity_temp_monitor;
    }

    @Override
    public void preOnCreateContentView()
    {

    }

    /**
     * Video and audio frames from the callback interface are not used here.
     */
    @Override
    public void onNewVideoFrame(String uid, AVFrame mVideoFrameHeader)
    {

    }

    @Override
    public void onNewAudioFrame(String uid, AVFrame mAudioFrameHeader)
    {

    }

    /**
     * No UI messages are handled here.
     */
    @Override
    public void onHandleUiMessage(ActivityBase activity, Message msg)
    {

    }
}

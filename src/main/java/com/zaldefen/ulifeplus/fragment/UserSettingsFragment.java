/*
 * Builds the settings screen. It reads the app version name from the package manager and shows or
 * hides the contact, about, FAQ, find-password, logout and clear-cache items based on boolean
 * resources and app state. onViewCreated makes this fragment the click listener for those items.
 * onClick clears the cache itself and then passes every click id to the listener stored by
 * setViewClickListener, so that setter must be called before clicks reach anyone.
 */
package com.zaldefen.ulifeplus.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.zaldefen.view.CommonItemView;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.FragmentBase;
import com.zaldefen.ulifeplus.listener.MainPageViewClickListener;
import com.zaldefen.ulifeplus.utils.FileUtils;
import com.zaldefen.ulifeplus.utils.Tools;

import java.io.File;

/**
 * 设置菜单（联系我们，当前版本，设定页）
 */

public class UserSettingsFragment extends FragmentBase<ActivityBase> {
    private MainPageViewClickListener mViewClickListener;
    private CommonItemView itemClearCache;

    public static UserSettingsFragment newInstance(Bundle bundle) {
        UserSettingsFragment fragment = new UserSettingsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @LayoutRes
    protected int getLayoutResource() {
        return R.layout.fragment_usrsettings;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When false, the find-password item and the logout button are hidden and the username
        // text is cleared.
        boolean hasUserManager = getResources().getBoolean(R.bool.hasUserManager);
        TextView txtUsername = (TextView) view.findViewById(R.id.txt_usrname);
        //关于
        View itemAbout = view.findViewById(R.id.item_about);
        itemAbout.setOnClickListener(this);

        //当前版本
        CommonItemView itemVersion = (CommonItemView) view.findViewById(R.id.item_version);


        // Stays null if the package lookup fails, and that null is then passed as the version
        // description.
        String version = null;
        // 获取packagemanager的实例
        try {
            String packName = getActivity().getPackageName();
            PackageManager packageManager = getActivity().getPackageManager();
            PackageInfo packInfo;
            // Flag 0 asks only for basic package info; a NameNotFoundException is printed and not
            // rethrown.
            packInfo = packageManager.getPackageInfo(packName, 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 显示当前版本号
        itemVersion.setDescription(version);
        //联系我们
        boolean hasUsInfo = getResources().getBoolean(R.bool.has_us_info);
        boolean isEn = Tools.isChinese();
        View itemContactUs = view.findViewById(R.id.item_contact_us);

        // The has_us_info resource alone shows contact. Otherwise isEn together with
        // AppLocal.isCyuLifeSingle shows it, and if neither holds both contact and about are
        // hidden. The isFromElife block below can override this.
        if (hasUsInfo) {
            itemContactUs.setVisibility(View.VISIBLE);
        } else {
            if (isEn && AppLocal.isCyuLifeSingle()) {
                itemContactUs.setVisibility(View.VISIBLE);
            } else {
                itemContactUs.setVisibility(View.GONE);
                itemAbout.setVisibility(View.GONE);
            }
        }
        // The listener is attached even when the item is hidden.
        itemContactUs.setOnClickListener(this);

        View itemCommonProblems = view.findViewById(R.id.item_common_problems);
        boolean has_faq = getResources().getBoolean(R.bool.has_faq);
        itemCommonProblems.setOnClickListener(this);
        if (!has_faq) {
            itemCommonProblems.setVisibility(View.GONE);
        }

        //找回密码
        view.findViewById(R.id.item_find_pwd).setOnClickListener(this);
        Button btnLogout = (Button) view.findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);

        //判断是否需要用户登录
        if (hasUserManager) {
            // The username is set only when non-empty, and is made visible only when is_netciti is
            // also true.
            if (!TextUtils.isEmpty(getBaseActivity().getUser_2())) {
                txtUsername.setText(getBaseActivity().getUser_2());
                boolean is_netciti = getResources().getBoolean(R.bool.is_netciti);
                if (is_netciti) {
                    txtUsername.setVisibility(View.VISIBLE);
                }

            }
        } else {
            //关闭找回密码和退出登录
            view.findViewById(R.id.item_find_pwd).setVisibility(View.GONE);
            txtUsername.setText(null);
            btnLogout.setVisibility(View.GONE);
        }

        // Runs after the login branch, so it wins over it: username, find-password and logout are
        // hidden while contact and about are forced visible.
        if (mAppLocal.isFromElife()) {
            //关闭 退出登录.显示联系我们和关于.
            txtUsername.setVisibility(View.GONE);
            view.findViewById(R.id.item_find_pwd).setVisibility(View.GONE);
            view.findViewById(R.id.btn_logout).setVisibility(View.GONE);
            itemContactUs.setVisibility(View.VISIBLE);
            itemAbout.setVisibility(View.VISIBLE);
        }
        //清除缓存

        itemClearCache = (CommonItemView) view.findViewById(R.id.item_clear_cache);
        // The clear-cache item exists only when is_voox is set. The getDirSize result is shown
        // with two decimals and an MB suffix, e.g. 3.456 gives "3.46MB" (the decimal separator
        // follows the default locale).
        boolean is_voox = getResources().getBoolean(R.bool.is_voox);
        if (is_voox) {
            String workingDir = AppLocal.getWorkingDir(null);
            double size = FileUtils.getDirSize(new File(workingDir));
            itemClearCache.setDescription(String.format("%.2f", size) + "MB");
            itemClearCache.setDescriptionShow();
            itemClearCache.setOnClickListener(this);
        } else {
            itemClearCache.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // Clicks arriving after the host has started finishing are ignored entirely, including
        // forwarding.
        if (isFinishing()) return;
        int viewId = v.getId();
        if (viewId == R.id.item_clear_cache) {

            //清除缓存
            boolean delAllFile = false;
            // Deletion and resizing run synchronously inside the click between showing and
            // stopping the loading indicator.
            getBaseActivity().showLoadingAWhile();
            delAllFile = FileUtils.delAllFile(AppLocal.getWorkingDir(null));
            // The size is recomputed only when delAllFile reports success; on failure the old size
            // text remains.
            if (delAllFile) {
                String workingDir = AppLocal.getWorkingDir(null);
                double size = FileUtils.getDirSize(new File(workingDir));
                itemClearCache.setDescription(String.format("%.2f", size) + "MB");
            }
            getBaseActivity().stopLoading();
        }

        // Every click id, including clear-cache, is forwarded with a null second argument; nothing
        // is forwarded while no listener is set.
        if (mViewClickListener != null) {
            mViewClickListener.onViewClick(viewId, null);
        }
    }

    public void setViewClickListener(MainPageViewClickListener listener) {
        mViewClickListener = listener;
    }

}

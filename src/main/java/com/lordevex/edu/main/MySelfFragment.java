/*
 * Shows the personal page in one of three states: user info with course video and official service
 * sections when logged in with content, a placeholder when logged in without courses, and a login
 * prompt otherwise. Each resume or reveal checks login state, switches the layout and requests the
 * page data. A successful response is cached in UserSession, the layout is picked from the saved
 * course list, and then the view holders refresh. loggedInState records whether the previous check
 * found a user, so a fresh login shows the placeholder until data arrives.
 */
package com.lordevex.edu.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cy.widgetlibrary.base.BaseFragment;
import com.cy.widgetlibrary.utils.StatusBarUtils;
import com.zalvarel.lordevex.R;
import com.nd.base.DisplayUtil;
import com.nd.base.callback.DataCallback;
import com.nd.base.rx.RequestBuilder;
import com.nd.base.util.StringUtils;
import com.lordevex.edu.api.ApiClient;
import com.lordevex.edu.config.UrlConfig;
import com.lordevex.edu.main.view.adapter.viewholder.MineServerOfficialViewHolder;
import com.lordevex.edu.main.view.adapter.viewholder.MineVideoViewHolder;
import com.lordevex.edu.main.view.adapter.viewholder.UserInfoViewHolder;
import com.lordevex.edu.net.bean.RespMinePageInfo;
import com.lordevex.edu.ui.login.LordevexGetSmsCodeAty;
import com.lordevex.edu.ui.web.CommWebActivity;
import com.lordevex.edu.util.MinePageHelper;
import com.lordevex.edu.util.UserSession;

import io.reactivex.Observable;

public class MySelfFragment extends BaseFragment {
    UserInfoViewHolder userInfoHolder;
    MineVideoViewHolder videoHolder;
    MineServerOfficialViewHolder officialHolder;

    /**
     * Whether the last check found a logged-in user. It is set from UserSession in initViews and
     * updated by onResume and the response handler.
     */
    private boolean loggedInState = false;

    public static MySelfFragment newInstance() {
        MySelfFragment fragment = new MySelfFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each of the three layout methods sets all five sections, so whichever ran last fully decides
     * what is visible.
     */
    private void showLoggedInLayout() {
        findView(R.id.layoutUser).setVisibility(View.VISIBLE);
        findView(R.id.myVideo).setVisibility(View.VISIBLE);
        findView(R.id.myOfficial).setVisibility(View.VISIBLE);
        findView(R.id.noContentLayout).setVisibility(View.GONE);
        findView(R.id.noLoginLayout).setVisibility(View.GONE);
    }

    private void showLoginLayout() {
        findView(R.id.layoutUser).setVisibility(View.GONE);
        findView(R.id.myVideo).setVisibility(View.GONE);
        findView(R.id.myOfficial).setVisibility(View.GONE);
        findView(R.id.noContentLayout).setVisibility(View.GONE);
        findView(R.id.noLoginLayout).setVisibility(View.VISIBLE);
    }

    private void showNoContentLayout() {
        findView(R.id.layoutUser).setVisibility(View.VISIBLE);
        findView(R.id.myVideo).setVisibility(View.GONE);
        findView(R.id.myOfficial).setVisibility(View.GONE);
        findView(R.id.noContentLayout).setVisibility(View.VISIBLE);
        findView(R.id.noLoginLayout).setVisibility(View.GONE);
    }

    /**
     * The response handler uses the view holders built in initViews. Failures are ignored, leaving
     * the current layout on screen.
     */
    private void loadMinePage() {
        Observable<RespMinePageInfo> observable = ApiClient.getInstance().getService().appInfo();
        RequestBuilder.getInstance().buildRequest(observable).subscribe(new DataCallback<RespMinePageInfo>() {

            @Override
            public void onSuccess(RespMinePageInfo response) {
                if (response.isOk()) {
                    // The session may have ended while the request was in flight, so login is
                    // checked again before the data is used.
                    if (!UserSession.isLoggedIn()) {
                        loggedInState = false;
                        showLoginLayout();
                        return;
                    }
                    RespMinePageInfo.MinePageInfoBean minePageBean = response.data;
                    // Without data, the layout set by onResume stays as it is.
                    if (minePageBean == null) {
                        return;
                    }
                    UserSession.saveUser(minePageBean.user);
                    UserSession.saveMinePageBean(response.data);
                    // The layout is chosen from the course list read back through MinePageHelper
                    // after saving, not from the response fields directly.
                    if (StringUtils.isListEmpty(MinePageHelper.getCourseList())) {
                        showNoContentLayout();
                    } else {
                        showLoggedInLayout();
                    }
                    userInfoHolder.updateData();
                    videoHolder.updateData();
                }
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!UserSession.isLoggedIn()) {
            loggedInState = false;
            showLoginLayout();
            return;
        }
        // The user has logged in since the last check, so the placeholder layout shows until the
        // request returns.
        if (!loggedInState) {
            showNoContentLayout();
        }
        loggedInState = true;
        loadMinePage();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        findView(R.id.mineSet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommWebActivity.start(activity, UrlConfig.settingsUrl());
            }
        });

        // Pushes the top bar below the status bar by setting the margin to the status bar height
        // plus 5 dp. This applies only when the params support margins.
        ViewGroup.LayoutParams lp = findView(R.id.layoutTop).getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin = StatusBarUtils.getStatusBarHeight(activity) + DisplayUtil.dpIntToPx(5);
        }

        userInfoHolder = new UserInfoViewHolder(findView(R.id.layoutUser));
        videoHolder = new MineVideoViewHolder(findView(R.id.myVideo), activity);
        officialHolder = new MineServerOfficialViewHolder(findView(R.id.myOfficial), activity);

        // Sets the initial layout from cached data. Logged out shows the login prompt, and logged
        // in with a cached bean whose course list is empty shows the placeholder. Otherwise the
        // layout's default visibility stays.
        if (!UserSession.isLoggedIn()) {
            //用户未登录
            showLoginLayout();
        } else {
            if (UserSession.getMinePageBean() != null && StringUtils.isListEmpty(UserSession.getMinePageBean().courseList)) {
                showNoContentLayout();
            }
        }


        findView(R.id.tvLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LordevexGetSmsCodeAty.class);
                activity.startActivity(intent);
            }
        });
        // Set last, so the first onResume for a logged-in user skips the placeholder and goes
        // straight to loading.
        loggedInState = UserSession.isLoggedIn();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}

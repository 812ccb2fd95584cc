/*
 * Shows the user's application menu as a tappable grid, a notice board that can be dismissed, and
 * a company-then-project picker. initSwitchLayout creates the view model: its menus LiveData
 * drives onRefreshMenu, and its companies LiveData fills listCompany. initData registers a local
 * "refresh_company_info" receiver and wires the project checkbox, which opens showProjectDialog
 * and saves the chosen project to UserBaseInfo. Tapping a menu item runs openApp, which launches
 * CordovaWebActivity with either a local offline file or the online URL. The receiver registered
 * in initData is unregistered in onDestroyView.
 */
package com.dalteto.zhdc_mobile.activity.application;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.activity.CordovaWebActivity;
import com.dalteto.zhdc_mobile.activity.main.HomeActivity;
import com.dalteto.zhdc_mobile.adapter.ApplicationMenuAdapter;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.BaseFragment;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.entity.AppMenuInfo;
import com.dalteto.zhdc_mobile.entity.Company;
import com.dalteto.zhdc_mobile.entity.NoticeInfoModel;
import com.dalteto.zhdc_mobile.entity.Project;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.DensityUtils;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.utils.LogUtils;
import com.dalteto.zhdc_mobile.utils.TrackerHelper;
import com.dalteto.zhdc_mobile.utils.NetworkUtils;
import com.dalteto.zhdc_mobile.viewmodel.ApplicationViewModel;
import com.dalteto.zhdc_mobile.widget.bottomdialog.BottomDialog;
import com.dalteto.zhdc_mobile.widget.bottomdialog.BottomDialogItem;
import com.dalteto.zhdc_mobile.widget.bottomdialog.BottomDialogPicker;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"NonConstantResourceId", "SetTextI18n", "InflateParams"})
public class ApplicationsFragment extends BaseFragment {

    @BindView(R.id.ll_applicatuon_menu)
    LinearLayout layoutMenu;

    @BindView(R.id.swipe_app_menu_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.sv_application)
    ScrollView scrollView;

    @BindView(R.id.rl_tip)
    RelativeLayout rlNoneData;

    @BindView(R.id.lay_notice)
    LinearLayout llIncludeNotice;

    @BindView(R.id.tv_notice)
    TextView noticeTextView;

    @BindView(R.id.ic_remove_notice)
    ImageView icRemoveNotice;

    @BindView(R.id.cb_project_select)
    CheckBox cbProjectSelect;

    @BindView(R.id.img_project_select)
    ImageView imgProjcetSelect;

    private ApplicationMenuAdapter menuAdapter;
    private LayoutInflater layoutInflater;
    private ApplicationViewModel applicationViewModel;
    // Replaced as a whole by the companies observer, and read by both picker levels. It starts
    // empty, so checking the project box opens nothing until companies have loaded.
    private List<Company> listCompany = new ArrayList<>();

    // The most recently shown project dialog, kept so that the selection listener can dismiss it.
    // Each showProjectDialog call replaces it.
    private BottomDialog bottomDialog;

    // Created and registered in initData, and unregistered in onDestroyView.
    private BroadcastReceiver receiver;

    @Override
    protected int setLayout() {
        return R.layout.fg_application_menu;
    }

    @Override
    protected void initView(View v) {

        layoutInflater = LayoutInflater.from(mContext);
        // This is the empty-state tip that onRefreshMenu shows when the menu list is empty, and
        // its text is set to the permissions-exception message.
        rlNoneData = v.findViewById(R.id.rl_tip);
        ((TextView) rlNoneData.findViewById(R.id.tv_tip)).setText(getString(R.string.permissions_exception));

        // Creates the view model and starts the first loads, so it has to run before anything
        // calls applicationViewModel.
        initSwitchLayout();

        // Dismissing the notice also saves the flag as false, so showNoticeBoard keeps the bar
        // hidden on later resumes and after menu refreshes.
        icRemoveNotice.setOnClickListener(view -> {
            llIncludeNotice.setVisibility(View.GONE);
            UserBaseInfo.getInstance().saveShowNoticeBoard(false);
        });
    }

    @Override
    protected void initData() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The label is updated from the stored project name, and companies are reloaded so
                // the picker lists current data.
                if (intent.getAction().equals("refresh_company_info")) {
                    if (!TextUtils.isEmpty(UserBaseInfo.getInstance().getProjecName())) {
                        cbProjectSelect.setText(UserBaseInfo.getInstance().getProjecName());
                    }
                    // Guards against a broadcast that arrives while the view model does not exist
                    // yet.
                    if (applicationViewModel != null)
                        applicationViewModel.loadCompanies();
                }
            }
        };
        // 註冊廣播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_company_info");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);
        // Opens the picker only when companies are loaded. The dialog's dismiss listener unchecks
        // the box, so checking it again reopens the picker.
        cbProjectSelect.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                if (listCompany != null && listCompany.size() != 0)
                    showProjectDialog();
            }
        });
        // The project selector and its icon are hidden when the stored project id is "none" or
        // empty.
        if (UserBaseInfo.getInstance().getProjecId().equals("none") || TextUtils.isEmpty(UserBaseInfo.getInstance().getProjecId())) {
            cbProjectSelect.setVisibility(View.GONE);
            imgProjcetSelect.setVisibility(View.GONE);
        } else {
            cbProjectSelect.setVisibility(View.VISIBLE);
            imgProjcetSelect.setVisibility(View.VISIBLE);
        }
        // When the stored name is empty, the checkbox keeps its layout text and the name is only
        // logged.
        if (!TextUtils.isEmpty(UserBaseInfo.getInstance().getProjecName()))
            cbProjectSelect.setText(UserBaseInfo.getInstance().getProjecName());
        else
            LogUtils.debug("------" + UserBaseInfo.getInstance().getProjecName());
    }

    @Override
    public void onResume() {
        // The notice is reread on every resume, so changes to the stored flag or JSON show up when
        // the user returns.
        super.onResume();
        // 顯示通告欄位
        showNoticeBoard();
    }

    // Reads the show flag and the notice JSON stored in UserBaseInfo. When Lock is "0", a notice
    // with content is shown inline as "Title:Content", and a notice without content is hidden. Any
    // other Lock value shows a one-button dialog through HomeActivity, and pressing its button
    // saves the flag as false so the notice is not shown again.
    @SuppressLint("SetTextI18n")
    private void showNoticeBoard() {
        boolean showNoticeBoard = UserBaseInfo.getInstance().getShowNoticeBoard();
        if (showNoticeBoard) {
            llIncludeNotice.setVisibility(View.VISIBLE);
            String strNotic = UserBaseInfo.getInstance().getMsgJsonStr();
            Gson gson = new Gson();
            NoticeInfoModel gsonModel = gson.fromJson(strNotic, NoticeInfoModel.class);
            if (gsonModel == null)
                return;
            // 是否鎖死（0否）
            String isLock = gsonModel.Lock;
            if (isLock.equals("0")) {
                if (!TextUtils.isEmpty(gsonModel.Content)) {
                    noticeTextView.setText(gsonModel.Title + ":" + gsonModel.Content);
                } else {
                    llIncludeNotice.setVisibility(View.GONE);
                }
            } else {
                ((HomeActivity) getActivity()).showOneChooseDialog(
                        gsonModel.Title,
                        gsonModel.Content, (dialog, which) -> {
                            dialog.dismiss();
                            UserBaseInfo.getInstance().saveShowNoticeBoard(false);
                        }, false);
            }

        } else {
            llIncludeNotice.setVisibility(View.GONE);
        }
    }

    // Rebuilds the menu area on each emission. It removes the old views, toggles the empty tip,
    // inflates a new RecyclerView as a 3-column grid with a 10dp bottom margin, and attaches a new
    // adapter. menuAdapter is replaced, so refreshIcon always works on the latest grid.
    public void onRefreshMenu(List<AppMenuInfo> menus) {
        layoutMenu.removeAllViewsInLayout();
        if (menus.size() == 0) {
            rlNoneData.setVisibility(View.VISIBLE);
        } else {
            rlNoneData.setVisibility(View.GONE);
        }
        @SuppressLint("InflateParams") View layoutView = layoutInflater.inflate(R.layout.layout_recyclerview, null);
        RecyclerView recyclerView = layoutView.findViewById(R.id.rv_commond);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, DensityUtils.dp2px(mContext, 10.0F));
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));

        menuAdapter = new ApplicationMenuAdapter(mContext, menus);
        recyclerView.setAdapter(menuAdapter);
        menuAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<AppMenuInfo>() {
            @Override
            public void onItemClick(View view, int position, AppMenuInfo appMenuInfo) {
                // Disables the tapped item for 2000 ms so that repeated taps within two seconds
                // cannot launch the web activity more than once.
                view.setClickable(false);
                new Handler().postDelayed(() -> view.setClickable(true), 2000);
                TrackerHelper trackerHelper = TrackerHelper.getInstance();
                trackerHelper.trackApplication(appMenuInfo.appName);
                openApp(appMenuInfo, false);
            }

            @Override
            public void onItemLongClick(View view, int position, AppMenuInfo data) {

            }
        });
        layoutMenu.addView(layoutView);

        // Closes the loading dialog of the hosting BaseActivity. This is skipped once the fragment
        // is detached. The activity holds one dialog, so a locked notice that this closes is shown
        // again.
        if (getActivity() != null) {
            ((BaseActivity) mContext).closeDialog();
            showNoticeBoard();
        }
    }

    /**
     * 打開應用
     *
     * @param appMenuInfo        應用菜單
     * @param isForceOnlineOpen 是否強制在綫打開應用
     */
    public void openApp(AppMenuInfo appMenuInfo, boolean isForceOnlineOpen) {
        // A network type of -1 is treated as no network, which sends the call down the offline
        // path even when online opening was requested.
        int netType = NetworkUtils.getNetworkType(mContext);
        // 沒有網絡強制離綫打開
        if (netType == -1) {
            isForceOnlineOpen = false;
        }
        String url = appMenuInfo.onlineUrl;
        // Tracking and saving the menu id happen before the launch, whichever path is taken.
        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc(appMenuInfo.appName);
        UserBaseInfo.getInstance().saveMenuId(appMenuInfo.appId);

        // 離綫打開應用
        if (!isForceOnlineOpen) {
            if (!TextUtils.isEmpty(appMenuInfo.offlineUrl)) {
                // The local entry file is offlineUrl cut just after ".html" (the whole offlineUrl
                // when it holds no ".html"), resolved under the offline app directory. For example,
                // "crm/index.html#/home" is checked as "crm/index.html". Only if that file exists
                // is the full offlineUrl opened locally. Otherwise the online URL is used.
                int indexOffline = appMenuInfo.offlineUrl.indexOf(".html");
                String index = indexOffline < 0 ? appMenuInfo.offlineUrl : appMenuInfo.offlineUrl.substring(0, indexOffline) + ".html";
                // The offline app directory and the relative path are joined by plain string
                // concatenation, and no separator is added between them.
                File file = new File(FileUtils.getOfflineAppDir() + index);
                // 離綫index文件存在才離綫打開
                if (file.exists()) {
                    // The fourth argument is true only on this local-file path. Every other launch
                    // passes false.
                    CordovaWebActivity.launchCordovaWeb(getActivity(), FileUtils.getOfflineAppDir() + appMenuInfo.offlineUrl, appMenuInfo.appName, true, appMenuInfo.isShowNav);
                } else {
                    CordovaWebActivity.launchCordovaWeb(getActivity(), url, appMenuInfo.appName, false, appMenuInfo.isShowNav);
                }
            } else {
                CordovaWebActivity.launchCordovaWeb(getActivity(), url, appMenuInfo.appName, false, appMenuInfo.isShowNav);
            }
        } else {
            CordovaWebActivity.launchCordovaWeb(getActivity(), url, appMenuInfo.appName, false, appMenuInfo.isShowNav);
        }
    }

    private void initSwitchLayout() {
        // Sets the refresh spinner colour and the 400 pull distance. The refresh listener reloads
        // menus, but the layout is then disabled, so the pull gesture cannot trigger it while it
        // stays disabled.
        swipeRefreshLayout.setColorSchemeColors(mContext.getResources().getColor(R.color.primary_blue));
        swipeRefreshLayout.setDistanceToTriggerSync(400);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            applicationViewModel.loadMenus();
        });
        swipeRefreshLayout.setEnabled(false);

        // AndroidViewModelFactory.create builds a new instance on every call rather than fetching
        // a retained one, so each run of this method makes a fresh view model.
        applicationViewModel = new ViewModelProvider.AndroidViewModelFactory(BaseApplication.getInstance()).create(ApplicationViewModel.class);
        // Observers are tied to the fragment's lifecycle and receive updates only while it is
        // started. Each menus emission rebuilds the grid.
        applicationViewModel.menus.observe(this, menus ->
        {
            LogUtils.debug(menus.size() + "");
            onRefreshMenu(menus);
        });

        applicationViewModel.companies.observe(this, companies ->
        {
            listCompany = companies;
        });

        // The loads start only after both observers are attached, so their results reach
        // onRefreshMenu and listCompany.
        applicationViewModel.loadMenus();
        applicationViewModel.loadCompanies();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initData, so the receiver stops touching views that are
        // being destroyed.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    // Redraws the current grid's items. Before the first menus emission, menuAdapter is null and
    // nothing happens.
    public void refreshIcon() {
        if (menuAdapter != null)
            menuAdapter.notifyDataSetChanged();
    }

    // Builds a two-level picker. Level 0 lists every company, wrapping its name, id and code.
    // Level 1 lists the projects of the company whose id equals parentId, and gives an empty list
    // when no company matches. The selected project is stored and shown on the checkbox.
    private void showProjectDialog() {
        BottomDialogPicker bottomDialogPicker = new BottomDialogPicker(mContext, 2);
        bottomDialogPicker.setOnLoadDataListener((level, parentId, parentCode, parentGuid, callback) -> {
            if (level == 0) {
                ArrayList<BottomDialogItem> comps = new ArrayList<>();
                for (Company company : listCompany) {
                    comps.add(new BottomDialogItem() {
                        @Override
                        public String getName() {
                            return company.getCompanyName();
                        }

                        @Override
                        public String getId() {
                            return company.getCompanyId();
                        }

                        @Override
                        public String getGuid() {
                            return company.getCode();
                        }
                    });
                }
                callback.onDataLoaded(comps);
            } else if (level == 1) {
                ArrayList<BottomDialogItem> projs = new ArrayList<>();
                ArrayList<Project> listTemp = new ArrayList<>();
                for (Company company : listCompany) {
                    if (company.getCompanyId().equals(parentId)) {
                        // Stops at the first company whose id matches, so with duplicate ids only
                        // the first one's projects are listed.
                        listTemp.clear();
                        listTemp.addAll(company.getListProject());
                        break;
                    }
                }
                for (Project project : listTemp) {
                    projs.add(new BottomDialogItem() {
                        @Override
                        public String getName() {
                            return project.getProjectName();
                        }

                        @Override
                        public String getId() {
                            return project.getProjectID();
                        }

                        @Override
                        public String getGuid() {
                            return project.getProjectCode();
                        }
                    });
                }
                callback.onDataLoaded(projs);

            }
        });
        bottomDialogPicker.setOnItemSelectedListener(items -> {
            // Acts only after both levels are chosen and the project is non-null. It saves the
            // project's id and name, and the dismiss then unchecks the box.
            if (items.size() == 2) {
                if (items.get(1) == null) {
                    return;
                }
                cbProjectSelect.setText(items.get(1).getName());
                UserBaseInfo.getInstance().saveProjectId(items.get(1).getId());
                UserBaseInfo.getInstance().saveProjectName(items.get(1).getName());
                if (bottomDialog != null) {
                    bottomDialog.dismiss();
                }
            }
        });

        bottomDialog = new BottomDialog(mContext);
        bottomDialog.setPicker(mContext, bottomDialogPicker);
        bottomDialog.show();
        // Unchecking on every dismiss, by selection or cancel, resets the box so that the next
        // check reopens the picker.
        bottomDialog.setOnDismissListener(dialog -> {
            cbProjectSelect.setChecked(false);
        });
    }

}

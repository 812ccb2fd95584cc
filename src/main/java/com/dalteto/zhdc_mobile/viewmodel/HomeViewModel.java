/*
 * Reads menu rows that need downloads from AppMenuInfoTableOperation and hands each non-empty list
 * to a HomeRepository created with this view model. refreshMenus sends one query's rows to
 * downloadMenuIcons. loadMenuGroups runs two queries with different flag pairs and sends each list
 * to downloadPackages in its own call.
 */
package com.dalteto.zhdc_mobile.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.dalteto.zhdc_mobile.base.BaseRespository;
import com.dalteto.zhdc_mobile.base.BaseViewModel;
import com.dalteto.zhdc_mobile.repository.HomeRepository;
import com.dalteto.zhdc_mobile.database.AppMenuInfoTableOperation;
import com.dalteto.zhdc_mobile.entity.AppMenuInfo;

import java.util.List;

public class HomeViewModel extends BaseViewModel {

    public MutableLiveData<Boolean> loadingState = new MutableLiveData<>();

    public HomeViewModel() {

    }
    @Override
    protected BaseRespository setRepository() {
        return createRepository();
    }

    /**
     * Kept apart from setRepository so a subclass can return another HomeRepository; the casts
     * below need mRepository to be one.
     */
    protected HomeRepository createRepository(){

        return new HomeRepository(this);

    }

    /**
     * 查询待下载的菜单图标,并进行下载
     */
    public void refreshMenus(){
        List<AppMenuInfo> pendingDownloadMenuItemIcons = AppMenuInfoTableOperation.getPendingUpdateMenus(true, false);

        // A null or empty result skips the repository call, so no download starts with nothing to
        // fetch.
        if (pendingDownloadMenuItemIcons!=null && pendingDownloadMenuItemIcons.size()>0){
            ((HomeRepository) mRepository).downloadMenuIcons(pendingDownloadMenuItemIcons);
        }
    }

    public void loadMenuGroups() {
        List<AppMenuInfo> pendingDownloadMenus;
        List<AppMenuInfo> pendingDownloadMenuPackages;

        // Both queries run before either download starts. Each list is checked on its own, so one
        // empty list still lets the other be passed on, and two empty lists start nothing.
        pendingDownloadMenus = AppMenuInfoTableOperation.getPendingUpdateMenus(false, false);
        pendingDownloadMenuPackages = AppMenuInfoTableOperation.getPendingUpdateMenus(false, true);

        if (pendingDownloadMenus!=null && pendingDownloadMenus.size()>0){
            ((HomeRepository) mRepository).downloadPackages(pendingDownloadMenus);
        }

        if (pendingDownloadMenuPackages!=null && pendingDownloadMenuPackages.size()>0){
            ((HomeRepository) mRepository).downloadPackages(pendingDownloadMenuPackages);
        }
    }
}

/*
 * Holds LiveData lists of menu entries and companies and forwards each load request to an
 * ApplicationRepository. That repository is built by createRepository with this view model as its
 * constructor argument.
 */
package com.dalteto.zhdc_mobile.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.dalteto.zhdc_mobile.base.BaseRespository;
import com.dalteto.zhdc_mobile.base.BaseViewModel;
import com.dalteto.zhdc_mobile.repository.ApplicationRepository;
import com.dalteto.zhdc_mobile.entity.AppMenuInfo;
import com.dalteto.zhdc_mobile.entity.Company;

import java.util.List;

public class ApplicationViewModel extends BaseViewModel {

    public MutableLiveData<List<AppMenuInfo>> menus = new MutableLiveData<>();

    public MutableLiveData<List<Company>> companies = new MutableLiveData<>();

    public ApplicationViewModel() {

    }
    @Override
    protected BaseRespository setRepository() {
        return createRepository();
    }

    protected ApplicationRepository createRepository(){

        return new ApplicationRepository(this);

    }

    /**
     * Casts mRepository to ApplicationRepository, so a subclass that overrides createRepository
     * must still return that type.
     */
    public void loadMenus() {
        ((ApplicationRepository) mRepository).loadLocalMenus();
    }

    public void loadCompanies() {
        ((ApplicationRepository) mRepository).loadCompanies();
    }


}

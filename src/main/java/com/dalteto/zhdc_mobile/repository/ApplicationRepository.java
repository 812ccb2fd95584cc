/*
 * Loads data for ApplicationViewModel and publishes it through the view model's LiveData fields
 * with postValue, so results can be posted from any thread. Menus are read straight from the menu
 * table. Companies are assembled from the company/project cache inside an Observable that is
 * handed to addSubcribe together with the Consumer that posts them. Only a non-empty company list
 * reaches the view model.
 */
package com.dalteto.zhdc_mobile.repository;

import com.dalteto.zhdc_mobile.base.BaseRespository;
import com.dalteto.zhdc_mobile.database.AppMenuInfoTableOperation;
import com.dalteto.zhdc_mobile.database.CompanyProjectCache;
import com.dalteto.zhdc_mobile.database.CompanyProjectCache.CompanyProject;
import com.dalteto.zhdc_mobile.entity.AppMenuInfo;
import com.dalteto.zhdc_mobile.entity.Company;
import com.dalteto.zhdc_mobile.entity.Project;
import com.dalteto.zhdc_mobile.viewmodel.ApplicationViewModel;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class ApplicationRepository extends BaseRespository<ApplicationViewModel> {

    public ApplicationRepository(ApplicationViewModel viewModel) {
        super(viewModel);
    }

    /**
     * Reads the menus of type 1 on the calling thread and posts them. postValue delivers the list
     * to observers later, on the main thread.
     */
    public void loadLocalMenus(){
        List<AppMenuInfo> menuInfoList = AppMenuInfoTableOperation.getMenusByType(1);
        mViewModel.menus.postValue(menuInfoList);
    }

    public void loadCompanies(){
        addSubcribe(new ObservableOnSubscribe<List<Company>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<Company>> emitter) throws Exception {
                List<Company> companyList = new ArrayList<>();
                // Entries returned for an empty parent id become companies, and the children of
                // each one, looked up by its projectId, become its projects. For example, a
                // company entry with two children yields a Company holding two Projects.
                List<CompanyProject> companyProjectList=CompanyProjectCache.findByParentId("");
                for (CompanyProject companyProject:companyProjectList){
                    List<CompanyProject> childList=CompanyProjectCache.findByParentId(companyProject.projectId);
                    List<Project> projectList=new ArrayList<>();
                    // A null or empty child list leaves the company with an empty project list
                    // rather than null.
                    if (childList!=null&& childList.size()>0){
                        for (CompanyProject child:childList){
                            projectList.add(new Project(child.projectId,child.projectName,child.projectCode));
                        }
                    }
                    companyList.add(new Company(companyProject.projectId,companyProject.projectName,companyProject.parentId,companyProject.projectCode,projectList));
                }
                emitter.onNext(companyList);
            }
        }, new Consumer<List<Company>>() {
            @Override
            public void accept(List<Company> companies) throws Exception {
                // A null or empty result posts nothing, so observers keep the companies they
                // already have.
                if (companies!=null&&companies.size()>0)mViewModel.companies.postValue(companies);
            }
        });
    }

}

/*
 * Base fragment that hosts a Cordova web view. When the view is created it inflates the subclass's
 * layout, finds the SystemWebView by the subclass's id and parses the Cordova configuration. It
 * then wires an engine, an interface and a CordovaWebViewImpl together before handing over to
 * initData. After that it forwards resume, pause, activity results and destroy to the Cordova
 * objects, and uses the KeepRunning preference for pause and resume. Subclasses supply the layout
 * and web view ids and can rely on initData running only after the web view is initialised.
 */
package com.dalteto.zhdc_mobile.activity.cordovafragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * @Description 承载Cordova WebView的Fragment基类：解析config.xml，初始化Cordova并转发生命周期
 */
public abstract class BaseCordovaFragment extends Fragment {

    protected View mRootView;
    protected Context mContext;
    protected SystemWebView systemWebView;
    protected SystemWebViewEngine engine;
    protected CordovaPlugin mCordovaPlugin;
    protected CordovaWebView cordovaWebView;
    protected CordovaInterfaceImpl cordovaInterface;
    /**
     * Set from the KeepRunning preference in onCreateView; it stays true until then, and also when
     * the preference is absent.
     */
    private boolean keepRunning = true;

    /**WebView初始化完成后调用*/
    protected abstract void initData();

    protected abstract int setLayoutId();

    /**布局中SystemWebView的id*/
    protected abstract int setWebViewIdRes();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // The layout must contain a SystemWebView with the id from setWebViewIdRes; otherwise
        // findViewById gives null here.
        mRootView = inflater.inflate(setLayoutId(), container, false);
        systemWebView = mRootView.findViewById(setWebViewIdRes());

        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getActivity());
        keepRunning = parser.getPreferences().getBoolean("KeepRunning", true);
        engine = new SystemWebViewEngine(systemWebView);
        cordovaInterface = new CordovaInterfaceImpl(getActivity());
        cordovaWebView = new CordovaWebViewImpl(engine);
        // init receives the plugin entries and preferences parsed from the activity's
        // configuration. It must run before initData so subclasses work with an initialised web
        // view.
        cordovaWebView.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());

        initData();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cordovaWebView != null) {
            cordovaWebView.handleResume(keepRunning);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cordovaWebView != null) {
            cordovaWebView.handlePause(keepRunning);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (cordovaInterface != null) {
            cordovaInterface.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // The null checks here and in the other callbacks cover calls made before onCreateView
        // built the web view. Clearing the field after handleDestroy makes any later callback skip
        // it.
        if (cordovaWebView != null) {
            cordovaWebView.handleDestroy();
            cordovaWebView = null;
        }
        super.onDestroy();
    }
}

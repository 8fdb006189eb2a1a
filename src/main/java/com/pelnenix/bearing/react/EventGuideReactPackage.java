/*
 * Supplies the React Native bridge with two native modules, PCRModule and PhotoSubmissionModule,
 * each built with the React application context. It supplies no JavaScript modules and no view
 * managers.
 */
package com.pelnenix.bearing.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.pelnenix.bearing.react.photochallenegereminder.PCRModule;
import com.pelnenix.bearing.react.photosubmission.PhotoSubmissionModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's native modules for its React Native screens.
 */
public class EventGuideReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Every call builds a new list holding new module instances.
        return Arrays.<NativeModule>asList(new PCRModule(reactContext), new PhotoSubmissionModule(reactContext));
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}

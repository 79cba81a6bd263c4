/*
 * Forwards Glide's app-module hooks (options, component registration, manifest parsing) to one
 * ImageModule instance. It excludes no module classes and supplies a factory, so every
 * RequestManager Glide builds is an ImageRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

import vault.alarmlock.ImageModule;
import vault.alarmlock.ImageRequestManager;

/**
 * The app's module as Glide looks it up by this name: it hands on to ImageModule and has Glide
 * make ImageRequestManager instances, which ImageLoader's casts rely on.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final ImageModule appGlideModule = new ImageModule();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference fits the factory's single method. Changing it changes the
        // class of every request manager the retriever creates.
        return ImageRequestManager::new;
    }
}

package vault.alarmlock;

import com.bumptech.glide.module.AppGlideModule;

/**
 * No overrides; all behaviour comes from AppGlideModule.
 */
public final class ImageModule extends AppGlideModule {
}

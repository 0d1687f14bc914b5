/*
 * When the provider is created, it stores the context, and the Application when the context is
 * one, in FPTool. It then logs the module versions before the normal FileProvider setup.
 * getAuthority appends the suffix to the package name, giving for example
 * com.example.app.fp.tools.files, and relies on onCreate having set FPTool's context first.
 */
package com.obterex.sdk.tool.provider;

import android.app.Application;

import androidx.core.content.FileProvider;

import com.obterex.sdk.tool.BuildConfig;
import com.obterex.sdk.tool.log.FunLog;
import com.obterex.sdk.tool.util.FPTool;

public class FPFileProvider extends FileProvider {
    private static final String AUTHORITY_PATH = ".fp.tools.files";

    @Override
    public boolean onCreate() {
        FPTool.setContext(getContext());
        FunLog.e("=tool=  PictureSelector  getContext:" + getContext().getClass());
        if (getContext() instanceof Application) {
            FPTool.setApplication((Application) getContext());
        }

        FunLog.logVersion("fp.tools", BuildConfig.FPX_VERSION, BuildConfig.SDK_VERSION, BuildConfig.GCID);
        return super.onCreate();
    }

    public static String getAuthority() {
        return FPTool.getContext().getPackageName() + AUTHORITY_PATH;
    }
}

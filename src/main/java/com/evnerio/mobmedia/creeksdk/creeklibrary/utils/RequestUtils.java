package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import androidx.lifecycle.ViewModelProvider;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.LiveViewModel;

/**
 * The shared view models (kept in GSSLib.globalViewModelStore) and the requests that fill them.
 */
public class RequestUtils {

    public static LiveViewModel getLiveViewModel() {
        return new ViewModelProvider(GSSLib.globalViewModelStore, new ViewModelProvider.NewInstanceFactory())
                .get(LiveViewModel.class);
    }
}

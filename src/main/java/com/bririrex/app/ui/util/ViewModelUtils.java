package com.bririrex.app.ui.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.bririrex.app.ui.activity.BaseMainActivity;
import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.viewmodel.GlobalViewModel;

/**
 * Obtains ViewModels through ViewModelProvider with NewInstanceFactory, so each class needs a
 * public no-argument constructor. Instances are cached in the given owner's store.
 */
public final class ViewModelUtils {

    @Nullable
    public static GlobalViewModel getGlobalViewModel() {
        // Returns null while no main activity exists. Otherwise it returns the GlobalViewModel
        // scoped to that activity, the same instance on each call while its store lives.
        BaseMainActivity activity = MainActivity.getMainActivity();
        if (activity == null) {
            return null;
        }
        return getViewModel(activity, GlobalViewModel.class);
    }

    public static <T extends ViewModel> T getViewModel(@NonNull ViewModelStoreOwner storeOwner, Class<T> clazz) {
        ViewModelProvider provider = new ViewModelProvider(storeOwner, new ViewModelProvider.NewInstanceFactory());
        return provider.get(clazz);
    }

    /**
     * The key lets several instances of one class live in the same store.
     */
    public static <T extends ViewModel> T getViewModel(ViewModelStoreOwner storeOwner, String key, Class<T> clazz) {
        ViewModelProvider provider = new ViewModelProvider(storeOwner, new ViewModelProvider.NewInstanceFactory());
        return provider.get(key, clazz);
    }
}

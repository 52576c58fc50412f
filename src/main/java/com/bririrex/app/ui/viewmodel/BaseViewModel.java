/*
 * Base for view models, giving each subclass lazily created LiveData channels and an RxJava
 * disposable bag. The channels carry errors, string-resource messages, refresh requests and two
 * kinds of progress. Subclasses post through the protected helpers, which use postValue and so may
 * be called from any thread; views observe the public accessors. onCleared marks the model
 * destroyed and clears every added disposable, so subscriptions end with the model.
 */
package com.bririrex.app.ui.viewmodel;

import androidx.annotation.CallSuper;
import androidx.annotation.StringRes;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BaseViewModel extends ViewModel {
    /**
     * Created on the first addDisposable, so a model that never subscribes allocates none.
     */
    private CompositeDisposable compositeDisposable;
    private MutableLiveData<Throwable> error;
    private MutableLiveData<Boolean> refresh;
    private MutableLiveData<Integer> message;
    /**
     * Set once in onCleared and never reset; subclasses can check isDestroy before acting on late
     * callbacks.
     */
    private boolean destroy;
    private MutableLiveData<Boolean> progress;
    private MutableLiveData<Integer> progressWithMessage;
    
    protected final Gson gson = new Gson();

    public void addDisposable(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    public MutableLiveData<Throwable> error() {
        if (error == null) {
            error = new MutableLiveData<>();
        }
        return error;
    }

    protected void hideProgress() {
        progress().postValue(Boolean.FALSE);
    }

    protected void hideProgressWithMessage() {
        // 0 is the hide signal on this channel; Android never uses 0 as a resource id, so
        // observers can tell it apart from a message.
        progressWithMessage().postValue(0);
    }

    public boolean isDestroy() {
        return destroy;
    }

    public MutableLiveData<Integer> message() {
        if (message == null) {
            message = new MutableLiveData<>();
        }
        return message;
    }

    @Override
    @CallSuper
    protected void onCleared() {
        // The flag is set before disposables are cleared, so code that runs during disposal
        // already sees the model as destroyed.
        destroy = true;
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
        super.onCleared();
    }

    protected void postError(Throwable error) {
        // postValue delivers on the main thread later; if several posts arrive before delivery,
        // observers see only the last.
        error().postValue(error);
    }

    protected void postMessage(@StringRes int message) {
        message().postValue(message);
    }

    public MutableLiveData<Boolean> progress() {
        if (progress == null) {
            progress = new MutableLiveData<>();
        }
        return progress;
    }

    public MutableLiveData<Integer> progressWithMessage() {
        if (progressWithMessage == null) {
            progressWithMessage = new MutableLiveData<>();
        }
        return progressWithMessage;
    }

    public MutableLiveData<Boolean> refresh() {
        if (refresh == null) {
            refresh = new MutableLiveData<>();
        }
        return refresh;
    }

    protected void showProgress() {
        progress().postValue(Boolean.TRUE);
    }

    protected void showProgressWithMessage(@StringRes int message) {
        progressWithMessage().postValue(message);
    }
}

package com.bririrex.app.ui.viewmodel.player;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The play speed of a player page, shared by its speed controls: null is 1x, true 0.5x and
 * false 2x.
 */
public class PlayerViewModel extends ViewModel {
    private final MutableLiveData<Boolean> isSlowPlaySpeed = new MutableLiveData<>();

    public MutableLiveData<Boolean> getIsSlowPlaySpeed() {
        return isSlowPlaySpeed;
    }
}

/*
 * Base for fragments hosted by CommonBottomDialogFragment. It holds the ResultAction<T> that the
 * dialog passes in before adding the fragment.
 */
package com.bririrex.app.ui.widget.dialog;

import com.bririrex.app.sdk.utils.callback.ResultAction;
import com.bririrex.app.ui.fragment.AbsFragment;

public abstract class CommonResultActionFragment<T> extends AbsFragment {

    public ResultAction<T> resultAction;

    protected void setResultAction(ResultAction<T> resultAction) {
        this.resultAction = resultAction;
    }

}

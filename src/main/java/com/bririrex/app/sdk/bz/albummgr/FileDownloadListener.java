/*
 * Callbacks for a file download, each passed the file's FileLoadInfo: start, changes in the
 * downloaded size, finish, error and cancel.
 */
package com.bririrex.app.sdk.bz.albummgr;

import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;

public interface FileDownloadListener {
    void onStart(FileLoadInfo fileLoadInfo);

    void onDownloadSizeChanged(FileLoadInfo fileLoadInfo);

    void onFinish(FileLoadInfo fileLoadInfo);

    void onDownError(FileLoadInfo fileLoadInfo);

    void onCanceled(FileLoadInfo fileLoadInfo);
}

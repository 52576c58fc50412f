/*
 * Handles a WebView's chrome events for an activity. It shows load progress in the activity's
 * wait_progress bar, confirms beforeunload prompts at once, sends the first usable page title to
 * WebActivity, and routes file inputs to a PicSelectDialog. A file request stores the page's
 * callback in mUploadMessage or mUploadMessages and shows the dialog. onFileSelected then delivers
 * the result and clears the callback, so each callback fires once, and dismissing the dialog
 * delivers null.
 */
package com.bririrex.app.ui.widget;

import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.widget.dialog.PicSelectDialog;

/**WebChrome Client
 * 
 */
public class VWebChromeViewClient extends WebChromeClient {
	private String tag = "VWebChromeViewClient";
	private FragmentActivity fragmentActivity;
	public static final int FILECHOOSER_RESULTCODE = 16;
	/**
	 * The single-Uri and the Uri-array callbacks waiting on the picker. Each is cleared after it
	 * is answered.
	 */
	public ValueCallback<Uri> mUploadMessage;
	public ValueCallback<Uri[]> mUploadMessages;
	private ProgressBar bar;
	public PicSelectDialog picSelectDialog;
	/**
	 * Makes sure only one title is ever forwarded to WebActivity.
	 */
	private boolean isFirstFetchTitle = true;
	
	public VWebChromeViewClient(FragmentActivity fragmentActivity) {
		this.fragmentActivity=fragmentActivity;
		bar = (ProgressBar) fragmentActivity.findViewById(R.id.wait_progress);//wait_progress
	}
	
	@Override
	public void onProgressChanged(WebView view, final int newProgress) {
		bar.setMax(100);
		VLog.d(tag, "onProgressChanged newProgress:" + newProgress);
		// Below 100 the bar is shown and updated, and at 100 it is hidden.
		if(newProgress<100){
			if (bar.getVisibility() == View.GONE) {
				bar.setVisibility(View.VISIBLE);
			}
			bar.setProgress(newProgress);
		}else{
			bar.setVisibility(View.GONE);
		}
		super.onProgressChanged(view, newProgress);
	}
	
	public void onFileSelected(Uri[] result) {
		// On API 21 and later the array callback is preferred. Otherwise the single callback gets
		// the first Uri, or null. When neither is pending, nothing happens, so a second delivery
		// is harmless.
		if(Build.VERSION.SDK_INT >= 21 && mUploadMessages != null){
			mUploadMessages.onReceiveValue(result);
			mUploadMessages = null;
		}else if(mUploadMessage != null){
			mUploadMessage.onReceiveValue(result == null ? null : result[0]);
			mUploadMessage = null;
		}
	}
	
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		mUploadMessage = uploadMsg;
		navigationImageLib();
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		mUploadMessage = uploadMsg;
		navigationImageLib();
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                String acceptType, String capture) {
		mUploadMessage = uploadMsg;
		navigationImageLib();
	}
	
	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message,
			JsResult result) {
		System.out.println("");
		// Confirms at once and returns true, so no leave-page prompt is ever shown.
		result.confirm();
		return true;
	}

	@Override
	public boolean onShowFileChooser(
			  WebView webView, ValueCallback<Uri[]> filePathCallback,
			  WebChromeClient.FileChooserParams fileChooserParams) {
		// Only the first accept type is checked. Image requests keep the callback and open the
		// picker after the storage permission step. Any other request is answered with null at
		// once, so the page is not left waiting. Below API 21 it returns false.
		if(Build.VERSION.SDK_INT >= 21){
			 VLog.d("WebView", "input mode = " + fileChooserParams.getMode()); 
			 VLog.d("WebView", "input name = " +fileChooserParams.getFilenameHint()); 
			 VLog.d("WebView", "input title = " +fileChooserParams.getTitle()); 
			 if (fileChooserParams.getAcceptTypes() != null) { 
				 VLog.d("WebView", "input accept types =" + fileChooserParams.getAcceptTypes()[0]);
				 if (fileChooserParams.getAcceptTypes()[0].contains("image/*")) {
					 mUploadMessages=filePathCallback;
					 AppLib.getInstance().phoneMgr.storeMgr.requestPermissionAndCreateDir(fragmentActivity, () -> navigationImageLib());
					 return true;
				 }
			 }
			filePathCallback.onReceiveValue(null);
			return true;
		}
		return false;
	}
	
	private void navigationImageLib() {
		// The dialog is created once and reused. Its dismiss handler sends null, which does
		// nothing if a selection has already been delivered.
		if(picSelectDialog == null){
			picSelectDialog = new PicSelectDialog(fragmentActivity);
			picSelectDialog.setOnDismiss(() -> onFileSelected(null));
		}
		picSelectDialog.show();
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		// Titles that appear within the page URL are skipped, and only the first other title is
		// used.
		if(fragmentActivity instanceof WebActivity && isFirstFetchTitle && !view.getUrl().contains(title)){
			isFirstFetchTitle = false;
			((WebActivity)fragmentActivity).updateTitle(title);
		}
		super.onReceivedTitle(view, title);
	}
	
}

/*
 * Scans a QR code with the ZXing embedded library's CaptureManager driving a DecoratedBarcodeView.
 * onCreate inflates the layout, hides the library's status text, binds the back and torch
 * controls, then builds the CaptureManager from the intent and saved state and starts decoding.
 * The lifecycle, key, state and permission callbacks are forwarded to the manager or the view.
 * isTorchOn is updated both by the click handler and by the view's TorchListener, so the torch
 * label and icon follow whichever side changed the torch.
 */
package com.bririrex.app.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cam.ddpai_overseas.R;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class ScanQRCodeActivity extends Activity implements View.OnClickListener{

    private DecoratedBarcodeView barcodeScannerView;
    private CaptureManager capture;
    private ImageView backIv;
    private TextView torchTv;
    private ImageView torchIv;
    private boolean isTorchOn = false;
    private LinearLayout operateTorchLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_qr_code));
        // This call runs setContentView, so it must come before every findViewById below; being
        // protected, a subclass can override it with another layout that still returns a
        // DecoratedBarcodeView.
        barcodeScannerView = setupBarcodeScannerView();
        barcodeScannerView.getStatusView().setVisibility(View.GONE);
        operateTorchLayout = (LinearLayout) findViewById(R.id.ll_operate_torch);
        backIv = (ImageView) findViewById(R.id.iv_back);
        torchTv = (TextView) findViewById(R.id.tv_torch_on_off);
        torchIv = (ImageView) findViewById(R.id.iv_torch);
        // capture must exist before onResume, which dereferences it; decode() requests a single
        // scan whose result CaptureManager hands back to the calling activity.
        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
        initListener();
    }
    private void hideStatusBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void initListener() {
        backIv.setOnClickListener(this);
        operateTorchLayout.setOnClickListener(this);
        // Keeps the label and icon in step when the torch changes through the view itself rather
        // than through a tap, for example from the volume keys handled in onKeyDown.
        barcodeScannerView.setTorchListener(new DecoratedBarcodeView.TorchListener() {
            @Override
            public void onTorchOn() {
                isTorchOn = true;
                torchTv.setText(getString(R.string.title_torch_off));
                torchIv.setBackgroundResource(R.drawable.ic_torch_on);
            }

            @Override
            public void onTorchOff() {
                isTorchOn = false;
                torchTv.setText(getString(R.string.title_torch_on));
                torchIv.setBackgroundResource(R.drawable.ic_amap_torch);
            }
        });
    }

    protected DecoratedBarcodeView setupBarcodeScannerView() {
        setContentView(R.layout.activity_scan_qrcode);
        return (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_operate_torch:
                if (barcodeScannerView != null) {
                    // The label names the action the next tap will take, so turning the torch on
                    // shows the "off" text; the UI is set first and the TorchListener then
                    // reapplies the same values.
                    if (!isTorchOn) {
                        isTorchOn = true;
                        torchTv.setText(getString(R.string.title_torch_off));
                        torchIv.setBackgroundResource(R.drawable.ic_torch_on);
                        barcodeScannerView.setTorchOn();

                    } else {
                        isTorchOn = false;
                        torchTv.setText(getString(R.string.title_torch_on));
                        torchIv.setBackgroundResource(R.drawable.ic_amap_torch);
                        barcodeScannerView.setTorchOff();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The manager resumes the camera preview and decoding here and pauses them in onPause.
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // DecoratedBarcodeView consumes the camera, focus and volume keys, with volume up and down
        // switching the torch; other keys fall through to the default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the permission result to the manager, which needs it to open the camera after the
        // user answers the prompt.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}

/*
 * Shows a button that starts a QR scan and displays the scanned text. A click checks the camera
 * permission: if it is already granted, CaptureActivity starts for a result at once; otherwise
 * PermissionRequester asks for it and starts the scanner on success. The reply arrives in
 * onActivityResult under REQUEST_CODE_SCAN, and its EXTRA_SCAN_RESULT extra is written into
 * resultView. initView must run in onCreate before any click or result, since both fields are
 * bound there.
 */
package com.galtevik.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.zxing.activity.CaptureActivity;
import com.nd.base.util.permission.PermissionRequester;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.lordevex.module.qrcode.R;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import java.util.List;

public class QRCodeMainActivity extends AppCompatActivity implements View.OnClickListener {

    Button scanButton;
    TextView resultView;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan request is handled; cancelled scans and other request codes leave
        // the text unchanged.
        if (requestCode == ScanConstants.REQUEST_CODE_SCAN) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                String result = bundle.getString(ScanConstants.EXTRA_SCAN_RESULT);
                resultView.setText(result);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_qrcode) {
            requestCameraPermission();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_main);
        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles the system permission callback for REQUEST_CODE_PERMISSION. On a grant it reruns
        // requestCameraPermission, whose check now passes and so starts the scanner.
        if (requestCode == ScanConstants.REQUEST_CODE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
            } else {
                // A denial, or an empty result array, shows a long toast asking the user to enable
                // camera access for the app.
                Toast.makeText(this, "请至权限中心打开本应用的相机访问权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void initView() {
        scanButton = findViewById(R.id.btn_qrcode);
        scanButton.setOnClickListener(this);
        resultView = findViewById(R.id.txt_result);
    }

    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            PermissionRequester.PermissionCallback listener = new PermissionRequester.PermissionCallback() {
                @Override
                public void onRequestPermissionSuccess() {
                    startScanner();
                }

                // A plain refusal is ignored; only a refusal with never-ask-again shows the toast.
                @Override
                public void onRequestPermissionFailure(List<String> permissions) {
                }

                @Override
                public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
                    Toast.makeText(QRCodeMainActivity.this, "请至权限中心打开本应用的相机访问权限", Toast.LENGTH_LONG).show();
                }
            };
            // The error handler's listener is empty, so errors raised while requesting the
            // permission are dropped.
            PermissionRequester.requestCameraAccess(listener, new RxPermissions(this), RxErrorHandler.builder().with(this).responseErrorListener(new ResponseErrorListener() {
                @Override
                public void handleResponseError(Context context, Throwable e) {

                }
            }).build());
        } else {
            startScanner();
        }
    }

    private void startScanner() {
        // The request code ties the scanner's reply to the check in onActivityResult.
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, ScanConstants.REQUEST_CODE_SCAN);
    }
}

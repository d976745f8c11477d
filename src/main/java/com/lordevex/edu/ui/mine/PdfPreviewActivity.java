/*
 * Opens a PDF file from a local path in the PDFView library's viewer. The screen has a title bar,
 * a back button and a share button. The two launchers put the path and title into an Intent.
 * onCreate sets up the status bar and layout, registers on the default EventBus, binds the views
 * in initView, then runs initData. initData reads the extras, sets the title and the share action,
 * and starts the load. The page-change, load-complete and page-error callbacks are registered with
 * the viewer.
 */
package com.lordevex.edu.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.widgetlibrary.base.BaseFragmentActivity;
import com.cy.widgetlibrary.utils.StatusBarUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.lordevex.edu.util.ShareHelper;
import com.zalvarel.lordevex.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the three PDFView listener interfaces so that loadPdf can pass this activity for
 * page, load and error events.
 */
public class PdfPreviewActivity extends BaseFragmentActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {

    public static final String EXTRA_PDF_PATH = "extra_pdf_path";
    public static final String EXTRA_PDF_TITLE = "extra_pdf_title";
    public PDFView pdfView;
    public View titleBar;
    /**
     * Raw file path from EXTRA_PDF_PATH. It is used both to open the file and as the share target.
     */
    public String pdfPath;
    public String pdfTitle;
    public ImageView shareButton;
    public TextView titleView;
    /**
     * Takes an Activity, so no new-task flag is needed. Compare start, which accepts any Context.
     */
    public static void startFromActivity(Activity activity, String pdfPath, String pdfTitle) {
        Intent intent = new Intent(activity, PdfPreviewActivity.class);
        intent.putExtra(EXTRA_PDF_PATH, pdfPath);
        intent.putExtra(EXTRA_PDF_TITLE, pdfTitle);
        activity.startActivity(intent);
    }

    public static void start(Context context, String pdfPath, String pdfTitle) {
        Intent intent = new Intent(context, PdfPreviewActivity.class);
        intent.putExtra(EXTRA_PDF_PATH, pdfPath);
        intent.putExtra(EXTRA_PDF_TITLE, pdfTitle);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pdf_preview;
    }

    @Override
    public void initView() {
        pdfView = findViewById(R.id.pdfView);
        titleBar = findViewById(R.id.rlTitle);
        titleView = findViewById(R.id.tvTitle);
        shareButton = findViewById(R.id.ivShare);
        // Moves the title bar below the status bar by its height. The cast assumes the title bar's
        // parent gives it margin layout params.
        if (titleBar != null && titleBar.getLayoutParams() != null) {
            ((ViewGroup.MarginLayoutParams) titleBar.getLayoutParams()).topMargin = StatusBarUtils.getStatusBarHeight(this);
        }
        findViewById(R.id.ivBack).setOnClickListener(view -> finish());
    }

    /**
     * Opens at page 0 and renders annotations. It adds a draggable scroll handle and puts 10 units
     * of spacing between pages. This activity receives the page-change, load and page-error
     * callbacks. Nothing is shown until load() is called at the end of the chain.
     */
    public final void loadPdf(File pdfFile) {
        pdfView.fromFile(pdfFile).defaultPage(0)
                .onPageChange(this).enableAnnotationRendering(true)
                .onLoad(this).scrollHandle(new DefaultScrollHandle(this)).spacing(10)
                .onPageError(this).load();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupStatusBar runs before setContentView. initView must precede initData, which uses
        // shareButton and titleView.
        setupStatusBar();
        setContentView(R.layout.activity_pdf_preview);
        // Unregistered in onDestroy. The subscriber below changes shareButton, which initView
        // assigns on the next line.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus drops its reference to this finished activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }
    /**
     * Runs on the main thread. true shows the share button; false removes it with GONE.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(Boolean showShare) {
            if (showShare){
                shareButton.setVisibility(View.VISIBLE);
            }else {
                shareButton.setVisibility(View.GONE);
            }
    }
    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onPageError(int pageIndex, Throwable e) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void initData() {
        pdfPath = getIntent().getStringExtra(EXTRA_PDF_PATH);
        pdfTitle = getIntent().getStringExtra(EXTRA_PDF_TITLE);
        // The share action uses the raw path and the title as the share name, as read from the
        // extras at this moment.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.share(activity,pdfPath,pdfTitle);
            }
        });
        // A null or empty title leaves whatever text the layout gives tvTitle.
        if (pdfTitle!=null&&!pdfTitle.isEmpty()){
            titleView.setText(pdfTitle);
        }
        // A missing or empty path loads nothing, so the viewer stays blank.
        if (pdfPath != null && !pdfPath.isEmpty()) {
            File pdfFile = new File(pdfPath);
            loadPdf(pdfFile);
        }
    }
}

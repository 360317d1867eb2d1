package com.raldevia.pavika.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raldevia.pavika.R;

/**
 * Shows the PDF at the "PDF_URL" extra in a WebView, through an online document viewer, with
 * "PDF_TITLE" as the title. The screen closes at once when the URL is missing.
 */
public class PdfWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's content out of screenshots, as in the video players.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );
        setContentView(R.layout.activity_pdf_web_view);

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());

        String PDF_URL = getIntent().getStringExtra("PDF_URL");
        String PDF_TITLE = getIntent().getStringExtra("PDF_TITLE");
        if (PDF_URL == null || PDF_URL.isEmpty()) {
            finish();
            return;
        }

        TextView toolbarNameTV = findViewById(R.id.toolbarNameTV);
        toolbarNameTV.setText(PDF_TITLE);

        WebView pdfWebView = findViewById(R.id.pdfWebView);
        pdfWebView.getSettings().setJavaScriptEnabled(true);
        pdfWebView.setWebViewClient(new WebViewClient());
        pdfWebView.loadUrl("https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(PDF_URL));
    }
}

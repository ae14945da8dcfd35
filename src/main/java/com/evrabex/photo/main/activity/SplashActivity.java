package com.evrabex.photo.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import app.ui.font.FontManager;

import com.evrabex.photo.main.MainActivity;

import androidx.appcompat.app.AppCompatActivity;

import light.crown.face.camera.R;

public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash);

        TextView text = this.findViewById(R.id.txt_splash_logo);
        text.setTypeface(FontManager.getInstance().typeface);

        TextView textCopyRight = this.findViewById(R.id.txt_splash_copy_right);
        textCopyRight.setText(this.getString(R.string.copy_right) + " " + this.getString(R.string.store_app_name));
        textCopyRight.setTypeface(FontManager.getInstance().typeface);

        // The delayed task runs on the main looper. Calling finish before starting MainActivity
        // keeps the splash screen out of the back stack, so back from MainActivity does not return
        // here.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            finish();
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
        }, 2000L);
    }
}

package com.evrabex.photo.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import app.framework.core.view.font.FontManager;

import com.evrabex.photo.main.MainActivity;

import d.b.k.c_2;

import light.crown.face.camera.R;

public class SplashActivity extends c_2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash);

        TextView text = (TextView) this.findViewById(R.id.txt_splash_logo);
        text.setTypeface(FontManager.getInstance().typeface);

        TextView textCopyRight = (TextView) this.findViewById(R.id.txt_splash_copy_right);
        textCopyRight.setText(this.getString(R.string.copy_right) + " " + this.getString(R.string.store_app_name));
        textCopyRight.setTypeface(FontManager.getInstance().typeface);

        final Handler handler = new Handler(Looper.getMainLooper());
        // Main-thread handler delays 2000 ms; finish runs first so back from MainActivity does not
        // return here.
        handler.postDelayed(() -> {
            finish();
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
        }, 2000L);
    }
}

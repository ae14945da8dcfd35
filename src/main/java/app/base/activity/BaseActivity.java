/*
 * Base screen class that ties a network receiver, a subclass hook and a layout chosen by
 * LayoutMode into onCreate. The order is fixed: register the receiver, call setupContent, set the
 * base layout through applyLayout, then look up the content frame and progress bar. toolbar and
 * titleView are assigned only in setupToolbar, so setTitleRes and setTitleText need a mode other
 * than NONE. onDestroy unregisters the receiver that onCreate registered.
 */
package app.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.tools.NetworkUtils;
import app.ui.font.FontManager;

import light.crown.face.camera.R;

public abstract class BaseActivity extends AppCompatActivity {

    public Context activity;

    public enum LayoutMode {NAVI, NORMAL, MENU_LEFT, NONE}


    /**
     * On each connectivity broadcast, picks the connected or not-connected message id from
     * NetworkUtils and passes it to onNetworkStateChanged.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNetworkStateChanged(NetworkUtils.isNetworkConnected() ? R.string.msg_network_connected : R.string.msg_network_notify);
        }
    };

    /**
     * Empty by default; a subclass overrides it to react to the message id the receiver chose.
     */
    public void onNetworkStateChanged(int messageId) {
    }

    public Toolbar toolbar;
    public TextView titleView;
    public FrameLayout contentFrame;
    public ProgressBar progressBar;

    public abstract void setupContent();

    public abstract BaseActivity.LayoutMode getLayoutMode();

    public void registerNetworkReceiver() {
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setTitleRes(int titleId) {
        titleView.setText(getString(titleId));
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity =  this;
        registerNetworkReceiver();
        // Runs before any content view is set, so findViewById inside setupContent finds none of
        // the base layout's views.
        setupContent();
        applyLayout();
        findViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate; unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(networkReceiver);
    }

    public final void applyLayout() {
        // getLayoutMode is called again in each branch, so it must return the same value every
        // time. MENU_LEFT and NORMAL reach setupToolbar at the end. NAVI also adds back navigation
        // and returns early. NONE gets no toolbar. A null mode sets no layout at all.
        if (getLayoutMode() == LayoutMode.MENU_LEFT) {
            setContentView(R.layout._base_drawer);
        } else if (getLayoutMode() == LayoutMode.NAVI) {
            setContentView(R.layout._base_nav);
            setupToolbar();
            setupNavigation();
            return;
        } else if (getLayoutMode() == LayoutMode.NORMAL) {
            setContentView(R.layout._base_nav);
        } else if (getLayoutMode() == LayoutMode.NONE) {
            setContentView(R.layout._base_content);
            return;
        } else {
            return;
        }
        setupToolbar();
    }

    /**
     * Used by every toolbar mode, so the back icon is always shown there, but only setupNavigation
     * gives it a click action. The empty action-bar title leaves titleView as the only visible
     * title.
     */
    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        titleView = toolbar.findViewById(R.id.tb_tv_title);
        titleView.setTypeface(FontManager.getInstance().typeface);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.color_text_toolbar));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
    }

    /**
     * Needs setupToolbar to have run first, because it uses the toolbar and support action bar set
     * there.
     */
    public void setupNavigation() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * findViewById returns null when the chosen layout lacks these ids.
     */
    public final void findViews() {
        contentFrame = findViewById(R.id.content_main);
        progressBar = findViewById(R.id.progress);
    }
}

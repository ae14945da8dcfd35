/*
 * Lists the asset folder font_text and shows it as a two-column vertical grid through FontAdapter.
 * initArguments fills fontNames, and initFragmentViews then builds the adapter from that array. A
 * tap comes back through onValueChanged, which passes the chosen name to
 * StyleSettings.loadTypeface and then broadcasts ACTION_CHANGE_FONT.
 */
package app.ui.font;

import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.activity.BaseFragment;
import app.config.StyleSettings;
import app.listener.OnValueChangedListener;

import java.io.IOException;

import light.crown.face.camera.R;

public class FontFragment extends BaseFragment implements OnValueChangedListener {
    public String[] fontNames;
    public RecyclerView recyclerView;
    public FontAdapter adapter;

    public AssetManager assets;

    public static FontFragment newInstance() {
        FontFragment fontFragment = new FontFragment();
        return fontFragment;
    }

    @Override
    public void onValueChanged(int position) {
        // The setting is updated before the broadcast goes out, so anything reacting to
        // ACTION_CHANGE_FONT runs after the change.
        StyleSettings.loadTypeface(fontNames[position]);
        getActivity().sendBroadcast(new Intent("ACTION_CHANGE_FONT"));
        Log.e("fonts",fontNames[position]);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_list_frame;
    }

    @Override
    public void initArguments() {
        assets = getActivity().getAssets();
        try {
            // If listing fails, only the stack trace is printed and fontNames stays null.
            fontNames = assets.list("font_text");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initFragmentViews(View root) {
        recyclerView = root.findViewById(R.id.rcv_data);
        adapter = new FontAdapter(fontNames,context,this);
        // GridLayoutManager extends LinearLayoutManager, so it fits this type; its two columns
        // pair with FontAdapter's half-width cells.
        LinearLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {

    }
}

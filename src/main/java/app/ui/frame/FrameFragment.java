/*
 * Lists the asset folder frames and shows it as a horizontal strip through FrameAdapter.
 * initArguments fills frameNames before initFragmentViews hands it to the adapter. On a tap,
 * onValueChanged stores the chosen name in the shared StyleSettings.defaultFileName and broadcasts
 * ACTION_CHANGE_FRAME. It only does so when the name differs from the one already stored.
 */
package app.ui.frame;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.activity.BaseFragment;
import app.config.StyleSettings;
import app.listener.OnValueChangedListener;
import app.util.ToastUtils;

import java.io.IOException;

import light.crown.face.camera.R;

public class FrameFragment extends BaseFragment implements OnValueChangedListener {
    public String[] frameNames;
    public RecyclerView recyclerView;
    public FrameAdapter adapter;
    public static FrameFragment newInstance() {
        FrameFragment frameFragment = new FrameFragment();
        return frameFragment;
    }

    @Override
    public void onValueChanged(int position) {
        // equals is called on the list entry, so a null defaultFileName counts as different.
        // Tapping the frame already chosen sends no broadcast.
        if(!frameNames[position].equals(StyleSettings.defaultFileName)){
            StyleSettings.defaultFileName = frameNames[position];
            getActivity().sendBroadcast(new Intent("ACTION_CHANGE_FRAME"));
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_list_frame;
    }

    @Override
    public void initArguments() {
        try {
            frameNames = getActivity().getAssets().list("frames");
        } catch (IOException e) {
            e.printStackTrace();
            // The user sees a toast on failure, and frameNames stays null.
            ToastUtils.showToast(context,"Không load được frames");
        }
    }

    @Override
    public void initFragmentViews(View root) {
        recyclerView = root.findViewById(R.id.rcv_data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        //Cải thiện hiệu suất nếu biết chắc recycview không thay đổi về kích thước
        recyclerView.setHasFixedSize(true);
        adapter = new FrameAdapter(frameNames, context, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {

    }
}

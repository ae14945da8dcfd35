/*
 * Shows the palette from the list_colors string array in a grid and applies the tapped color to
 * text. initArguments builds one ColorItem per array entry, and initFragmentViews relies on that
 * list when it sizes the grid and hands it to a ColorAdapter that reports taps back here.
 * onValueChanged stores the color in StyleSettings.textColors before broadcasting
 * ACTION_CHANGE_COlOR_HEX, so a receiver can read the new value.
 */
package app.ui.editor.controls.color;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.activity.BaseFragment;
import app.config.ScreenDimens;
import app.config.StyleSettings;
import app.listener.OnValueChangedListener;
import app.model.ColorItem;

import java.util.ArrayList;

import light.crown.face.camera.R;

public class ColorFragment extends BaseFragment implements OnValueChangedListener {

    public static ColorFragment newInstance() {
        ColorFragment fragment = new ColorFragment();
        return fragment;
    }
    public RecyclerView colorList;
    public ColorAdapter adapter;
    public String[] colorNames;
    public ArrayList<ColorItem> colors;


    @Override
    public int getLayoutRes() {
        return  R.layout.fragment_color;
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void initArguments() {
        colorNames=getResources().getStringArray(R.array.list_colors);
        colors=new ArrayList<>();
        for(int i=0;i<colorNames.length;i++){
            colors.add(i,new ColorItem(colorNames[i],false));
        }
    }

    @Override
    public void initFragmentViews(View root) {
        // The column count is how many tinyPadding-wide cells fit across the screen width, rounded
        // down by integer division.
        int number= ScreenDimens.screenWidth/ ScreenDimens.getTinyPadding();
        colorList=root.findViewById(R.id.rcv_data);
        // Height fits all rows of the grid
        colorList.getLayoutParams().height=(colors.size()%number>0?(colors.size()/number+1):colors.size()/number)* ScreenDimens.getTinyPadding();
        adapter = new ColorAdapter(colors, context,this);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, number);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        colorList.setLayoutManager(gridLayoutManager);
        colorList.setAdapter(adapter);
    }

    @Override
    public void onValueChanged(int position) {
        // The static field is written before the broadcast is sent, so a receiver that reads
        // StyleSettings.textColors gets the new color.
        StyleSettings.textColors= ColorStateList.valueOf(Color.parseColor(colors.get(position).getColor()));
        getActivity().sendBroadcast(new Intent("ACTION_CHANGE_COlOR_HEX"));
        Log.e("color"," choose "+Color.parseColor(colors.get(position).getColor()));
    }
}

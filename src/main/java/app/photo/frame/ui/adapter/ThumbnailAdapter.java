package app.photo.frame.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

import app.ads.download.ResourcePaths;
import app.model.AdItem;
import light.crown.face.camera.R;

/**
 * One page per pack: its cover image, a download/use button and a close button. Each page view
 * carries the tag "preview" + index. The page layout is item_preview_thumbnail with
 * imv_preview_thumb, txt_preview_download and imv_preview_close.
 */
public class ThumbnailAdapter extends PagerAdapter {
    private final Context context;
    private final List<AdItem> items;
    private final boolean isFrame;
    private final String upgradeLabel;
    /**
     * Not final: setPremium changes it, but a page picks it up only when notifyDataSetChanged
     * rebuilds it.
     */
    private boolean premium;
    private ThumbnailAdapterListener listener;

    public interface ThumbnailAdapterListener {
        void onItemClick(View view, AdItem item, int position);

        void onClose(View view);
    }

    /**
     * isFrame picks the full-size covers; premium tells whether the user is premium, in which case
     * premium packs show the download label instead of upgradeLabel.
     */
    public ThumbnailAdapter(Context context, List<AdItem> items, boolean isFrame, String upgradeLabel,
                            boolean premium) {
        this.context = context;
        this.items = items;
        this.isFrame = isFrame;
        this.upgradeLabel = upgradeLabel;
        this.premium = premium;
    }

    public void setListener(ThumbnailAdapterListener listener) {
        this.listener = listener;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so the labels follow the premium state.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final AdItem item = items.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.item_preview_thumbnail, container, false);
        // The tag lets a caller find the page for an index with findViewWithTag.
        page.setTag("preview" + position);
        ImageView image = page.findViewById(R.id.imv_preview_thumb);
        Picasso.with(context).load(ResourcePaths.getCoverPath(context, item.getName(), isFrame)).into(image);
        TextView download = page.findViewById(R.id.txt_preview_download);
        // Only type 1 packs need downloading; any other type is already usable and shows USE
        // whatever its premium flag.
        if (item.getType() != 1) {
            download.setText("USE");
        } else if (item.isPremium() && !premium) {
            download.setText(upgradeLabel);
        } else {
            download.setText("DOWNLOAD");
        }
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so it may be set after the page is built;
                // without one, clicks are ignored.
                if (listener != null) {
                    listener.onItemClick(view, item, position);
                }
            }
        });
        page.findViewById(R.id.imv_preview_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClose(view);
                }
            }
        });
        // The pager expects the page to be added to container and returned as the key that
        // isViewFromObject compares.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

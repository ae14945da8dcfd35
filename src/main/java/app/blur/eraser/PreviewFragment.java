/*
 * Shows a swipeable preview of downloadable items and starts the download of the one the user
 * taps. The host must call setItems before the view is built, because onCreateView creates the
 * ThumbnailAdapter from that list. A tap goes through ThumbnailClickHandler, which picks one of
 * four paths: a direct download for premium users, the premium dialog, a rewarded video, or a
 * hand-off to the host as a sticker. The rewarded-video path shares currentItem and position with
 * the listener set up in onCreateView, and that listener runs downloadItem once the video has been
 * watched. Results go back to the host through the EditorCallback it implements.
 */
package app.blur.eraser;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.permission.ads.AdManager;
import app.photo.frame.ui.ads.OnPremiumCallback;
import app.photo.frame.ui.ads.OnVideoWatchedListener;
import app.ads.download.ResourceDownloader;
import app.ads.download.ResourcePaths;
import app.config.loader.DialogHelper;
import app.config.loader.PremiumUtils;
import app.model.AdItem;
import app.model.EditorCallback;
import app.photo.frame.ui.adapter.ThumbnailAdapter;

import java.util.List;

import light.crown.face.camera.R;

public class PreviewFragment extends Fragment {

  public ViewPager viewPager;
  public ThumbnailAdapter thumbnailAdapter;
  public boolean isFrame;
  public FragmentActivity hostActivity;
  /**
   * Read once in onCreateView to build the adapter, so setItems has to run before the view is
   * created.
   */
  public List<AdItem> items;
  public EditorCallback listener;
  public ResourceDownloader downloader;
  // Item waiting for the rewarded video to finish before it is downloaded
  public AdItem currentItem;
  /**
   * Adapter index that belongs to currentItem; downloadItem passes it back to the host and uses it
   * to find the page view.
   */
  public int position;

  /**
   * Start page and frame flag travel in the arguments Bundle, so they are restored with the
   * fragment.
   */
  public static PreviewFragment newInstance(int position, boolean isFrame) {
    Bundle args = new Bundle();
    args.putInt("position", position);
    args.putBoolean("is_frame", isFrame);
    PreviewFragment fragment = new PreviewFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // If the host does not implement EditorCallback, listener stays null, and each callback
      // below checks for that before calling it.
      listener = (EditorCallback) context;
    } catch (ClassCastException e) {

    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_preview_thumbnail, container, false);
    hostActivity = getActivity();
    int startPosition = 0;
    final Bundle args = getArguments();
    if (args != null) {
      startPosition = args.getInt("position");
    }

    downloader = new ResourceDownloader(getActivity());
    isFrame = getArguments().getBoolean("is_frame", false);
    // The premium state is read once here; refreshAdapter updates the adapter later if the user
    // buys premium while the preview is open.
    boolean isBuyPremium = PremiumUtils.isPremium(hostActivity);
    thumbnailAdapter = new ThumbnailAdapter(getActivity(), items, isFrame, getString(R.string.upgrade_premium), isBuyPremium);
    thumbnailAdapter.setListener(new ThumbnailClickHandler());

    // The watched result is tied to no particular tap, so the item to download is taken from
    // currentItem and position, which onVideoShown stored. If no video was shown yet, currentItem
    // is null and nothing downloads.
    AdManager.loadRewardedVideo(getActivity(), new OnVideoWatchedListener() {
      @Override
      public void onVideoWatched(boolean watched) {
        if (watched) {
          if (currentItem != null) {
            downloadItem(currentItem, position, false);
          }
        } else {
          Toast.makeText(hostActivity, PreviewFragment.this.getString(R.string.watch_entire_video), Toast.LENGTH_SHORT).show();
        }
      }
    });
    final View arrowLeft = view.findViewById(R.id.imv_preview_arrow_left);
    arrowLeft.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Stops at the first page, so the index never goes below 0.
        if (viewPager.getCurrentItem() > 0) {
          viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
      }
    });
    final View arrowRight = view.findViewById(R.id.imv_preview_arrow_right);
    arrowRight.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Stops at the last page, count - 1.
        if (viewPager.getCurrentItem() < thumbnailAdapter.getCount() - 1) {
          viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
      }
    });
    // Assigned after the arrow listeners are attached; that works because those listeners read
    // viewPager only when tapped.
    viewPager = view.findViewById(R.id.vpg_preview_img);
    viewPager.setAdapter(thumbnailAdapter);
    viewPager.setCurrentItem(startPosition);
    // The page listener is added after setCurrentItem, so it is not told about the start page, and
    // the arrows are set here directly.
    updateArrows(startPosition, arrowLeft, arrowRight);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }

      @Override
      public void onPageSelected(int position) {
        updateArrows(position, arrowLeft, arrowRight);
      }
    });
    return view;
  }

  /**
   * When the premium dialog is showing, close and back close only the dialog; a second call
   * removes this fragment.
   */
  public void dismissPreview() {
    BuyPremiumDialog dialog = DialogHelper.findPremiumDialog(getActivity());
    if (dialog != null && dialog.isVisible()) {
      dialog.closeDialog();
    } else {
      FragmentTransaction transition = hostActivity.getSupportFragmentManager().beginTransaction();
      transition.remove(PreviewFragment.this);
      // Allows the removal after the host has saved its state, at the cost of the removal being
      // lost if that state is restored.
      transition.commitAllowingStateLoss();
    }
  }

  public void setItems(List<AdItem> items) {
    this.items = items;
  }

  /**
   * Hides an arrow at the matching end. With 5 pages, index 0 hides the left arrow and index 4
   * hides the right one; with 1 page both are hidden.
   */
  public final void updateArrows(int currentIndex, View arrowLeft, View arrowRight) {
    if (currentIndex == 0) {
      arrowLeft.setVisibility(View.INVISIBLE);
    } else {
      arrowLeft.setVisibility(View.VISIBLE);
    }
    if (currentIndex == thumbnailAdapter.getCount() - 1) {
      arrowRight.setVisibility(View.INVISIBLE);
    } else {
      arrowRight.setVisibility(View.VISIBLE);
    }
  }

  /**
   * On success, tells the host, marks the item and relabels the page's button. Cancel and failure
   * leave the item and the page as they were.
   */
  public final void downloadItem(final AdItem item, final int index, final boolean showAds) {
    ResourceDownloader.DownloadCallback callback = new ResourceDownloader.DownloadCallback() {
      @Override
      public void onCancel() {

      }

      @Override
      public void onSuccess(List<String> paths) {
        if (listener != null) {
          listener.onItemDownloaded(item, index);
        }
        item.setStatus(2);
        // Pages are found by tag, e.g. index 3 gives "preview3"; a page the ViewPager has not
        // attached returns null and is skipped.
        View currentView = viewPager.findViewWithTag("preview" + index);
        if (currentView != null) {
          TextView txtDownload = currentView.findViewById(R.id.txt_preview_download);
          if (txtDownload != null) {
            txtDownload.setText("USE");
          }
        }
        // Only the no-video path passes true, so an ad follows the download in place of the
        // skipped rewarded video.
        if (showAds) {
          AdManager.runAfterAd(hostActivity, null);
        }
      }

      @Override
      public void onFailure() {

      }
    };
    downloader.download(hostActivity, item.getUrl(), ResourcePaths.getCodePath(hostActivity, item.getName()), item.getPath(), item.getPath(), callback, isFrame);
  }

  public class ThumbnailClickHandler implements ThumbnailAdapter.ThumbnailAdapterListener {

    @Override
    public void onItemClick(View view, final AdItem item, final int position) {
      // Items of type 1 are downloaded; every other type goes straight to the host as a selected
      // sticker.
      if (item.getType() == 1) {
        if (item.isPremium()) {
          if (PremiumUtils.isPremium(hostActivity)) {
            downloadItem(item, position, false);
          } else {
            // If the user is premium once the dialog closes, the adapter is redrawn so the pages
            // show the premium state.
            DialogHelper.showPremiumDialog(hostActivity, R.id.fml_preview_buy_premium_dialog, false, new BuyPremiumDialog.DismissListener() {
              @Override
              public void onDismiss() {
                if (PremiumUtils.isPremium(hostActivity)) {
                  refreshAdapter();
                }
              }
            });
          }
        } else {
          // When a video is shown, the item is stored and downloaded later by the onCreateView
          // listener; when none is available, it downloads at once with an ad after it.
          AdManager.showRewardedVideo(hostActivity, new OnPremiumCallback() {
            @Override
            public void onVideoShown() {
              currentItem = item;
              PreviewFragment.this.position = position;
            }

            @Override
            public void onVideoUnavailable() {
              downloadItem(item, position, true);
            }
          });
        }
      } else {
        if (listener != null) {
          listener.onStickerSelected(item, position);
        }
      }
    }

    @Override
    public void onClose(View view) {
      dismissPreview();
    }
  }

  /**
   * Sets premium to true without checking it again, so callers must first confirm the purchase, as
   * the dismiss listener does.
   */
  public final void refreshAdapter() {
    if (thumbnailAdapter != null) {
      thumbnailAdapter.setPremium(true);
      thumbnailAdapter.notifyDataSetChanged();
    }
  }
}

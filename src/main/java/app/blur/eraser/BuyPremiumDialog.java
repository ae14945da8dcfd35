/*
 * Shows a full-screen premium offer with a monthly buy button and a cancel button over the host
 * activity's content, and removes itself when dismissed. The host creates it through newInstance,
 * can register a DismissListener, and adds it with its own fragment transaction. onCreateView
 * caches the activity and application object that closeDialog and the buy button later use. The
 * buy button is wired only when the application's analytics object exists; otherwise a toast is
 * shown and the button keeps its layout text and does nothing.
 */
package app.blur.eraser;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.evrabex.photo.AppController;

import app.ad.loader.AdConfig;

import light.crown.face.camera.R;

public class BuyPremiumDialog extends Fragment {
    public AppController appController;
    public FragmentActivity activity;
    public DismissListener dismissListener;

    /**
     * The lightBg flag goes into the arguments Bundle rather than a field, so it is still there
     * when the fragment is recreated; onCreateView reads it back.
     */
    public static BuyPremiumDialog newInstance(boolean lightBg) {

        Bundle args = new Bundle();
        args.putBoolean("lightBg", lightBg);

        BuyPremiumDialog fragment = new BuyPremiumDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs onCreateView to have run, since activity is only assigned there. The listener is
     * notified before the removal is queued, and the method returns true in every case.
     */
    public boolean closeDialog() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }

        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(this);
        // commitAllowingStateLoss lets the close go through even after the activity has saved its
        // state, where a plain commit would throw IllegalStateException.
        fragmentTransaction.commitAllowingStateLoss();
        return true;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_premium_dialog, container, false);
        activity = getActivity();
        // Assumes the Application class is AppController; any other application class makes this
        // cast throw ClassCastException.
        appController = (AppController) activity.getApplication();

        if (getArguments() != null) {
            boolean isLight = getArguments().getBoolean("lightBg");

            // With lightBg false, or with no arguments at all, the layout's own background is
            // kept.
            if (isLight) {
                view.setBackgroundColor(ContextCompat.getColor(activity, R.color.buy_premium_dialog_bg));
            }
        }

        if (appController.analytics == null) {
            Toast.makeText(activity, "Cannot connect to Google Play Billing. Please try again!", Toast.LENGTH_LONG).show();
        } else {
            Button btnMonthly = (Button) view.findViewById(R.id.btn_buy_premium_dialog_monthly);
            btnMonthly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds a new AdConfig with the fixed key and label and hands it,
                    // together with the activity, to analytics.load.
                    AdConfig.Builder builder = AdConfig.newBuilder();
                    builder.withAdKey("sticker_premium");
                    builder.withAdLabel("subs");
                    appController.analytics.load(activity, builder.build());
                }
            });

            if (!TextUtils.isEmpty(appController.pendingMessage)) {
                // With pendingMessage "4.99" this gives "MONTHLY 4.99/MO", 15 characters. Only
                // those 15 are bolded, and "Start Free Trial" on the next line stays regular.
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from taking on the
                // bold.
                String value = "MONTHLY " + appController.pendingMessage + "/MO";
                SpannableStringBuilder builder = new SpannableStringBuilder(value + "\n" + "Start Free Trial");
                builder.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        0,
                        value.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                btnMonthly.setText(builder);
            } else {
                btnMonthly.setText("BUY PREMIUM");
            }
        }

        view.findViewById(R.id.btn_buy_premium_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        // Tapping outside the dialog content closes it
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        // Consumes taps on the dialog content so they don't reach the root view
        view.findViewById(R.id.ll_buy_premium_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return view;
    }

    /**
     * Called from closeDialog on every dismissal path, whether the cancel button or a tap on the
     * root view.
     */
    public interface DismissListener {
        void onDismiss();
    }
}

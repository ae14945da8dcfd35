package c.a.b.b;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.IResultReceiver;

/**
 * Parcelable that carries a callback binder across processes; only the binder is written, so a
 * receiver gets a proxy rather than this object.
 * It is AndroidX core's android.support.v4.os.ResultReceiver without its Handler constructor
 * and send().
 */
@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {
    /**
     * Null until this object is written or read from a parcel.
     */
    public IResultReceiver mReceiver;
    public final Handler mHandler = null;

    public ResultReceiver(Parcel parcel) {
        // Rebuilds the callback from the binder in the parcel; on the receiving side mReceiver is
        // a proxy to the sender's stub.
        mReceiver = IResultReceiver.Stub.asInterface(parcel.readStrongBinder());
    }

    /**
     * Called for each result on the thread that called send; the default ignores results, so
     * subclasses override it.
     */
    public void onReceiveResult(int code, Bundle data) {
    }

    @Override
    public int describeContents() {
        // Only a binder is written, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Locked so two concurrent writes can't each create their own stub and send different
        // binders for the same object.
        synchronized (this) {
            // The local stub is created on first write only; later writes reuse it, so every
            // parcel carries the same binder.
            if (mReceiver == null) {
                mReceiver = new MyResultReceiver();
            }
            parcel.writeStrongBinder(mReceiver.asBinder());
        }
    }

    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel in) {
            // Each unparcel makes a new object around the same binder; calls through it reach the
            // original's onReceiveResult, not this copy's.
            return new ResultReceiver(in);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };

    /**
     * Binder stub whose send calls are routed back into the enclosing object's onReceiveResult().
     */
    public class MyResultReceiver extends IResultReceiver.Stub {
        @Override
        public void send(int resultCode, Bundle resultData) {
            // mHandler is final and null, so send always calls onReceiveResult() directly on the
            // calling thread rather than posting.
            if (mHandler != null) {
                mHandler.post(new MyRunnable(resultCode, resultData));
            } else {
                onReceiveResult(resultCode, resultData);
            }
        }
    }

    /**
     * Holds one result so it can be delivered later on a Handler's thread.
     */
    public class MyRunnable implements Runnable {
        /**
         * Final, so the result captured when posted is the one run delivers.
         */
        public final int mResultCode;
        public final Bundle mResultData;

        public MyRunnable(int code, Bundle data) {
            mResultCode = code;
            mResultData = data;
        }

        @Override
        public void run() {
            onReceiveResult(mResultCode, mResultData);
        }
    }
}

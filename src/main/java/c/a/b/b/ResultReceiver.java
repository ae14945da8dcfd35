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
 */
@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {
    public IResultReceiver c_4;
    public final Handler b = null;

    public ResultReceiver(Parcel parcel) {
        // Rebuilds the callback from the binder in the parcel; on the receiving side c_4 is a
        // proxy to the sender's stub.
        c_4 = IResultReceiver.Stub.asInterface(parcel.readStrongBinder());
    }

    public void a(int code, Bundle data) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Locked so two concurrent writes can't each create their own b_3 and send different
        // binders for the same object.
        synchronized (this) {
            // The local stub is created on first write only; later writes reuse it, so every
            // parcel carries the same binder.
            if (c_4 == null) {
                c_4 = new b_3();
            }
            parcel.writeStrongBinder(c_4.asBinder());
        }
    }

    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel in) {
            return new ResultReceiver(in);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };

    /**
     * Binder stub whose send calls are routed back into the enclosing object's a().
     */
    public class b_3 extends IResultReceiver.Stub {
        @Override
        public void send(int resultCode, Bundle resultData) {
            ResultReceiver me = ResultReceiver.this;
            Handler handler = me.b;
            // b is final and null in the shown code, so send always calls a() directly on the
            // calling thread rather than posting.
            if (handler != null) {
                handler.post(me.new c_2(resultCode, resultData));
            } else {
                ResultReceiver.this.a(resultCode, resultData);
            }
        }
    }

    /**
     * Holds one result so it can be delivered later on a Handler's thread.
     */
    public class c_2 implements Runnable {
        public final int b;
        public final Bundle c;

        public c_2(int code, Bundle data) {
            b = code;
            c = data;
        }

        @Override
        public void run() {
            ResultReceiver.this.a(b, c);
        }
    }
}
